/*
 * Maps one send_limits element to a content ID and whether its send limit was exceeded, returning
 * null for a null or unreadable object.
 */
package jp.valnerio.worker.api.contentsendlimit

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

internal data class SendLimitInfo(
    // コンテンツID
    val contentId: Long,
    // 通知制限
    val limitEexceeded: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject?): SendLimitInfo? {
            json ?: return null
            return try {
                SendLimitInfo(
                    contentId = LibraryUtil.getJsonLong(json, "content_id"),
                    limitEexceeded = LibraryUtil.getJsonBoolean(json, "limit_exceeded")
                )
            } catch (e: Exception) {
                // Returning null here lets ResponseData skip just this entry.
                e.printStackTrace()
                null
            }
        }
    }
}
