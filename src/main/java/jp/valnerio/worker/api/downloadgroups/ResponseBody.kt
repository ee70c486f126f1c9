/*
 * Parses the server's reply envelope of status, message and data into a ResponseBody. fromJson
 * returns null for null input or whenever reading a field throws.
 */
package jp.valnerio.worker.api.downloadgroups

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String?,
    val data: ResponseData?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null){
                return null
            }

            return try {
                ResponseBody(
                        status = LibraryUtil.getJsonString(json, "status"),
                        message = LibraryUtil.getJsonString(json, "message"),
                        data = ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
