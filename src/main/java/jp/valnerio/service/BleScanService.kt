/*
 * Runs a background service that turns a BLE scan on and off from a repeating timer.
 * onStartCommand gets the BbManager and BbBeaconManager instances, resets the stored last scan
 * start time to 0, optionally moves the service to the foreground, then schedules the timer. Each
 * tick calls controlBleScanStatus, which compares the clock with the stored start time and the SDK
 * config's scanDuration and scanInterval, calls startBleScan or stopBleScan, then runs the beacon
 * manager's cache and content checks. The isRunning flag and UserStatusDao's last_scan_start_time
 * are the state those steps share, and onDestroy cancels the timer before stopping the scan.
 */
package jp.valnerio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import java.util.Timer
import java.util.TimerTask

import jp.valnerio.Define
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.enumurate.LocationPermission
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.enumurate.TargetBeaconFlag
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.beacon.BbBeaconManager
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LocalLogUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil

class BleScanService: Service() {
    /**
     * Set to true by startBleScan once its permission and isEnableScan checks pass, and set to
     * false by stopBleScan; controlBleScanStatus uses it to pick between starting and stopping.
     */
    private var isRunning = false

    /**
     * A java.util.Timer runs all its tasks on one background thread, so each tick runs off the
     * main thread and no two ticks overlap.
     */
    private val timer = Timer()
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var callback: BluetoothAdapter.LeScanCallback? = null
    private var callbackLollipop: ScanCallback? = null

    private lateinit var bbManager: BbManager
    private lateinit var beaconManager: BbBeaconManager

    companion object {
        private const val TAG = "BleScanService"

        /**
         * Read as a Boolean extra in onStartCommand; only true moves the service to the
         * foreground.
         */
        const val KEY_IS_FOREGROUND: String = "key.bb.isForeground"
        /**
         * The title, message, icon and group extras are read only when bbManager.fgNotification is
         * null.
         */
        const val KEY_NOTIFICATION_TITLE: String = "key.bb.notification.title"
        const val KEY_NOTIFICATION_MESSAGE: String = "key.bb.notification.message"
        const val KEY_NOTIFICATION_ICON_ID: String = "key.bb.notification.res.id"
        const val KEY_NOTIFICATION_GROUP_KEY: String = "key.bb.notification.group.key"
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? { return null }

    override fun onDestroy() {
        LogUtil.d(TAG, "onDestroy")

        // スキャンタイマー停止
        timer.cancel()
        // スキャン停止
        stopBleScan()

        // Passing true also removes the notification posted under id 100 in
        // startBbForegroundService.
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * With START_STICKY the system may restart the service with a null intent, and then the
     * foreground step is skipped. Resetting lastScanStartTime to 0 makes the first tick's start
     * test true, because now - scanSpan is far above any waitSpan.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        bbManager = BbManager.getInstance(applicationContext)
        beaconManager = BbBeaconManager.getInstance(applicationContext)
        bluetoothAdapter = beaconManager.initializeBluetoothAdapter()

        callbackLollipop = initializeScanCallback()

        // 状態をリセット
        UserStatusDao.getInstance().setUserStatus(lastScanStartTime = 0L)

        // Foreground flag
        if (intent != null && intent.getBooleanExtra(KEY_IS_FOREGROUND, false)) {
            startBbForegroundService(intent, bbManager.fgNotification)
        }

        // スキャンタイマー開始
        startBeaconScanTimer()
        return START_STICKY
    }

    //region Scan operation
    private fun controlBleScanStatus(){
        LogUtil.d(TAG, "controlBleScanStatus() start")
        // 時間経過で スキャンON/OFF
        val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        // Config values are in seconds and are converted to milliseconds.
        val scanSpan = sdkConfig.scanDuration.toLong() * 1000L
        val waitSpan = sdkConfig.scanInterval.toLong() * 1000L
        val now = System.currentTimeMillis()
        // Milliseconds since the last scan started, which is used for the stop test.
        val scanDuration = now - userStatus.last_scan_start_time

        // Example: with scanDuration 10 and scanInterval 20, a scan started at t stops at the
        // first tick after t+10000. The next scan starts at the first tick after t+30000, because
        // now - (t+10000) must exceed 20000.
        if (!isRunning && now - (userStatus.last_scan_start_time + scanSpan) > waitSpan) {
            LocalLogUtil.write(applicationContext, "startBleScan")
            // スキャン開始
            // + 前回終了から一定時間たっているか
            startBleScan()
        } else if(isRunning && scanDuration > scanSpan) {
            LocalLogUtil.write(applicationContext, "stopBleScan")
            stopBleScan()
        }

        // Beaconキャッシュのクリア
        beaconManager.deleteBeaconCacheIfNeeds()
        // ワイルドカード検出Beacon情報のクリア
        beaconManager.deleteWildcardDetectedBeaconInfoIfNeeds()
        // 条件付きコンテンツのチェック
        beaconManager.checkConditionalContentIfNeeds()

        LogUtil.d(TAG, "controlBleScanStatus() end")
    }

    /**
     * Builds a legacy callback that passes a device to the beacon manager only when
     * LibraryUtil.getiBeaconData returns non-null for its scan record.
     */
    private fun initializeLeScanCallback(): BluetoothAdapter.LeScanCallback {
        return BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
            var data = LibraryUtil.getiBeaconData(scanRecord)
            if (data != null) {
                beaconManager.onBeaconFound(device, rssi, data)
            }
        }
    }

    private fun initializeScanCallback(): ScanCallback {
        return object : ScanCallback() {
            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                super.onBatchScanResults(results)
                LogUtil.d(TAG, "onBatchScanResults results:$results")
                LocalLogUtil.write(applicationContext, "onBatchScanResults results:$results")
                // A null batch returns before anything reaches the beacon manager.
                beaconManager.onBeaconsFound(results ?: return)
            }
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                LogUtil.d(TAG, "onScanFailed")
                LocalLogUtil.write(applicationContext, "onScanFailed")
                // Each error code is turned into a message. Unknown codes keep their number in the
                // text.
                val errStr = when (errorCode) {
                    1 -> "既にBLEスキャンを実行中です"
                    2 -> "BLEスキャンを開始できませんでした"
                    3 -> "内部エラーが発生しました"
                    4 -> "BLEの検索をサポートしていません。"
                    else -> "想定外のエラーが発生しました(エラーコード：$errorCode)"
                }
                LogUtil.d(TAG, "BLE Scan error : $errStr")
                // The timestamp is stored in whole seconds.
                LogDao.getInstance().registerScanErrorLog(TargetBeaconFlag.NOT_TARGET_BEACON,
                    BeaconEvent.SCAN_ERROR,
                    System.currentTimeMillis() / 1000, errStr)
            }
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                LogUtil.d(TAG, "onScanResult result:$result")
                LocalLogUtil.write(applicationContext, "onScanResult result:$result")
                result ?: return
                // If the scan record is missing, or it has no manufacturer data for id 0x4c, the
                // callback returns and nothing is reported.
                beaconManager.onBeaconFound(result.device, result.rssi,
                    result.scanRecord?.getManufacturerSpecificData(0x4c) ?: return)
            }
        }
    }

    /**
     * Uses the notification that BbManager supplies if it is non-null. Otherwise it creates the
     * channel and builds a low-priority notification from the intent extras.
     */
    private fun startBbForegroundService(intent: Intent, fgNotification: Notification?) {
        LogUtil.d(TAG, "startBbForegroundService() start notification:$fgNotification")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        var fgNoti = fgNotification
        if (fgNoti == null) {
            // 通知チャンネル作成
            val channel = NotificationChannel(Define.CHANNEL_ID_FGSERVICE_NOTIFICATION,
                "ValneRio", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)

            // -1 means no icon extra was given; the application icon is then used.
            val notification = intent.getIntExtra(KEY_NOTIFICATION_ICON_ID, -1)
            val groupKey = intent.getStringExtra(KEY_NOTIFICATION_GROUP_KEY)

            val builder = NotificationCompat.Builder(applicationContext, Define.CHANNEL_ID_FGSERVICE_NOTIFICATION)
                .setContentTitle(intent.getStringExtra(KEY_NOTIFICATION_TITLE))
                .setContentText(intent.getStringExtra(KEY_NOTIFICATION_MESSAGE))
                .setPriority(NotificationCompat.PRIORITY_MIN)
            // A null or empty group key leaves the notification ungrouped.
            if (groupKey != null && groupKey.isNotEmpty()) { builder.setGroup(groupKey) }
            builder.setSmallIcon(if (notification != -1) notification else applicationInfo.icon)

            fgNoti = builder.build()
        }
        // notify and startForeground use the same id, so they refer to one notification entry.
        notificationManager.notify(100, fgNoti)
        startForeground(100, fgNoti)
        LogUtil.d(TAG, "startBbForegroundService() end")
    }

    private fun startBeaconScanTimer() {
        LogUtil.d(TAG, "startBeaconScanTimer")
        val timerTask = object : TimerTask() {
            override fun run() {
                controlBleScanStatus()
            }
        }
        // The first tick runs after 1000 ms. After that, ticks run with a fixed delay of 1100 ms,
        // so the on/off decisions are accurate only to about one tick.
        timer.schedule(timerTask, 1000L, 1100L)
    }

    private fun startBleScan() {
        LogUtil.d(TAG, "startBleScan() start")
        // 位置情報未許可の場合はエラーとする
        if (PermissionUtil.getLocationPermission(applicationContext) == LocationPermission.NOT) {
            val errorStr = "Permission denied (ACCESS_FINE_LOCATION)"
            LogUtil.d(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            // パーミッションエラーを送信
            bbManager.sendNotificationToApp(ResultStatusCode.BB_ERROR_PERMISSION_DENIED, errorStr)
            LogUtil.d(TAG, "startScan() end")
            return
        }
        if (bbManager.isEnableScan && !isRunning) {
            // The adapter is fetched again on each start, so a Bluetooth state change since
            // onStartCommand is taken into account.
            bluetoothAdapter = beaconManager.initializeBluetoothAdapter()
            if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled &&
                bluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                // BLEスキャン
                try {
                    val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
                    // bluetoothLeScanner can be null, for example when Bluetooth is off; let then
                    // skips the start.
                    bluetoothAdapter?.bluetoothLeScanner?.let { scanner ->
                        val scanFilters = beaconManager.createScanFilters()
                        val setting = beaconManager.createScanSettings(sdkConfig.bleScanMode)
                        // Scan results go to the PendingIntent rather than to a callback object.
                        // The filters and the scan mode come from the beacon manager and the
                        // config.
                        scanner.startScan(scanFilters, setting, beaconManager.getBleScanPendingIntent())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 最終スキャン開始時刻を更新
            UserStatusDao.getInstance().setUserStatus(lastScanStartTime = System.currentTimeMillis())
            isRunning = true
            LogUtil.d(TAG, "startBleScan() end")
        } else {
            // スキャン無効またはスキャン実行中の場合はスキップ
            LogUtil.d(TAG,"startBleScan() skip. (isEnableScan: ${bbManager.isEnableScan} isRunning: $isRunning)")
            LogUtil.d(TAG, "startBleScan() end")
        }
    }

    private fun stopBleScan() {
        LogUtil.d(TAG, "stopBleScan() start")
        // Calls while no scan is running do nothing except log.
        if (isRunning) {
            // スキャン停止
            try {
                bluetoothAdapter = beaconManager.initializeBluetoothAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled &&
                    bluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    // The scanner finds the scan to stop by its PendingIntent, which here comes
                    // from the same getter that startScan used.
                    bluetoothAdapter!!.bluetoothLeScanner.stopScan(beaconManager.getBleScanPendingIntent())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The flag is cleared even if the adapter was off or stopScan threw, so the next start
            // test can pass.
            isRunning = false
        }
        LogUtil.d(TAG, "stopBleScan() end")
    }
    //endregion
}
