/*
 * Sends HTTP requests through Volley with the body and the response both handled by Gson. Date
 * fields are parsed from "yyyy-MM-dd HH:mm:ss" strings read as UTC. The Builder picks the URL and
 * then constructs the request. Volley then calls getHeaders and getBody to send it,
 * parseNetworkResponse on a worker thread to turn the bytes into an object of the response class,
 * and finally deliverResponse or deliverError to reach the listeners. Each step logs the HTTP
 * method name and the URL.
 */
package jp.dormelix.ssbp.core.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.logger.Logger;

public class GsonRequest<T> extends JsonRequest<T> {

    private final Response.Listener<T> mResponseListener;
    /**
     * Each request owns its own Gson. The registered deserializer applies only to fields declared
     * as java.util.Date.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, typeOfT, context) -> {
                // A new SimpleDateFormat is made on each call, so no formatter instance is shared
                // between threads.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String str = json.getAsString();
                try {
                    return df.parse(str);
                } catch (Exception e) {
                    throw new JsonParseException(e.getMessage());
                }
            })
            .create();
    private final Class<T> mResponseClazz;
    private final Object mRequestObjBody;
    private final Map<String, String> mHeaders;

    private GsonRequest(int method,
                        String url,
                        Object reObjBody,
                        Class<T> clazzResponse,
                        Map<String, String> headers,
                        Response.Listener<T> responseListener,
                        Response.ErrorListener errorListener) {

        // JsonRequest gets a null body string because getBody below serializes mRequestObjBody
        // itself.
        super(method, url, null, responseListener, errorListener);

        mResponseClazz = clazzResponse;
        mHeaders = headers;
        mRequestObjBody = reObjBody;
        mResponseListener = responseListener;
    }


    /**
     * The superclass passes the error to the error listener first; this override only adds
     * logging.
     */
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);

        // A JsonSyntaxException cause means parseNetworkResponse failed and wrapped it in a
        // ParseError, so its message is logged at error level; any other error is logged only when
        // a network response exists.
        if(!(error.getCause() instanceof JsonSyntaxException)){
            if(error.networkResponse != null) {
                Logger.i("[Response] [%s] [API = %s], [code= %s]", getMethodName(), getUrl(),
                        error.networkResponse.statusCode);
                Logger.json(new String(error.networkResponse.data));
            }
        }else {
            Logger.e("[Response] [%s] [API = %s], \n\n [Error =\n %s \n]", getMethodName(), getUrl(), error.getMessage());
        }
    }

    @Override
    public void deliverResponse(T response) {
        this.mResponseListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // The body object is serialized each time Volley asks for the body, then encoded with
        // JsonRequest's protocol charset.
        String requestBody = mGson.toJson(mRequestObjBody);
        try {
            Logger.i("[Request] [%s] [API = %s]", getMethodName(), getUrl());
            LogUtil.json(requestBody);
            return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            LogUtil.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers given to the builder replace the superclass headers entirely; they are not
        // merged.
        if (mHeaders != null) {
            return mHeaders;
        } else {
            return super.getHeaders();
        }
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type header, and Volley's default is
            // used when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.i("[Response] [%s] [API = %s]", getMethodName(), getUrl());
            Logger.json(json);
            // The cache entry is derived from the response headers, so Volley's caching follows
            // what the server sends.
            return Response.success(mGson.fromJson(json, mResponseClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Maps Volley's Request.Method constants 0 to 3 to names for logging. Any other method, such
     * as HEAD (4), returns null, which then appears as "null" in the log line.
     */
    private String getMethodName() {
        switch (getMethod()) {
            case 0:
                return "GET";
            case 1:
                return "POST";
            case 2:
                return "PUT";
            case 3:
                return "DELETE";
            default:
                return null;
        }
    }

    public static class Builder<R> {

        /**
         * Stays 0 unless set, which Volley treats as GET.
         */
        private int method;
        private String url;
        private String baseUrl;
        private String endpoint;
        private Object requestBody;
        private Class<R> clazz;
        private Response.Listener<R> response;
        private Response.ErrorListener error;
        private Map<String, String> headers;

        public GsonRequest<R> build() {
            // A url that starts with "http" is used as given. Otherwise baseUrl must be non-null.
            // If baseUrl is non-empty, it needs an endpoint, so baseUrl "H" with endpoint
            // "/v1/ssbp/getUuids" gives "H/v1/ssbp/getUuids". If baseUrl is empty, url is left as
            // it was.
            if (url == null || url.isEmpty() || !this.url.startsWith("http")) {
                if (baseUrl == null)
                    throw new IllegalArgumentException("url or baseUrl must be not null");

                if (!baseUrl.isEmpty()) {
                    if (endpoint == null || endpoint.isEmpty())
                        throw new IllegalArgumentException("Endpoint must be not null");

                    url = baseUrl + endpoint;
                }
            }

            return new GsonRequest<>(method, url, requestBody, clazz, headers, response, error);
        }

        public int getMethod() {
            return method;
        }

        public Builder<R> setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder<R> setBody(Object requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        public Builder<R> setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder<R> setError(Response.ErrorListener error) {
            this.error = error;
            return this;
        }

        public Builder<R> setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder<R> setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder<R> setResponse(Response.Listener<R> response) {
            this.response = response;
            return this;
        }

        public Builder<R> setResponseClazz(Class<R> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder<R> setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
