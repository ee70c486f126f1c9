/*
 * Reacts to system Bluetooth adapter state broadcasts by starting or stopping the beacon manager's
 * scan. The adapter's live state and the intent's new and previous states are all logged. Only the
 * new state from EXTRA_STATE decides what happens.
 */
package jp.valnerio.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jp.valnerio.manager.beacon.BbBeaconManager
import jp.valnerio.utils.LogUtil

/**
 * Bluetoothの変化を受け取るBroadcast Receiver
 */
class BluetoothBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "BluetoothBroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.d(TAG, "onReceive() start")

        if (intent == null || context == null) {
            LogUtil.d(TAG, "onReceive() any vars is null.")
            LogUtil.d(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                LogUtil.d(TAG, "onReceive() ACTION_STATE_CHANGED")
                // The live adapter values and the previous-state extra are read only for the log
                // line below.
                val adapter = BluetoothAdapter.getDefaultAdapter()
                val state = adapter.state
                val enable = adapter.isEnabled
                val exState =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                val exPrev = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                    -1
                )
                LogUtil.d(
                    TAG,
                    "state:$state  isEnabled:$enable  exstate:$exState  exprev:$exPrev"
                )
                // Only STATE_ON starts the scan and only STATE_OFF stops it. Transitional states
                // such as STATE_TURNING_ON or STATE_TURNING_OFF, and the -1 default for a missing
                // extra, change nothing.
                when (exState) {
                    BluetoothAdapter.STATE_ON -> {
                        BbBeaconManager.getInstance(context)?.startScan()
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        BbBeaconManager.getInstance(context)?.stopScan()
                    }
                }
            }
            else -> {
                LogUtil.d(TAG, "onReceive() other action.")
            }
        }
        LogUtil.d(TAG, "onReceive() end")
    }

}
