/*
 * Describes the UserGroup table, keyed by the pair of _id and group_id, and the statements that
 * rebuild it through a temporary copy. The temp and copy statements move the rows out to
 * UserGroup_temp and back while the main table is dropped and recreated. Each copy needs both
 * tables to exist at that step. getContentValues flattens the two id lists into comma-joined
 * strings.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import jp.valnerio.entities.local.LocalUserGroup

/**
 * ユーザーが所属するグループを保存するテーブル
 */
class UserGroupTable {
    companion object {
        const val TABLE_NAME = "UserGroup"

        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_EXTRA_INFO = "extra_info"
        const val COLUMN_GROUP_ID = "group_id"
        const val COLUMN_CONTENT_ID_LIST = "content_id_list"
        const val COLUMN_CONDITONAL_CONTENT_ID_LIST = "conditional_content_id_list" // 条件付きコンテンツID一覧

        /**
         * The composite key lets one _id appear in several groups, but each pair of _id and
         * group_id only once. Neither column is a rowid alias, so SQLite does not fill in _id.
         */
        const val SQL_CREATE_ENTRIES =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER," +
                    "$COLUMN_NAME TEXT," +
                    "$COLUMN_EXTRA_INFO TEXT," +
                    "$COLUMN_GROUP_ID INTEGER," +
                    "$COLUMN_CONTENT_ID_LIST TEXT," +
                    "$COLUMN_CONDITONAL_CONTENT_ID_LIST TEXT," +
                    "PRIMARY KEY($COLUMN_ID, $COLUMN_GROUP_ID)" +
                    ")"

        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"

        const val TABLE_NAME_TEMP = "UserGroup_temp"

        /**
         * Same columns and key as SQL_CREATE_ENTRIES, under the same table name.
         */
        const val SQL_CREATE_ENTRIES_V4 =
            "CREATE TABLE $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER," +
                    "$COLUMN_NAME TEXT," +
                    "$COLUMN_EXTRA_INFO TEXT," +
                    "$COLUMN_GROUP_ID INTEGER," +
                    "$COLUMN_CONTENT_ID_LIST TEXT," +
                    "$COLUMN_CONDITONAL_CONTENT_ID_LIST TEXT," +
                    "PRIMARY KEY($COLUMN_ID, $COLUMN_GROUP_ID)" +
                    ")"

        /**
         * The temporary table has the same six columns but no primary key, so it accepts rows that
         * repeat a pair of _id and group_id.
         */
        const val SQL_CREATE_ENTRIES_TEMP_V4 =
            "CREATE TABLE $TABLE_NAME_TEMP (" +
                    "$COLUMN_ID INTEGER," +
                    "$COLUMN_NAME TEXT," +
                    "$COLUMN_EXTRA_INFO TEXT," +
                    "$COLUMN_GROUP_ID INTEGER," +
                    "$COLUMN_CONTENT_ID_LIST TEXT," +
                    "$COLUMN_CONDITONAL_CONTENT_ID_LIST TEXT" +
                    ")"

        const val SQL_DELETE_TEMP_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME_TEMP"
        /**
         * An INSERT with SELECT and no target column list maps columns by position, so the SELECT
         * order must match the column order of the table being filled. Copying back into UserGroup
         * fails on a repeated pair of _id and group_id because of its key.
         */
        const val SQL_COPY_ORG_TO_TEMP_V4 = "INSERT INTO $TABLE_NAME_TEMP SELECT $COLUMN_ID, $COLUMN_NAME, $COLUMN_EXTRA_INFO, $COLUMN_GROUP_ID, $COLUMN_CONTENT_ID_LIST, $COLUMN_CONDITONAL_CONTENT_ID_LIST FROM $TABLE_NAME"
        const val SQL_COPY_TEMP_TO_ORG_V4 = "INSERT INTO $TABLE_NAME SELECT $COLUMN_ID, $COLUMN_NAME, $COLUMN_EXTRA_INFO, $COLUMN_GROUP_ID, $COLUMN_CONTENT_ID_LIST, $COLUMN_CONDITONAL_CONTENT_ID_LIST FROM $TABLE_NAME_TEMP"


        fun getContentValues(local: LocalUserGroup): ContentValues {
            return ContentValues().apply {
                put(COLUMN_ID, local.id)
                put(COLUMN_NAME, local.name)
                put(COLUMN_EXTRA_INFO, local.extraInfo)
                put(COLUMN_GROUP_ID, local.groupId)
                // Each list becomes comma-joined TEXT; for example, [3, 7, 12] becomes "3,7,12".
                put(COLUMN_CONTENT_ID_LIST, local.contentIdList.joinToString(","))
                put(COLUMN_CONDITONAL_CONTENT_ID_LIST, local.conditionalContentIdList.joinToString(","))
            }
        }
    }
}
