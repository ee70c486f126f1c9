/*
 * Parses the top-level API reply into status, message and the nested data object, and returns null
 * for a null input.
 */
package jp.valnerio.worker.api.content

import jp.valnerio.utils.LibraryUtil

import org.json.JSONObject

/**
 * レスポンスデータ
 */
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

            try {
                return ResponseBody(
                    LibraryUtil.getJsonString(json, "status"),
                    LibraryUtil.getJsonString(json, "message"),
                    ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                // A missing or non-object data key makes getJSONObject throw, so the whole reply
                // becomes null and no stack trace is printed.
                return null
            }
        }
    }
}
