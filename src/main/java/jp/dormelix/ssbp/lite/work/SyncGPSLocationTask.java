/*
 * A TimerTask whose run calls sync, which hands the upload to SSBPManager.addGPSLogs.
 * checkGpsLogsIntervalMin is a separate test that run itself never consults.
 */
package jp.dormelix.ssbp.lite.work;

import android.content.Context;

import java.util.TimerTask;

import jp.dormelix.ssbp.core.cache.SharePrefCache;
import jp.dormelix.ssbp.core.config.SSBPSystemParamValue;
import jp.dormelix.ssbp.core.network.SSBPHttpManager;
import jp.dormelix.ssbp.lite.SSBPManager;

/**
 * Timer task that uploads the cached GPS logs (SSBPManager.addGPSLogs) every GpsLogSendIntervalMin minutes.
 */
public class SyncGPSLocationTask extends TimerTask {

    private final Context mContext;
    private final SharePrefCache mCache;
    private final SSBPHttpManager mHttpManager;

    public SyncGPSLocationTask(Context context, SharePrefCache cache, SSBPHttpManager httpManager) {
        mContext = context;
        mCache = cache;
        mHttpManager = httpManager;
    }

    /**
     * True once GpsLogSendIntervalMin minutes have passed since the last GPS log upload.
     */
    public boolean checkGpsLogsIntervalMin() {
        // The parameter value must be an Integer. A null value, or one of another type, makes this
        // cast throw.
        int minutes = (int) SSBPSystemParamValue.get("GpsLogSendIntervalMin").getValue(mContext);
        long last = mCache.getLong("_config:last_time_send_log_gps", 0);
        // The product is computed in long, so 5 minutes gives 300000 ms. With no stored last-send
        // time the default 0 makes the check true at once.
        return System.currentTimeMillis() - last >= minutes * 60_000L;
    }

    public void sync() {
        SSBPManager.getInstance(mContext).addGPSLogs();
    }

    @Override
    public void run() {
        sync();
    }
}
