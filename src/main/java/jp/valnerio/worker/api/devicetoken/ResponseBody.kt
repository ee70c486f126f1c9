/*
 * Holds the status and message from the device-token registration reply for
 * DeviceTokenWorker.onPostExecute, returning null when the JSON is absent or cannot be read.
 */
package jp.valnerio.worker.api.devicetoken

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

/**
 * Response body
 */
internal data class ResponseBody(
        val status: String,
        val message: String,
        val data: String
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            json ?: return null
            return try {
                ResponseBody(
                        status = LibraryUtil.getJsonString(json, "status"),
                        message = LibraryUtil.getJsonString(json, "message"),
                        data = ""
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Null here makes the worker retry.
                null
            }
        }
    }
}
