/*
 * Carries the values of one request, which ApiCall reads through package-private fields.
 * ApiRequestBuilder collects them, and build hands the builder to the private constructor. Headers
 * from headers and contentHeaders go into one map, so a later call replaces an earlier value for
 * the same name.
 */
package app.http;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers, an optional body and the connection timeouts.
 */
public class ApiRequest {

    public enum HttpMethod {
        GET, POST
    }

    final HttpMethod method;
    final String url;
    final Map<String, String> headers;
    final byte[] body;
    /**
     * Both timeouts stay 0 when the builder sets none; HttpURLConnection treats 0 as no timeout.
     */
    final int connectTimeout;
    final int readTimeout;

    private ApiRequest(ApiRequestBuilder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.headers = builder.headers;
        this.body = builder.body;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public static class ApiRequestBuilder {
        private final HttpMethod method;
        private final String url;
        private final Map<String, String> headers = new HashMap<>();
        private byte[] body;
        private int connectTimeout;
        private int readTimeout;

        public ApiRequestBuilder(HttpMethod method, String url) {
            this.method = method;
            this.url = url;
        }

        public ApiRequestBuilder headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /**
         * Headers that describe the body, such as Content-Type.
         */
        public ApiRequestBuilder contentHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public ApiRequestBuilder body(String body) {
            // The text is encoded as UTF-8. A null string throws NullPointerException here, while
            // body((byte[]) null) leaves the request without a body.
            this.body = body.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        public ApiRequestBuilder body(byte[] body) {
            this.body = body;
            return this;
        }

        public ApiRequestBuilder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public ApiRequestBuilder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
