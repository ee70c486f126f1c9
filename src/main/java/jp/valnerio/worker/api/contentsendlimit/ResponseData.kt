/*
 * Turns a send-limit API response into a list of per-content limit entries and a cache expiry
 * value. Each element of the send_limits array is parsed by SendLimitInfo.fromJson, and entries it
 * rejects are left out instead of failing the whole response.
 */
package jp.valnerio.worker.api.contentsendlimit

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

internal data class ResponseData(
    // 通知制限
    val sendLimits: List<SendLimitInfo>?,
    // キャッシュの有効期限
    val expires: Long
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            json ?: return null
            return try {
                ResponseData(
                    sendLimits = arrayListOf<SendLimitInfo>().apply {
                        // A missing or JSON-null send_limits gives an empty list rather than null.
                        if (!json.isNull("send_limits")) {
                            json.getJSONArray("send_limits")
                                .let { array -> (0..array.length() - 1).map { array.getJSONObject(it) } }
                                .forEach {
                                    SendLimitInfo.fromJson(it)?.also { data -> add(data) }
                                }
                        }
                    },
                    expires = LibraryUtil.getJsonLong(json, "expires")
                )
            } catch (e: Exception) {
                // Any parse failure, such as a bad expires field, discards the whole response as
                // null.
                e.printStackTrace()
                null
            }
        }
    }
}
