/*
 * schedulePeriodicWorkRequest enqueues this worker as unique periodic work named WORK_NAME, at
 * WorkManager's minimum interval of 15 minutes. Each run calls scanStart. cancelWork removes the
 * work first, then stops the scan. WorkManager creates the worker through the public two-argument
 * constructor.
 */
package jp.dormelix.ssbp.lite.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.lite.SSBPScannerManager;

/**
 * Periodic WorkManager work that (re)starts beacon scanning through SSBPScannerManager; the scan
 * keeps running in the process between runs. cancelWork cancels the work and stops scanning.
 */
public class SSBPBeaconScanWorker extends Worker {

    private static final String TAG = SSBPBeaconScanWorker.class.getSimpleName();
    public static final String WORK_NAME = "ssbp_beacon_scan";

    public SSBPBeaconScanWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedulePeriodicWorkRequest(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SSBPBeaconScanWorker.class,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build();
        // UPDATE keeps an already enqueued work of this name and updates it to this request rather
        // than adding a second schedule. Calling this more than once therefore leaves one
        // schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }

    public static void cancelWork(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
        SSBPScannerManager.getInstance(context).scanStop();
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            SSBPScannerManager.getInstance(getApplicationContext()).scanStart();
            return Result.success();
        } catch (RuntimeException e) {
            LogUtil.rawE(TAG, "Beacon scan work failed ::: ", e);
            // retry asks WorkManager to run the work again after its backoff. success is returned
            // only once scanStart has returned without throwing.
            return Result.retry();
        }
    }
}
