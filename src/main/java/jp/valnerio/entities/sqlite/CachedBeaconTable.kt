/*
 * Defines the SQLite cache of detected beacons and turns a LocalCachedBeacon into ContentValues
 * for it. Each row pairs a beacon's uuid, major, minor and address with the time it was last
 * detected, its rssi, its detected distance and the location fix taken then. SQL_CREATE_ENTRIES
 * and SQL_DELETE_ENTRIES create and drop the table. The column constants are the keys that both
 * the ContentValues and any query against this table use.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalCachedBeacon

/**
 * All members live in the companion object, so they are reached as CachedBeaconTable.X without
 * creating an instance.
 */
class CachedBeaconTable() {
    companion object {
        const val TABLE_NAME = "CachedBeacon"
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_UUID = "uuid"
        const val COLUMN_MAJOR = "major"
        const val COLUMN_MINOR = "minor"
        const val COLUMN_ADDRESS = "address"
        const val COLUMN_LAST_DETECTED = "last_detected"
        const val COLUMN_RSSI = "rssi"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ALTITUDE = "altitude"
        const val COLUMN_ACCURACY = "accuracy"
        const val COLUMN_VERTICAL_ACCURACY = "vertical_accuracy"
        const val COLUMN_TIMELAG = "timelag"
        const val COLUMN_DETECTED_DISTANCE = "detected_distance"
        const val COLUMN_BEACON_ID = "beacon_id"

        /**
         * COLUMN_ID is omitted, so each insert adds a new row with a rowid from SQLite, even for a
         * beacon that is already cached. Replacing an entry therefore takes an update or a delete
         * by the caller.
         */
        fun getContentValues(local: LocalCachedBeacon): ContentValues {
            val values = ContentValues()
            values.put(COLUMN_UUID, local.uuid)
            values.put(COLUMN_MAJOR, local.major)
            values.put(COLUMN_MINOR, local.minor)
            values.put(COLUMN_ADDRESS, local.address)
            values.put(COLUMN_LAST_DETECTED, local.lastDetected)
            values.put(COLUMN_RSSI, local.rssi)
            values.put(COLUMN_LATITUDE, local.latitude)
            values.put(COLUMN_LONGITUDE, local.longitude)
            values.put(COLUMN_ALTITUDE, local.altitude)
            values.put(COLUMN_ACCURACY, local.accuracy)
            values.put(COLUMN_VERTICAL_ACCURACY, local.verticalAccuracy)
            values.put(COLUMN_TIMELAG, local.timelag)
            values.put(COLUMN_DETECTED_DISTANCE, local.detectedDistance)
            values.put(COLUMN_BEACON_ID, local.beaconId)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME "      +
                "($COLUMN_ID INTEGER PRIMARY KEY,"               +
                "$COLUMN_UUID TEXT,"                  +
                "$COLUMN_MAJOR INTEGER,"              +
                "$COLUMN_MINOR INTEGER,"              +
                "$COLUMN_ADDRESS TEXT,"               +
                "$COLUMN_LAST_DETECTED INTEGER,"      +
                "$COLUMN_RSSI INTEGER,"               +
                "$COLUMN_LATITUDE REAL,"              +
                "$COLUMN_LONGITUDE REAL,"             +
                "$COLUMN_ALTITUDE REAL,"              +
                "$COLUMN_ACCURACY REAL,"              +
                "$COLUMN_VERTICAL_ACCURACY REAL,"     +
                "$COLUMN_TIMELAG INTEGER,"            +
                "$COLUMN_DETECTED_DISTANCE REAL,"     +
                "$COLUMN_BEACON_ID INTEGER)"

        /**
         * Removes the whole cache table, and does not fail if it is absent. Running
         * SQL_CREATE_ENTRIES afterwards yields an empty table with the current columns.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
