/*
 * Lazily created singleton around one Volley RequestQueue and an ImageLoader backed by an
 * in-memory LRU bitmap cache. Each request method first checks its Context. It then calls setInit,
 * which reloads the timeout and retry settings and creates the queue on first use. Next it queues
 * a request whose deliverError repeats the same call against the Location header on 301, 302 or
 * 303. The timeout and retry count are instance state shared by all requests; the string, image
 * and JSON requests build their retry policy from them. The class also does percent-encoding, URL
 * filename extraction, connectivity checks and TCP reachability checks.
 */
package jp.dormelix.ssbp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.network.SSBPApiService;

import org.json.JSONObject;

public class SSBPNetUtility {
    private final static String TAG = "SSBPNetUtility - ";
    private static SSBPNetUtility instance = null;
    /**
     * Socket timeout in milliseconds for requests given a retry policy; setInit keeps it at least
     * 60000.
     */
    private Integer TIMEOUT_MS = 60 * 1000;
    /**
     * Retry count for DefaultRetryPolicy; setInit raises negatives to 0.
     */
    private Integer MAX_RETRY = 0;

    /**
     * Created once by setInit from the application context and reused by every later request.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private SSBPNetUtility() {

    }

    /**
     * Double-checked locking creates one instance. Every call also turns on redirect following for
     * HttpURLConnection process-wide.
     */
    public static SSBPNetUtility getInstance() {
        if (instance == null) {
            synchronized (SSBPNetUtility.class) {
                if (instance == null) {
                    instance = new SSBPNetUtility();
                }
            }
        }
        HttpURLConnection.setFollowRedirects(true);
        return instance;
    }

    /**
     * Must run before mRequestQueue or mImageLoader is touched, which is why each request method
     * calls it first. Stored values are reloaded on every call, so a stored timeout of 30000
     * becomes 60000.
     */
    private void setInit(Context context) {
        this.TIMEOUT_MS = SSBPUtility.storeInteger(context, SSBPCommon.TIMEOUT_INTERVAL);
        this.MAX_RETRY = SSBPUtility.storeInteger(context, SSBPCommon.RETRY_COUNT);

        if (this.TIMEOUT_MS < 60 * 1000) {
            this.TIMEOUT_MS = 60 * 1000;
        }
        // Values below 1 become 0, which in effect only changes negatives.
        if (this.MAX_RETRY < 1) {
            this.MAX_RETRY = 0;
        }

        if (this.mRequestQueue == null) {
            this.mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        if (this.mImageLoader == null) {
            this.mImageLoader = new ImageLoader(mRequestQueue, new ImageLruCache());
        }
    }

    /**
     * Encodes s to bytes in enc and keeps each byte as one character unless it is a control byte,
     * a space, non-ASCII or a listed punctuation mark, which is written as %XX. Returns null for
     * an unsupported encoding. Example: "a b" gives "a%20b", and "é" in UTF-8 gives "%C3%A9".
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String s, String enc) {
        try {
            byte[] b16 = s.getBytes(enc);
            StringBuilder sb = new StringBuilder(b16.length);
            int i;
            for (int j = 0; j < b16.length; j++) {
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255 before comparing.
                i = (b16[j] < 0) ? ((int) b16[j] + 256) : (int) b16[j];

                // Escapes everything up to space, DEL and above, and the characters " % < > [ \ ]
                // ^ ` { | }.
                if (i <= 0x20 || i >= 0x7f || i == 0x22 || i == 0x25 ||
                        i == 0x3c || i == 0x3e || i == 0x5b || i == 0x5c ||
                        i == 0x5d || i == 0x5e || i == 0x60 || i == 0x7b ||
                        i == 0x7c || i == 0x7d) {
                    sb.append(String.format("%%%02X", i));
                } else {
                    sb.append((char) i);
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The filter accepts every request, so all queued and in-flight work is cancelled. The queue
     * is then restarted so later requests still dispatch. Does nothing before the first setInit.
     */
    public void cancelRequest() {
        if (this.mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue.stop();
            mRequestQueue.start();
        }
    }

    /**
     * With isWifi set, returns the state of the first Wi-Fi network found, or false if there is
     * none. Otherwise it returns true as soon as any network is connected or connecting. Any
     * exception, including a missing ConnectivityManager, is logged and yields false.
     */
    public boolean checkConnected(Context context, boolean isWifi) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                throw new NullPointerException("ConnectivityManager is null");
            }
            Network[] allNetworks = cm.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null) {
                    if (isWifi) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            return networkInfo.isConnectedOrConnecting();
                        }
                        continue;
                    } else if (networkInfo.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Reports whether a TCP connection opens within 2 seconds; the socket is closed in every case.
     * This blocks the calling thread for up to that timeout.
     */
    public boolean checkHost(String host, Integer port) {
        Socket s = new Socket();
        boolean result = false;

        try {
            InetSocketAddress inetAddress = new InetSocketAddress(host, port);
            s.setSoTimeout(2000);
            s.connect(inetAddress, 2000);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Fetches the response body as raw bytes through InputStreamRequest, which turns caching off.
     */
    public void getByte(final Context context, String url, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener) {
        if (context == null) {
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);
        InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public void deliverError(VolleyError error) {
                // Errors without a networkResponse, such as timeouts, throw here, are caught, and
                // fall through to normal error delivery.
                try {
                    int status = error.networkResponse.statusCode;
                    // A redirect starts the whole call again on the Location URL, so a chain of
                    // redirects recurses once per hop.
                    if (301 == status || status == 302 || status == 303) {
                        String newUrl = error.networkResponse.headers.get("Location");

                        getByte(context, newUrl, listener, errorListener);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.deliverError(error);
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * Returns an empty string for null, empty or malformed URLs.
     */
    public String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            return getFileName(new URL(url));
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Takes the last path segment; split drops trailing empty pieces, so "/dir/" gives "dir".
     * getPath already excludes the query, so the '?' branch only runs for a '?' left in the path.
     * In that case the character before it is cut too: "ab?x" yields "a".
     */
    public String getFileName(URL item) {
        String returnValue = "";
        String[] pathParts = item.getPath().split("/");
        if (pathParts.length > 0) {
            String filename = pathParts[pathParts.length - 1];
            int firstStrolePos = filename.indexOf("?");
            if (firstStrolePos > 1) {
                returnValue = filename.substring(0, firstStrolePos - 1);
            } else {
                returnValue = filename;
            }
        }
        return returnValue;
    }

    /**
     * Loads into the view through the shared ImageLoader and its LRU cache. It shows defaultImage
     * while loading and errorImage on failure, and simply returns on a null context.
     */
    public void getImage(final Context context, String url, ImageView view, int defaultImage, int errorImage) {
        if (context == null) {
            return;
        }

        setInit(context);
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(view, defaultImage, errorImage);
        mImageLoader.get(url, imageListener);
    }

    public void getImage(final Context context, String url, final Response.Listener<Bitmap> listener, final Response.ErrorListener errorListener) {
        if (context == null) {
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);
        // Max width and height of 0 decode the bitmap at full size.
        ImageRequest request = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, errorListener) {
            @Override
            public void deliverError(VolleyError error) {
                // Errors without a network response go straight to errorListener.
                if (error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (301 == status || status == 302 || status == 303) {
                        String newUrl = error.networkResponse.headers.get("Location");

                        getImage(context, newUrl, listener, errorListener);
                        return;
                    }
                }
                super.deliverError(error);
            }
        };
        // A backoff multiplier of 1 keeps the same timeout on every retry.
        request.setRetryPolicy(new DefaultRetryPolicy(this.TIMEOUT_MS, this.MAX_RETRY, 1f));
        this.mRequestQueue.add(request);
    }

    public void getString(final Context context, String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        if (context == null) {
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, listener, errorListener) {
            @Override
            public void deliverError(VolleyError error) {
                if (error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (301 == status || status == 302 || status == 303) {
                        String newUrl = error.networkResponse.headers.get("Location");

                        getString(context, newUrl, listener, errorListener);
                        return;
                    }
                }
                super.deliverError(error);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(this.TIMEOUT_MS, this.MAX_RETRY, 1f));
        this.mRequestQueue.add(request);
    }

    /**
     * Sends params as a form-encoded POST body and returns raw bytes; the redirected call resends
     * the same params.
     */
    public void postByte(final Context context, String url, final Map<String, String> params, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener) {
        if (context == null || params == null) {
            errorListener.onErrorResponse(new VolleyError("@NonNull context & params"));
            return;
        }

        setInit(context);
        InputStreamRequest request = new InputStreamRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void deliverError(VolleyError error) {
                if (error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (301 == status || status == 302 || status == 303) {
                        String newUrl = error.networkResponse.headers.get("Location");

                        postByte(context, newUrl, params, listener, errorListener);
                        return;
                    }
                }
                super.deliverError(error);
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * Posts parameters as a JSON body. If inspecting the error throws, the same request is sent
     * again to the original URL, and the error is still delivered to errorListener afterwards.
     */
    public void postJson(final Context context, final String url, final JSONObject parameters, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        if (context == null) {
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, parameters, listener, errorListener) {
            @Override
            public void deliverError(VolleyError error) {
                try {
                    if (error != null && error.networkResponse != null) {
                        int status = error.networkResponse.statusCode;
                        if (301 == status || status == 302 || status == 303) {
                            String newUrl = error.networkResponse.headers.get("Location");

                            postJson(context, newUrl, parameters, listener, errorListener);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Requests to the customer-id endpoint are excluded from this resend.
                    if (!url.contains(SSBPApiService.ENDPOINT_SET_CUSTOMER_ID)) {
                        postJson(context, url, parameters, listener, errorListener);
                    }
                }
                super.deliverError(error);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(this.TIMEOUT_MS, this.MAX_RETRY, 1f));
        this.mRequestQueue.add(request);
    }

    /**
     * A form-encoded POST that returns the body as text. A null context or params map is reported
     * through errorListener before any setup.
     */
    public void postString(final Context context, String url, final Map<String, String> params, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        if (context == null || params == null) {
            errorListener.onErrorResponse(new VolleyError("@NonNull context & params"));
            return;
        }

        setInit(context);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void deliverError(VolleyError error) {
                if (error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (301 == status || status == 302 || status == 303) {
                        String newUrl = error.networkResponse.headers.get("Location");
                        postString(context, newUrl, params, listener, errorListener);
                        return;
                    }
                }
                super.deliverError(error);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(this.TIMEOUT_MS, this.MAX_RETRY, 1f));
        this.mRequestQueue.add(request);
    }

    /**
     * This lasts only until the next request, because setInit reloads the stored setting first;
     * setTimeoutInterval behaves the same way.
     */
    public void setRetryCount(Integer retryCount) {
        this.MAX_RETRY = retryCount;
    }

    public void setTimeoutInterval(Integer timeoutInterval) {
        this.TIMEOUT_MS = timeoutInterval;
    }

    /**
     * Bitmap cache for ImageLoader, sized at one eighth of the heap limit and counted in
     * kilobytes. Example: a 256 MB heap gives a 32768 KB cache, and a 100x100 ARGB_8888 bitmap
     * (40000 bytes) counts as 39 KB.
     */
    public class ImageLruCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> mMemoryCache;

        public ImageLruCache() {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = (maxMemory) / 8;

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mMemoryCache.get(url);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            mMemoryCache.put(key, bitmap);
        }

    }

    /**
     * Volley request that hands over the body bytes unchanged and skips the HTTP cache. mLock
     * guards mListener because cancel can clear it on another thread while delivery reads it.
     */
    public class InputStreamRequest extends Request<byte[]> {

        private final Object mLock = new Object();
        private Response.Listener<byte[]> mListener;

        public InputStreamRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            this(Method.GET, url, listener, errorListener);
        }

        public InputStreamRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            setShouldCache(false);
            mListener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Cache headers are still parsed to build the Response, even though caching is off.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            Response.Listener<byte[]> listener;
            synchronized (mLock) {
                listener = mListener;
            }
            if (listener != null) {
                listener.onResponse(response);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            synchronized (mLock) {
                // Clearing the listener makes any response delivered after cancellation a no-op.
                mListener = null;
            }
        }

    }

}
