/*
 * Describes one user group read from a JSON object: its own id, a group id, name, extra info and
 * two content-id lists kept as unparsed strings. The factory returns null for a null object or for
 * any exception while reading a key, so one bad field drops the whole entry.
 */
package jp.valnerio.worker.api

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

/**
 * ユーザグループ
 *
 */
data class Usergroup(
    val usergroupId: Long,
    val name: String,
    val extraInfo: String,
    val groupId: Long,
    val contentIds: String,
    val conditionalContentIds: String,
) {
    companion object {

        // JSON オブジェクトから Usergroup オブジェクトを作成
        fun fromJson(obj: JSONObject?): Usergroup? {
            if (obj == null) return null

            return try {
                Usergroup(
                    usergroupId = LibraryUtil.getJsonLong(obj, "usergroup_id"),
                    name = LibraryUtil.getJsonString(obj, "name"),
                    extraInfo = LibraryUtil.getJsonString(obj, "extra_info"),
                    groupId = LibraryUtil.getJsonLong(obj, "group_id"),
                    contentIds = LibraryUtil.getJsonString(obj, "content_ids"),
                    conditionalContentIds = LibraryUtil.getJsonString(obj, "conditional_content_ids")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }
}
