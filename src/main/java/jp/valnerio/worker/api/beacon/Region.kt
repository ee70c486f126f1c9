/*
 * Builds a Region from a JSON object's uuid, major and minor fields. It returns null when the
 * object is null or when any field read throws.
 */
package jp.valnerio.worker.api.beacon

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class Region(val uuid: String, val major: Int, val minor: Int) {
    companion object {
        fun fromJson(json: JSONObject?): Region? {
            if (json == null) {
                return null
            }
            try {
                return Region(
                    LibraryUtil.getJsonString(json, "uuid"),
                    LibraryUtil.getJsonInt(json, "major"),
                    LibraryUtil.getJsonInt(json, "minor")
                )
            } catch (e: Exception) {
                // The trace is printed and null returned, so ResponseData.fromJson drops this
                // entry instead of failing its whole list.
                e.printStackTrace()
                return null
            }
        }
    }
}
