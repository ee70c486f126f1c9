/*
 * Defines the SQLite table of per-content sending settings and turns a LocalContentSendSetting
 * into ContentValues for it. A row ties a contents id to popup day and start/end time text, a
 * holiday flag stored as INTEGER and a date stored as TEXT, all written as given.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalContentSendSetting

class ContentSendSettingTable {
    companion object {
        const val TABLE_NAME = "ContentSendSetting"
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_COTENTS_ID = "contents_id"
        const val COLUMN_POPUP_DAY = "popup_day"
        const val COLUMN_POPUP_START_TIME = "popup_start_time"
        const val COLUMN_POPUP_END_TIME = "popup_end_time"
        const val COLUMN_IS_NOPOP_NATLHOLIDAY = "is_nopop_natlholiday"
        const val COLUMN_NOPOP_DATE = "nopop_date"

        fun getContentValues(local: LocalContentSendSetting): ContentValues {
            val values = ContentValues()
            // The row id comes from local.id rather than from SQLite, so the stored id equals the
            // object's id, and inserting an id that already exists conflicts.
            values.put(COLUMN_ID, local.id)
            values.put(COLUMN_COTENTS_ID, local.contentsId)
            values.put(COLUMN_POPUP_DAY, local.popupDay)
            values.put(COLUMN_POPUP_START_TIME, local.popupStartTime)
            values.put(COLUMN_POPUP_END_TIME, local.popupEndTime)
            values.put(COLUMN_IS_NOPOP_NATLHOLIDAY, local.isNopopNatlholiday)
            values.put(COLUMN_NOPOP_DATE, local.nopopDate)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME ("     +
                "$COLUMN_ID INTEGER PRIMARY KEY,"           +
                "$COLUMN_COTENTS_ID INTEGER,"   +
                "$COLUMN_POPUP_DAY TEXT," +
                "$COLUMN_POPUP_START_TIME TEXT," +
                "$COLUMN_POPUP_END_TIME TEXT,"       +
                "$COLUMN_IS_NOPOP_NATLHOLIDAY INTEGER,"            +
                "$COLUMN_NOPOP_DATE TEXT)"

        /**
         * IF EXISTS makes the drop a no-op on a database that never had this table; otherwise all
         * settings rows are lost with it.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
