/*
 * Builds a ResponseData from a JSON object. It reads the "contents", "usergroups" and "groups"
 * arrays in that order, keeping only the elements whose fromJson result is non-null, and then
 * reads "expires". Any exception along the way makes the whole result null.
 */
package jp.valnerio.worker.api.downloadgroups

import jp.valnerio.utils.LibraryUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.Usergroup
import org.json.JSONObject

data class ResponseData(
    val groups: List<DownloadGroup>,
    val usergroups: List<Usergroup>,
    val contents: List<Content>,
    val expires: Long
) {
    companion object {
        fun fromJson(json: JSONObject?) : ResponseData? {
            json ?: return null
            return try {
                val contents = ArrayList<Content>()
                // A missing key or a JSON null leaves the list empty instead of failing; e.g.
                // "contents": null gives zero contents.
                if (!json.isNull("contents")) {
                    // Every array element must be a JSON object, because getJSONObject throws on
                    // any other entry and the catch below then discards the whole response.
                    json.getJSONArray("contents").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.forEach {
                        Content.fromJson(it)?.let { e -> contents.add(e) }
                    }
                }
                val usergroups = ArrayList<Usergroup>()
                if (!json.isNull("usergroups")) {
                    json.getJSONArray("usergroups").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.forEach {
                        Usergroup.fromJson(it)?.let { e -> usergroups.add(e) }
                    }
                }
                val groups = ArrayList<DownloadGroup>()
                if (!json.isNull("groups")) {
                    json.getJSONArray("groups").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.forEach {
                        DownloadGroup.fromJson(it)?.let { e -> groups.add(e) }
                    }
                }
                val expires = LibraryUtil.getJsonLong(json, "expires")
                ResponseData(groups, usergroups, contents, expires)
            } catch (e: Exception) {
                // The stack trace is printed, and callers receive null rather than an exception.
                e.printStackTrace()
                null
            }
        }
    }
}
