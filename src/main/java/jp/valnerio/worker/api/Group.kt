/*
 * Describes one group read from a JSON object: its id, name, type number, extra info, and three id
 * lists kept as unparsed strings for content, conditional content and user groups. The factory
 * reads each key with a LibraryUtil getter and returns null for a null object or whenever any read
 * throws.
 */
package jp.valnerio.worker.api

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

/**
 * グループ
 *
 */
data class Group(
    val groupId: Long,
    val name: String,
    val groupType: Int,
    val extraInfo: String,
    val contentIds: String,
    val conditionalContentIds: String,
    val usergroupIds: String,
) {
    companion object {

        // JSON オブジェクトから Group オブジェクトを作成
        fun fromJson(obj: JSONObject?): Group? {
            if (obj == null) return null

            return try {
                Group(
                    groupId = LibraryUtil.getJsonLong(obj, "group_id"),
                    name = LibraryUtil.getJsonString(obj, "name"),
                    groupType = LibraryUtil.getJsonInt(obj, "group_type"),
                    extraInfo = LibraryUtil.getJsonString(obj, "extra_info"),
                    contentIds = LibraryUtil.getJsonString(obj, "content_ids"),
                    conditionalContentIds = LibraryUtil.getJsonString(obj, "conditional_content_ids"),
                    usergroupIds = LibraryUtil.getJsonString(obj, "usergroup_ids")
                )
            } catch (e: Exception) {
                // The stack trace goes to standard error, and null replaces the whole group.
                e.printStackTrace()
                null
            }
        }

    }
}
