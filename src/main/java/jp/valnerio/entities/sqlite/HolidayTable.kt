/*
 * Defines the one-column Holiday table: its name, the SQL that creates and drops it, and how a
 * LocalHoliday becomes insertable values.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalHoliday

/**
 * 祝日情報を保存するテーブル
 */
class HolidayTable {
    companion object {
        const val TABLE_NAME = "Holiday"

        const val COLUMN_DATE = "date"

        /**
         * The date column is TEXT with no key or constraint, so the same date can be stored more
         * than once.
         */
        const val SQL_CREATE_ENTRIES =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_DATE TEXT" +
                    ")"

        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"

        /**
         * The result holds only the date. The column constant is the key, and it must match the
         * name in SQL_CREATE_ENTRIES.
         */
        fun getContentValues(local: LocalHoliday): ContentValues {
            return ContentValues().apply {
                put(COLUMN_DATE, local.date)
            }
        }
    }
}
