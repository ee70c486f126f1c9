/*
 * Restarts the SDK when it receives a broadcast, whatever the action. SwitchSmile.initAndStart
 * runs only when the cached "_config:is_started" flag is true; otherwise the receiver just logs a
 * warning.
 */
package jp.dormelix.ssbp.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.dormelix.ssbp.core.cache.SSBPCache;

public class SSBPRebootReceiver extends BroadcastReceiver {
    private static final String TAG = SSBPRebootReceiver.class.getSimpleName() + " - ";

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive :: [action= " + action + "]");

        // The flag reads as false when it was never stored, so a fresh install does not
        // auto-start.
        if (SSBPCache.getInstance(context).getBoolean("_config:is_started", false)) {
            SwitchSmile.initAndStart(context);
        } else {
            Log.w(TAG, "SDK was called stopping. Ignore auto restart after reboot");
        }
    }
}
