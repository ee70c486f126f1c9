/*
 * Parses the response envelope (status, message and a nested data object) and passes that object
 * to ResponseData.fromJson.
 */
package jp.valnerio.worker.api.beacon

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(val status: String, val message: String?, val data: ResponseData?) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            try {
                // A missing or JSON-null "data" key makes getJSONObject throw, which nulls the
                // whole body; data itself is null only when ResponseData.fromJson fails.
                return ResponseBody(
                    LibraryUtil.getJsonString(json, "status"),
                    LibraryUtil.getJsonString(json, "message"),
                    ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                return null
            }
        }
    }
}
