/*
 * Wraps a beacon API reply as a status, a message and nested data parsed from a JSONObject.
 * fromJson returns null for null input or when any step throws, for example when "data" is missing
 * or is not a JSON object.
 */
package jp.valnerio.worker.api.wildcardbeacon

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(val status: String, val message: String?, val data: ResponseData?) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            try {
                return ResponseBody(
                        LibraryUtil.getJsonString(json,"status"),
                        LibraryUtil.getJsonString(json,"message"),
                        ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                e.printStackTrace();
                return null
            }
        }
    }
}
