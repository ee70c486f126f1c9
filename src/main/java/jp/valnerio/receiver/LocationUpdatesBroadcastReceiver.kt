/*
 * Receives location updates delivered through a PendingIntent and forwards the most recent
 * location to the location manager. If the manager is not running, it stops location requests
 * instead and forwards nothing.
 */
package jp.valnerio.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location

import com.google.android.gms.location.LocationResult

import jp.valnerio.manager.location.BbLocationManager
import jp.valnerio.utils.LogUtil

/**
 * ペンディングIntentにより現在地の変化を受け取るBroadcast Receiver
 */
class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "LUBroadcastReceiver"
        const val ACTION_PROCESS_UPDATES =
            "jp.valnerio.receiver.LocationUpdatesBroadcastReceiver.action.PROCESS_UPDATES"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.d(TAG, "onReceive() start")

        if (intent == null || context == null) {
            LogUtil.d(TAG, "onReceive() any vars is null.")
            LogUtil.d(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            ACTION_PROCESS_UPDATES -> {
                LogUtil.d(TAG, "onReceive() update location.")
                val manager = BbLocationManager.getInstance(context)
                // The running check comes before the intent is parsed. A broadcast that arrives
                // after the manager stops therefore only cancels the requests and skips the end
                // log.
                if (!manager.isRunning) {
                    manager.stopRequestLocation()
                    return
                }

                // extractResult gives null when the intent holds no location result. Only
                // lastLocation is forwarded, so any earlier locations in a batched result are not
                // passed on.
                val locationResult = LocationResult.extractResult(intent)
                if (locationResult?.lastLocation != null) {
                    manager.onUpdateLocation(locationResult.lastLocation as Location)
                }
            }
            else -> LogUtil.d(TAG, "onReceive() other action.")
        }
        LogUtil.d(TAG, "onReceive() end")
    }
}
