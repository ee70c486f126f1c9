/*
 * Process-wide singleton that sends analytics events to the app activity logs endpoint. postEvent
 * reads the host, app key, decrypted secret key, IDFA and device id from the SSBP cache. It
 * completes the caller's builder with them, builds the event and serializes it with Gson into an
 * org.json JSONObject. It then posts that object asynchronously through SSBPNetUtility. Success
 * and failure are only logged, so callers get no result and no exception. The application context
 * is held weakly and is passed to each network call.
 */
package jp.dormelix.ssbp.lite.analytics;

import android.content.Context;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import jp.dormelix.ssbp.core.SSBPNetUtility;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.response.BaseResponse;

import org.json.JSONObject;

import util001.framework.init.StringConstantsTen;

public class SSBPAnalyticsManager implements ISSBPAnalytics {
    private final static String TAG = "SSBPAnalyticsManager";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static SSBPAnalyticsManager instance;

    public static final String ANALYTICS_TYPE_OFFER = "offer";
    public static final String ANALYTICS_TYPE_ADS = "ads";

    public static final String ANALYTICS_ACTION_SHOW = "show";
    public static final String ANALYTICS_ACTION_CLOSE = "close";
    public static final String ANALYTICS_ACTION_SWIPEOUT = "swipeout";
    public static final String ANALYTICS_ACTION_TAP = "tap";

    private final WeakReference<Context> mWeakContext;

    private SSBPNetUtility mSSBPNetUtility;
    private SSBPCache mSSBPCache;

    /**
     * Stores the application context instead of the caller's context, so an Activity passed in is
     * not retained by the singleton.
     */
    private SSBPAnalyticsManager(Context context) {
        mWeakContext = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Used by getInstance to inject the network utility and cache singletons; both fields stay
     * null if only the one-argument constructor runs.
     */
    private SSBPAnalyticsManager(Context context,
                                 SSBPNetUtility ssbpNetUtility,
                                 SSBPCache ssbpCache) {

        this(context);

        mSSBPNetUtility = ssbpNetUtility;
        mSSBPCache = ssbpCache;
    }

    /**
     * Double-checked locking: the context argument is used only by the first call that creates the
     * instance, and later calls ignore it.
     */
    public static SSBPAnalyticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SSBPAnalyticsManager.class) {
                if (instance == null) {
                    instance = new SSBPAnalyticsManager(
                            context,
                            SSBPNetUtility.getInstance(),
                            SSBPCache.getInstance(context));
                }
            }
        }
        return instance;
    }

    public void postEvent(SSBPAnalyticsData.Builder builder) {
        String tag = StringConstantsTen.ANALYTICS_LOG_TAG;
        // A missing host gives "", so the URL then degenerates to the bare endpoint path.
        String host = mSSBPCache.getString("csv_config:host", "");
        String endpoint = SSBPApiService.ENDPOINT_APP_ACTIVITY_LOGS;
        String url = host + endpoint;

        String appKey = mSSBPCache.getString("csv_config:app_key", "");
        // The secret key is stored encrypted in the cache and is decrypted here on every post.
        String secretKey = mSSBPCache.getDecrypt("csv_config:secret_key");
        String idfa = mSSBPCache.getString("_config:idfa", "");
        String deviceId = mSSBPCache.getString("ssbp:device_id", "");

        // platform 2 identifies this client as Android
        SSBPAnalyticsData analyticsData = builder
                .setAppAuthenticate(appKey, secretKey, idfa)
                .setDeviceInfo(deviceId, 2)
                .build();

        try {
            // Gson serializes the built object, including the fields it inherits, and the result
            // is re-parsed into an org.json JSONObject because postJson takes that type.
            JSONObject jsonObject = new JSONObject(SSBPUtility.getGson().toJson(analyticsData));

            LogUtil.printJsonRequest(tag, endpoint, jsonObject);

            // Passes whatever the weak reference yields at call time; the callbacks below run
            // later, after postEvent has returned.
            mSSBPNetUtility.postJson(mWeakContext.get(), url, jsonObject, (JSONObject response) -> {
                LogUtil.printJsonResponse(tag, endpoint, response);
            }, (VolleyError error) -> {
                // The server body is parsed as a BaseResponse to log its code and message. If the
                // body is not JSON of that shape, the raw body is logged instead.
                if (error.networkResponse != null &&
                        error.networkResponse.data != null) {
                    String jsonError = new String(error.networkResponse.data);
                    try {
                        BaseResponse baseResponse = SSBPUtility.getGson().fromJson(jsonError, BaseResponse.class);
                        LogUtil.printResponseError(tag, endpoint,
                                String.format("[ErrorCode=%s],[ErrorMessage=%s]",
                                        baseResponse.getResultCode(),
                                        baseResponse.getResultMess()
                                ));
                    } catch (Exception parseEx) {
                        LogUtil.printResponseError(tag, endpoint, jsonError);
                    }
                } else {
                    // Reached when there is no response body, for example on a timeout or
                    // connection failure; only the Volley message is logged.
                    LogUtil.printResponseError(tag, endpoint, error.getMessage());
                }
            });
        } catch (Exception ex) {
            // Catches failures of the JSON conversion and any exception thrown synchronously by
            // postJson.
            LogUtil.printResponseError(tag, endpoint, ex.getMessage());
        }
    }
}
