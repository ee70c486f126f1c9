/*
 * Defines the SQLite settings table and maps a LocalBbSettings into ContentValues whose keys match
 * the columns in SQL_CREATE_ENTRIES. Callers insert or update rows with that map, and use the two
 * SQL strings to build or drop the table.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalBbSettings

class BbSettingsTable {
    companion object {
        const val TABLE_NAME = "BbSettings"
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_APIKEY = "apiKey"
        const val COLUMN_AGREEMENT_TIMESTAMP = "agreementTimeStamp"
        const val COLUMN_USER_ID = "userId"
        const val COLUMN_EXTRA1 = "extra1"
        const val COLUMN_EXTRA2 = "extra2"
        const val COLUMN_REALM_DATA_MIGRATED = "realmDataMigrated"

        /**
         * COLUMN_ID is not put, so an insert lets SQLite assign the row id, since an INTEGER
         * PRIMARY KEY column aliases the rowid.
         */
        fun getContentValues(local: LocalBbSettings): ContentValues {
            val values = ContentValues()
            values.put(COLUMN_APIKEY, local.apiKey)
            values.put(COLUMN_AGREEMENT_TIMESTAMP, local.agreementTimeStamp)
            values.put(COLUMN_USER_ID, local.userId)
            values.put(COLUMN_EXTRA1, local.extra1)
            values.put(COLUMN_EXTRA2, local.extra2)
            values.put(COLUMN_REALM_DATA_MIGRATED, local.realmDataMigrated)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME "        +
                "($COLUMN_ID INTEGER PRIMARY KEY,"       +
                "$COLUMN_APIKEY TEXT,"                   +
                "$COLUMN_AGREEMENT_TIMESTAMP INTEGER,"   +
                "$COLUMN_USER_ID INTEGER,"       +
                "$COLUMN_EXTRA1 TEXT,"   +
                "$COLUMN_EXTRA2 TEXT,"   +
                "$COLUMN_REALM_DATA_MIGRATED INTEGER)"

        /**
         * IF EXISTS lets the drop succeed when the table is missing. The CREATE statement above
         * has no such guard and fails if the table already exists.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
