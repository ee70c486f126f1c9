/*
 * Turns stored geofence records into Google Play services geofences and reacts to their enter and
 * exit events, logging each transition and, once the user has agreed, queuing content
 * notifications. startScan clears every geofence registered through this class's PendingIntent,
 * re-registers one per GeoDao record and marks the manager as running; stopScan removes them
 * again. onEnter and onExit read and update the per-geofence flags in GeoDao so that each
 * transition is handled once until the opposite one occurs. updateGeofenceStatusIfNeed is a
 * second, location-fix-driven path that applies a time-based debounce before calling onEnter or
 * onExit.
 */
package jp.valnerio.manager.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.local.LocalBbSettings
import jp.valnerio.entities.local.LocalBeaconGroup
import jp.valnerio.entities.local.LocalGeofenceInfo
import jp.valnerio.entities.local.LocalSdkConfigData
import jp.valnerio.entities.local.LocalUserGroup
import jp.valnerio.entities.local.LocalUserStatus
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.enumurate.LocationPermission
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.enumurate.TargetBeaconFlag
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.beacon.BbBeaconManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.receiver.GeofencingBroadcastReceiver
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil

/**
 * Created only through getInstance, which keeps one instance for the process; the context given on
 * the first call is the one held from then on.
 */
class BbGeofenceManager private constructor(private val context: Context) {

    private val bbManager = BbManager.getInstance(context)
    private val notificationManager = BbNotificationManager.getInstance(context)
    /**
     * Built during construction, so LocationServices must be usable as soon as the first
     * getInstance call runs.
     */
    private val geofencingClient: GeofencingClient = initializeGeofencingClient()
    /**
     * Set to true in startScan once permission and isEnableScan pass, even when no geofence ends
     * up registered, and set to false in stopScan.
     */
    internal var isRunning: Boolean = false

    companion object {
        private const val TAG = "BbGeofenceManager"
        private var instance: BbGeofenceManager? = null
        fun getInstance(context: Context): BbGeofenceManager {
            // Double-checked locking: the unsynchronized read skips the lock once an instance
            // exists, and the second read inside the lock stops two racing callers from each
            // constructing one.
            return instance ?: synchronized(this) {
                instance ?: BbGeofenceManager(context).also { instance = it }
            }
        }
    }

    /**
     * The request id is the record id as decimal text, which onEnter and onExit turn back into a
     * Long; the radius also goes to setCircularRegion, which takes meters.
     */
    private fun createGeofence(info: LocalGeofenceInfo): Geofence {
        return Geofence.Builder()
            .setRequestId(info.id.toString())
            // Set the circular region of this geofence.
            .setCircularRegion(info.latitude, info.longitude, info.radius.toFloat())
            // The geofence never expires.
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            // Set the transition types of interest. Alerts are only generated for these
            // transitions.
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL)
            .setLoiteringDelay(5)
            .setNotificationResponsiveness(0)
            // Create the geofence.
            .build()
    }

    /**
     * INITIAL_TRIGGER_ENTER asks Play services to report an enter right away for any geofence the
     * device is already inside when it is added.
     */
    private fun createGeofencingRequest(geofences: List<Geofence>): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofences)
        }.build()
    }

    private fun getGeofenceInfoList(): List<LocalGeofenceInfo> {
        return GeoDao.getInstance().getAllGeofence()
    }

    /**
     * Each call rebuilds the same explicit intent, action and request code 0, so every returned
     * PendingIntent matches the others; that lets removeGeofences in startScan and stopScan find
     * what addGeofences registered. FLAG_MUTABLE lets Play services add the transition details to
     * the broadcast.
     */
    private fun getGeofencingPendingIntent(): PendingIntent {
        val intent = Intent(context, GeofencingBroadcastReceiver::class.java)
        intent.action = "jp.valnerio.receiver.GeofencingBroadcastReceiver.action.PROCESS_UPDATES"

        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Produces one Geofence per GeoDao record, in DAO order, and an empty list when there are no
     * records.
     */
    private fun getMonitoringGeofenceList(): MutableList<Geofence> {
        return mutableListOf<Geofence>().apply {
            GeoDao.getInstance().getAllGeofence().forEach {
                add(createGeofence(it))
            }
        }
    }

    private fun initializeGeofencingClient(): GeofencingClient {
        return LocationServices.getGeofencingClient(context)
    }

    /**
     * A point exactly on the boundary counts as inside because the comparison is <=. The distance
     * from LibraryUtil.getDistance is compared directly against the stored radius.
     */
    private fun isInsideOfRegion(
        regionLat: Double,
        regionLng: Double,
        regionRadius: Double,
        lat: Double,
        lng: Double
    ): Boolean {
        return LibraryUtil.getDistance(
            regionLat,
            regionLng,
            lat,
            lng
        ) <= regionRadius
    }

    /**
     * Handles an enter for the geofence whose id is in requestId. A non-numeric id makes toLong
     * throw before anything is read or changed.
     */
    internal fun onEnter(requestId: String) {
        LogUtil.d(TAG, "onEnter() start")
        val geofenceId = requestId.toLong()
        val userStatus: LocalUserStatus = UserStatusDao.getInstance().getUserStatus()
        val config: LocalSdkConfigData = SdkConfigDao.getInstance().getSdkConfig()
        val settings: LocalBbSettings = BbSettingsDao.getInstance().getBbSettings()

        // Duplicate guard: a second enter for the same geofence is dropped until the state changes
        // again.
        if (GeoDao.getInstance().isNotifiedGeofenceEvent(geofenceId, BeaconEvent.ENTER)) {
            //同一ジオフェンスのenterを通知済みなら何もしない
            LogUtil.d(TAG, "onEnter() end")
            return
        }
        // Measured from userStatus.location_time, read before this method writes any geofence
        // status.
        val dwellTimeedSecond: Long = (System.currentTimeMillis() - userStatus.location_time) / 1000
        // Written before the record is loaded, so the flag change stays in place even when the
        // lookup below returns null.
        GeoDao.getInstance().updateGeofenceStatus(geofenceId, true, false)

        val geo: LocalGeofenceInfo? = GeoDao.getInstance().getGeofence(geofenceId)
        if (geo == null) {
            LogUtil.d(TAG,"onEnter() Not Found GeofenceId: $geofenceId")
            return
        }
        var shouldFireEvent = false
        val epoch = System.currentTimeMillis() / 1000
        // Content is sent only when the geofence has at least one group and either a nonzero
        // agreementTimeStamp exists or the config does not require agreement. For example, a
        // geofence with two groups and agreementTimeStamp 0 under a config that requires agreement
        // still gets a log row, but its flag is 0.
        if (geo.groups.size > 0 && (settings.agreementTimeStamp > 0 || config.isAgreementNotRequired)) {
            shouldFireEvent = true
            val contentInfos: List<ContentInfo> = notificationManager.extractContentInfosToNotify(geo, BeaconEvent.ENTER)
            val groups: List<LocalBeaconGroup> = geo.groups
            val userGroups: List<LocalUserGroup> = groups.flatMap { it.userGroups }
            // Flattens the user groups of every beacon group into one list; the 0 and emptyMap()
            // are passed because the event has no beacon-specific values.
            BbBeaconManager.getInstance(context).enqueueContentSendLimitAndPushNotify(
                BeaconEvent.ENTER,
                contentInfos,
                geo.id,
                0, groups, userGroups, emptyMap()
            )
        }

        // The fifth value is 1 only when content was queued and bbManager.delegate is set;
        // otherwise it is 0.
        LogDao.getInstance().registerGeofenceLog(
            TargetBeaconFlag.TARGET_BEACON,
            BeaconEvent.ENTER,
            epoch,
            geofenceId,
            if (shouldFireEvent && bbManager.delegate != null) 1 else 0,
            userStatus.last_lat,
            userStatus.last_lon,
            userStatus.last_alt,
            userStatus.last_accuracy,
            userStatus.last_verticalAccuracy,
            dwellTimeedSecond,
            LibraryUtil.getGroupIdsString(geo)
        )
        // Runs after every enter that gets past the duplicate and missing-record checks, whether
        // or not content was queued.
        BbBeaconManager.getInstance(context).enqueueCheckConditionalContent()

        // With disableRealtimeSendlogs true, the log row stays stored and is not sent here.
        if (!config.disableRealtimeSendlogs) {
            bbManager.enqueueSendLogs()
        }
        LogUtil.d(TAG,"onEnter() end")
    }

    /**
     * Mirrors onEnter for an exit, with the same id parsing, duplicate guard and agreement check.
     */
    internal fun onExit(requestId: String) {
        LogUtil.d(TAG, "onExit() start")
        val geofenceId = requestId.toLong()
        val userStatus: LocalUserStatus = UserStatusDao.getInstance().getUserStatus()
        val config: LocalSdkConfigData = SdkConfigDao.getInstance().getSdkConfig()
        val settings: LocalBbSettings = BbSettingsDao.getInstance().getBbSettings()
        if (GeoDao.getInstance().isNotifiedGeofenceEvent(geofenceId, BeaconEvent.EXIT)) {
            //同一ジオフェンスのexitを通知済みなら何もしない
            LogUtil.d(TAG, "onExit() end")
            return
        }

        // Sets the flags the opposite way from onEnter, which is what allows the next enter to
        // pass its duplicate guard.
        GeoDao.getInstance().updateGeofenceStatus(geofenceId, false, true)
        val geo: LocalGeofenceInfo? = GeoDao.getInstance().getGeofence(geofenceId)
        if (geo == null) {
            LogUtil.d(TAG, "onExit() Not Found GeofenceId: $geofenceId")
            return
        }

        var shouldFireEvent = false
        val epoch = System.currentTimeMillis() / 1000

        if (geo.groups.size > 0 && (settings.agreementTimeStamp > 0 || config.isAgreementNotRequired)) {
            shouldFireEvent = true
            val contentInfos: List<ContentInfo> = notificationManager.extractContentInfosToNotify(geo, BeaconEvent.EXIT)
            val groups: List<LocalBeaconGroup> = geo.groups
            val userGroups: List<LocalUserGroup> = groups.flatMap { it.userGroups }
            BbBeaconManager.getInstance(context).enqueueContentSendLimitAndPushNotify(BeaconEvent.EXIT,
                    contentInfos, geo.id, 0,
                    groups, userGroups, emptyMap())
        }

        // disableLocationOnExitLogの場合は位置情報と滞在時間を0固定にする
        val dwellTimeedSecond: Long = if (config.disableLocationOnExitLog) 0 else ((System.currentTimeMillis() - userStatus.location_time) / 1000)
        // With disableLocationOnExitLog true, every location field and the dwell time are written
        // as zero; otherwise the last stored values from UserStatusDao are used.
        val lon = if (config.disableLocationOnExitLog) 0.0 else userStatus.last_lon
        val lat = if (config.disableLocationOnExitLog) 0.0 else userStatus.last_lat
        val alt = if (config.disableLocationOnExitLog) 0.0 else userStatus.last_alt
        val accuracy = if (config.disableLocationOnExitLog) 0.0f else userStatus.last_accuracy
        val verticalAccuracy = if (config.disableLocationOnExitLog) 0.0f else userStatus.last_verticalAccuracy
        LogDao.getInstance().registerGeofenceLog(
            TargetBeaconFlag.TARGET_BEACON,
            BeaconEvent.EXIT,
            epoch,
            geofenceId,
            if (shouldFireEvent && bbManager.delegate != null) 1 else 0,
            lat,
            lon,
            alt,
            accuracy,
            verticalAccuracy,
            dwellTimeedSecond,
            LibraryUtil.getGroupIdsString(geo)
        )
        // Exit時にはコンテンツ再評価しない
        LogUtil.d(TAG, "onExit() end")
    }

    /**
     * Every geofence already registered through this PendingIntent is removed before the current
     * GeoDao set is added, so records deleted from the DAO stop being monitored. The removal is
     * not awaited before the add call is made.
     */
    internal fun startScan() {
        LogUtil.d(TAG, "startScan() start")
        // Ends the scan when PermissionUtil reports no location permission at all, and tells the
        // app through sendNotificationToApp.
        if (PermissionUtil.getLocationPermission(context) == LocationPermission.NOT) {
            LogUtil.d(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            bbManager.sendNotificationToApp(
                ResultStatusCode.BB_ERROR_PERMISSION_DENIED,
                "Permission denied (ACCESS_FINE_LOCATION)"
            )
            return
        }

        //スキャンが有効でない場合は開始しない
        if (!bbManager.isEnableScan) {
            LogUtil.d(TAG, "startScan() bbManager.isEnableScan is false.")
            return
        }
        // isRunning becomes true before registration, so it stays true if addGeofences later
        // fails.
        isRunning = true

        //事前にmonitor中のgeofenceを全てstopする
        geofencingClient.removeGeofences(getGeofencingPendingIntent())
        val geofenceList = getMonitoringGeofenceList()

        if (geofenceList.size > 0) {
            val geofencingRequest = createGeofencingRequest(geofenceList)
            // Registration runs asynchronously; both listeners fire after startScan has returned,
            // and a failure is only logged, with no retry.
            val task = geofencingClient.addGeofences(geofencingRequest, getGeofencingPendingIntent())
            task.addOnSuccessListener {
                LogUtil.d(TAG, "startScan() addGeofences success")
                bbManager.sendDebugNotification("addGeofences success")
            }
            // The exception reaches only the debug log; the debug notification carries a fixed
            // text.
            task.addOnFailureListener { exception ->
                LogUtil.d(TAG, "startScan() addGeofences failed $exception")
                bbManager.sendDebugNotification("addGeofences failed")
            }
            // Geofence監視時の仮On-Off判定をリセット
            UserStatusDao.getInstance().setUserStatus(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                System.currentTimeMillis()
            )
        }
        else {
            LogUtil.d(TAG, "startScan() Geofence List is empty.")
        }
        LogUtil.d(TAG, "startScan() end")
    }

    /**
     * Removes every geofence registered through the shared PendingIntent and does not touch any
     * GeoDao flags or debounce times.
     */
    internal fun stopScan() {
        LogUtil.d(TAG, "stopScan() start")
        geofencingClient.removeGeofences(getGeofencingPendingIntent())
        bbManager.sendDebugNotification("stopGeofence")
        isRunning = false
        LogUtil.d(TAG, "stopScan() end")
    }

    /**
     * Applies a debounce to each fix: a geofence has to be seen on the same side across fixes that
     * span more than a set time before onEnter or onExit runs. A fix whose accuracy value is above
     * the threshold is ignored.
     */
    internal fun updateGeofenceStatusIfNeed(lat: Double, lng: Double, acc: Float) {
        LogUtil.d(TAG, "updateGeofenceStatusIfNeed() start")
        // 精度の低い位置情報は使用しない
        if (acc > Define.BB_GEOFENCE_LOCATION_ACC_THRESHOLD) {
            return
        }

        val currentTime = System.currentTimeMillis()
        // All checks below use this list as read here, so status writes made during the loop do
        // not change the flags tested for later records.
        val geofenceInfoList = getGeofenceInfoList()
        val dao = GeoDao.getInstance()
        geofenceInfoList.forEach { geofenceInfo ->
            if (isInsideOfRegion(geofenceInfo.latitude, geofenceInfo.longitude, geofenceInfo.radius, lat, lng)) {
                LogUtil.d(TAG, "${geofenceInfo.id} -> 領域内")
                bbManager.sendDebugNotification("${geofenceInfo.id} -> 領域内")
                // Enter判定
                if (!geofenceInfo.notifiedEnter) {
                    // First inside fix: record the time. For example, first seen at t0, a fix at
                    // t0 + BB_GEOFENCE_ENTER_TIME + 1 ms fires onEnter, but a fix at exactly t0 +
                    // BB_GEOFENCE_ENTER_TIME does not, because the comparison is strict.
                    if (geofenceInfo.firstEnterTime == 0L) {
                        // firstEnterTime が 0 の場合は初回の可能性があるため時間を記録
                        dao.updateGeofenceStatus(geofenceInfo.id, null, null, currentTime)
                        bbManager.sendDebugNotification("${geofenceInfo.id} firstEnter")
                    } else {
                        // firstEnterTime が記録されている場合、既定時間が経過しているかを確認し、
                        // 経過していれば Enter イベントを発行してfirstEnterTimeをクリア
                        val duration = currentTime - geofenceInfo.firstEnterTime
                        if (currentTime - geofenceInfo.firstEnterTime > Define.BB_GEOFENCE_ENTER_TIME) {
                            LogUtil.d(TAG, "updateGeofenceStatusIfNeed Enter:${geofenceInfo.name} (${geofenceInfo.id})")
                            onEnter(geofenceInfo.id.toString())
                            // The start time is cleared after onEnter returns, even when onEnter
                            // returned early because of its duplicate guard.
                            dao.updateGeofenceStatus(geofenceInfo.id, null, null, 0)
                        } else {
                            LogUtil.d(TAG, "エリア内だが規定時間経過していないのでまだEnterしない")
                            bbManager.sendDebugNotification("${geofenceInfo.id} d:${duration / 1000}")
                        }
                    }
                }

                // Any inside fix restarts the exit timer, so a short excursion outside does not
                // add up to an exit.
                if (geofenceInfo.firstExitTime != 0L) {
                    // エリア内でExit判定がリセットされていない場合はリセット
                    dao.updateGeofenceStatus(geofenceInfo.id, null, null, null, 0)
                }
            } else {
                LogUtil.d(TAG, "${geofenceInfo.id} -> 領域外")
                bbManager.sendDebugNotification("${geofenceInfo.id} -> 領域外")
                // Exit判定
                if (!geofenceInfo.notifiedExit && geofenceInfo.notifiedEnter) {
                    // Exit timing only starts after an enter has been notified; a geofence never
                    // entered cannot produce an exit from here.
                    if (geofenceInfo.firstExitTime == 0L) {
                        // firstExitTime が 0 の場合は初回の可能性があるため時間を記録
                        dao.updateGeofenceStatus(geofenceInfo.id, null, null, null, currentTime)
                        bbManager.sendDebugNotification("${geofenceInfo.id} firstExit")
                    } else {
                        // firstExitTime が記録されている場合、一定時間以上経過しているかを確認し、
                        // 経過していれば Exit イベントを発行してfirstExitTimeをクリア
                        val duration = currentTime - geofenceInfo.firstExitTime
                        // Same strict comparison as the enter path, using BB_GEOFENCE_EXIT_TIME
                        // instead.
                        if (duration > Define.BB_GEOFENCE_EXIT_TIME) {
                            LogUtil.d(TAG, "updateGeofenceStatusIfNeed Exit:${geofenceInfo.name} (${geofenceInfo.id})")
                            onExit(geofenceInfo.id.toString())
                            dao.updateGeofenceStatus(geofenceInfo.id, null, null, null, 0)
                        } else {
                            LogUtil.d(TAG, "エリア外だが規定時間経過していないのでまだExitしない")
                            bbManager.sendDebugNotification("${geofenceInfo.id} d:${duration / 1000}")
                        }
                    }
                }

                // Any outside fix restarts the enter timer, so the enter wait has to be spent
                // inside without an outside fix in between.
                if (geofenceInfo.firstEnterTime != 0L) {
                    // エリア外でEnter判定がリセットされていない場合はリセット
                    dao.updateGeofenceStatus(geofenceInfo.id, null, null, 0)
                }
            }

        }
        LogUtil.d(TAG, "updateGeofenceStatusIfNeed() start")
    }
}
