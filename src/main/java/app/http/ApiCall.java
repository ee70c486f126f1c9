/*
 * Sends one HTTP request per execute call and returns the status and body as an ApiResponse. The
 * open connection is kept in a field under the object's lock, so cancel can disconnect it from
 * another thread; finally clears that field again. A shared timer disconnects the connection when
 * the overall timeout passes, and the IOException this causes is rethrown as ApiTimeoutException.
 */
package app.http;

import app.http.response.ApiResponse;
import io.repro.android.m;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one request at a time over HttpURLConnection. The whole call is bounded by the timeout given
 * to execute; cancel() drops the open connection and refuses later calls.
 */
public class ApiCall {

    /**
     * Daemon, so pending timeouts never keep the process alive; this one thread runs the timeout
     * tasks of every instance.
     */
    private static final Timer TIMER = new Timer("io.repro.android.ApiCall", true);

    private boolean canceled = false;
    private HttpURLConnection connection;

    public static class ApiTimeoutException extends IOException {
        ApiTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * @param compressed the body is deflated; the request then says so in Content-Encoding.
     */
    public ApiResponse execute(ApiRequest request, long timeoutMillis, boolean compressed) throws IOException {
        final HttpURLConnection c;
        // Sharing the lock with cancel means a racing cancel either stops the call here or finds
        // the connection and disconnects it.
        synchronized (this) {
            if (canceled) {
                throw new IllegalStateException("ApiCall: the call has been canceled.");
            }
            c = (HttpURLConnection) new URL(request.url).openConnection();
            connection = c;
        }
        // Set only by the timer task, so the catch can tell the deadline apart from a network
        // error.
        final AtomicBoolean timedOut = new AtomicBoolean();
        TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                timedOut.set(true);
                c.disconnect();
            }
        };
        // A negative timeoutMillis makes schedule throw IllegalArgumentException before anything
        // is sent.
        TIMER.schedule(timeout, timeoutMillis);
        try {
            c.setConnectTimeout(request.connectTimeout);
            c.setReadTimeout(request.readTimeout);
            c.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                c.setRequestProperty(header.getKey(), header.getValue());
            }
            if (compressed) {
                c.setRequestProperty("Content-Encoding", "deflate");
            }
            if (request.body != null) {
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(request.body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int status = c.getResponseCode();
            m.e("ApiCall: " + request.method + " " + request.url + " -> " + status);
            // Statuses of 400 and above are read from the error stream, which can be null when
            // there is no body; that gives a null body.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            return new ApiResponse(status, in == null ? null : readAll(in));
        } catch (IOException e) {
            if (timedOut.get()) {
                throw new ApiTimeoutException("ApiCall: no response within " + timeoutMillis + " ms: " + request.url);
            }
            throw e;
        } finally {
            // Canceling the task first keeps it from firing after the call ends; the connection is
            // released even when the call failed.
            timeout.cancel();
            c.disconnect();
            synchronized (this) {
                connection = null;
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public synchronized void cancel() {
        canceled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }
}
