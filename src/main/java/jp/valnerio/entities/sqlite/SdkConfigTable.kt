/*
 * Holds the schema of the SdkConfig table, which keeps the SDK's settings one column per option,
 * and turns a LocalSdkConfigData into ContentValues for writing. Each COLUMN_ constant is used
 * twice, once in SQL_CREATE_ENTRIES and once as a key in getContentValues. A new option therefore
 * needs a constant, a column definition and a put call together. Column types are fixed only by
 * the CREATE statement: flags and intervals are INTEGER, the two correction values and the update
 * distance are REAL, and the beacon list is TEXT.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalSdkConfigData

/**
 * SDKのConfigを保存するテーブル
 */
class SdkConfigTable {
    companion object {
        const val TABLE_NAME = "SdkConfig"

        /**
         * INTEGER PRIMARY KEY makes this the rowid. getContentValues leaves it out, so SQLite
         * assigns it on each insert.
         */
        const val COLUMN_ID = "_id"
        /**
         * This column and the other is_ and disable_ columns are declared INTEGER. A Boolean put
         * into one of them is stored by SQLite as 1 or 0.
         */
        const val COLUMN_IS_SECURITY_MODE = "is_security_mode"
        const val COLUMN_IS_DETECT_SHARED_BEACON = "is_detect_shared_beacon"
        const val COLUMN_IS_TERMS_AGREED = "is_terms_agreed"
        const val COLUMN_IS_AGREEMENT_NOT_REQUIRED = "is_agreement_not_required"
        const val COLUMN_DISABLE_BEHAVIOR_LOG = "disable_behavior_log"
        /**
         * The durations and intervals here and below are plain INTEGER columns. The table records
         * no unit, so the code that reads them and the code that writes them must agree on it
         * outside this schema.
         */
        const val COLUMN_SCAN_DURATION = "scan_duration"
        const val COLUMN_SCAN_INTERVAL = "scan_interval"
        const val COLUMN_GEOFENCE_DURATION = "geofence_duration"
        const val COLUMN_GEOFENCE_INTERVAL = "geofence_interval"
        const val COLUMN_LOCATIONLOG_INTERVAL = "locationlog_interval"
        /**
         * This column and the next are declared REAL, so a fractional value such as 0.75 keeps its
         * fraction.
         */
        const val COLUMN_CORRECT_IMM = "correct_imm"
        const val COLUMN_CORRECT_NEAR = "correct_near"
        const val COLUMN_SCAN_BY_DISTANCE_INTERVAL = "scan_by_distance_interval"
        const val COLUMN_GET_STATUS_INTERVAL = "get_status_interval"
        const val COLUMN_DISABLE_REALTIME_SENDLOGS = "disable_realtime_sendlogs"
        /**
         * A plain INTEGER with no CHECK, so a zero or negative count is stored exactly as given.
         */
        const val COLUMN_MAX_NUMBER_OF_LOGS = "max_number_of_logs"
        const val COLUMN_DISABLE_LOCATION_ON_EXITLOG = "disable_location_on_exitlog"
        /**
         * The scan mode and the location priority are stored as raw integers. The table does not
         * limit them to any set of values.
         */
        const val COLUMN_BLE_SCAN_MODE = "ble_scan_mode"
        const val COLUMN_LOCATION_PRIORITY = "location_priority"
        /**
         * Both millisecond intervals are INTEGER. Nothing here checks that the fastest interval is
         * no larger than the regular one.
         */
        const val COLUMN_LOCATION_INTERVAL_MILLIS = "location_interval_millis"
        const val COLUMN_LOCATION_FASTEST_INTERVAL_MILLIS = "location_fastest_interval_millis"
        const val COLUMN_SENDLOGS_INTERVAL = "send_logs_interval"
        const val COLUMN_UPDATE_BEACONS_INTERVAL = "update_beacons_interval"
        const val COLUMN_DISABLE_UNLISTED_BEACON_INQUIRIES = "disable_unlisted_beacon_inquiries"

        // 条件付きコンテンツリクエスト間隔
        const val COLUMN_CONDITIONAL_CONTENT_REQUEST_INTERVAL =
            "conditional_content_request_interval"

        // 条件付きコンテンツ取得時の位置情報の有効期限
        const val COLUMN_CONDITIONAL_CONTENT_LOCATION_VALID_PERIOD =
            "conditional_content_location_valid_period"
        // デバッグモードの有効/無効
        const val COLUMN_ENABLE_DEBUG_MODE = "enable_debug_mode"

        // ビーコンリストのJSON
        const val COLUMN_BEACON_LIST_JSON = "beacon_list_json"

        // 位置情報取得の位置更新距離
        const val COLUMN_LOCATION_MIN_UPDATE_DISTANCE_METERS = "location_min_update_distance_meters"

        /**
         * The order of the columns here sets their positions in the table. getContentValues writes
         * by name, so its put calls need not follow this order.
         */
        const val SQL_CREATE_ENTRIES =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY," +
                    "$COLUMN_IS_SECURITY_MODE INTEGER," +
                    "$COLUMN_IS_DETECT_SHARED_BEACON INTEGER," +
                    "$COLUMN_IS_TERMS_AGREED INTEGER," +
                    "$COLUMN_IS_AGREEMENT_NOT_REQUIRED INTEGER," +
                    "$COLUMN_DISABLE_BEHAVIOR_LOG INTEGER," +
                    "$COLUMN_SCAN_DURATION INTEGER," +
                    "$COLUMN_SCAN_INTERVAL INTEGER," +
                    "$COLUMN_GEOFENCE_DURATION INTEGER," +
                    "$COLUMN_GEOFENCE_INTERVAL INTEGER," +
                    "$COLUMN_LOCATIONLOG_INTERVAL INTEGER," +
                    "$COLUMN_CORRECT_IMM REAL," +
                    "$COLUMN_CORRECT_NEAR REAL," +
                    "$COLUMN_SCAN_BY_DISTANCE_INTERVAL INTEGER," +
                    "$COLUMN_GET_STATUS_INTERVAL INTEGER," +
                    "$COLUMN_DISABLE_REALTIME_SENDLOGS INTEGER," +
                    "$COLUMN_MAX_NUMBER_OF_LOGS INTEGER," +
                    "$COLUMN_DISABLE_LOCATION_ON_EXITLOG INTEGER," +
                    "$COLUMN_BLE_SCAN_MODE INTEGER," +
                    "$COLUMN_LOCATION_PRIORITY INTEGER," +
                    "$COLUMN_LOCATION_INTERVAL_MILLIS INTEGER," +
                    "$COLUMN_LOCATION_FASTEST_INTERVAL_MILLIS INTEGER," +
                    "$COLUMN_SENDLOGS_INTERVAL INTEGER," +
                    "$COLUMN_UPDATE_BEACONS_INTERVAL INTEGER," +
                    "$COLUMN_DISABLE_UNLISTED_BEACON_INQUIRIES INTEGER," +
                    "$COLUMN_CONDITIONAL_CONTENT_REQUEST_INTERVAL INTEGER," +
                    "$COLUMN_CONDITIONAL_CONTENT_LOCATION_VALID_PERIOD INTEGER," +
                    "$COLUMN_ENABLE_DEBUG_MODE INTEGER," +
                    "$COLUMN_BEACON_LIST_JSON TEXT," +
                    "$COLUMN_LOCATION_MIN_UPDATE_DISTANCE_METERS REAL" +
                    ")"

        /**
         * Drops the table and every stored setting with it. IF EXISTS avoids an error when the
         * table is absent.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"

        /**
         * Builds a map from column name to value for every column except _id. The keys are the
         * same constants used in SQL_CREATE_ENTRIES, so a key with no matching column in the
         * schema would make the insert fail.
         */
        fun getContentValues(local: LocalSdkConfigData): ContentValues {
            return ContentValues().apply {
                put(COLUMN_IS_SECURITY_MODE, local.isSecurityMode)
                put(COLUMN_IS_DETECT_SHARED_BEACON, local.isDetectSharedBeacon)
                put(COLUMN_IS_TERMS_AGREED, local.isTermsAgreed)
                put(COLUMN_IS_AGREEMENT_NOT_REQUIRED, local.isAgreementNotRequired)
                put(COLUMN_DISABLE_BEHAVIOR_LOG, local.disableBehaviorLog)
                put(COLUMN_SCAN_DURATION, local.scanDuration)
                put(COLUMN_SCAN_INTERVAL, local.scanInterval)
                put(COLUMN_GEOFENCE_DURATION, local.geofenceDuration)
                put(COLUMN_GEOFENCE_INTERVAL, local.geofenceInterval)
                put(COLUMN_LOCATIONLOG_INTERVAL, local.locationLogInterval)
                put(COLUMN_CORRECT_IMM, local.correctImm)
                put(COLUMN_CORRECT_NEAR, local.correctNear)
                put(COLUMN_SCAN_BY_DISTANCE_INTERVAL, local.scan_by_distance_interval)
                put(COLUMN_GET_STATUS_INTERVAL, local.getStatusInterval)
                put(COLUMN_DISABLE_REALTIME_SENDLOGS, local.disableRealtimeSendlogs)
                put(COLUMN_MAX_NUMBER_OF_LOGS, local.maxNumberOfLogs)
                put(COLUMN_DISABLE_LOCATION_ON_EXITLOG, local.disableLocationOnExitLog)
                put(COLUMN_BLE_SCAN_MODE, local.bleScanMode)
                put(COLUMN_LOCATION_PRIORITY, local.locationPriority)
                put(COLUMN_LOCATION_INTERVAL_MILLIS, local.locationIntervalMillis)
                put(COLUMN_LOCATION_FASTEST_INTERVAL_MILLIS, local.locationFastestIntervalMillis)
                put(COLUMN_SENDLOGS_INTERVAL, local.sendLogsInterval)
                put(COLUMN_UPDATE_BEACONS_INTERVAL, local.updateBeaconsInterval)
                put(COLUMN_DISABLE_UNLISTED_BEACON_INQUIRIES, local.disableUnlistedBeaconInquiries)
                put(
                    COLUMN_CONDITIONAL_CONTENT_REQUEST_INTERVAL,
                    local.conditionalContentRequestInterval
                )
                put(
                    COLUMN_CONDITIONAL_CONTENT_LOCATION_VALID_PERIOD,
                    local.conditionalContentLocationValidPeriod
                )
                put(COLUMN_ENABLE_DEBUG_MODE, local.enableDebugMode)
                // The beacon list is written as a single TEXT value. This table neither parses nor
                // checks it, so its JSON form depends on the code that sets beaconListJson.
                put(COLUMN_BEACON_LIST_JSON, local.beaconListJson)
                // The value goes into a REAL column, so a distance such as 12.5 metres keeps its
                // fraction.
                put(COLUMN_LOCATION_MIN_UPDATE_DISTANCE_METERS, local.locationMinUpdateDistanceMeters)
            }
        }
    }
}
