/*
 * Parses one download group from JSON into an immutable record. The companion's fromJson copies
 * the beacons array into a list, then reads each scalar field through LibraryUtil helpers. A null
 * input, or any exception raised while reading, yields null instead of a group.
 */
package jp.valnerio.worker.api.downloadgroups

import jp.valnerio.utils.LibraryUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * DLグループ
 */
data class DownloadGroup(
    val groupId: Long,
    val name: String,
    val groupType: Int,
    val extraInfo: String,
    val contentIds: String,
    val conditionalContentIds: String,
    val usergroupIds: String,
    val beacons: List<String>
) {
    companion object {
        fun fromJson(json: JSONObject?): DownloadGroup? {
            if (json == null){
                return null
            }
            try {
                val beacons = arrayListOf<String>()
                // A missing or JSON-null "beacons" key is not an error; the group then gets an
                // empty beacon list.
                if (!json.isNull("beacons")) {
                    val jsonArray: JSONArray = json.getJSONArray("beacons")
                    // For an empty array the range is 0..-1, which has no elements, so nothing is
                    // added.
                    for (i in (0..jsonArray.length() - 1)) {
                        beacons.add(jsonArray.getString(i))
                    }
                }
                return DownloadGroup(
                        groupId = LibraryUtil.getJsonLong(json, "group_id"),
                        name = LibraryUtil.getJsonString(json, "name"),
                        groupType = LibraryUtil.getJsonInt(json, "group_type"),
                        extraInfo = LibraryUtil.getJsonString(json, "extra_info"),
                        contentIds = LibraryUtil.getJsonString(json, "content_ids"),
                        conditionalContentIds = LibraryUtil.getJsonString(json, "conditional_content_ids"),
                        usergroupIds = LibraryUtil.getJsonString(json, "usergroup_ids"),
                        beacons = beacons
                )
            } catch (e: Exception) {
                // After printing, control falls through to the null return below, so callers
                // cannot tell malformed JSON from null input.
                e.printStackTrace()
            }
            return null
        }
    }
}
