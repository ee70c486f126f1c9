/*
 * Describes the SQLite table for beacon groups and flattens a LocalBeaconGroup into ContentValues,
 * including its three id lists, which are stored as comma-joined TEXT.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalBeaconGroup

class BeaconGroupTable {
    companion object {
        const val TABLE_NAME = "BeaconGroup"
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_NAME = "name"
        const val COLUMN_TYPE = "type"
        const val COLUMN_EXTRA_INFO = "extra_info"
        const val COLUMN_CONTENT_ID_LIST = "content_id_list"
        const val COLUMN_USERGROUP_ID_LIST = "usergroup_id_list"
        const val COLUMN_CONDITONAL_CONTENT_ID_LIST = "conditional_content_id_list"

        /**
         * Unlike the tables that leave the id to SQLite, this puts local.id as the primary key, so
         * a plain insert of an id that is already stored conflicts.
         */
        fun getContentValues(local: LocalBeaconGroup): ContentValues {
            val values = ContentValues()
            values.put(COLUMN_ID, local.id)
            values.put(COLUMN_NAME, local.name)
            values.put(COLUMN_TYPE, local.type)
            values.put(COLUMN_EXTRA_INFO, local.extraInfo)
            // joinToString(",") uses each element's toString, so a list of 3 and 7 becomes "3,7"
            // and an empty list becomes an empty string. Readers must split on commas to get the
            // list back.
            values.put(COLUMN_CONTENT_ID_LIST, local.contentIdList.joinToString(","))
            values.put(COLUMN_USERGROUP_ID_LIST, local.userGroupIdList.joinToString(","))
            values.put(COLUMN_CONDITONAL_CONTENT_ID_LIST, local.conditionalContentIdList.joinToString(","))
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME ("    +
                "$COLUMN_ID INTEGER PRIMARY KEY,"          +
                "$COLUMN_NAME TEXT,"  +
                "$COLUMN_TYPE TEXT," +
                "$COLUMN_EXTRA_INFO TEXT," +
                "$COLUMN_CONTENT_ID_LIST TEXT," +
                "$COLUMN_USERGROUP_ID_LIST TEXT," +
                "$COLUMN_CONDITONAL_CONTENT_ID_LIST TEXT)"

        /**
         * Dropping with IF EXISTS succeeds when the table is missing, and otherwise removes every
         * stored group along with the table.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
