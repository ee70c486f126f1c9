/*
 * Process-wide entry point that turns SSBPRequest objects into Volley requests and queues them.
 * Each call reads the host, the app key and the decrypted secret key from the shared preference
 * cache. If either key is empty, the call only logs an error and returns, and the Call gets no
 * callback. The request queue is created once, on the first call that passes the key checks, so
 * the first overload used decides which queue every later request shares.
 */
package jp.dormelix.ssbp.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.cache.SharePrefCache;
import jp.dormelix.ssbp.core.logger.LogUtil;

public class SSBPHttpManager {

    private final SSBPRequestFactory mRequestFactory = new SSBPRequestFactory();
    private final WeakReference<Context> mWeakContext;
    private final SharePrefCache mSSBPCache;

    private static SSBPHttpManager instance;
    private RequestQueue mRequestQueue;

    /**
     * Timeout in milliseconds with no retries, so the backoff multiplier of 1.0 has no effect. The
     * setters change only requests queued after them.
     */
    private Integer TIMEOUT_MS = 60000;
    private Integer MAX_RETRY = 0;

    public SSBPHttpManager(Context context, SharePrefCache cache) {
        // Keeps the application context, held weakly, instead of the caller's context.
        this.mWeakContext = new WeakReference<>(context.getApplicationContext());
        this.mSSBPCache = cache;
    }

    /**
     * Double-checked creation. The context only matters on the first call; later contexts are
     * ignored. Every call sets redirect following globally for HttpURLConnection.
     */
    public static SSBPHttpManager getInstance(Context context) {
        if(instance == null){
            synchronized (SSBPHttpManager.class){
                if(instance == null) {
                    instance = new SSBPHttpManager(context, SSBPCache.getInstance(context));
                }
            }
        }

        HttpURLConnection.setFollowRedirects(true);
        return instance;
    }

    public <T>void call(SSBPRequest<T> request, Cache cache, Call<T> call) {
        // The base URL is set before the key checks, so the shared factory keeps the latest host
        // even when the call returns early. An empty host leaves the request's own url in use.
        mRequestFactory.setBaseUrl(mSSBPCache.getString("csv_config:host", ""));
        String appKey = mSSBPCache.getString("csv_config:app_key","");
        String secretKey = mSSBPCache.getDecrypt("csv_config:secret_key");

        if(TextUtils.isEmpty(appKey)){
            LogUtil.e("AppKey must be not null");
            return;
        }

        if(TextUtils.isEmpty(secretKey)){
            LogUtil.e("SecretKey must be not null");
            return;
        }

        // The Cache argument is used only when this call creates the queue; once a queue exists it
        // is ignored.
        if(mRequestQueue == null)
            mRequestQueue =  newVolleyRequestQueueForTest(cache);

        mRequestQueue.add(mRequestFactory.create(request, appKey, secretKey, call)
                .setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRY, 1.0f)));
    }

    public <T>void call(SSBPRequest<T> request, Call<T> call) {
        mRequestFactory.setBaseUrl(mSSBPCache.getString("csv_config:host", ""));
        String appKey = mSSBPCache.getString("csv_config:app_key","");
        String secretKey = mSSBPCache.getDecrypt("csv_config:secret_key");

        if(TextUtils.isEmpty(appKey)){
            LogUtil.e("AppKey must be not null");
            return;
        }

        if(TextUtils.isEmpty(secretKey)){
            LogUtil.e("SecretKey must be not null");
            return;
        }

        // Volley's default queue, which delivers responses on the main thread.
        if(mRequestQueue == null)
            mRequestQueue =  Volley.newRequestQueue(mWeakContext.get());

        mRequestQueue.add(mRequestFactory.create(request, appKey, secretKey, call)
                .setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRY, 1.0f)));
    }

    /**
     * Builds a queue on the given cache with 4 network threads. Responses are delivered on one
     * background thread, not the main thread. The queue is started before it is returned.
     */
    public RequestQueue newVolleyRequestQueueForTest(Cache cache) {
        Network network = new BasicNetwork(new HurlStack());
        ResponseDelivery responseDelivery = new ExecutorDelivery(Executors.newSingleThreadExecutor());
        RequestQueue requestQueue = new RequestQueue(cache, network, 4,
                responseDelivery);
        requestQueue.start();
        return requestQueue;
    }

    public void setTIMEOUT_MS(Integer time_out) {
        this.TIMEOUT_MS = time_out;
    }

    public void setMAX_RETRY(Integer sum) {
        this.MAX_RETRY = sum;
    }
}
