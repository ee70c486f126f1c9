/*
 * Contract that lets NewsFeedClient open connections and read response bodies without depending on
 * a concrete implementation.
 */
package newsfeed.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface HttpTransport {
    HttpURLConnection openConnection(URL url, String requestMethod) throws IOException;

    String readResponse(HttpURLConnection c) throws IOException;
}
