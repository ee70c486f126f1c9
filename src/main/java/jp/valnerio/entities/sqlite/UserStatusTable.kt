/*
 * Defines the SQLite schema for the user status table: its name, one constant per column, the
 * CREATE and DROP statements, and a mapper from LocalUserStatus to ContentValues. The column
 * constants are shared by the create statement, the mapper and any query code, so each column name
 * is spelled only once. Adding a column means a new constant, a new entry in SQL_CREATE_ENTRIES
 * and a new put in getContentValues. A table that already exists will not gain the new column from
 * the create statement alone.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalUserStatus

/**
 * ユーザーステータス情報保存用
 *
 * |カラム|説明|
 * |---|---|
 * |  _id  |idカラム|
 * |  last_geofence_start_time  |最終ジオフェンス実行時刻|
 * |  last_accuracy  |最終位置情報精度|
 * |  last_alt  |最終位置情報高度|
 * |  last_lat  |最終位置情報緯度|
 * |  last_lon  |最終位置情報経度|
 * |  range_id  |ビーコン更新位置情報の現在のRangeID|
 * |  apikey_authorized  |ApiKeyの認証ステータス|
 * |  beacon_update_lat  |ビーコン更新をリクエストした時点の位置情報(緯度)|
 * |  beacon_update_lon  |ビーコン更新をリクエストした時点の位置情報(経度)|
 * |  last_check_exit_time  |最終コンテンツ・退場・紐づきビーコンチェックイベント日時|
 * |  last_beacon_list_update_time  |最終ビーコンリスト更新日時|
 * |  last_check_user_status_time  |最終ユーザーステータスチェック時刻|
 * |  last_location_request_time  |最終位置情報取得リクエスト日時|
 * |  last_scan_start_time  |最終スキャン開始日時|
 * |  last_verticalAccuracy  |最終垂直方向位置情報精度|
 * |  location_time  |最終位置情報取得日時|
 * |  user_status  |ユーザーの状態|
 *
 */
class UserStatusTable {
    /**
     * Members live in the companion object, so callers reach them as UserStatusTable.TABLE_NAME
     * without an instance; the class itself holds no state.
     */
    companion object {
        const val TABLE_NAME = "UserStatus"

        /**
         * Declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and fills it with
         * a new number when an insert gives no value for it.
         */
        const val COLUMN_ID = "_id"
        const val COLUMN_LAST_ACCURACY = "last_accuracy"
        const val COLUMN_LAST_ALT = "last_alt"
        const val COLUMN_LAST_LAT = "last_lat"
        const val COLUMN_LAST_LON = "last_lon"
        const val COLUMN_APIKEY_AUTHORIZED = "apikey_authorized"
        const val COLUMN_RANGE_ID = "range_id"
        const val COLUMN_BEACON_UPDATE_LAT = "beacon_update_lat"
        const val COLUMN_BEACON_UPDATE_LON = "beacon_update_lon"
        const val COLUMN_LAST_CHECK_EXIT_TIME = "last_check_exit_time"
        const val COLUMN_LAST_BEACON_LIST_UPDATE_TIME = "last_beacon_list_update_time"
        const val COLUMN_LAST_CHECK_USER_STATUS_TIME = "last_check_user_status_time"
        const val COLUMN_LAST_LOCATION_REQUEST_TIME = "last_location_request_time"
        const val COLUMN_LAST_SCAN_START_TIME = "last_scan_start_time"
        /**
         * Unlike the other names this one is camel case; SQLite matches column names without
         * regard to case, so a query spelling it in lower case still finds it.
         */
        const val COLUMN_LAST_VERTICAL_ACCURACY = "last_verticalAccuracy"
        const val COLUMN_LOCATION_TIME = "location_time"
        const val COLUMN_USER_STATUS = "user_status"
        const val COLUMN_LAST_SEND_LOGS_TIME = "last_send_logs_time"
        const val COLUMN_LOCATION_DISTANCE_THRESHOLD = "location_distance_threshold"
        const val COLUMN_MASK_BEACON_ID = "mask_beacon_id"
        const val COLUMN_MASK_RSSI = "mask_rssi"
        const val COLUMN_LOCATION_DIGITS = "location_digits"
        const val COLUMN_ATTRIBUTE_PARAMS = "attribute_params"
        const val COLUMN_UPDATING_BEACONLIST = "updating_beaconlist"
        const val COLUMN_LAST_SDK_VERSION = "last_sdk_version"
        const val COLUMN_LAST_GEOFENCE_START_TIME = "last_geofence_start_time"
        const val COLUMN_SENDLOG_ERROR_COUNT = "sendlog_error_count"
        const val COLUMN_APPSET_ID = "appset_id"
        const val COLUMN_CHANGED_EXTRA = "changed_extra"
        const val COLUMN_DOWNLOADGROUPS_EXPIRES = "downloadgroups_expires"
        const val COLUMN_CONTENT_SEND_LIMIT_EXPIRES = "content_send_limit_expires"

        /**
         * Built only from const vals and string literals, so it is itself a compile-time constant.
         * Each column piece ends with a comma except the last, which is followed by ")"; a column
         * appended at the end needs a comma added to the piece before it. Coordinates, accuracies
         * and the distance threshold are REAL, times and counters are INTEGER, and
         * attribute_params, last_sdk_version and appset_id are TEXT.
         */
        const val SQL_CREATE_ENTRIES =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY," +
                    "$COLUMN_LAST_LON REAL," +
                    "$COLUMN_LAST_LAT REAL," +
                    "$COLUMN_LAST_ALT REAL," +
                    "$COLUMN_LAST_ACCURACY REAL," +
                    "$COLUMN_LOCATION_TIME INTEGER," +
                    "$COLUMN_RANGE_ID INTEGER," +
                    "$COLUMN_BEACON_UPDATE_LON REAL," +
                    "$COLUMN_BEACON_UPDATE_LAT REAL," +
                    "$COLUMN_LAST_LOCATION_REQUEST_TIME INTEGER," +
                    "$COLUMN_LAST_SCAN_START_TIME INTEGER," +
                    "$COLUMN_LAST_CHECK_EXIT_TIME INTEGER," +
                    "$COLUMN_LAST_CHECK_USER_STATUS_TIME INTEGER," +
                    "$COLUMN_LAST_BEACON_LIST_UPDATE_TIME INTEGER," +
                    "$COLUMN_USER_STATUS INTEGER," +
                    "$COLUMN_APIKEY_AUTHORIZED INTEGER," +
                    "$COLUMN_LAST_VERTICAL_ACCURACY REAL," +
                    "$COLUMN_LAST_SEND_LOGS_TIME INTEGER," +
                    "$COLUMN_LOCATION_DISTANCE_THRESHOLD REAL," +
                    "$COLUMN_MASK_BEACON_ID INTEGER," +
                    "$COLUMN_MASK_RSSI INTEGER," +
                    "$COLUMN_LOCATION_DIGITS INTEGER," +
                    "$COLUMN_ATTRIBUTE_PARAMS TEXT," +
                    "$COLUMN_UPDATING_BEACONLIST INTEGER," +
                    "$COLUMN_LAST_SDK_VERSION TEXT," +
                    "$COLUMN_LAST_GEOFENCE_START_TIME INTEGER," +
                    "$COLUMN_SENDLOG_ERROR_COUNT INTEGER," +
                    "$COLUMN_APPSET_ID TEXT," +
                    "$COLUMN_CHANGED_EXTRA INTEGER," +
                    "$COLUMN_DOWNLOADGROUPS_EXPIRES INTEGER," +
                    "$COLUMN_CONTENT_SEND_LIMIT_EXPIRES INTEGER" +
                    ")"

        /**
         * IF EXISTS lets this succeed on a database where the table was never created; it removes
         * the table with all its rows, so running SQL_CREATE_ENTRIES afterwards gives an empty
         * table.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"

        /**
         * ユーザーステータス情報からSQLite登録用の値を作成
         *
         * @return SQLite登録用の値
         */
        fun getContentValues(local:LocalUserStatus): ContentValues {
            // Puts all 30 columns except _id, so an insert with these values gets a fresh _id, and
            // an update leaves the existing _id unchanged. ContentValues is keyed by column name,
            // so the order of the puts does not matter. A key with no matching column makes the
            // insert or update fail.
            val values = ContentValues()
            values.put(COLUMN_LAST_LON,local.last_lon)
            values.put(COLUMN_LAST_LAT,local.last_lat)
            values.put(COLUMN_LAST_ALT,local.last_alt)
            values.put(COLUMN_LAST_ACCURACY,local.last_accuracy)
            values.put(COLUMN_LOCATION_TIME,local.location_time)
            values.put(COLUMN_RANGE_ID,local.range_id)
            values.put(COLUMN_BEACON_UPDATE_LON,local.beacon_update_lon)
            values.put(COLUMN_BEACON_UPDATE_LAT,local.beacon_update_lat)
            values.put(COLUMN_LAST_LOCATION_REQUEST_TIME,local.last_location_request_time)
            values.put(COLUMN_LAST_SCAN_START_TIME,local.last_scan_start_time)
            values.put(COLUMN_LAST_CHECK_EXIT_TIME,local.last_check_exit_time)
            values.put(COLUMN_LAST_CHECK_USER_STATUS_TIME,local.last_check_user_status_time)
            values.put(COLUMN_LAST_BEACON_LIST_UPDATE_TIME,local.last_beacon_list_update_time)
            values.put(COLUMN_USER_STATUS,local.user_status)
            values.put(COLUMN_APIKEY_AUTHORIZED,local.apikey_authorized)
            values.put(COLUMN_LAST_VERTICAL_ACCURACY,local.last_verticalAccuracy)
            values.put(COLUMN_LAST_SEND_LOGS_TIME,local.last_send_logs_time)
            values.put(COLUMN_LOCATION_DISTANCE_THRESHOLD,local.location_distance_threshold)
            values.put(COLUMN_MASK_BEACON_ID,local.mask_beacon_id)
            values.put(COLUMN_MASK_RSSI,local.mask_rssi)
            values.put(COLUMN_LOCATION_DIGITS,local.location_digits)
            values.put(COLUMN_ATTRIBUTE_PARAMS,local.attribute_params)
            values.put(COLUMN_UPDATING_BEACONLIST,local.updating_beaconlist)
            values.put(COLUMN_LAST_SDK_VERSION,local.last_sdk_version)
            values.put(COLUMN_LAST_GEOFENCE_START_TIME,local.last_geofence_start_time)
            values.put(COLUMN_SENDLOG_ERROR_COUNT,local.sendlog_error_count)
            values.put(COLUMN_APPSET_ID,local.appset_id)
            values.put(COLUMN_CHANGED_EXTRA,local.changed_extra)
            values.put(COLUMN_DOWNLOADGROUPS_EXPIRES,local.downloadgroups_expires)
            values.put(COLUMN_CONTENT_SEND_LIMIT_EXPIRES,local.content_send_limit_expires)
            return values
        }
    }
}
