/*
 * Runs Bluetooth LE beacon scanning and turns each sighting into cache rows, enter and exit logs,
 * WorkManager jobs and app callbacks. A scan is started either by giving the system scanner a
 * broadcast PendingIntent or by starting BleScanService, and batched results come back through
 * onBeaconsFound, which hands each matching advertisement to onBeaconFound. That method sorts a
 * beacon into unknown, registered with groups, or registered without groups. Unknown beacons may
 * be looked up through WildcardBeaconWorker, whose success leads to
 * onGetWildcardBeaconInfoResponse; group beacons queue a QueuedBeaconContentInfo and enqueue
 * ContentSendLimitWorker, whose success drains the queue in handleWaitingBeaconContentInfos. Exits
 * are found by age: deleteBeaconCacheIfNeeds passes stale cache rows to onExit, which logs and
 * deletes them, and the IfNeeds methods are throttled by last-run timestamps kept in fields.
 */
package jp.valnerio.manager.beacon

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.CachedBeaconDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.local.LocalBeaconGroup
import jp.valnerio.entities.local.LocalCachedBeacon
import jp.valnerio.entities.local.LocalTargetBeaconInfo
import jp.valnerio.entities.local.LocalUserGroup
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.enumurate.LocationPermission
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.enumurate.TargetBeaconFlag
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.receiver.BleScanBroadcastReceiver
import jp.valnerio.service.BleScanService
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LocalLogUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentInputKeys
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentWorker
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker
import jp.valnerio.worker.api.userstatus.UserStatusOutputKeys
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconInputKeys
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconOutputKeys
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconWorker
import org.json.JSONObject

/**
 * Process-wide singleton reached through getInstance; it holds the scan state (isRunning,
 * scanMode), the throttle timestamps and the queue of events waiting for the content send limit
 * worker.
 */
class BbBeaconManager private constructor(private val context: Context) {
    private val bbManager: BbManager
    private val notificationManager: BbNotificationManager
    /**
     * Replaced by a fresh lookup on every startScan and on the PendingIntent path of stopScan, so
     * it tracks Bluetooth being switched off and on after construction; null when no adapter could
     * be obtained.
     */
    private var bluetoothAdapter: BluetoothAdapter?
    private val waitingBeaconContentInfos: MutableList<QueuedBeaconContentInfo>
    /**
     * Monitor for waitingBeaconContentInfos; both the add in enqueueContentSendLimitAndPushNotify
     * and the drain in handleWaitingBeaconContentInfos hold it, so an event added during a drain
     * waits until the drain and its clear have finished.
     */
    private val lock: Any
    /**
     * Set true once a scan has been handed to the scanner or the service; startScan refuses to
     * start again while it is true, and stopScan clears it, so a missed stop blocks every later
     * start.
     */
    internal var isRunning = false
    /**
     * Mode last passed to the scanner on the PendingIntent path; restartScanIfNeeds compares the
     * configured mode against it to decide whether to restart. The service path does not update
     * it.
     */
    private var scanMode: Int
    /**
     * Time of the last conditional content check, in epoch milliseconds. Starting at 0 makes the
     * first checkConditionalContentIfNeeds call always pass its interval test.
     */
    private var lastCheckConditionalContentTimeMillies: Long
    /**
     * Time of the last exit sweep in deleteBeaconCacheIfNeeds; 0 lets the first sweep run at once.
     */
    private var lastBeaconExitCheckTimeMillies: Long
    /**
     * Time of the last wildcard cleanup pass; 0 lets the first pass run at once.
     */
    private var lastDeleteWildcardDetectedBeaconTimeMillies: Long

    companion object {
        private const val TAG = "BbBeaconManager"
        /**
         * Minimum gap, 30 s, between two exit sweeps, so an exit is noticed up to 30 s later than
         * the exit time alone would give.
         */
        private const val EXIT_CHECK_INTERVAL = 30000L
        private const val DELETE_WILDCARD_DETECTED_BEACON_INTERVAL = 30000L

        private var instance: BbBeaconManager? = null
        /**
         * Double-checked creation: the context given on the first call is kept and contexts passed
         * on later calls are ignored, because the stored instance is returned as it is.
         */
        fun getInstance(context: Context): BbBeaconManager = instance ?: synchronized(this) {
            instance ?: BbBeaconManager(context).also { instance = it }
        }
    }

    init {
        bbManager = BbManager.getInstance(context)
        notificationManager = BbNotificationManager.getInstance(context)
        // May be null if no adapter could be fetched; startScan fetches again before use.
        bluetoothAdapter = initializeBluetoothAdapter()
        waitingBeaconContentInfos = ArrayList()
        lock = Any()
        // Until a PendingIntent start records a real mode, any configured mode other than 0 makes
        // restartScanIfNeeds restart the scan.
        scanMode = 0
        lastCheckConditionalContentTimeMillies = 0
        lastBeaconExitCheckTimeMillies = 0
        lastDeleteWildcardDetectedBeaconTimeMillies = 0
    }

    /**
     * Snapshot of one enter or exit event, taken when it is queued, so the delegate later receives
     * the contents, groups, RSSI and attributes as they were at detection rather than as they are
     * when the worker finishes.
     */
    private class QueuedBeaconContentInfo(
        val beaconId: Long,
        val event: BeaconEvent,
        val rssi: Int,
        val contents: List<ContentInfo>,
        val groups: List<LocalBeaconGroup>,
        val usergroups: List<LocalUserGroup>,
        val attributes: Map<String, String>
    )

    /**
     * Restarts only when the configured scan mode differs from the one recorded at the last start;
     * with equal modes nothing happens, even if no scan is running. Example: config mode 2 and
     * scanMode 0 lead to stopScan and then startScan, which records 2.
     */
    internal fun restartScanIfNeeds(
        isForeground: Boolean = false,
        foregroundNotificationResId: Int? = null,
        foregroundNotificationTitle: String? = null,
        foregroundNotificationMessage: String? = null,
        groupKey: String? = null,
        useForegroundServiceForAndroid8Later: Boolean = false
    ) {
        LogUtil.d(TAG, "restartScanIfNeeds() start")
        val bleSettings = SdkConfigDao.getInstance().getSdkConfig()
        if (bleSettings.bleScanMode != scanMode) {
            // Stopping first clears isRunning; otherwise startScan would skip because a scan is
            // still marked as running.
            stopScan()
            startScan(
                isForeground,
                foregroundNotificationResId,
                foregroundNotificationTitle,
                foregroundNotificationMessage,
                groupKey,
                useForegroundServiceForAndroid8Later
            )
        }
        LogUtil.d(TAG, "restartScanIfNeeds() end")
    }

    /**
     * Convenience overload that takes the foreground and notification settings stored on
     * BbManager, so callers without those values start the scan the same way as the last
     * configured start.
     */
    internal fun startScan() {
        startScan(
            bbManager.isForeground,
            bbManager.foregroundNotificationResId,
            bbManager.foregroundNotificationTitle,
            bbManager.foregroundNotificationMessage,
            bbManager.foregroundNotificationGroupKey,
            bbManager.useForegroundServiceForAndroid8Later
        )
    }

    /**
     * Checks run in this order: location permission, the scan switch and running flag, adapter
     * state, then OS support; any failed check returns without touching isRunning. The flag
     * useForegroundServiceForAndroid8Later picks between the PendingIntent scan and the service.
     */
    internal fun startScan(
        isForeground: Boolean = false,
        foregroundNotificationResId: Int? = null,
        foregroundNotificationTitle: String? = null,
        foregroundNotificationMessage: String? = null,
        groupKey: String? = null,
        useForegroundServiceForAndroid8Later: Boolean = false
    ) {
        LogUtil.d(TAG, "startScan() start")

        // With no location permission the app is told through sendNotificationToApp with
        // BB_ERROR_PERMISSION_DENIED, and no scan starts.
        if (PermissionUtil.getLocationPermission(context) == LocationPermission.NOT) {
            LogUtil.d(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            bbManager.sendNotificationToApp(
                ResultStatusCode.BB_ERROR_PERMISSION_DENIED,
                "Permission denied (ACCESS_FINE_LOCATION)"
            )
            LogUtil.d(TAG, "startScan() end")
            return
        }

        // A call while a scan is marked running is ignored, so repeated starts do not register a
        // second scan for the same PendingIntent.
        if (!bbManager.isEnableScan || isRunning) {
            LogUtil.d(
                TAG,
                "startScan() skip. (isEnableScan: ${bbManager.isEnableScan} isRunning: $isRunning)"
            )
            LogUtil.d(TAG, "startScan() end")
            return
        }

        // The adapter is fetched again here so the state check below sees the current adapter, not
        // the one from construction.
        bluetoothAdapter = initializeBluetoothAdapter()
        if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled || bluetoothAdapter!!.state != BluetoothAdapter.STATE_ON) {
            LogUtil.d(TAG, "startScan() skip. (bluetoothAdapter not enabled) bluetoothAdapter:${bluetoothAdapter}")
            return
        }

        // Anything but a true result from isSupportOs goes to the else branch and no scan starts.
        if (true == bbManager.isSupportOs()) {    // for android7 later

            if (!useForegroundServiceForAndroid8Later) {
                // The LE scanner can be null even with the adapter on; then the start is skipped
                // and isRunning stays false.
                if (null == bluetoothAdapter!!.getBluetoothLeScanner()) {
                    LogUtil.d(
                        TAG,
                        "startScan() skip. (bluetoothLeScanner is null) bluetoothAdapter:${bluetoothAdapter}"
                    )
                    return
                }

                LogUtil.i(TAG, "startScan() PendingIntent")
                // The mode is read and stored before the start call so that restartScanIfNeeds can
                // later compare against exactly what the scanner was given.
                scanMode = SdkConfigDao.getInstance().getSdkConfig().bleScanMode
                try {
                    // Results are delivered as broadcasts through the PendingIntent, batched by
                    // the one-second report delay from createScanSettings, and only advertisements
                    // passing createScanFilters are reported.
                    bluetoothAdapter!!.getBluetoothLeScanner()
                        .startScan(createScanFilters(), createScanSettings(scanMode), getBleScanPendingIntent())
                    // Set only after startScan returned without throwing; if it throws, isRunning
                    // stays false and the next start call tries again.
                    isRunning = true
                    // Records when this scan started, in epoch milliseconds, in the user status.
                    UserStatusDao.getInstance().setUserStatus(
                        lastScanStartTime = System.currentTimeMillis()
                    )
                } catch (e: java.lang.Exception) {
                    // Any exception from the start is only printed; the caller gets no error and
                    // the state stays as before.
                    e.printStackTrace()
                }

            } else if (0 <= Build.VERSION.SDK_INT) { // for android8 later
                // The condition above holds for every SDK level, so this branch runs whenever
                // useForegroundServiceForAndroid8Later is true.
                LogUtil.i(
                    TAG,
                    "startScan() Service　useForegroundServiceForAndroid8Later:$useForegroundServiceForAndroid8Later"
                )
                // On the service path isRunning is set once the service has been started, so a
                // failure to start leaves it false and the next call tries again.
                val intent = Intent(context, BleScanService::class.java)
                // The isForeground extra is written as true whatever the isForeground argument
                // holds; the other extras pass the arguments through and may be null.
                intent.putExtra(
                    "key.bb.isForeground",
                    true
                )
                intent.putExtra(
                    "key.bb.notification.res.id",
                    foregroundNotificationResId
                )
                intent.putExtra(
                    "key.bb.notification.title",
                    foregroundNotificationTitle
                )
                intent.putExtra(
                    "key.bb.notification.message",
                    foregroundNotificationMessage
                )
                intent.putExtra("key.bb.notification.group.key", groupKey)

                context
                    .startService(intent)
                isRunning = true
            }
        } else {
            LogUtil.i(TAG, "startScan() Not Support OS")
            return
        }

        LogUtil.d(TAG, "startScan() end")
    }

    /**
     * Picks its path from the flag stored on BbManager, not from a parameter, so a scan started
     * with an explicit flag that differs from BbManager's is stopped through the other path.
     */
    internal fun stopScan() {
        LogUtil.d(TAG, "stopScan() start")

        if (true == bbManager.isSupportOs()) {    // for android7 later

            if (!bbManager.useForegroundServiceForAndroid8Later) {

                // The null check uses the adapter held from the last start. The adapter is then
                // fetched again, and the scan is stopped only while Bluetooth is on. While
                // Bluetooth is off no scan stays registered, so isRunning is cleared.
                if (null == bluetoothAdapter || null == bluetoothAdapter!!.getBluetoothLeScanner()) {
                    // With no adapter or LE scanner no scan can be stopped, so the flag is simply
                    // cleared.
                    LogUtil.d(
                        TAG,
                        "stopScan() skip. (bluetoothLeScanner is null) bluetoothAdapter:${bluetoothAdapter}"
                    )
                    isRunning = false
                    return
                }
                LogUtil.i(TAG, "stopScan() PendingIntent")
                // Fetched again so the check below uses the current adapter state rather than the
                // one from the last start.
                bluetoothAdapter = initializeBluetoothAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled && bluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    try {
                        // The PendingIntent built here has the same component, action and request
                        // code as the one used at start, so the system treats it as the same
                        // intent and unregisters that scan.
                        bluetoothAdapter!!.getBluetoothLeScanner()
                            .stopScan(getBleScanPendingIntent())

                        // Cleared only when stopScan did not throw; after an exception isRunning
                        // stays true and later starts are skipped.
                        isRunning = false
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // With Bluetooth off no scan stays registered, so the flag is cleared without
                    // a stop call.
                    isRunning = false
                }

            } else if (0 <= Build.VERSION.SDK_INT) { // for android8 later
                LogUtil.i(TAG, "stopScan() Service")
                // Cleared before stopService, so the flag is false even if the service was never
                // running.
                isRunning = false
                val intent = Intent(context, BleScanService::class.java)
                context
                    .stopService(intent)
            }
        } else {
            LogUtil.i(TAG, "stopScan() Not Support OS")
        }
        LogUtil.d(TAG, "stopScan() end")
    }

    /**
     * Returns null only for a NoSuchMethodError; other exceptions from the system service lookup
     * or the cast reach the caller.
     */
    internal fun initializeBluetoothAdapter(): BluetoothAdapter? {
        try {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return bluetoothManager.getAdapter()
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds the broadcast PendingIntent that carries scan results to BleScanBroadcastReceiver.
     * Start and stop both call this and get matching intents, which is what lets stopScan cancel
     * the scan that startScan registered.
     */
    internal fun getBleScanPendingIntent(): PendingIntent {
        val intent = Intent(context, BleScanBroadcastReceiver::class.java)
            .apply {
                action =
                    "jp.valnerio.receiver.BleScanBroadcastReceiver.action.PROCESS_UPDATES"
            }

        // On Android 12 (API 31) and later a mutability flag is required; FLAG_MUTABLE lets the
        // system scanner add scan results as extras to the delivered intent. Below 12 intents are
        // mutable without the flag.
        val pflag = if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            // バージョンが 12 以上！
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            // バージョンが 12 未満！
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Request code 0 and FLAG_UPDATE_CURRENT make repeated calls return the same PendingIntent
        // with any extras refreshed, rather than creating new ones.
        return PendingIntent.getBroadcast(context, 0, intent, pflag)
    }

    internal fun createScanFilters(): List<ScanFilter> {
        // Targeted Manufacture Specific Data
        val manufacturerId = 0x004c // Apple iBeacon
        // Two bytes that the header below starts with; isiBeaconFormat tests the same two values
        // at the same positions.
        val beaconTypeId = byteArrayOf(0x02, 0x15)

        // Header and mask are each 23 bytes, the same length isiBeaconFormat requires, and the
        // platform requires the mask to be as long as the data it masks.
        val dataHeader = byteArrayOf(
            beaconTypeId[0], beaconTypeId[1],
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00
        )
        // Only bits set in the mask are compared with the header, so every position after the
        // first two is ignored by the filter.
        val dataMask = byteArrayOf(
            0x01, 0x01,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00, 0x00,
            0x00
        )
        // A single filter on manufacturer data for id 0x004c; advertisements from other
        // manufacturer ids are not reported at all.
        val filter = ScanFilter.Builder()
            .setManufacturerData(
                manufacturerId, // Apple iBeacon
                dataHeader,
                dataMask
            )
            .build()

        return listOf(filter)
    }

    /**
     * Report delay 1000 ms makes the scanner batch results, which is why onBeaconsFound takes a
     * list. A null mode leaves the builder's default scan mode.
     */
    internal fun createScanSettings(mode: Int? = null): ScanSettings {
        var settings = ScanSettings.Builder()
            .setReportDelay(1000)

        if (mode != null) {
            settings = settings.setScanMode(mode)
        }

        return settings.build()
    }

    /**
     * Entry for a batch of scan results: each record with manufacturer data for id 0x004c goes to
     * onBeaconFound; records without such data are skipped.
     */
    internal fun onBeaconsFound(scanRecords: List<ScanResult>) {
        LogUtil.d(TAG, "onBeaconsFound() start")

        for (scan in scanRecords) {
            // The try is per record, so a NullPointerException in one result skips only that
            // result and the rest of the batch is still handled.
            try {
                val scanRecord = scan.getScanRecord()?.getManufacturerSpecificData(0x004c)
                if (null != scanRecord) {
                    val device = scan.device
                    onBeaconFound(device, scan.rssi, scanRecord)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

        LogUtil.d(TAG, "onBeaconsFound() end")
    }

    /**
     * Handles one advertisement. After the consent and format checks the beacon takes one of three
     * paths: not registered locally, registered with groups (target beacon), or registered without
     * groups. A cache row marks a beacon as present, so only the first sighting of a beacon while
     * cached writes an ENTER log; later sightings only refresh lastDetected.
     */
    internal fun onBeaconFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        LogUtil.d(TAG, "onBeaconFound() start")

        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val bleSettings = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        // Returns when no agreement time stamp is stored and agreement is required; such sightings
        // leave no trace in cache or log.
        if (bbSettings.agreementTimeStamp <= 0 && !bleSettings.isAgreementNotRequired) {
            LogUtil.i(TAG, "onBeaconFound() not agreed")
            LogUtil.d(TAG, "onBeaconFound() end")
            return
        } else if (!isiBeaconFormat(scanRecord)) {
            LogUtil.d(TAG, "onBeaconFound() not iBeacon format")
            LogUtil.d(TAG, "onBeaconFound() end")
            return
        }

        // An empty device address is replaced by Define.UNKNOWN_BDADDRESS, so beacons without an
        // address share that value in lookups and cache keys.
        val bdAddress =
            if (0 < device.address.length) device.address else Define.UNKNOWN_BDADDRESS        // Macアドレス(bdaddr)の暗号化
        val uuid = LibraryUtil.getUuid(scanRecord)
        val major = LibraryUtil.getMajor(scanRecord)
        val minor = LibraryUtil.getMinor(scanRecord)
        // Index 22 is the last byte of the 23 checked above; toInt keeps the sign, so a stored
        // byte 0xC5 becomes -59.
        val power = scanRecord[22].toInt()
        LogUtil.d(
            TAG,
            "beacon->$uuid $major $minor RSSI:$rssi power:$power name: address:$bdAddress"
        )

        val currentTimeMillis = System.currentTimeMillis()
        // Distance in metres estimated from rssi and power, stored with the cache row and the
        // logs.
        val distance = LibraryUtil.getProximityDistanceMeter(rssi, power).toFloat()
        // Whole seconds since the last location fix; 12500 ms of lag gives 12 through integer
        // division.
        val timelagSec = (currentTimeMillis - userStatus.location_time) / 1000

        // Looks the beacon up by its identifiers, address and the last known position; null means
        // it is not in local data.
        var localBeaconInfo =
            GeoDao.getInstance().findBeacon(
                uuid,
                major,
                minor,
                bdAddress,
                userStatus.last_lat,
                userStatus.last_lon
            )
        LogUtil.d(TAG, "findBeacon result: $localBeaconInfo")
        // Unknown beacon: the first sighting registers a cache row with beacon id 0 and then
        // either logs it as excluded or asks the server about it; later sightings only refresh
        // lastDetected, so the inquiry is made once per cache lifetime.
        if (localBeaconInfo == null) {

            // ワイルドカードビーコンかチェック
            val localWildcardBeaconInfo = GeoDao.getInstance().findWildcardBeacon(
                uuid,
                major
            )

            // 不明ビーコン処理
            val cachedBeacon =
                CachedBeaconDao.getInstance().getCachedBeacon(
                    uuid,
                    major,
                    minor,
                    bdAddress
                )
            if (cachedBeacon == null) {
                // Beacon id 0 marks an unlisted beacon; onExit relies on this to use the row
                // itself instead of looking it up by id.
                CachedBeaconDao.getInstance().registerCachedBeacon(
                    0,
                    uuid,
                    major,
                    minor,
                    bdAddress,
                    rssi,
                    userStatus.last_lat,
                    userStatus.last_lon,
                    userStatus.last_alt,
                    userStatus.last_accuracy,
                    userStatus.last_verticalAccuracy,
                    timelagSec,
                    distance
                )

                // Enterログ記録確認
                if (localWildcardBeaconInfo == null && bleSettings.disableUnlistedBeaconInquiries) {
                    // Reached only when no wildcard beacon matches and inquiries about unlisted
                    // beacons are disabled, so the ENTER is logged locally with no server request.
                    // A wildcard match always leads to the inquiry below, whatever that setting
                    // says.
                    LogUtil.i(
                        TAG,
                        "問い合わせずにEnterログ記録 $uuid $major/$minor $bdAddress"
                    )
                    LogDao
                        .getInstance()
                        .registerExcludedBeaconLog(
                            TargetBeaconFlag.NOT_TARGET_BEACON,
                            BeaconEvent.ENTER,
                            System.currentTimeMillis() / 1000,
                            uuid,
                            major,
                            minor,
                            bdAddress,
                            userStatus.last_lat,
                            userStatus.last_lon,
                            userStatus.last_alt,
                            userStatus.last_accuracy,
                            userStatus.last_verticalAccuracy,
                            timelagSec,
                            rssi,
                            distance
                        )
                } else {
                    // Reads back the row just registered so the worker input comes from stored
                    // values; if it cannot be read, enqueueGetWildcardBeaconInfo returns without
                    // queueing work.
                    val cachedBeaconInfo =
                        CachedBeaconDao.getInstance().getCachedBeacon(
                            uuid,
                            major,
                            minor,
                            bdAddress
                        )
                    enqueueGetWildcardBeaconInfo(
                        cachedBeaconInfo,
                        rssi,
                        power,
                        localWildcardBeaconInfo?.id ?: 0
                    )
                }
            } else { // 不明なキャッシュ更新
                CachedBeaconDao.getInstance().updateCachedBeaconLastDetected(
                    uuid,
                    major,
                    minor,
                    bdAddress
                )
            }
        } else if (0 < localBeaconInfo.groups.size) {
            // Sightings that fail the proximity check change nothing, not even lastDetected, so a
            // beacon only seen from too far away ages out of the cache and gets an EXIT.
            val isExecute = LibraryUtil.isProximityMatch(localBeaconInfo.proximity, rssi, power)

            if (isExecute) {
                // Looked up by beacon id, so a cached row for this beacon counts as present
                // whatever address it was seen with.
                val cachedBeacon =
                    CachedBeaconDao.getInstance().getCachedBeacon(
                        localBeaconInfo.id
                    )

                // まだキャッシュされていない
                if (null == cachedBeacon) {
                    // With an abnormal user status the sighting is ignored before caching, so the
                    // next sighting is handled as a new ENTER again.
                    if (userStatus.user_status != Define.USER_STATUS_NORMAL) {
                        LogUtil.d(TAG, "ユーザー状態異常のため無視")
                        LogUtil.d(TAG, "onBeaconFound() end")
                        return
                    }

                    // Beaconテーブル
                    GeoDao.getInstance().updateBeaconLastDetected(localBeaconInfo.id)

                    // beaconCacheの作成
                    CachedBeaconDao.getInstance().registerCachedBeacon(
                        localBeaconInfo.id,
                        uuid,
                        major,
                        minor,
                        bdAddress,
                        rssi,
                        userStatus.last_lat,
                        userStatus.last_lon,
                        userStatus.last_alt,
                        userStatus.last_accuracy,
                        userStatus.last_verticalAccuracy,
                        timelagSec,
                        distance
                    )

                    // 同意済みかつcontent存在する
                    val isEnqueue =
                        if (localBeaconInfo.groups.size > 0) {
                            // Content is queued only when the beacon has groups and the user
                            // agreed or agreement is not required.
                            bbSettings.agreementTimeStamp > 0 || bleSettings.isAgreementNotRequired
                        } else false

                    // Attributes and contents are taken now and stored in the queued event; the
                    // content send limit check and the delegate call happen later, when the worker
                    // succeeds.
                    if (isEnqueue) {
                        val attributes =
                            createBeaconAttributesHashMap(localBeaconInfo, userStatus.attribute_params)
                        // The notification manager chooses which of the beacon's contents apply to
                        // an ENTER.
                        val contentInfos = notificationManager
                            .extractContentInfosToNotify(
                                localBeaconInfo,
                                BeaconEvent.ENTER
                            )
                        // User groups are flattened from all beacon groups; the same user group
                        // under two beacon groups appears twice.
                        enqueueContentSendLimitAndPushNotify(
                            BeaconEvent.ENTER,
                            contentInfos,
                            localBeaconInfo.id,
                            rssi,
                            localBeaconInfo.groups,
                            localBeaconInfo.groups.flatMap { it.userGroups },
                            attributes
                        )
                    }

                    // ログ記録
                    LogDao.getInstance()
                        .registerBeaconLog(
                            TargetBeaconFlag.TARGET_BEACON,
                            BeaconEvent.ENTER,                              // enter/exit
                            currentTimeMillis / 1000,           // 時刻
                            localBeaconInfo.id,                          // beaconId
                            bdAddress,                                  // address
                            if (isEnqueue && bbManager.delegate != null) 1 else 0,  // 0: Notify無し    1: Notify有り
                            userStatus.last_lat,                        // 測位緯度
                            userStatus.last_lon,                        // 測位経度
                            userStatus.last_alt,                        // 測位高度
                            userStatus.last_accuracy,                   // 水平方向の測位誤差
                            userStatus.last_verticalAccuracy,           // 垂直方向の測位誤差
                            timelagSec,                                  // 測位タイムラグ
                            rssi,                                        // Rssi
                            LibraryUtil.getGroupIdsString(localBeaconInfo),
                            0,                          // wildcardId
                            distance
                        )

                    // 各種条件付きコンテンツの確認
                    enqueueCheckConditionalContent()

                    // ログの送信
                    if (!bleSettings.disableRealtimeSendlogs) {
                        // Logs are sent right away only while real-time sending is enabled;
                        // otherwise they stay stored for a later send.
                        bbManager.enqueueSendLogs()
                    }
                } else {
                    // Beaconテーブル
                    GeoDao.getInstance().updateBeaconLastDetected(localBeaconInfo.id)
                    // すでにキャッシュされているのでlastDetectedだけ更新
                    CachedBeaconDao.getInstance().updateCachedBeaconLastDetected(localBeaconInfo.id)
                }
            }

        } else {
            // Registered beacon with no groups: it gets cache and log entries like other beacons,
            // but no content or delegate callback.
            val cachedBeaconInfo =
                CachedBeaconDao.getInstance().getCachedBeacon(
                    localBeaconInfo.id
                )
            // First sighting while uncached: cache row plus an excluded ENTER log. A cached beacon
            // only gets its timestamps refreshed in the else branch.
            if (null == cachedBeaconInfo) {
                // Beaconテーブル
                GeoDao.getInstance().updateBeaconLastDetected(localBeaconInfo.id)

                // CachedBeaconテーブル
                CachedBeaconDao.getInstance().registerCachedBeacon(
                    localBeaconInfo.id,
                    uuid,
                    major,
                    minor,
                    bdAddress,
                    rssi,
                    userStatus.last_lat,
                    userStatus.last_lon,
                    userStatus.last_alt,
                    userStatus.last_accuracy,
                    userStatus.last_verticalAccuracy,
                    timelagSec,
                    distance
                )
                // Logged as NOT_TARGET_BEACON with its raw identifiers, because a beacon without
                // groups is not a notification target.
                LogDao.getInstance()
                    .registerExcludedBeaconLog(
                        TargetBeaconFlag.NOT_TARGET_BEACON,
                        BeaconEvent.ENTER,
                        currentTimeMillis / 1000,
                        uuid,
                        major,
                        minor,
                        bdAddress,
                        userStatus.last_lat,
                        userStatus.last_lon,
                        userStatus.last_alt,
                        userStatus.last_accuracy,
                        userStatus.last_verticalAccuracy,
                        timelagSec,
                        rssi,                                        // Rssi
                        distance
                    )

                // Same real-time switch as for target beacons; the excluded ENTER log is sent at
                // once unless disabled.
                if (!bleSettings.disableRealtimeSendlogs) {
                    bbManager.enqueueSendLogs()
                }
            } else {
                // Beaconテーブル
                GeoDao.getInstance().updateBeaconLastDetected(localBeaconInfo.id)
                // CachedBeaconテーブル
                // すでにキャッシュされているのでlastDetectedだけ更新
                CachedBeaconDao.getInstance().updateCachedBeaconLastDetected(
                    uuid,
                    major,
                    minor,
                    bdAddress
                )
            }
        }

        // Unknown beacons, target beacons and beacons without groups all end here unless an early
        // return fired.
        LogUtil.d(TAG, "onBeaconFound() end")
    }

    /**
     * Builds the attributes map passed to didBeaconFound. attributeParams is split on commas
     * without trimming, so " floor" and "floor" are different keys. latitude, longitude and
     * altitude come from beacon fields; any other key is read from attributesJson and set to ""
     * when absent. Example: params "latitude,floor" with JSON {"floor":"3F"} give latitude as text
     * and floor to "3F".
     */
    private fun createBeaconAttributesHashMap(
        localBeaconInfo: LocalTargetBeaconInfo,
        attributeParams: String
    ): HashMap<String, String> {
        LogUtil.d(TAG, "createBeaconAttributesHashMap() start")
        val hashMap = HashMap<String, String>()
        // An empty attributeParams splits into one empty key, which ends up in the map with value
        // "".
        val paramsArray = attributeParams.split(",").toTypedArray()

        LogUtil.d(
            TAG,
            "getBeaconAttributes attributeParams:$attributeParams attributesJson:${localBeaconInfo.attributesJson}"
        )
        // Invalid JSON throws before the loop and leaves the map empty; a throw inside the loop
        // keeps the keys already added.
        try {
            val jsonObject =
                if (localBeaconInfo.attributesJson != null && 0 < localBeaconInfo.attributesJson!!.length)
                    // JSON is parsed only when attributesJson is non-empty; with no JSON every
                    // non-location key maps to "".
                    JSONObject(localBeaconInfo.attributesJson!!)
                else null
            for (key in paramsArray) {
                when (key) {
                    "latitude" -> {
                        hashMap[key] = localBeaconInfo.latitude.toString()
                        LogUtil.d(TAG, "  put latitude:" + hashMap[key])
                    }
                    "longitude" -> {
                        hashMap[key] = localBeaconInfo.longitude.toString()
                        LogUtil.d(TAG, "  put longitude:" + hashMap[key])
                    }
                    "altitude" -> {
                        hashMap[key] = localBeaconInfo.altitude.toString()
                        LogUtil.d(TAG, "  put altitude:" + hashMap[key])
                    }
                    else ->
                        {
                            // getString returns the value as text even when the JSON value is a
                            // number, so all values in the map are strings.
                            hashMap[key] =
                                if (null != jsonObject && jsonObject.has(key)) jsonObject.getString(
                                    key
                                ) else ""
                            LogUtil.d(TAG, "  put $key:${hashMap[key]}")
                        }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        LogUtil.d(TAG, "createBeaconAttributesHashMap() end")
        return hashMap
    }

    /**
     * True only for a 23-byte payload whose first two bytes are 0x02 and 0x15; anything longer or
     * shorter is rejected even with the right first bytes.
     */
    private fun isiBeaconFormat(scanRecord: ByteArray): Boolean {
        var matched = false
        if (23 == scanRecord.size && 0x02 == scanRecord[0].toInt() && (0x15 == scanRecord[1].toInt())) {
            matched = true
        }

        return matched
    }

    /**
     * Throttled entry for the conditional content check. conditionalContentRequestInterval is in
     * seconds, so 60 means at least 60000 ms between enqueues; 0 lets every call through, and the
     * first call always passes because the timestamp starts at 0.
     */
    internal fun checkConditionalContentIfNeeds() {
        LogUtil.d(TAG, "checkConditionalContentIfNeeds() start")
        val bleSettings = SdkConfigDao.getInstance().getSdkConfig()
        if (System.currentTimeMillis() - lastCheckConditionalContentTimeMillies >= bleSettings.conditionalContentRequestInterval * 1000) {
            // The timestamp is updated before enqueueing, so the interval counts from the request,
            // not from the worker's result.
            lastCheckConditionalContentTimeMillies = System.currentTimeMillis()
            enqueueCheckConditionalContent()
        }
        LogUtil.d(TAG, "checkConditionalContentIfNeeds() end")
    }

    /**
     * Exit sweep, run at most once per EXIT_CHECK_INTERVAL. Every cache row not seen for longer
     * than Define.ATBMS_BEACON_EXIT_TIME is collected and passed to onExit in one list.
     */
    internal fun deleteBeaconCacheIfNeeds() {
        LogUtil.d(TAG, "deleteBeaconCacheIfNeeds() start")
        if (System.currentTimeMillis() - lastBeaconExitCheckTimeMillies >= EXIT_CHECK_INTERVAL) {
            lastBeaconExitCheckTimeMillies = System.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)
            val cachedBeaconList = CachedBeaconDao.getInstance().getAllCachedBeacon()
            val exitBeacons = ArrayList<LocalCachedBeacon>()
            for (cachedBeacon in cachedBeaconList) {
                // A row with null lastDetected counts as last seen at epoch 0, so it is always
                // older than the exit time and exits on the next sweep.
                val timelagMillis = System.currentTimeMillis() - (cachedBeacon.lastDetected ?: 0)
                if (timelagMillis > Define.ATBMS_BEACON_EXIT_TIME) {
                    // The formatted date is used only for the debug log.
                    val dateStr = sdf.format(Date(cachedBeacon.lastDetected ?: 0))
                    LogUtil.d(
                        TAG,
                        "EXIT id:${cachedBeacon.beaconId}(uuid: ${cachedBeacon.uuid}) ${timelagMillis / 1000}秒経過 (最終検出：$dateStr)"
                    )
                    exitBeacons.add(cachedBeacon)
                }
            }

            onExit(exitBeacons)
        }

        LogUtil.d(TAG, "deleteBeaconCacheIfNeeds() end")
    }

    /**
     * Cleanup pass, run at most every 30 s, for beacon rows that came from wildcard lookups. A row
     * older than Define.ATBMS_DELETE_WILDCARD_DETECTED_BEACON_TIME is deleted from beacon data
     * unless a cache row still marks it as present; rows with null lastDetected are only logged
     * and never deleted.
     */
    internal fun deleteWildcardDetectedBeaconInfoIfNeeds() {
        LogUtil.d(TAG, "deleteWildcardDetectedBeaconInfoIfNeeds() start")
        if (System.currentTimeMillis() - lastDeleteWildcardDetectedBeaconTimeMillies >= DELETE_WILDCARD_DETECTED_BEACON_INTERVAL) {
            lastDeleteWildcardDetectedBeaconTimeMillies = System.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)
            val wildcardDetectedBeaconList =
                GeoDao.getInstance().findWildcardDetectedBeacon()
            for (wildcardDetectedBeacon in wildcardDetectedBeaconList) {
                if (null != wildcardDetectedBeacon.lastDetected) {
                    val dateStr = sdf.format(wildcardDetectedBeacon.lastDetected!!)
                    LogUtil.d(TAG,
                        "beacon_id: " + wildcardDetectedBeacon.id + "  最終検出：" + dateStr + " wildCardId:" + wildcardDetectedBeacon.wildCardId + " ${wildcardDetectedBeacon.uuid} ${wildcardDetectedBeacon.major}/${wildcardDetectedBeacon.minor}"
                    )

                    // lastDetected here is a Date, converted through time; the cache rows in
                    // deleteBeaconCacheIfNeeds hold a millisecond value instead.
                    val timelagMillies = System.currentTimeMillis() - (wildcardDetectedBeacon.lastDetected!!.time)

                    // 検出済みビーコンは一定時間後に削除する。ただし、CachedBeaconに存在する場合は削除しない
                    if (timelagMillies > Define.ATBMS_DELETE_WILDCARD_DETECTED_BEACON_TIME) {
                        // A cached beacon is kept, so a beacon still in range is not removed while
                        // its cache row exists; once onExit deletes that row, a later pass can
                        // delete it.
                        val cachedBeacon = CachedBeaconDao.getInstance().getCachedBeacon(wildcardDetectedBeacon.id)
                        if (null == cachedBeacon) {
                            LogUtil.d(TAG,
                                "ワイルドカード検出ビーコン削除 id:" + wildcardDetectedBeacon.id + " " + timelagMillies / 1000 + "秒経過 (最終検出：" + sdf.format(wildcardDetectedBeacon.lastDetected!!) + ")"
                            )

                            GeoDao.getInstance().deleteBeacon(wildcardDetectedBeacon.id)
                        }
                    }
                } else {
                    LogUtil.d(TAG, "beacon_id: " + wildcardDetectedBeacon.id + "  lastDetected=null" + "  wildCardId:" + wildcardDetectedBeacon.wildCardId + " ${wildcardDetectedBeacon.uuid} ${wildcardDetectedBeacon.major}/${wildcardDetectedBeacon.minor}"
                    )
                }
            }
        }

        LogUtil.d(TAG, "deleteWildcardDetectedBeaconInfoIfNeeds() end")
    }

    /**
     * Writes EXIT handling for each stale cache row and deletes the row. Target beacons with
     * groups get a content check and a TARGET log; unlisted beacons and beacons without groups get
     * an excluded log. EXIT logs always have rssi 0 and distance 0.
     */
    internal fun onExit(exitBeacons: List<LocalCachedBeacon>) {
        LogUtil.d(TAG, "onExit() start")

        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val bleSettings = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val lastLat: Double
        val lastLon: Double
        val lastAlt: Double
        val lastAccuracy: Float
        val lastVerticalAccuracy: Float
        val timelagSec: Long
        // With disableLocationOnExitLog set, every location field and the time lag are logged as
        // zero instead of the last fix.
        if (!bleSettings.disableLocationOnExitLog) {
            lastLat = userStatus.last_lat
            lastLon = userStatus.last_lon
            lastAlt = userStatus.last_alt
            lastAccuracy = userStatus.last_accuracy
            lastVerticalAccuracy = userStatus.last_verticalAccuracy
            timelagSec = (System.currentTimeMillis() - userStatus.location_time) / 1000
        } else {
            lastLat = 0.0
            lastLon = 0.0
            lastAlt = 0.0
            lastAccuracy = 0F
            lastVerticalAccuracy = 0F
            timelagSec = 0
        }

        for (exitBeacon in exitBeacons) {
            val beaconId = exitBeacon.beaconId
            // A registered beacon whose cache row can no longer be found by id is skipped through
            // continue, with neither log nor delete.
            val targetBeacon = GeoDao.getInstance().getBeacon(beaconId)
            // Every unlisted beacon shares beacon id 0, so each of them goes by its own cache row.
            val cachedBeacon = if (beaconId == 0L) exitBeacon else
                CachedBeaconDao.getInstance().getCachedBeacon(beaconId) ?: continue
            LogUtil.d(TAG, "ログ記録(EXIT) id:${targetBeacon?.id}")

            // For beacon id 0 the lookup finds nothing, so unlisted beacons always take the
            // excluded-log branch.
            if (targetBeacon != null && 0 < targetBeacon.groups.size) {
                val isNotify = if (targetBeacon.groups.size > 0) {
                    bbSettings.agreementTimeStamp > 0 || bleSettings.isAgreementNotRequired
                } else false

                if (isNotify) {
                    val contentInfos = notificationManager
                        .extractContentInfosToNotify(
                            targetBeacon,
                            BeaconEvent.EXIT
                        )
                    // Exit events are queued with rssi 0 and no attributes;
                    // handleWaitingBeaconContentInfos passes neither to didBeaconExit.
                    enqueueContentSendLimitAndPushNotify(
                        BeaconEvent.EXIT,
                        contentInfos,
                        targetBeacon.id,
                        0,
                        targetBeacon.groups,
                        targetBeacon.groups.flatMap { it.userGroups },
                        emptyMap()
                    )
                }
                // The notify flag is 1 only when content was queued and a delegate is set at this
                // moment; the delegate may still be gone when the worker finishes.
                LogDao.getInstance()
                    .registerBeaconLog(
                        TargetBeaconFlag.TARGET_BEACON,
                        BeaconEvent.EXIT,                              // enter/exit
                        System.currentTimeMillis() / 1000,           // 時刻
                        beaconId,                                   // beaconId
                        cachedBeacon.address ?: "",                 // address
                        if (isNotify && bbManager.delegate != null) 1 else 0,   // 0: Notify無し    1: Notify有り
                        lastLat,                                    // 測位緯度
                        lastLon,                                    // 測位経度
                        lastAlt,                                    // 測位高度
                        lastAccuracy,                               // 水平方向の測位誤差
                        lastVerticalAccuracy,                       // 垂直方向の測位誤差
                        timelagSec,                                 // 測位タイムラグ
                        0,                                          // Rssi
                        LibraryUtil.getGroupIdsString(targetBeacon),
                        0,
                        0F
                    )
            } else {
                // Identifiers come from the cache row, with "" or 0 for null fields.
                LogDao.getInstance()
                    .registerExcludedBeaconLog(
                        TargetBeaconFlag.NOT_TARGET_BEACON,
                        BeaconEvent.EXIT,
                        System.currentTimeMillis() / 1000,
                        cachedBeacon.uuid ?: "",
                        cachedBeacon.major ?: 0,
                        cachedBeacon.minor ?: 0,
                        cachedBeacon.address ?: "",
                        lastLat,
                        lastLon,
                        lastAlt,
                        lastAccuracy,
                        lastVerticalAccuracy,
                        timelagSec,
                        0,
                        0F
                    )
            }
            // Deleting the row after logging makes the next sighting of this beacon a fresh ENTER.
            CachedBeaconDao.getInstance().deleteCachedBeacon(cachedBeacon)
        }

        // Enterログと違ってEXITログは毎回送信しない

        LogUtil.d(TAG, "onExit() end")
    }

    /**
     * Queues ConditionalContentWorker with the last known latitude, longitude and location time
     * lag in seconds. With KEEP under a fixed unique name, a request made while one is still
     * pending is dropped, so at most one check is waiting at a time.
     */
    internal fun enqueueCheckConditionalContent() {
        LogUtil.d(TAG, "enqueueCheckConditionalContent() start")

        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val instance = WorkManager
            .getInstance(context)

        val conditionalContentWorkRequest =
            OneTimeWorkRequest.Builder(ConditionalContentWorker::class.java)
                .addTag(Define.WORKER_TAG)
                .setInputData(
                    workDataOf(
                        ConditionalContentInputKeys.LATITUDE.key to userStatus.last_lat,
                        ConditionalContentInputKeys.LONGITUDE.key to userStatus.last_lon,
                        ConditionalContentInputKeys.TIMELAG.key to (System.currentTimeMillis() - userStatus.location_time) / 1000
                    )
                )
                .build()
        // A request dropped by KEEP is never stored, so observing its id may yield null, which the
        // observer skips.
        instance.enqueueUniqueWork(
            "jp.valnerio.worker.api.apikey.ConditionalContentWorker",
            ExistingWorkPolicy.KEEP,
            conditionalContentWorkRequest
        )

        // WorkInfoモニタリング用
        val handler = Handler(Looper.getMainLooper())
        // The observer is attached on the main thread through observeUntilFinished; here it only
        // logs the worker state.
        handler.post {  // UIスレッドでの処理を保証
            bbManager.observeUntilFinished(instance, conditionalContentWorkRequest.id) { workInfo ->
                    // null チェック
                    if (workInfo == null) return@observeUntilFinished
                    LogUtil.d(
                        TAG,
                        "enqueueCheckConditionalContent() ConditionalContentWorker state -> " + workInfo.state
                    )
                }
        }
        LogUtil.d(TAG, "enqueueCheckConditionalContent() end")
    }

    /**
     * Asks the server about an unknown beacon. Worker input comes from the cache row, while rssi
     * and power come from the live sighting and are used again when the result arrives. When the
     * worker succeeds with a beacon id, the beacon is handled as a target ENTER; otherwise the
     * sighting is logged as an excluded ENTER.
     */
    private fun enqueueGetWildcardBeaconInfo(
        cachedBeaconInfo: LocalCachedBeacon?, rssi: Int, power: Int,
        wildcardBeaconId: Long
    ) {
        LogUtil.d(TAG, "enqueueGetWildcardBeaconInfo() start")
        LocalLogUtil.write(context, "enqueueGetWildcardBeaconInfo")

        // Without a cache row there is nothing to send, so no work is queued and no log is written
        // for this sighting.
        if (cachedBeaconInfo == null) {
            LogUtil.d(TAG, "enqueueGetWildcardBeaconInfo() cachedBeacon is null.")
            LogUtil.d(TAG, "enqueueGetWildcardBeaconInfo() end")
            return
        }

        val instance = WorkManager
            .getInstance(context)

        // The cache row's nullable fields are passed as they are; workDataOf accepts null values.
        val wildcardBeaconWorkRequest =
            OneTimeWorkRequest.Builder(WildcardBeaconWorker::class.java)
                .addTag(Define.WORKER_TAG)
                .setInputData(
                    workDataOf(
                        WildcardBeaconInputKeys.UUID.key to cachedBeaconInfo.uuid,
                        WildcardBeaconInputKeys.MAJOR.key to cachedBeaconInfo.major,
                        WildcardBeaconInputKeys.MINOR.key to cachedBeaconInfo.minor,
                        WildcardBeaconInputKeys.RSSI.key to cachedBeaconInfo.rssi,
                        WildcardBeaconInputKeys.LATITUDE.key to cachedBeaconInfo.latitude,
                        WildcardBeaconInputKeys.LONGITUDE.key to cachedBeaconInfo.longitude,
                        WildcardBeaconInputKeys.ALTITUDE.key to cachedBeaconInfo.altitude,
                        WildcardBeaconInputKeys.ADDRESS.key to cachedBeaconInfo.address,
                        WildcardBeaconInputKeys.ACCURACY_HORIZONTAL.key to cachedBeaconInfo.accuracy,
                        WildcardBeaconInputKeys.ACCURACY_ALTITUDE.key to cachedBeaconInfo.verticalAccuracy,
                        WildcardBeaconInputKeys.TIMELAG.key to cachedBeaconInfo.timelag,
                        WildcardBeaconInputKeys.DETECTED_DISTANCE.key to cachedBeaconInfo.detectedDistance
                    )
                )
                .build()
        // APPEND_OR_REPLACE chains this lookup after any pending one, so every newly seen unknown
        // beacon is queued for lookup in order rather than dropped. A failed chain is replaced.
        instance.enqueueUniqueWork(
            "jp.valnerio.worker.api.apikey.WildcardBeaconWorker",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            wildcardBeaconWorkRequest
        )

        // WorkInfoモニタリング用
        val handler = Handler(Looper.getMainLooper())
        // The observer captures cachedBeaconInfo, rssi, power and wildcardBeaconId from this call,
        // so the result is matched with the sighting that caused it.
        handler.post {  // UIスレッドでの処理を保証
            bbManager.observeUntilFinished(instance, wildcardBeaconWorkRequest.id) { workInfo ->
                    // null チェック
                    if (workInfo == null) return@observeUntilFinished
                    LogUtil.d(
                        TAG,
                        "enqueueGetWildcardBeaconInfo() WildcardBeaconWorker state -> " + workInfo.state
                    )
                    LocalLogUtil.write(
                        context,
                        "WildcardBeaconWorker state -> " + workInfo.state
                    )
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) { // 成功
                        // A missing id gives the default -1, so a success without an id is treated
                        // like a response saying the beacon is unknown.
                        val beaconId = workInfo.outputData.getLong(
                            WildcardBeaconOutputKeys.SUCCESS_BEACON_ID.key,
                            -1
                        )
                        // Any id of 0 or below means the server did not identify the beacon; only
                        // an ENTER is logged, and the cache row with beacon id 0 stays until the
                        // exit sweep.
                        if (beaconId <= 0) {
                            LocalLogUtil.write(context, "不明ビーコンとしてEnterログ記録")

                            // 不明ビーコンとしてEnterログのみ記録
                            LogUtil.i(
                                TAG,
                                "不明ビーコンとしてEnterログ記録 " + cachedBeaconInfo.uuid + " " + cachedBeaconInfo.major + "/" + cachedBeaconInfo.minor + " " + cachedBeaconInfo.address
                            )

                            // Distance is computed again from the live rssi and power rather than
                            // read from the cache row.
                            val distance =
                                LibraryUtil.getProximityDistanceMeter(rssi, power).toFloat()
                            // The time is the cache row's lastDetected in seconds, falling back to
                            // now, so the log reflects detection time rather than the time the
                            // response came back.
                            LogDao.getInstance()
                                .registerExcludedBeaconLog(
                                    TargetBeaconFlag.NOT_TARGET_BEACON,
                                    BeaconEvent.ENTER,
                                    (cachedBeaconInfo.lastDetected
                                        ?: System.currentTimeMillis()) / 1000,
                                    cachedBeaconInfo.uuid ?: "",
                                    cachedBeaconInfo.major ?: 0,
                                    cachedBeaconInfo.minor ?: 0,
                                    cachedBeaconInfo.address ?: "",
                                    cachedBeaconInfo.latitude ?: 0.0,
                                    cachedBeaconInfo.longitude ?: 0.0,
                                    cachedBeaconInfo.altitude ?: 0.0,
                                    cachedBeaconInfo.accuracy,
                                    cachedBeaconInfo.verticalAccuracy,
                                    cachedBeaconInfo.timelag,
                                    rssi,
                                    distance
                                )
                        } else {
                            LocalLogUtil.write(
                                context,
                                "サーバーからビーコン情報が返却された beaconId:" + beaconId
                            )

                            // A positive id means the server returned beacon data;
                            // onGetWildcardBeaconInfoResponse expects that beacon to be readable
                            // through GeoDao and does nothing when it is not.
                            onGetWildcardBeaconInfoResponse(
                                beaconId,
                                cachedBeaconInfo,
                                rssi,
                                power,
                                wildcardBeaconId
                            )
                        }
                    } else {
                        // Every state other than SUCCEEDED that reaches the observer ends up here
                        // and is written with the failure reason from the output data, which may
                        // be null.
                        LocalLogUtil.write(
                            context,
                            "WildcardBeaconWorker FAILED Reason -> " +
                                    workInfo.outputData.getString(WildcardBeaconOutputKeys.FAILURE_REASON.key)
                        )
                    }
                }
        }
        LogUtil.d(TAG, "enqueueGetWildcardBeaconInfo() end")
    }

    /**
     * Adds one event to the waiting queue and then enqueues ContentSendLimitWorker under a fixed
     * unique name with KEEP. If a run is already pending, no new run is made and the event waits
     * for that run; the next success drains every queued event at once through
     * handleWaitingBeaconContentInfos.
     */
    internal fun enqueueContentSendLimitAndPushNotify(
        event: BeaconEvent,
        contents: List<ContentInfo>,
        beaconId: Long,
        rssi: Int,
        groups: List<LocalBeaconGroup>,
        userGroups: List<LocalUserGroup>,
        attributes: Map<String, String>
    ) {
        LogUtil.d(TAG, "enqueueContentSendLimitAndPushNotify() start")

        // The add happens before enqueueing, so the event is in the queue by the time any run it
        // might join can succeed.
        synchronized(lock) {
            waitingBeaconContentInfos.add(
                QueuedBeaconContentInfo(
                    beaconId,
                    event,
                    rssi,
                    contents,
                    groups,
                    userGroups,
                    attributes
                )
            )
        }
        val instance = WorkManager
            .getInstance(context)
        // The request has no input data; the events themselves stay in the in-memory queue, which
        // does not survive the process.
        val aboutConditionalRequest =
            OneTimeWorkRequest.Builder(ContentSendLimitWorker::class.java)
                .addTag(Define.WORKER_TAG)
                .build()
        instance.enqueueUniqueWork(
            "jp.valnerio.worker.api.ContentSendLimitWorker",
            ExistingWorkPolicy.KEEP,
            aboutConditionalRequest
        )

        // WorkInfoモニタリング用
        val handler = Handler(Looper.getMainLooper())
        // LiveData must be observed on the main thread, so the observer is posted to the main
        // looper. The observer is removed once the work has finished.
        handler.post {  // UIスレッドでの処理を保証
            bbManager.observeUntilFinished(instance, aboutConditionalRequest.id) { workInfo ->
                    // null チェック
                    if (workInfo == null) return@observeUntilFinished
                    LogUtil.d(
                        TAG,
                        "enqueueContentSendLimit() ContentSendLimitWorker state -> " + workInfo.state
                    )
                    // Only a success drains the queue; after a failure the events stay queued
                    // until a later run succeeds.
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) { // 成功
                        LogUtil.d(TAG, "enqueueContentSendLimit Succeeded")
                        handleWaitingBeaconContentInfos()
                    } else if (workInfo.state == WorkInfo.State.FAILED) { // 失敗
                        // The failure reason is read under the UserStatusOutputKeys key from this
                        // worker's output.
                        LogUtil.d(
                            TAG,
                            "enqueueContentSendLimit() Reason -> " +
                                    workInfo.outputData.getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        )
                    }
                }
        }
        LogUtil.d(TAG, "enqueueContentSendLimitAndPushNotify() end")
    }


    // enqueueGetWildcardBeaconInfoのコールバック
    internal fun onGetWildcardBeaconInfoResponse(
        beaconId: Long,
        cachedBeacon: LocalCachedBeacon,
        rssi: Int,
        power: Int,
        wildcardBeaconId: Long
    ) {
        // Result path for a successful wildcard lookup. It repeats the target ENTER handling of
        // onBeaconFound for the returned beacon id but takes location, time lag and detection time
        // from the cache row captured at the first sighting. The cache row is not changed here, so
        // it keeps beacon id 0. Nothing happens when the beacon cannot be read or the proximity
        // check fails.
        LogUtil.d(TAG, "onGetWildcardBeaconInfoResponse() start")

        val beaconInfo = GeoDao.getInstance().getBeacon(beaconId)

        if (beaconInfo != null) {
            // Uses the rssi and power of the first sighting, as captured when the lookup was
            // queued.
            val isExecute = LibraryUtil.isProximityMatch(beaconInfo.proximity, rssi, power)

            if (isExecute) {
                val userStatus = UserStatusDao.getInstance().getUserStatus()
                val bleSettings = SdkConfigDao.getInstance().getSdkConfig()
                val bbSettings = BbSettingsDao.getInstance().getBbSettings()

                // A beacon with no groups gets no content queue, but the TARGET ENTER log below is
                // still written.
                val isEnqueue = if (beaconInfo.groups.size > 0) {
                    bbSettings.agreementTimeStamp > 0 || bleSettings.isAgreementNotRequired
                } else false

                if (isEnqueue) {
                    val attributes =
                        createBeaconAttributesHashMap(beaconInfo, userStatus.attribute_params)
                    val contentInfos = notificationManager
                        .extractContentInfosToNotify(
                            beaconInfo,
                            BeaconEvent.ENTER
                        )
                    enqueueContentSendLimitAndPushNotify(
                        BeaconEvent.ENTER,
                        contentInfos,
                        beaconInfo.id,
                        rssi,
                        beaconInfo.groups,
                        beaconInfo.groups.flatMap { it.userGroups },
                        attributes
                    )
                }

                val distance = LibraryUtil.getProximityDistanceMeter(rssi, power).toFloat()
                // The address comes from the beacon data returned by the lookup, not from the
                // sighting, and the wildcard id links the log to the matched wildcard beacon (0
                // when none matched).
                LogDao.getInstance()
                    .registerBeaconLog(
                        TargetBeaconFlag.TARGET_BEACON,
                        BeaconEvent.ENTER,                      // enter/exit
                        (cachedBeacon.lastDetected ?: System.currentTimeMillis()) / 1000,   // 時刻
                        beaconInfo.id,                          // beaconId
                        beaconInfo.address,
                        if (isEnqueue && bbManager.delegate != null) 1 else 0,
                        cachedBeacon.latitude,                  // 測位緯度
                        cachedBeacon.longitude,                 // 測位経度
                        cachedBeacon.altitude,                  // 測位高度
                        cachedBeacon.accuracy,                  // 水平方向の測位誤差
                        cachedBeacon.verticalAccuracy,          // 垂直方向の測位誤差
                        cachedBeacon.timelag,                   // 測位タイムラグ
                        rssi,                                   // Rssi
                        LibraryUtil.getGroupIdsString(beaconInfo),      // グループ
                        wildcardBeaconId,                                            // wildcardBeaconId
                        distance
                    )

                // 各種条件付きコンテンツの確認
                enqueueCheckConditionalContent()

                // ログの送信
                if (!bleSettings.disableRealtimeSendlogs) {
                    // Same real-time switch as in onBeaconFound: logs are sent at once unless
                    // disabled.
                    bbManager.enqueueSendLogs()
                }
            }
        }

        LogUtil.d(TAG, "onGetWildcardBeaconInfoResponse() end")
    }

    /**
     * Drains the waiting queue after ContentSendLimitWorker succeeds. For each event it keeps only
     * contents not over their send limit, optionally posts a notification for each, filters the
     * group lists to what was notified, masks id and RSSI as the user status requires, and calls
     * the delegate. The whole queue is cleared at the end, including events skipped for lack of a
     * delegate, so those events are lost.
     */
    internal fun handleWaitingBeaconContentInfos() {
        // Read once before the loop, so every event in one drain uses the same mask settings.
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        //上限数チェック
        synchronized(lock) {
            LogUtil.d(TAG, "waitingBeaconContentInfos.size: " + waitingBeaconContentInfos.size)
            for (contentInfoForNotification in waitingBeaconContentInfos) {
                LogUtil.d(TAG, "beaconId: " + contentInfoForNotification.beaconId)
                val contents = ArrayList<ContentInfo>()

                for (contentInfo in contentInfoForNotification.contents) {
                    LogUtil.d(TAG, "contentId: " + contentInfo.id)
                    // The limit is checked per content at drain time, so a limit reached by an
                    // earlier event in this same drain also affects later ones.
                    if(!GeoDao.getInstance().isExceededLimitContent(contentInfo.id)) {
                        LogUtil.d(
                            TAG,
                            "上限超えてないのでPush処理実行 contentId: " + contentInfo.id
                        )
                        contents.add(contentInfo)

                        //Push実行
                        if(bbManager.isAutoNotifyBeaconContent)
                        {
                            //通知表示条件の確認
                            if( LibraryUtil.isNotificationAuthorized(context, notificationManager.channelId)
                            ) {
                                // Posted only when auto notify is on and notifications are
                                // authorised for the manager's channel; the content is passed to
                                // the delegate either way.
                                notificationManager.registerBeaconContentNotification(
                                    contentInfoForNotification.beaconId,
                                    contentInfo
                                )
                            }
                        }
                    } else {
                        LogUtil.d(
                            TAG,
                            "上限超えてるのでPushしない contentId: " + contentInfo.id
                        )
                    }
                }

                // Groups are converted to the info types handed to the delegate before being
                // filtered against the contents kept above.
                val beaconGroups = contentInfoForNotification.groups.map {
                    LibraryUtil.convertBeaconGroupToGroupInfo(
                        it
                    )
                }
                val userGroups = contentInfoForNotification.usergroups.map {
                    LibraryUtil.convertUserGroupToUserGroupInfo(
                        it
                    )
                }

                // 通知しなかったABGにひもづくUBGは除外したお知らせ配信先グループ情報の取得
                val notifyUserGroups =
                    LibraryUtil.filterUnnotifyUserGroupRelation(userGroups, contents)
                // 通知しなかったABGを除外したお知らせ配信先グループ情報の取得
                val notifyBeaconGroups =
                    LibraryUtil.filterUnnotifyGroupRelation(beaconGroups, notifyUserGroups, contents)

                // With mask_beacon_id equal to 1 the delegate sees beacon id 0; any other value
                // passes the real id.
                val actualBeaconId =
                    if (userStatus.mask_beacon_id == 1) 0L else contentInfoForNotification.beaconId  // ビーコンID
                // With mask_rssi equal to 1 the delegate sees RSSI 0; EXIT events carry 0 already
                // and do not pass RSSI to the delegate.
                val actualRssi = if (userStatus.mask_rssi == 1) 0 else contentInfoForNotification.rssi     // Rssi

                if (contentInfoForNotification.event == BeaconEvent.ENTER) {
                    // Enter
                    if (bbManager.delegate == null) {
                        // No delegate means the event is skipped; the clear after the loop removes
                        // it, so it is not delivered later.
                        continue
                    }
                    // contents may be empty when every content is over its limit; the delegate is
                    // still called with the filtered groups.
                    bbManager.delegate!!.didBeaconFound(
                        actualBeaconId,
                        actualRssi,
                        notifyBeaconGroups,
                        notifyUserGroups,
                        contents,
                        contentInfoForNotification.attributes
                    )
                } else if (contentInfoForNotification.event == BeaconEvent.EXIT) {
                    // Exit
                    if (bbManager.delegate == null) {
                        continue
                    }
                    bbManager.delegate!!.didBeaconExit(
                        actualBeaconId,
                        notifyBeaconGroups,
                        notifyUserGroups,
                        contents
                    )
                }
            }
            // Clears every event, delivered or skipped; since adds also take the lock, no event
            // can arrive between the loop and this clear.
            waitingBeaconContentInfos.clear()
        }
    }
}
