/*
 * Keeps a one-column SQLite table of content ids and builds the ContentValues used to insert one
 * from a LocalExceededLimitContent.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalExceededLimitContent

class ExceededLimitContentTable {
    companion object {
        const val TABLE_NAME = "ExceededLimitContent"
        /**
         * This is the table's only column. With no primary key or UNIQUE constraint, the same id
         * can be inserted more than once, and rows are told apart only by SQLite's hidden rowid.
         */
        const val COLUMN_EXCEEDED_LIMIT_CONTENT_ID = "exceededLimitContentId"

        fun getContentValues(local: LocalExceededLimitContent): ContentValues {
            val values = ContentValues()
            values.put(COLUMN_EXCEEDED_LIMIT_CONTENT_ID, local.exceededLimitContentId)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME "        +
                "($COLUMN_EXCEEDED_LIMIT_CONTENT_ID INTEGER)"

        /**
         * Drops the table and every stored id, and does not fail when the table is absent.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
