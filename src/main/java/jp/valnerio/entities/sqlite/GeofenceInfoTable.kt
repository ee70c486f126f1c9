/*
 * Defines the SQLite table of geofences and maps a LocalGeofenceInfo into ContentValues for it. A
 * row holds a named center point with altitude and radius, enter and exit notification values,
 * first enter and exit times, and group ids as text, using the affinities declared in
 * SQL_CREATE_ENTRIES.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalGeofenceInfo

class GeofenceInfoTable {
    companion object {
        const val TABLE_NAME = "GeofenceInfo"
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_NAME = "name"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ALTITUDE = "altitude"
        /**
         * Several column strings here do not match their constant names, so SQL text and cursor
         * lookups must go through these constants and not through names inferred from the Kotlin
         * identifiers.
         */
        const val COLUMN_RADIUS = "address"
        const val COLUMN_NOTIFIED_ENTER = "proximity"
        const val COLUMN_NOTIFIED_EXIT = "last_detected"
        const val COLUMN_FIRST_ENTER_TIME = "priority"
        const val COLUMN_FIRST_EXIT_TIME = "target_beacon"
        const val COLUMN_GROUP_IDS = "group_ids"

        fun getContentValues(local: LocalGeofenceInfo): ContentValues {
            val values = ContentValues()
            // local.id is written as the primary key, so an insert with an id that is already
            // stored conflicts instead of adding a row.
            values.put(COLUMN_ID, local.id)
            values.put(COLUMN_NAME, local.name)
            values.put(COLUMN_LATITUDE, local.latitude)
            values.put(COLUMN_LONGITUDE, local.longitude)
            values.put(COLUMN_ALTITUDE, local.altitude)
            values.put(COLUMN_RADIUS, local.radius)
            values.put(COLUMN_NOTIFIED_ENTER, local.notifiedEnter)
            values.put(COLUMN_NOTIFIED_EXIT, local.notifiedExit)
            values.put(COLUMN_FIRST_ENTER_TIME, local.firstEnterTime)
            values.put(COLUMN_FIRST_EXIT_TIME, local.firstExitTime)
            values.put(COLUMN_GROUP_IDS, local.groupIds)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME ("     +
                "$COLUMN_ID INTEGER PRIMARY KEY,"           +
                "$COLUMN_NAME TEXT,"   +
                "$COLUMN_LATITUDE REAL,"  +
                "$COLUMN_LONGITUDE REAL," +
                "$COLUMN_ALTITUDE REAL,"       +
                "$COLUMN_RADIUS REAL,"            +
                "$COLUMN_NOTIFIED_ENTER INTEGER,"           +
                "$COLUMN_NOTIFIED_EXIT INTEGER,"    +
                "$COLUMN_FIRST_ENTER_TIME INTEGER,"    +
                "$COLUMN_FIRST_EXIT_TIME INTEGER,"   +
                "$COLUMN_GROUP_IDS TEXT)"

        /**
         * IF EXISTS lets the drop succeed on a database without this table; otherwise every
         * geofence row goes with it.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
