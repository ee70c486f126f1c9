/*
 * Parses the send-limit API reply into status, message and data. Any exception is printed and
 * yields null, which the worker reports as a failure.
 */
package jp.valnerio.worker.api.contentsendlimit

import jp.valnerio.utils.LibraryUtil

import org.json.JSONObject

internal data class ResponseBody(
        val status: String,
        val message: String?,
        val data: ResponseData?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            return json?.run {
                try {
                    ResponseBody(
                            status = LibraryUtil.getJsonString(this, "status"),
                            message = LibraryUtil.getJsonString(this, "message"),
                            data = ResponseData.fromJson(getJSONObject("data"))
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
