/*
 * Performs blocking GET requests with HttpURLConnection and wraps the status code and UTF-8 body
 * in AdStirHttpResponse. get turns every exception into a logged null, and sendTrackingRequest
 * relies on that null to decide whether to try again. Tracking requests run on a shared cached
 * thread pool, so each call returns at once.
 */
package com.jalreza.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A GET request with headers and a timeout, and fire-and-forget tracking requests.
 */
public class AdStirHttpClient {
    /**
     * A cached pool reuses idle threads and adds new ones as needed, so tracking requests never
     * wait behind each other.
     */
    private static final ExecutorService trackingExecutor = Executors.newCachedThreadPool();

    private final String url;
    private final int timeout;
    private final HashMap<String, String> headers;

    public AdStirHttpClient(String url, int timeout, HashMap<String, String> headers) {
        this.url = url;
        this.timeout = timeout;
        this.headers = headers;
    }

    public static class AdStirHttpResponse {
        private final int responseCode;
        private final String responseBody;

        AdStirHttpResponse(int responseCode, String responseBody) {
            this.responseCode = responseCode;
            this.responseBody = responseBody;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }

    /**
     * Runs on the calling thread. Returns null on a timeout, or when the host can't be reached.
     */
    public AdStirHttpResponse get() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout bounds connecting and each read separately, so a slow body can take
            // longer than timeout in total.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Entries with a null value are skipped, so no header of that name is set.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            int code = connection.getResponseCode();
            // An error status still yields a response: its body is read from the error stream, or
            // left empty when that stream is null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return new AdStirHttpResponse(code, body.toString("UTF-8"));
        } catch (SocketTimeoutException e) {
            Log.d(e);
            return null;
        } catch (Exception e) {
            Log.d(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the request in the background, trying up to retryCount times until it gets an answer.
     */
    public static void sendTrackingRequest(final String url, final String ua, final int retryCount) {
        trackingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", ua);
                // Any answer, even an error status, ends the loop, since only null from get means
                // another try: with retryCount 3 and no answer, three requests go out. A
                // retryCount of 0 or less sends nothing.
                for (int i = 0; i < retryCount; i++) {
                    if (new AdStirHttpClient(url, 10000, headers).get() != null) {
                        return;
                    }
                }
            }
        });
    }
}
