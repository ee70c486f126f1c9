/*
 * Parses the server's JSON reply into status, message and nested data, yielding null on any
 * failure.
 */
package jp.valnerio.worker.api.conditionalcontent

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String?,
    val data: ResponseData?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            // org.json's getJSONObject throws when "data" is absent or not an object, so such
            // replies become null whatever their status.
            return try {
                ResponseBody(
                    LibraryUtil.getJsonString(json, "status"),
                    LibraryUtil.getJsonString(json, "message"),
                    ResponseData.fromJson(json.getJSONObject("data"))
                )
            }
            catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
