/*
 * Defines the SQLite table that logs content events and maps a LocalContentsLog into ContentValues
 * for it. Each row links a contents id to the beacon, group and user group involved, along with
 * the detection time, timezone, a location fix with its accuracies and a timelag value.
 * getContentValues, the column constants and SQL_CREATE_ENTRIES must list the same columns; the
 * drop statement removes the table and its rows.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalContentsLog

class ContentsLogTable {
    companion object {
        const val TABLE_NAME = "ContentsLog"
        /**
         * This column is left out of getContentValues, so SQLite assigns this INTEGER PRIMARY KEY
         * on each insert and every logged event gets its own row.
         */
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_LOG_CATEGORY = "log_category"
        const val COLUMN_CONTENTS_ID = "contents_id"
        const val COLUMN_BEACON_ID = "beacon_id"
        const val COLUMN_GROUP_ID = "group_id"
        const val COLUMN_USERGROUP_ID = "usergroup_id"
        const val COLUMN_DETECTED_TIME = "detected_time"
        const val COLUMN_TIMEZONE = "timezone"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ALTITUDE = "altitude"
        const val COLUMN_ACCURACY_HORIZONTAL = "accuracy_horizontal"
        const val COLUMN_ACCURACY_VERTICAL = "accuracy_vertical"
        const val COLUMN_TIMELAG = "timelag"

        /**
         * Writes 13 columns, which is every column but the id. A column left out here stays null
         * in the row, because SQL_CREATE_ENTRIES declares no defaults.
         */
        fun getContentValues(local: LocalContentsLog): ContentValues {
            val values = ContentValues()
            values.put(COLUMN_LOG_CATEGORY, local.logCategory)
            values.put(COLUMN_CONTENTS_ID, local.contentsId)
            values.put(COLUMN_BEACON_ID, local.beaconId)
            values.put(COLUMN_GROUP_ID, local.groupId)
            values.put(COLUMN_USERGROUP_ID, local.userGroupId)
            values.put(COLUMN_DETECTED_TIME, local.detectedTime)
            values.put(COLUMN_TIMEZONE, local.timezone)
            values.put(COLUMN_LATITUDE, local.latitude)
            values.put(COLUMN_LONGITUDE, local.longitude)
            values.put(COLUMN_ALTITUDE, local.altitude)
            values.put(COLUMN_ACCURACY_HORIZONTAL, local.accuracyHorizontal)
            values.put(COLUMN_ACCURACY_VERTICAL, local.accuracyVertical)
            values.put(COLUMN_TIMELAG, local.timeLag)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME ("     +
                "$COLUMN_ID INTEGER PRIMARY KEY,"           +
                "$COLUMN_LOG_CATEGORY INTEGER,"   +
                "$COLUMN_CONTENTS_ID INTEGER," +
                "$COLUMN_BEACON_ID INTEGER," +
                "$COLUMN_GROUP_ID INTEGER,"       +
                "$COLUMN_USERGROUP_ID INTEGER,"            +
                "$COLUMN_DETECTED_TIME INTEGER,"           +
                "$COLUMN_TIMEZONE TEXT,"            +
                "$COLUMN_LATITUDE REAL,"  +
                "$COLUMN_LONGITUDE REAL,"    +
                "$COLUMN_ALTITUDE REAL,"    +
                "$COLUMN_ACCURACY_HORIZONTAL REAL,"   +
                "$COLUMN_ACCURACY_VERTICAL REAL,"   +
                "$COLUMN_TIMELAG INTEGER)"

        /**
         * IF EXISTS lets this statement run even if the table was never created.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
