/*
 * Wraps a JSON object into a ResponseBody, reading "status" and "message" and always setting data
 * to an empty string.
 */
package jp.valnerio.worker.api.log

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String?,
    val data: String?
) {
    companion object {
        fun fromJson(json: JSONObject?) : ResponseBody? {
            json ?: return null
            return try {
                ResponseBody(
                    LibraryUtil.getJsonString(json, "status"),
                    LibraryUtil.getJsonString(json, "message"),
                    ""
                )
            } catch (e: Exception) {
                // Any failure yields null without printing anything.
                null
            }
        }
    }
}
