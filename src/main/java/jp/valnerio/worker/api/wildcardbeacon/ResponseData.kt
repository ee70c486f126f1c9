/*
 * Holds one beacon record, with its id, name, coordinates, proximity, group ids, groups, user
 * groups, contents and attributes text, built from a JSONObject. fromJson reads the three nested
 * arrays the same way: it skips a key that is absent or null, turns each element into an object,
 * and keeps only the items whose own fromJson returns non-null. Plain fields are read through the
 * LibraryUtil helpers. Any exception makes the whole result null, so a partly parsed record is
 * never returned.
 */
package jp.valnerio.worker.api.wildcardbeacon

import jp.valnerio.utils.LibraryUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.Group
import jp.valnerio.worker.api.Usergroup
import org.json.JSONObject

data class ResponseData(
        val beaconId: Long,
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val altitude: Double,
        val proximity: Int,
        val groupIds: String,
        val groups: List<Group>,
        val usergroups: List<Usergroup>,
        val contents: List<Content>,
        val attributesJson: String
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) {
                return null
            }
            try {
                val contents = mutableListOf<Content>()
                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // the list empty instead of throwing.
                if (!json.isNull("contents")) {
                    val contentsArray = json.getJSONArray("contents");
                    val contentObjects = (0 until contentsArray.length()).map {
                        // getJSONObject throws if an element is not an object, and that aborts the
                        // whole parse through the catch below.
                        contentsArray.getJSONObject(it)
                    }
                    contentObjects.forEach {
                        // Elements for which Content.fromJson returns null are dropped, so a
                        // three-element array with one rejected entry yields two contents.
                        Content.fromJson(it)?.let { content ->
                            contents.add(content)
                        }
                    }
                }
                val usergroups = mutableListOf<Usergroup>()
                if (!json.isNull("usergroups")) {
                    val usergroupsArray = json.getJSONArray("usergroups");
                    val usergroupObjects = (0 until usergroupsArray.length()).map {
                        usergroupsArray.getJSONObject(it)
                    }
                    usergroupObjects.forEach {
                        Usergroup.fromJson(it)?.let { usergroup ->
                            usergroups.add(usergroup)
                        }
                    }
                }

                val groups = mutableListOf<Group>()
                if (!json.isNull("groups")) {
                    val groupsArray = json.getJSONArray("groups");
                    val groupObjects = (0 until groupsArray.length()).map {
                        groupsArray.getJSONObject(it)
                    }
                    groupObjects.forEach {
                        Group.fromJson(it)?.let { group ->
                            groups.add(group)
                        }
                    }
                }

                // The JSON keys differ from the property names here: "id" fills beaconId,
                // "group_ids" fills groupIds and "attributes" fills attributesJson.
                return ResponseData(
                        LibraryUtil.getJsonLong(json, "id"),
                        LibraryUtil.getJsonString(json,"name"),
                        LibraryUtil.getJsonDouble(json,"latitude"),
                        LibraryUtil.getJsonDouble(json,"longitude"),
                        LibraryUtil.getJsonDouble(json,"altitude"),
                        LibraryUtil.getJsonInt(json, "proximity"),
                        LibraryUtil.getJsonString(json,"group_ids"),
                        groups,
                        usergroups,
                        contents,
                        LibraryUtil.getJsonString(json,"attributes")
                )
            } catch (e: Exception) {
                e.printStackTrace();
                return null
            }
        }
    }
}
