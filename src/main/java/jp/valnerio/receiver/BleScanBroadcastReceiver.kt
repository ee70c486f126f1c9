/*
 * Turns BLE scan broadcasts delivered through a PendingIntent into calls on the beacon manager.
 * For the process-updates action it first checks that the manager is running, and stops the scan
 * if it is not. An error-code extra is turned into a readable message and stored as a scan-error
 * log. Otherwise the scan result list is passed on, followed by the manager's cache cleanup and
 * conditional-content check, in that order.
 */
package jp.valnerio.receiver

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jp.valnerio.dao.LogDao
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.enumurate.TargetBeaconFlag
import jp.valnerio.manager.beacon.BbBeaconManager
import jp.valnerio.utils.LocalLogUtil
import jp.valnerio.utils.LogUtil

/**
 * ペンディングIntentによりBLEスキャンの変化を受け取るBroadcast Receiver
 */
class BleScanBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "BleScanBroadcastReceiver"
        const val ACTION_PROCESS_UPDATES =
            "jp.valnerio.receiver.BleScanBroadcastReceiver.action.PROCESS_UPDATES"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.d(TAG, "BleScanBroadcastReceiver onReceive() start")

        if (intent == null || context == null) {
            LogUtil.d(TAG, "onReceive() any vars is null.")
            LogUtil.d(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            ACTION_PROCESS_UPDATES -> {

                val manager = BbBeaconManager.getInstance(context)
                // A broadcast that arrives while the manager is not running stops the scan and is
                // otherwise ignored. This return also skips the closing end log.
                if (!manager.isRunning) {
                    manager.stopScan()
                    return
                }
                // A value of -1 is the default when the extra is absent, meaning no error was
                // reported. For example, SCAN_FAILED_ALREADY_STARTED maps to the "already running"
                // message, and an unlisted code falls to the else branch, which embeds the code in
                // the text.
                val errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1)
                if (errorCode != -1) {
                    LogUtil.d(TAG, "BLE Scan error : $errorCode")
                    val valueStr: String = when (errorCode) {
                        ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "既にBLEスキャンを実行中です"
                        ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "BLEスキャンを開始できませんでした"
                        ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "内部エラーが発生しました"
                        ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "BLEの検索をサポートしていません。"
                        else -> "想定外のエラーが発生しました(エラーコード：$errorCode)"
                    }
                    LogUtil.d(TAG, "BLE Scan error : $valueStr")
                    // The timestamp is stored in whole seconds, because the milliseconds are
                    // divided by 1000. The entry is flagged as not a target beacon.
                    LogDao.getInstance().registerScanErrorLog(
                        TargetBeaconFlag.NOT_TARGET_BEACON,
                        BeaconEvent.SCAN_ERROR,
                        System.currentTimeMillis() / 1000,
                        valueStr
                    )
                    // Error broadcasts return before the cleanup and content steps below.
                    return
                }

                // The do-while(false) body runs exactly once. It exists so that break@LOOP can
                // skip the remaining steps when no list is present, while still reaching the end
                // log.
                LOOP@ do {
                    val scanResultList =
                        intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)
                    if (scanResultList == null) {
                        LogUtil.d(TAG, "ScanResult is null.")
                        break@LOOP
                    }

                    LocalLogUtil.write(context, "ScanResult: ${scanResultList.size}")

                    // An empty list only skips onBeaconsFound; the three manager steps below still
                    // run.
                    if(scanResultList.isEmpty()) {
                        LogUtil.d(TAG, "ScanResult is empty.")
                    } else {
                        //ビーコン通知のイベント
                        manager.onBeaconsFound(scanResultList)
                    }

                    // These steps run after any found beacons have been handled, on every
                    // broadcast that carries a list.
                    manager.deleteBeaconCacheIfNeeds()

                    manager.deleteWildcardDetectedBeaconInfoIfNeeds()

                    manager.checkConditionalContentIfNeeds()

                } while(false)
            }
            else -> LogUtil.d(TAG, "onReceive() other action.")
        }
        LogUtil.d(TAG, "onReceive() end")
    }
}
