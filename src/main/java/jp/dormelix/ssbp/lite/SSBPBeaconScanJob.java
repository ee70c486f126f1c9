/*
 * Runs a background beacon scan through the shared SSBPScannerManager for as long as this
 * scheduled job is active. onCreate fetches the manager. onStartJob saves the job parameters,
 * registers a local stop receiver and starts scanning only when the job extras carry a job type of
 * 1. Scanning ends in one of two ways: the system calls onStopJob, or a local broadcast with
 * JOB_STOP_INTENT_FILTER arrives. The broadcast path stops the scan, finishes the job without
 * rescheduling and unregisters the receiver.
 */
package jp.dormelix.ssbp.lite;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.dormelix.ssbp.core.logger.LogUtil;

@Deprecated
public class SSBPBeaconScanJob extends JobService {
    private static final String TAG = SSBPBeaconScanJob.class.getSimpleName();

    public static final String KEY_JOB_TYPE = "key_job_type";
    public static final int KEY_JOB_ID = 11;
    public static final String JOB_STOP_INTENT_FILTER = "StopJobIntentFilter";

    /**
     * Saved in onStartJob so that the stop receiver can pass the same parameters to jobFinished.
     */
    private JobParameters mParams;
    private SSBPScannerManager mSSBPScannerManager;

    /**
     * Receives the local broadcast telling this job to stop scanning and finish.
     */
    private final BroadcastReceiver mStopScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.rawI(TAG, "Broadcast receiver to cancel job.");
            stopScan();
            jobFinished(mParams, false);
            LocalBroadcastManager.getInstance(SSBPBeaconScanJob.this).
                    unregisterReceiver(mStopScanReceiver);
        }
    };
    
    private void startScan() {
        mSSBPScannerManager.scanStart();
    }

    private void stopScan() {
        // A failure while stopping is only logged, so onStopJob and the stop receiver still go on
        // to finish or unregister.
        try {
            mSSBPScannerManager.scanStop();
        } catch (Exception exception) {
            LogUtil.rawE(TAG, "Stop Background Scan Failed ::: ", exception);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSSBPScannerManager = SSBPScannerManager.getInstance(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.rawI(TAG, "Start beacon scan job");

        mParams = params;

        LocalBroadcastManager.getInstance(this).registerReceiver(mStopScanReceiver,
                new IntentFilter(JOB_STOP_INTENT_FILTER));

        // A missing job type reads as 0, so only an explicit 1 starts a scan. Returning true tells
        // the system that work continues after this method returns.
        int keyJobType = params.getExtras().getInt(KEY_JOB_TYPE, 0);
        if (keyJobType == 1) {
            startScan();
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.rawI(TAG, "Stop beacon scan job");
        stopScan();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopScanReceiver);
        // Returning true asks the system to reschedule the job after it was stopped.
        return true;
    }
}
