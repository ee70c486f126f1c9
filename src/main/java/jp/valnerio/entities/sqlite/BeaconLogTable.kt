/*
 * Lays out the SQLite log table for beacon events and converts a LocalBeaconLog into ContentValues
 * for insertion. Each row records event kinds and a time, identifying beacon fields, the signal
 * strength and detected distance, and a location fix with its accuracies. Column affinities come
 * from SQL_CREATE_ENTRIES: ids, kinds, times and counts are INTEGER; coordinates, altitude,
 * accuracies and distance are REAL; and uuid, address, timezone, group ids and debug are TEXT. The
 * column constants are the shared keys between the ContentValues built here and the table
 * definition.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalBeaconLog

class BeaconLogTable {
    companion object {
        const val TABLE_NAME = "BeaconLog"
        /**
         * getContentValues never writes this column. Because it is an INTEGER PRIMARY KEY, it
         * aliases the rowid, so SQLite numbers each log entry on insert.
         */
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_LOG_KIND = "log_kind"
        const val COLUMN_EVENT_KIND = "event_kind"
        const val COLUMN_DATE_TIME = "date_time"
        const val COLUMN_BEACON_ID = "beacon_id"
        const val COLUMN_NOTICED = "noticed"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ACCURACY_HORIZONTAL = "accuracy_horizontal"
        const val COLUMN_ACCURACY_VERTICAL = "accuracy_vertical"
        const val COLUMN_TIMELAG = "timelag"
        const val COLUMN_UUID = "uuid"
        const val COLUMN_MAJOR = "major"
        const val COLUMN_MINOR = "minor"
        const val COLUMN_ADDRESS = "address"
        const val COLUMN_ALTITUDE = "altitude"
        const val COLUMN_TIMEZONE = "timezone"
        const val COLUMN_RSSI = "rssi"
        const val COLUMN_GROUP_IDS = "group_ids"
        const val COLUMN_DEBUG = "debug"
        const val COLUMN_WILDCARD_BEACON_ID = "wildcard_beacon_id"
        const val COLUMN_DETECTED_DISTANCE = "detected_distance"

        /**
         * Copies all 21 non-id columns one to one. A new column needs a constant, a put here and
         * an entry in SQL_CREATE_ENTRIES, since an insert naming a column the table lacks fails.
         */
        fun getContentValues(local: LocalBeaconLog): ContentValues {
            val values = ContentValues()
            values.put(COLUMN_LOG_KIND, local.logKind)
            values.put(COLUMN_EVENT_KIND, local.eventKind)
            values.put(COLUMN_DATE_TIME, local.dateTime)
            values.put(COLUMN_BEACON_ID, local.beaconId)
            values.put(COLUMN_NOTICED, local.noticed)
            values.put(COLUMN_LATITUDE, local.latitude)
            values.put(COLUMN_LONGITUDE, local.longitude)
            values.put(COLUMN_ACCURACY_HORIZONTAL, local.accuracyHorizontal)
            values.put(COLUMN_ACCURACY_VERTICAL, local.accuracyVertical)
            values.put(COLUMN_TIMELAG, local.timeLag)
            values.put(COLUMN_UUID, local.uuid)
            values.put(COLUMN_MAJOR, local.major)
            values.put(COLUMN_MINOR, local.minor)
            values.put(COLUMN_ADDRESS, local.address)
            values.put(COLUMN_ALTITUDE, local.altitude)
            values.put(COLUMN_TIMEZONE, local.timezone)
            values.put(COLUMN_RSSI, local.rssi)
            // groupIds is stored as given into a TEXT column and is not joined here as in
            // BeaconGroupTable, so any list formatting has to happen before this call.
            values.put(COLUMN_GROUP_IDS, local.groupIds)
            values.put(COLUMN_DEBUG, local.debug)
            values.put(COLUMN_WILDCARD_BEACON_ID, local.wildcardBeaconId)
            values.put(COLUMN_DETECTED_DISTANCE, local.detectedDistance)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME ("     +
                "$COLUMN_ID INTEGER PRIMARY KEY,"           +
                "$COLUMN_LOG_KIND INTEGER,"   +
                "$COLUMN_EVENT_KIND INTEGER," +
                "$COLUMN_DATE_TIME INTEGER," +
                "$COLUMN_BEACON_ID INTEGER,"       +
                "$COLUMN_NOTICED INTEGER,"            +
                "$COLUMN_LATITUDE REAL,"           +
                "$COLUMN_LONGITUDE REAL,"            +
                "$COLUMN_ACCURACY_HORIZONTAL REAL,"  +
                "$COLUMN_ACCURACY_VERTICAL REAL,"    +
                "$COLUMN_TIMELAG INTEGER,"    +
                "$COLUMN_UUID TEXT,"   +
                "$COLUMN_MAJOR INTEGER,"   +
                "$COLUMN_MINOR INTEGER,"   +
                "$COLUMN_ADDRESS TEXT,"   +
                "$COLUMN_ALTITUDE REAL,"   +
                "$COLUMN_TIMEZONE TEXT,"   +
                "$COLUMN_RSSI INTEGER,"   +
                "$COLUMN_GROUP_IDS TEXT,"   +
                "$COLUMN_DEBUG TEXT,"    +
                "$COLUMN_WILDCARD_BEACON_ID INTEGER," +
                "$COLUMN_DETECTED_DISTANCE REAL)"

        /**
         * Drops the table together with every logged row; IF EXISTS keeps the statement from
         * failing when the table is absent.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
