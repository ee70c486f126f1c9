/*
 * Implements HttpTransport over HttpURLConnection, wrapping each connection with Firebase
 * Performance instrumentation and adding the X-Repro-Token header. openConnection must run first;
 * readResponse then connects and returns the body, as turned into a string by z.b.
 */
package newsfeed.net;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.repro.android.e_2;
import io.repro.android.z;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpTransport implements HttpTransport {
    @Override
    public String readResponse(HttpURLConnection c) throws IOException {
        c.connect();
        InputStream is = c.getInputStream();
        String response = z.b(is);
        is.close();
        return response;
    }

    @Override
    public HttpURLConnection openConnection(URL url, String requestMethod) throws IOException {
        // The instrumented wrapper is cast back to HttpURLConnection, so callers still get the
        // standard connection API.
        HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Times are in milliseconds: 1 second to connect, 20 seconds between reads.
        c.setConnectTimeout(1000);
        c.setReadTimeout(20000);
        c.setRequestMethod(requestMethod);
        c.setRequestProperty("X-Repro-Token", e_2.h());
        return c;
    }
}
