/*
 * Describes the LocationLog table of location records: the column names, the SQL that creates and
 * drops it, and how one LocalLocationLog becomes ContentValues for an insert. Each column constant
 * is used both in the CREATE statement and as a key in getContentValues, so renaming one changes
 * both the schema and the values written.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalLocationLog

/**
 * 位置情報を保存するテーブル
 */
class LocationLogTable {
    companion object {
        const val TABLE_NAME = "LocationLog"

        /**
         * The column is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid.
         * getContentValues never sets it, so SQLite assigns a value on each insert.
         */
        const val COLUMN_ID = "_id" // PK, AUTO INCREMENT
        const val COLUMN_EVENT_KIND = "event_kind"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ALTITUDE = "altitude"
        const val COLUMN_ACCH = "acch"
        const val COLUMN_ACCA = "acca"
        const val COLUMN_LOCATION_DATE = "location_date"
        const val COLUMN_LOCAL_TIME = "local_time"
        const val COLUMN_TIMEZONE = "timezone"
        const val COLUMN_DEBUG = "debug"

        /**
         * The declared types set the affinity SQLite applies to each stored value: coordinates and
         * accuracies are REAL, and the two time columns are INTEGER.
         */
        const val SQL_CREATE_ENTRIES =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY," +
                    "$COLUMN_EVENT_KIND INTEGER," +
                    "$COLUMN_LATITUDE REAL," +
                    "$COLUMN_LONGITUDE REAL," +
                    "$COLUMN_ALTITUDE REAL," +
                    "$COLUMN_ACCH REAL," +
                    "$COLUMN_ACCA REAL," +
                    "$COLUMN_LOCATION_DATE INTEGER," +
                    "$COLUMN_LOCAL_TIME INTEGER," +
                    "$COLUMN_TIMEZONE TEXT," +
                    "$COLUMN_DEBUG TEXT" +
                    ")"

        /**
         * IF EXISTS lets this statement run without error when the table was never created.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"

        /**
         * Maps every column except _id. A null property is written as SQL NULL.
         */
        fun getContentValues(local: LocalLocationLog): ContentValues =
            ContentValues().apply {
                put(COLUMN_EVENT_KIND, local.eventKind)
                put(COLUMN_LATITUDE, local.latitude)
                put(COLUMN_LONGITUDE, local.longitude)
                put(COLUMN_ALTITUDE, local.altitude)
                put(COLUMN_ACCH, local.acch)
                put(COLUMN_ACCA, local.acca)
                put(COLUMN_LOCATION_DATE, local.locationDate)
                put(COLUMN_LOCAL_TIME, local.localTime)
                put(COLUMN_TIMEZONE, local.timezone)
                put(COLUMN_DEBUG, local.debug)
            }

    }
}
