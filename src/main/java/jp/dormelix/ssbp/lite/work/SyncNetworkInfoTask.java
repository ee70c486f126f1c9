/*
 * Each instance is built for one job type, and run dispatches on it at every timer tick. The
 * SSBPSdkIF singleton is read on each run; when it is null, the self-trigger and post jobs do
 * nothing. An unknown type is ignored, while a null type makes the String switch throw
 * NullPointerException.
 */
package jp.dormelix.ssbp.lite.work;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.TimerTask;

import jp.dormelix.ssbp.core.cache.SharePrefCache;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.network.SSBPHttpManager;
import jp.dormelix.ssbp.lite.SSBPSdkIF;

/**
 * Timer task of the Wi-Fi SSID jobs, by type: "type:get" starts a Wi-Fi scan (SSBPWifiScanReceiver
 * gets the results), "type:self_trigger" handles the next stored SSID's offers, "type:post"
 * uploads the SSID logs.
 */
public class SyncNetworkInfoTask extends TimerTask {

    private static final String TAG = SyncNetworkInfoTask.class.getSimpleName();
    /**
     * run's switch compares the type with these strings by equals, so a task needs one of these
     * exact values.
     */
    public static final String TYPE_GET = "type:get";
    public static final String TYPE_SELF_TRIGGER = "type:self_trigger";
    public static final String TYPE_POST = "type:post";

    private final Context mContext;
    private final SharePrefCache mCache;
    private final SSBPHttpManager mHttpManager;
    private final String mType;

    public SyncNetworkInfoTask(Context context, SharePrefCache cache, SSBPHttpManager httpManager, String type) {
        mContext = context;
        mCache = cache;
        mHttpManager = httpManager;
        mType = type;
    }

    @Override
    public void run() {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance();
        switch (mType) {
            case TYPE_GET:
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // False when there is no WifiManager or the system declines the scan request. The
                // result is only logged and is not retried.
                boolean started = wifiManager != null && wifiManager.startScan();
                LogUtil.rawI(TAG, "SSID scan started :: [%s]", started);
                break;
            case TYPE_SELF_TRIGGER:
                if (sdk != null) sdk.triggerProcessOffer();
                break;
            case TYPE_POST:
                if (sdk != null) sdk.sync();
                break;
            default:
                break;
        }
    }
}
