/*
 * Keeps one SDK settings row in the SdkConfig SQLite table and holds an in-memory copy of it.
 * getSdkConfig reads that row once, or inserts a default row when the table is empty, and later
 * calls return the cached object without touching the database. Each save method first makes sure
 * the cache is loaded, changes fields on the cached object, then writes the whole object back to
 * the row whose _id matches the cache, inside a transaction run by SQLiteManager. Callers of
 * getSdkConfig hold the same object the save methods change, so they see those changes without
 * reloading.
 */
package jp.valnerio.dao

import android.database.Cursor
import jp.valnerio.entities.local.LocalSdkConfigData
import jp.valnerio.entities.sqlite.SdkConfigTable
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.LogUtil

/**
 * The constructor is private, so getInstance is the only way to obtain this DAO.
 */
internal class SdkConfigDao private constructor() {
    companion object {
        const val TAG = "SdkConfigDao"
        private var instance: SdkConfigDao? = null

        /**
         * The second null check inside the lock stops two threads that both passed the first check
         * from each creating an instance.
         */
        internal fun getInstance(): SdkConfigDao {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SdkConfigDao()
                    }
                }
            }
            return instance!!
        }
    }

    private val sqliteManager = SQLiteManager.getInstance()
    /**
     * Stays null until getSdkConfig fills it, and nothing in this class sets it back to null. The
     * save methods change this object directly, so it is shared state between reads and writes.
     */
    private var cache: LocalSdkConfigData? = null

    // SdkConfig一件のみ存在する前提
    private fun getLocalSdkConfigInstance(c: Cursor): LocalSdkConfigData {
        // The cursor must already point at a row. Columns are looked up by name, so column order
        // in the table does not matter, but a missing column makes getColumnIndexOrThrow throw.
        // Boolean settings are stored as integers, and only 1 reads as true: a stored 2 gives
        // false.
        val id = c.getInt(c.getColumnIndexOrThrow("_id"))
        val isSecurityMode = c.getInt(c.getColumnIndexOrThrow("is_security_mode")) == 1
        val isDetectSharedBeacon =
            c.getInt(c.getColumnIndexOrThrow("is_detect_shared_beacon")) == 1
        val isTermsAgreed = c.getInt(c.getColumnIndexOrThrow("is_terms_agreed")) == 1
        val isAgreementNotRequired =
            c.getInt(c.getColumnIndexOrThrow("is_agreement_not_required")) == 1
        val disableBehaviorLog = c.getInt(c.getColumnIndexOrThrow("disable_behavior_log")) == 1
        val scanDuration = c.getInt(c.getColumnIndexOrThrow("scan_duration"))
        val scanInterval = c.getInt(c.getColumnIndexOrThrow("scan_interval"))
        val geofenceDuration = c.getInt(c.getColumnIndexOrThrow("geofence_duration"))
        val geofenceInterval = c.getInt(c.getColumnIndexOrThrow("geofence_interval"))
        val locationlogInterval = c.getInt(c.getColumnIndexOrThrow("locationlog_interval"))
        val correctImm = c.getDouble(c.getColumnIndexOrThrow("correct_imm"))
        val correctNear = c.getDouble(c.getColumnIndexOrThrow("correct_near"))
        val scanByDistanceInterval =
            c.getLong(c.getColumnIndexOrThrow("scan_by_distance_interval"))
        val getStatusInterval = c.getInt(c.getColumnIndexOrThrow("get_status_interval"))
        val disableRealtimeSendLogs =
            c.getInt(c.getColumnIndexOrThrow("disable_realtime_sendlogs")) == 1
        val maxNumberOfLogs = c.getInt(c.getColumnIndexOrThrow("max_number_of_logs"))
        val disableLocationOnExitLog =
            c.getInt(c.getColumnIndexOrThrow("disable_location_on_exitlog")) == 1
        val bleScanMode = c.getInt(c.getColumnIndexOrThrow("ble_scan_mode"))
        val locationPriority =
            c.getInt(c.getColumnIndexOrThrow("location_priority"))
        val locationIntervalMillis =
            c.getLong(c.getColumnIndexOrThrow("location_interval_millis"))
        val locationFastestIntervalMillis =
            c.getLong(c.getColumnIndexOrThrow("location_fastest_interval_millis"))
        val sendLogsInterval = c.getLong(c.getColumnIndexOrThrow("send_logs_interval"))
        val updateBeaconsInterval =
            c.getLong(c.getColumnIndexOrThrow("update_beacons_interval"))
        val disableUnlistedBeaconInquries =
            c.getInt(c.getColumnIndexOrThrow("disable_unlisted_beacon_inquiries")) == 1
        val conditionalContentRequestInterval =
            c.getLong(c.getColumnIndexOrThrow("conditional_content_request_interval"))
        val conditionalContentLocationValidPeriod =
            c.getInt(c.getColumnIndexOrThrow("conditional_content_location_valid_period"))
        val locationMinUpdateDistanceMeters =
            c.getDouble(c.getColumnIndexOrThrow("location_min_update_distance_meters"))
        val enableDebugMode = c.getInt(c.getColumnIndexOrThrow("enable_debug_mode"))
        val beaconListJson =
            c.getString(c.getColumnIndexOrThrow("beacon_list_json"))

        // Arguments are passed by position, so their order must follow the LocalSdkConfigData
        // constructor. locationMinUpdateDistanceMeters is passed last, after beaconListJson, even
        // though it is read earlier.
        return LocalSdkConfigData(
            id,
            isSecurityMode,
            isDetectSharedBeacon,
            isTermsAgreed,
            isAgreementNotRequired,
            disableBehaviorLog,
            scanDuration,
            scanInterval,
            geofenceDuration,
            geofenceInterval,
            locationlogInterval,
            correctImm,
            correctNear,
            scanByDistanceInterval,
            getStatusInterval,
            disableRealtimeSendLogs,
            maxNumberOfLogs,
            disableLocationOnExitLog,
            bleScanMode,
            locationPriority,
            locationIntervalMillis,
            locationFastestIntervalMillis,
            sendLogsInterval,
            updateBeaconsInterval,
            disableUnlistedBeaconInquries,
            conditionalContentRequestInterval,
            conditionalContentLocationValidPeriod,
            enableDebugMode,
            beaconListJson,
            locationMinUpdateDistanceMeters
        )
    }

    /**
     * Hits the database only while the cache is null. After the first successful call it always
     * returns the same cached object.
     */
    internal fun getSdkConfig(): LocalSdkConfigData {
        if (cache != null)
            return cache!!

        sqliteManager.executeTransaction { db ->
            val c = db.rawQuery("SELECT * from SdkConfig limit 1", null)
            LogUtil.d(TAG, "getSdkConfig count=${c.count}")
            try {

                // The query has limit 1, so the count is either 0 or 1. With one row, its values
                // fill the cache. With none, a default object is created and also inserted, so
                // later updates by _id have a row to change.
                if (c.count > 0) {
                    c.moveToFirst()
                    cache = getLocalSdkConfigInstance(c)

                } else {
                    // The default values come from the no-argument LocalSdkConfigData constructor.
                    // The row id returned by insertOrThrow is not stored anywhere.
                    cache = LocalSdkConfigData()
                    db.insertOrThrow("SdkConfig", null, SdkConfigTable.getContentValues(cache!!))
                }
            } catch (e : Exception) {
                // Any exception from reading or inserting is only logged. If it happens before
                // cache is assigned, cache stays null and the !! on the return line throws
                // instead.
                LogUtil.d(TAG, "exception: ${e}")
            }
            // Placed after the try block so the cursor is closed even when an exception was
            // caught.
            c.close()
        }

        return cache!!
    }

    // Beaconリストjsonの保存
    internal fun saveBeaconListJsonToSdkConfig(beaconListJson: String) {
        // Loads the row first so that cache!!.id below refers to the stored settings row.
        if(cache == null){
            getSdkConfig()
        }
        sqliteManager.executeTransaction { db ->
            cache?.beaconListJson = beaconListJson
            // The update is keyed on the cached id. If no row has that id, nothing is written, and
            // the count logged below is 0.
            val whereClause = "_id" + " = ?"
            val whereArgs = arrayOf(cache!!.id.toString())
            // Writes every column from the cached object, not only the beacon list JSON.
            val updatedRows = db.update(
                "SdkConfig",
                SdkConfigTable.getContentValues(cache!!),
                whereClause,
                whereArgs
            )
            LogUtil.d(TAG, "Update count:$updatedRows")
        }
    }


    // APIレスポンスの設定値の保存
    internal fun saveSdkConfigFromApiKey(data: jp.valnerio.worker.api.apikey.ResponseData) {
        // Loads the cache first, for the same reason as in saveBeaconListJsonToSdkConfig.
        if(cache == null){
            getSdkConfig()
        }
        sqliteManager.executeTransaction { db ->
            cache?.isDetectSharedBeacon = (data.enableDetectSharedBeacon == 1)
            // The API sends flags as integers, and only the value 1 turns a flag on.
            cache?.isSecurityMode = (data.enableSecurityMode == 1)
            cache?.isAgreementNotRequired = (data.agreementNotRequired == 1)
            cache?.disableBehaviorLog = (data.disableBehaviorLog == 1)
            cache?.scanInterval = (data.scanInterval)
            cache?.scanDuration = (data.scanDuration)
            cache?.correctImm = (data.correctImm)
            cache?.correctNear = (data.correctNear)
            cache?.scan_by_distance_interval = (data.scanByDistanceInterval)
            cache?.disableRealtimeSendlogs = (data.disableRealtimeSendLogs == 1)
            // Non-positive interval values are replaced by fixed defaults. For example,
            // locationLogInterval 0 or -5 becomes 300, while 120 is kept. The next three lines
            // apply the same rule with defaults 600, 5 and 300.
            cache?.locationLogInterval = (if (data.locationLogInterval > 0) data.locationLogInterval else 300)
            cache?.getStatusInterval = (if (data.getStatusInterval > 0) data.getStatusInterval else 600)
            cache?.geofenceInterval = (if (data.geoFenceInterval > 0) data.geoFenceInterval else 5)
            cache?.geofenceDuration = (if (data.geoFenceDuration > 0) data.geoFenceDuration else 300)
            // These fields are copied as they arrive, so 0 or negative values are stored
            // unchanged.
            cache?.maxNumberOfLogs = (data.maxNumberOfLogs)
            cache?.disableLocationOnExitLog = (data.disableLocationOnExitLog == 1)
            cache?.bleScanMode = (data.bleScanMode)
            cache?.locationPriority = data.locationPriority
            cache?.locationIntervalMillis = data.locationIntervalMillis
            cache?.locationFastestIntervalMillis = data.locationFastestIntervalMillis
            cache?.sendLogsInterval = data.sendLogsInterval
            cache?.updateBeaconsInterval = data.updateBeaconsInterval
            cache?.disableUnlistedBeaconInquiries = (data.disableUnlistedBeaconInquiries == 1)
            // Applies the same non-positive fallback as above, using the Long default 300L.
            cache?.conditionalContentRequestInterval = (if (data.conditionalContentRequestInterval > 0) data.conditionalContentRequestInterval else 300L)
            cache?.conditionalContentLocationValidPeriod = data.conditionalContentLocationValidPeriod
            cache?.enableDebugMode = data.enableDebugMode
            cache?.locationMinUpdateDistanceMeters = data.locationMinUpdateDistanceMeters
            val whereClause = "_id" + " = ?"
            val whereArgs = arrayOf(cache!!.id.toString())
            // Stores the whole cached object, which includes values that this response did not
            // change, such as beaconListJson and isTermsAgreed.
            val updatedRows = db.update(
                "SdkConfig",
                SdkConfigTable.getContentValues(cache!!),
                whereClause,
                whereArgs
            )
            LogUtil.d(TAG, "Update count:$updatedRows")
        }
    }

    /**
     * Applies the same field mapping and the same fallback defaults as saveSdkConfigFromApiKey,
     * but takes the user status response type. Keep the two methods in step so the stored settings
     * follow the same rules whichever response wrote them last.
     */
    internal fun saveSdkConfigFromUserStatus(data: jp.valnerio.worker.api.userstatus.ResponseData) {
        if(cache == null){
            getSdkConfig()
        }
        sqliteManager.executeTransaction { db ->
            cache?.isDetectSharedBeacon = (data.enableDetectSharedBeacon == 1)
            cache?.isSecurityMode = (data.enableSecurityMode == 1)
            cache?.isAgreementNotRequired = (data.agreementNotRequired == 1)
            cache?.disableBehaviorLog = (data.disableBehaviorLog == 1)
            cache?.scanInterval = (data.scanInterval)
            cache?.scanDuration = (data.scanDuration)
            cache?.correctImm = (data.correctImm)
            cache?.correctNear = (data.correctNear)
            cache?.scan_by_distance_interval = (data.scanByDistanceInterval)
            cache?.disableRealtimeSendlogs = (data.disableRealtimeSendLogs == 1)
            // Uses the same fallbacks as the API key path: 300, 600, 5 and 300 replace any value
            // of 0 or below.
            cache?.locationLogInterval = (if (data.locationLogInterval > 0) data.locationLogInterval else 300)
            cache?.getStatusInterval = (if (data.getStatusInterval > 0) data.getStatusInterval else 600)
            cache?.geofenceInterval = (if (data.geoFenceInterval > 0) data.geoFenceInterval else 5)
            cache?.geofenceDuration = (if (data.geoFenceDuration > 0) data.geoFenceDuration else 300)
            cache?.maxNumberOfLogs = (data.maxNumberOfLogs)
            cache?.disableLocationOnExitLog = (data.disableLocationOnExitLog == 1)
            cache?.bleScanMode = (data.bleScanMode)
            cache?.locationPriority = data.locationPriority
            cache?.locationIntervalMillis = data.locationIntervalMillis
            cache?.locationFastestIntervalMillis = data.locationFastestIntervalMillis
            cache?.sendLogsInterval = data.sendLogsInterval
            cache?.updateBeaconsInterval = data.updateBeaconsInterval
            cache?.disableUnlistedBeaconInquiries = (data.disableUnlistedBeaconInquiries == 1)
            cache?.conditionalContentRequestInterval = (if (data.conditionalContentRequestInterval > 0) data.conditionalContentRequestInterval else 300L)
            cache?.conditionalContentLocationValidPeriod = data.conditionalContentLocationValidPeriod
            cache?.enableDebugMode = data.enableDebugMode
            cache?.locationMinUpdateDistanceMeters = data.locationMinUpdateDistanceMeters
            val whereClause = "_id" + " = ?"
            val whereArgs = arrayOf(cache!!.id.toString())
            val updatedRows = db.update(
                "SdkConfig",
                SdkConfigTable.getContentValues(cache!!),
                whereClause,
                whereArgs
            )
            // Expects 1 when the cached id matches the stored row.
            LogUtil.d(TAG, "Update count:$updatedRows")
        }
    }

}
