/*
 * Receives geofence transitions delivered through a PendingIntent and reports each triggering
 * geofence's request ID to the geofence manager as an enter or an exit. If the manager is no
 * longer running, it stops the manager's scan and ignores the event. Events without a list of
 * triggering geofences are dropped before any manager callback runs.
 */
package jp.valnerio.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

import jp.valnerio.manager.geofence.BbGeofenceManager
import jp.valnerio.utils.LogUtil

/**
 * ペンディングIntentによりGeofencingの変化を受け取るBroadcast Receiver
 */
class GeofencingBroadcastReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "GeofencingBroadcastReceiver"
        const val ACTION_PROCESS_UPDATES =
            "jp.valnerio.receiver.GeofencingBroadcastReceiver.action.PROCESS_UPDATES"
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
                LogUtil.d(TAG, "onReceive() update geofence status")
                // The event is parsed before the running check, but it is only used after that
                // check passes.
                val geofencingEvent = GeofencingEvent.fromIntent(intent)

                val manager = BbGeofenceManager.getInstance(context)

                // This check comes before any geofence handling, so no onEnter or onExit call
                // reaches a stopped manager. Returning here skips the end log.
                if (!manager.isRunning) {
                    manager.stopScan()
                    return
                }

                // This return covers both a null event and an event with no triggering list.
                if (geofencingEvent?.triggeringGeofences == null) {
                    return
                }

                // Every geofence in the list is handled with the event's single transition type.
                // For example, an ENTER event with two geofences calls onEnter twice, once per
                // request ID. Any other transition type, such as dwell, produces no call.
                geofencingEvent?.triggeringGeofences?.forEach { geofence ->
                    when (geofencingEvent!!.geofenceTransition) {
                        Geofence.GEOFENCE_TRANSITION_ENTER -> {
                            LogUtil.d(TAG, "Geofence Enter: ${geofence.requestId}")
                            val geofenceId = geofence.requestId
                            manager.onEnter(geofenceId)
                        }
                        Geofence.GEOFENCE_TRANSITION_EXIT -> {
                            LogUtil.d(TAG, "Geofence Exit: ${geofence.requestId}")
                            val geofenceId = geofence.requestId
                            manager.onExit(geofenceId)
                        }
                    }
                }
            }
            else -> LogUtil.d(TAG, "onReceive() other action.")
        }
        LogUtil.d(TAG, "onReceive() end")
    }
}
