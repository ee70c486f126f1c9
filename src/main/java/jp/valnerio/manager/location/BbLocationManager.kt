/*
 * Keeps a single process-wide manager that asks the fused location provider for updates, delivered
 * through a broadcast PendingIntent, and handles each fix it is handed back. startRequestLocation
 * builds a LocationRequest from the SDK config and registers it; stopRequestLocation removes it;
 * restartRequestLocationIfNeeds re-registers when the config has changed. onUpdateLocation stores
 * the fix in the user status, may enqueue a beacon-list refresh, updates geofences and notifies
 * the app delegate. It then calls registerLocationLogsIfNeeds, which throttles location logs using
 * a timestamp kept in shared preferences.
 */
package jp.valnerio.manager.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location

import androidx.preference.PreferenceManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.local.LocalBbSettings
import jp.valnerio.entities.local.LocalSdkConfigData
import jp.valnerio.entities.local.LocalUserStatus
import jp.valnerio.enumurate.LocationPermission
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.logic.preference.LongPreference
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.geofence.BbGeofenceManager
import jp.valnerio.receiver.LocationUpdatesBroadcastReceiver
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil

class BbLocationManager private constructor(context: Context) {

    /**
     * True from just before the update request is made until stopRequestLocation; it stops
     * startRequestLocation from registering a second time.
     */
    internal var isRunning: Boolean = false
    private val context: Context
    private val pref: SharedPreferences
    private val bbManager: BbManager
    private var fusedLocationClient: FusedLocationProviderClient
    /**
     * Holds the request last registered, so restartRequestLocationIfNeeds can compare it with the
     * current config; null while stopped.
     */
    private var locationRequest: LocationRequest? = null

    init {
        this.context = context
        fusedLocationClient = initializeFusedLocationClient()
        pref = PreferenceManager.getDefaultSharedPreferences(context)
        bbManager = BbManager.getInstance(context)
    }

    /**
     * This must be declared after the init block, because the delegate is built from pref and
     * Kotlin runs initializers in declaration order. The default of 0 makes the first throttle
     * check pass.
     */
    private var lastLogRegisterTimeMillis: Long by LongPreference(pref, PREF_KEY_LOCATION_LAST_LOG_REGISTER_TIME_MILLS, 0)

    /**
     * A new PendingIntent is built on each access, but the same component, action and request code
     * 0 make it match the one already registered, so removeLocationUpdates can cancel it.
     * FLAG_MUTABLE lets the provider attach the location results to the intent.
     */
    private val locationUpdatesPendingIntent: PendingIntent
        private get() {
            val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
            intent.action = "jp.valnerio.receiver.LocationUpdatesBroadcastReceiver.action.PROCESS_UPDATES"
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        }

    private fun initializeFusedLocationClient(): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Interval, priority, fastest interval and minimum distance all come from the stored SDK
     * config, so a config change takes effect only when the request is rebuilt.
     */
    private fun initializeLocationRequest(): LocationRequest {
        val sdkConfigDao: SdkConfigDao = SdkConfigDao.getInstance()
        val sdkConfig: LocalSdkConfigData = sdkConfigDao.getSdkConfig()
        return LocationRequest.Builder(sdkConfig.locationIntervalMillis)
                .setPriority(sdkConfig.locationPriority)
                .setMinUpdateIntervalMillis(sdkConfig.locationFastestIntervalMillis)
                .setMinUpdateDistanceMeters(sdkConfig.locationMinUpdateDistanceMeters.toFloat())
                .build()
    }

    private fun registerLocationLogsIfNeeds() {
        LogUtil.d(TAG, "registerLocationLogsIfNeeds() start")
        val userStatusDao: UserStatusDao = UserStatusDao.getInstance()
        val userStatus: LocalUserStatus = userStatusDao.getUserStatus()
        val sdkConfigDao: SdkConfigDao = SdkConfigDao.getInstance()
        val sdkConfig: LocalSdkConfigData = sdkConfigDao.getSdkConfig()
        val bbsettingsDao: BbSettingsDao = BbSettingsDao.getInstance()
        val bbsettings: LocalBbSettings = bbsettingsDao.getBbSettings()
        // Logging is skipped until an agreement timestamp exists, unless the config says agreement
        // is not required.
        if (bbsettings.agreementTimeStamp <= 0 && !sdkConfig.isAgreementNotRequired) {
            LogUtil.d(TAG, "registerLocationLogsIfNeeds() end")
            return
        }
        if (sdkConfig.disableBehaviorLog) {
            LogUtil.d(TAG, "registerLocationLogsIfNeeds() end")
            return
        }
        // The elapsed time is in seconds, compared with locationLogInterval. For example, a last
        // log at 1,000,000 ms and a current time of 1,061,000 ms gives 61, which passes when the
        // interval is 60.
        if ((System.currentTimeMillis() - lastLogRegisterTimeMillis) / 1000 >= sdkConfig.locationLogInterval) {
            // Both coordinates at -1.0 are treated as no stored position, and nothing is logged.
            if (userStatus.last_lat == -1.0 && userStatus.last_lon == -1.0) {
                LogUtil.d(TAG, "registerLocationLogsIfNeeds() end")
                return
            }
            val logDao: LogDao = LogDao.getInstance()
            // Both the fix time and the current time are converted from milliseconds to seconds
            // before logging.
            logDao.registerLocationLogs(userStatus.last_lat, userStatus.last_lon, userStatus.last_alt, userStatus.last_accuracy, userStatus.last_verticalAccuracy, userStatus.location_time / 1000, System.currentTimeMillis() / 1000, "")
            lastLogRegisterTimeMillis = System.currentTimeMillis()
        }
        LogUtil.d(TAG, "registerLocationLogsIfNeeds() end")
    }

    internal fun onUpdateLocation(location: Location) {
        LogUtil.d(TAG, "onUpdateLocation() start")
        val userStatusDao: UserStatusDao = UserStatusDao.getInstance()
        val userStatus: LocalUserStatus = userStatusDao.getUserStatus()
        val sdkConfigDao: SdkConfigDao = SdkConfigDao.getInstance()
        val sdkConfig: LocalSdkConfigData = sdkConfigDao.getSdkConfig()
        val bbsettingsDao: BbSettingsDao = BbSettingsDao.getInstance()
        val bbsettings: LocalBbSettings = bbsettingsDao.getBbSettings()
        // The fix is passed as the ninth argument with every other argument null. The checks below
        // use the userStatus that was read before this call.
        UserStatusDao.Companion.getInstance().setUserStatus(null, null, null,
                null, null, null, null, null, location,
                null, null, null, null,
                null, null, null, null, null,
                null, null, null, null)
        // Both beacon coordinates at -1.0 means no beacon list has been fetched for a position
        // yet. A fetch is then queued, but only when periodic beacon updates are off (interval 0).
        if (userStatus.beacon_update_lat == -1.0 && userStatus.beacon_update_lon == -1.0) {
            if (sdkConfig.updateBeaconsInterval == 0L) {
                LogUtil.d("LUBroadcastReceiver", "正しい位置情報をキーにしたターゲットビーコンリスト取得がまだなのでbbManager.enqueueMonitoringBeacon実行")
                bbManager.enqueueMonitoringBeacon(0, 1)
            }
        } else {
            val geofenceManager: BbGeofenceManager = BbGeofenceManager.getInstance(context)
            geofenceManager.updateGeofenceStatusIfNeed(location.getLatitude(), location.getLongitude(), location.getAccuracy())
            // A distance-based refresh is considered only when periodic updates are off and
            // scan_by_distance_interval has passed since the last list update. It is then queued
            // only if the device has moved beyond the threshold and no list update is already in
            // progress.
            if (sdkConfig.updateBeaconsInterval == 0L && System.currentTimeMillis() - userStatus.last_beacon_list_update_time > sdkConfig.scan_by_distance_interval) {
                val distance: Double = LibraryUtil.getDistance(userStatus.beacon_update_lat, userStatus.beacon_update_lon, location.getLatitude(), location.getLongitude())
                LogUtil.d(TAG, "distance:" + distance + " threshold:" + userStatus.location_distance_threshold)
                if (distance > userStatus.location_distance_threshold && !userStatus.updating_beaconlist) {
                    LogUtil.d(TAG, "移動したのでビーコンリスト更新")
                    bbManager.enqueueMonitoringBeacon(0, 1)
                }
            }
        }
        // The same agreement gate as for logging decides whether the app delegate sees the fix.
        if (bbsettings.agreementTimeStamp > 0 || sdkConfig.isAgreementNotRequired) {
            val delegate = bbManager.delegate
            if (delegate != null) {
                delegate.didUpdateLocations(location)
            }
        }
        registerLocationLogsIfNeeds()
        LogUtil.d(TAG, "onUpdateLocation() end")
    }

    /**
     * This does nothing while stopped, because locationRequest is then null. Stopping must come
     * first, since startRequestLocation returns early while isRunning is true.
     */
    internal fun restartRequestLocationIfNeeds() {
        LogUtil.d(TAG, "restartRequestLocation() start")
        if (locationRequest != null) {
            val sdkConfigDao: SdkConfigDao = SdkConfigDao.getInstance()
            val sdkConfig: LocalSdkConfigData = sdkConfigDao.getSdkConfig()
            if (locationRequest!!.priority != sdkConfig.locationPriority ||
                    locationRequest!!.intervalMillis != sdkConfig.locationIntervalMillis ||
                    locationRequest!!.minUpdateIntervalMillis != sdkConfig.locationFastestIntervalMillis ||
                    locationRequest!!.minUpdateDistanceMeters != sdkConfig.locationMinUpdateDistanceMeters.toFloat()) {
                stopRequestLocation()
                startRequestLocation()
            }
        }
        LogUtil.d(TAG, "restartRequestLocation() end")
    }

    internal fun startRequestLocation() {
        LogUtil.d(TAG, "startRequestLocation() start")
        if (isRunning) {
            LogUtil.d(TAG, "startRequestLocation() already requested.")
            LogUtil.d(TAG, "startRequestLocation() end")
            return
        }
        // Without location permission the app is notified and isRunning stays false, so a later
        // call can try again.
        if (PermissionUtil.getLocationPermission(context) === LocationPermission.NOT) {
            LogUtil.d(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            bbManager.sendNotificationToApp(ResultStatusCode.BB_ERROR_PERMISSION_DENIED, "Permission denied (ACCESS_FINE_LOCATION)")
            return
        }
        isRunning = true
        locationRequest = initializeLocationRequest()
        fusedLocationClient.requestLocationUpdates(locationRequest!!, locationUpdatesPendingIntent)
        val userStatusDao: UserStatusDao = UserStatusDao.getInstance()
        // The current time goes in as the tenth argument on start, and the stop path sets the same
        // slot.
        userStatusDao.setUserStatus(null, null, null,
                null, null, null, null, null,
                null, System.currentTimeMillis(), null, null,
                null, null, null, null, null, null,
                null, null, null, null)
        LogUtil.d(TAG, "startRequestLocation() end")
    }

    internal fun stopRequestLocation() {
        LogUtil.d(TAG, "stopRequestLocation() start")
        // The updates are removed before the state is cleared, so a later start re-registers from
        // scratch.
        fusedLocationClient.removeLocationUpdates(locationUpdatesPendingIntent)
        isRunning = false
        locationRequest = null
        val userStatusDao: UserStatusDao = UserStatusDao.getInstance()
        userStatusDao.setUserStatus(null, null, null,
                null, null, null, null, null,
                null, System.currentTimeMillis(), null, null,
                null, null, null, null, null, null,
                null, null, null, null)
        LogUtil.d(TAG, "stopRequestLocation() end")
    }

    companion object {
        // Prefs keys.
        private const val PREF_KEY_LOCATION_LAST_LOG_REGISTER_TIME_MILLS: String = "key.bb.manager.location.lastLogRegisterTimeMillis"
        private const val TAG: String = "BbLocationManager"

        // Caching an instance.
        @SuppressLint("StaticFieldLeak")
        private var instance: BbLocationManager? = null

        /**
         * Only the context from the first call is kept; contexts passed later are ignored once the
         * instance exists.
         */
        fun getInstance(context: Context): BbLocationManager {
            return instance ?: synchronized(this) {
                instance ?: BbLocationManager(context).also { instance = it }
            }
        }
    }
}
