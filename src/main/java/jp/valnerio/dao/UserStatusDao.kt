/*
 * Keeps one UserStatus row in SQLite and an in-memory copy of it in step. getUserStatus reads the
 * row once, inserting a default row if the table is empty, and then serves the cached object.
 * setUserStatus first makes sure the cache is loaded. It then writes each qualifying argument to
 * both the cached object and the row whose _id matches the cache, inside a block run through
 * SQLiteManager.executeTransaction. getLocalUserStatusInstance turns the current cursor row into a
 * LocalUserStatus. All callers share one instance from getInstance, so the cache is state shared
 * by all of them.
 */
package jp.valnerio.dao

import android.content.ContentValues
import android.database.Cursor
import android.location.Location
import jp.valnerio.entities.local.LocalUserStatus
import jp.valnerio.entities.sqlite.UserStatusTable
import jp.valnerio.enumurate.Authorized
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.LogUtil

/**
 * The constructor is private, so getInstance is the only way to obtain this object and its cache.
 */
class UserStatusDao private constructor() {

    /**
     * The manager is fetched once when the single instance is built, and it is reused for every
     * query and update.
     */
    private val sqliteManager = SQLiteManager.getInstance()

    /**
     * Stays null until getUserStatus fills it, and this class never sets it back to null.
     * getUserStatus returns this same object, so field changes made by setUserStatus are also seen
     * by anyone holding a reference returned earlier.
     */
    private var cache: LocalUserStatus? = null

    companion object {
        const val TAG = "UserStatusDao"

        /**
         * Holds the one instance once it is created. The null check outside the lock skips
         * synchronization after creation.
         */
        private var instance: UserStatusDao? = null
        internal fun getInstance(): UserStatusDao =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building their own instance.
                instance ?: UserStatusDao().also { instance = it }
            }
    }

    /**
     * The caller must already have moved the cursor onto a row. Each column is looked up by name,
     * and getColumnIndexOrThrow throws if the table lacks any of these columns, so the whole read
     * fails on a schema that is missing one.
     */
    private fun getLocalUserStatusInstance(cursor: Cursor): LocalUserStatus {
        val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        val last_lon = cursor.getDouble(cursor.getColumnIndexOrThrow("last_lon"))
        val last_lat = cursor.getDouble(cursor.getColumnIndexOrThrow("last_lat"))
        val last_alt = cursor.getDouble(cursor.getColumnIndexOrThrow("last_alt"))
        val last_accuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("last_accuracy"))
        val location_time = cursor.getLong(cursor.getColumnIndexOrThrow("location_time"))
        val range_id = cursor.getInt(cursor.getColumnIndexOrThrow("range_id"))
        val beacon_update_lon = cursor.getDouble(cursor.getColumnIndexOrThrow("beacon_update_lon"))
        val beacon_update_lat = cursor.getDouble(cursor.getColumnIndexOrThrow("beacon_update_lat"))
        val last_location_request_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_location_request_time"))
        val last_scan_start_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_scan_start_time"))
        val last_check_exit_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_check_exit_time"))
        val last_check_user_status_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_check_user_status_time"))
        val last_beacon_list_update_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_beacon_list_update_time"))
        val user_status = cursor.getInt(cursor.getColumnIndexOrThrow("user_status"))
        val apikey_authorized = cursor.getInt(cursor.getColumnIndexOrThrow("apikey_authorized"))
        val last_verticalAccuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("last_verticalAccuracy"))
        val last_send_logs_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_send_logs_time"))
        val location_distance_threshold = cursor.getDouble(cursor.getColumnIndexOrThrow("location_distance_threshold"))
        val mask_beacon_id = cursor.getInt(cursor.getColumnIndexOrThrow("mask_beacon_id"))
        val mask_rssi = cursor.getInt(cursor.getColumnIndexOrThrow("mask_rssi"))
        val location_digits = cursor.getInt(cursor.getColumnIndexOrThrow("location_digits"))
        val attribute_params = cursor.getString(cursor.getColumnIndexOrThrow(UserStatusTable.COLUMN_ATTRIBUTE_PARAMS))
        // The flag is stored as an integer, and only exactly 1 reads as true. For example, 0 or 2
        // both give false.
        val updating_beaconlist = (cursor.getInt(cursor.getColumnIndexOrThrow("updating_beaconlist")) == 1)
        val last_sdk_version = cursor.getString(cursor.getColumnIndexOrThrow(UserStatusTable.COLUMN_LAST_SDK_VERSION))
        val last_geofence_start_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_geofence_start_time"))
        val sendlog_error_count = cursor.getInt(cursor.getColumnIndexOrThrow("sendlog_error_count"))
        val appset_id = cursor.getString(cursor.getColumnIndexOrThrow(UserStatusTable.COLUMN_APPSET_ID))
        // This uses the same integer-to-boolean rule as updating_beaconlist: only 1 becomes true.
        val changed_extra = (cursor.getInt(cursor.getColumnIndexOrThrow("changed_extra")) == 1)
        val downloadgroups_expires = cursor.getLong(cursor.getColumnIndexOrThrow("downloadgroups_expires"))
        val content_send_limit_expires = cursor.getInt(cursor.getColumnIndexOrThrow("content_send_limit_expires"))

        return LocalUserStatus(
            _id = id,
            last_lon = last_lon,
            last_lat = last_lat,
            last_alt = last_alt,
            last_accuracy = last_accuracy,
            location_time = location_time,
            range_id = range_id,
            beacon_update_lon = beacon_update_lon,
            beacon_update_lat = beacon_update_lat,
            last_location_request_time = last_location_request_time,
            last_scan_start_time = last_scan_start_time,
            last_check_exit_time = last_check_exit_time,
            last_check_user_status_time = last_check_user_status_time,
            last_beacon_list_update_time = last_beacon_list_update_time,
            user_status = user_status,
            apikey_authorized =apikey_authorized,
            last_verticalAccuracy = last_verticalAccuracy,
            last_send_logs_time = last_send_logs_time,
            location_distance_threshold = location_distance_threshold,
            mask_beacon_id = mask_beacon_id,
            mask_rssi = mask_rssi,
            location_digits = location_digits,
            attribute_params = attribute_params,
            updating_beaconlist = updating_beaconlist,
            last_sdk_version = last_sdk_version,
            last_geofence_start_time = last_geofence_start_time,
            sendlog_error_count = sendlog_error_count,
            appset_id = appset_id,
            changed_extra = changed_extra,
            downloadgroups_expires = downloadgroups_expires,
            content_send_limit_expires = content_send_limit_expires,
        )
    }

    /**
     * After the first successful load, every call returns the cached object without touching the
     * database. The database is read at most once per process unless the cache is never filled.
     */
    internal fun getUserStatus(): LocalUserStatus {
        cache?.also {
            return it
        }

        sqliteManager.executeTransaction { db ->
            val cursor = db.rawQuery("SELECT * from UserStatus limit 1", null)
            LogUtil.d(TAG, "getUserStatus count=${cursor.count}")
            try {
                // An empty table is not an error. It falls through to creating a default row, so a
                // later update by _id has a row to target.
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    cache = getLocalUserStatusInstance(cursor)
                } else {
                    // No row yet: create one with default values
                    cache = LocalUserStatus()
                    // The default object is assigned to the cache before the insert. setUserStatus
                    // later updates the row whose _id equals cache._id, so the inserted values are
                    // expected to carry that same id.
                    db.insertOrThrow("UserStatus", null, UserStatusTable.getContentValues(cache!!))
                }
            } catch (e: Exception) {
                // Exceptions are only logged. The cache keeps whatever was assigned before the
                // failure, and if nothing was assigned, the assertion on the return throws
                // NullPointerException.
                LogUtil.d(TAG, "exception: $e")
            }
            // The cursor is closed after the try block, so it is released whether a row was read
            // or a default was inserted.
            cursor.close()
        }
        return cache!!
    }

    /**
     * Calling this once warms the cache and guarantees a row exists before any setUserStatus call.
     */
    internal fun initializeUserStatus() {
        getUserStatus()
    }

    /**
     * Every parameter defaults to null, meaning leave unchanged, so callers pass only named
     * arguments. For example, setUserStatus(status = 2, maskRssi = -80) puts two keys into the
     * values and changes two cache fields, leaving everything else as it was.
     */
    internal fun setUserStatus(
        locationDistanceThreshold: Double? = null,
        maskBeaconId: Int? = null,
        maskRssi: Int? = null,
        locationDigits: Int? = null,
        attributeParams: String? = null,
        status: Int? = null,
        lastCheckUserStatusTime: Long? = null,
        lastGeofenceStartTime: Long? = null,
        location: Location? = null,
        lastLocationRequestTime: Long? = null,
        authorized: Authorized? = null,
        lastSdkVersion: String? = null,
        beaconUpdateLongitude: Double? = null,
        beaconUpdateLatitude: Double? = null,
        lastBeaconListUpdateTime: Long? = null,
        sendlogErrorCount: Int? = null,
        lastSendLogTime: Long? = null,
        lastScanStartTime: Long? = null,
        appsetId: String? = null,
        changedExtra: Boolean? = null,
        downloadgroupsExpires: Long? = null,
        contentSendLimitExpires: Int? = null
    ) {
        // Loading first guarantees the cache exists. The cache?. writes below then land on the
        // loaded object, and cache!!._id below has a value.
        if (cache == null) {
            getUserStatus()
        }

        sqliteManager.executeTransaction { db ->
            val values = ContentValues().apply {
                // 値が null じゃなければ、生成し、cache も更新する
                if (locationDistanceThreshold != null && locationDistanceThreshold > 0) {
                    put("location_distance_threshold", locationDistanceThreshold)
                    cache?.location_distance_threshold = locationDistanceThreshold
                }
                if (maskBeaconId != null) {
                    put("mask_beacon_id", maskBeaconId)
                    cache?.mask_beacon_id = maskBeaconId
                }
                if (maskRssi != null) {
                    put("mask_rssi", maskRssi)
                    cache?.mask_rssi = maskRssi
                }
                if (locationDigits != null) {
                    put("location_digits", locationDigits)
                    cache?.location_digits = locationDigits
                }
                if (attributeParams != null) {
                    put(UserStatusTable.COLUMN_ATTRIBUTE_PARAMS, attributeParams)
                    cache?.attribute_params = attributeParams
                }
                if (status != null) {
                    put("user_status", status)
                    cache?.user_status = status
                }
                if (lastCheckUserStatusTime != null) {
                    put("last_check_user_status_time", lastCheckUserStatusTime)
                    cache?.last_check_user_status_time = lastCheckUserStatusTime
                }

                if (lastGeofenceStartTime != null) {
                    put("last_geofence_start_time", lastGeofenceStartTime)
                    cache?.last_geofence_start_time = lastGeofenceStartTime
                }

                // One Location updates six columns and their cache fields together: longitude,
                // latitude, altitude, accuracy, time and vertical accuracy.
                if (location != null) {
                    put("last_lon", location.longitude)
                    put("last_lat", location.latitude)
                    put("last_alt", location.altitude)
                    put("last_accuracy", location.accuracy)
                    put("location_time", location.time)
                    cache?.last_lon = location.longitude
                    cache?.last_lat = location.latitude
                    cache?.last_alt = location.altitude
                    cache?.last_accuracy = location.accuracy
                    cache?.location_time = location.time

                    put("last_verticalAccuracy", location.verticalAccuracyMeters)
                    cache?.last_verticalAccuracy = location.verticalAccuracyMeters

                }
                if (lastLocationRequestTime != null) {
                    put("last_location_request_time", lastLocationRequestTime)
                    cache?.last_location_request_time = lastLocationRequestTime
                }
                if (authorized != null) {
                    // Only the status value of the Authorized argument is stored, and
                    // getLocalUserStatusInstance reads it back as an int.
                    put("apikey_authorized", authorized.status)
                    cache?.apikey_authorized = authorized.status
                }
                if (lastSdkVersion != null) {
                    put(UserStatusTable.COLUMN_LAST_SDK_VERSION, lastSdkVersion)
                    cache?.last_sdk_version = lastSdkVersion
                }
                if (beaconUpdateLongitude != null){
                    put("beacon_update_lon", beaconUpdateLongitude)
                    cache?.beacon_update_lon = beaconUpdateLongitude
                }
                if (beaconUpdateLatitude != null){
                    put("beacon_update_lat", beaconUpdateLatitude)
                    cache?.beacon_update_lat = beaconUpdateLatitude
                }
                if (lastBeaconListUpdateTime != null){
                    put("last_beacon_list_update_time", lastBeaconListUpdateTime)
                    cache?.last_beacon_list_update_time = lastBeaconListUpdateTime
                }
                if (sendlogErrorCount != null){
                    put("sendlog_error_count", sendlogErrorCount)
                    cache?.sendlog_error_count = sendlogErrorCount
                }
                if (lastSendLogTime != null){
                    put("last_send_logs_time", lastSendLogTime)
                    cache?.last_send_logs_time = lastSendLogTime
                }
                if (lastScanStartTime != null){
                    put("last_scan_start_time", lastScanStartTime)
                    cache?.last_scan_start_time = lastScanStartTime
                }
                if (appsetId != null){
                    put(UserStatusTable.COLUMN_APPSET_ID, appsetId)
                    cache?.appset_id = appsetId
                }

                if (changedExtra != null) {
                    // SQLite binds a Boolean as 1 or 0. That matches the "== 1" check used when
                    // reading changed_extra back.
                    put("changed_extra", changedExtra)
                    cache?.changed_extra = changedExtra
                }
                if (downloadgroupsExpires != null) {
                    put("downloadgroups_expires", downloadgroupsExpires)
                    cache?.downloadgroups_expires = downloadgroupsExpires
                }
                if (contentSendLimitExpires != null) {
                    put("content_send_limit_expires", contentSendLimitExpires)
                    cache?.content_send_limit_expires = contentSendLimitExpires
                }
            }

            // The row is chosen by the cached _id rather than "limit 1", so it must be the same
            // row getUserStatus read or inserted.
            val where = "_id = ?"
            val whereArgs = arrayOf("${cache!!._id}")
            // If no argument qualified, the values are empty, and SQLiteDatabase.update throws
            // IllegalArgumentException for empty values. The cache fields were already changed
            // before this write, so if the update fails or matches no row, the cache and the table
            // differ.
            val ret = db.update("UserStatus", values, where, whereArgs)
            LogUtil.d(TAG, "values:$values") // 更新に使用するvalues
            // ret is the number of rows changed. With a matching _id this is 1, and 0 means no row
            // had that id.
            LogUtil.d(TAG, "Update count:$ret")
        }
        return
    }
}
