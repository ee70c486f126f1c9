/*
 * Handles broadcasts; a null intent yields a null action, so the boot check fails.
 */
package jp.co.calralio.milemobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class Receiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == "android.intent.action.BOOT_COMPLETED") {
        }
    }
}
