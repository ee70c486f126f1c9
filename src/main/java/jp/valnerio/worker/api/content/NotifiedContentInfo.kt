/*
 * Converts one JSON object from the notified-content API into a NotifiedContentInfo, reading the
 * Android-specific URL, image and thumbnail fields. Every field is read through LibraryUtil inside
 * one try block, so any exception prints a stack trace and makes the whole parse return null. A
 * null input returns null at once.
 */
package jp.valnerio.worker.api.content

import jp.valnerio.utils.LibraryUtil

import org.json.JSONObject

/**
 * 通知コンテンツ情報
 */
data class NotifiedContentInfo(
    val id: Long,
    val title: String,
    val contentMsg: String,
    val contentUrl: String,
    val contentRichUrl: String,
    val contentImageUrl: String,
    val contentThumbnailRect: String,
    val contentSendCategory: Int,
    val contentSendDatetime: String
) {
    companion object {
        fun fromJson(json: JSONObject?): NotifiedContentInfo? {
            if (json == null) {
                return null
            }

            try {
                val id = LibraryUtil.getJsonLong(json, "content_id")
                val contentUrl =
                    LibraryUtil.getJsonString(json, "content_url_android")
                val contentRichUrl =
                    LibraryUtil.getJsonString(json, "content_rich_url_android")
                val contentImageUrl =
                    LibraryUtil.getJsonString(json, "content_img_url_android")
                val title = LibraryUtil.getJsonString(json, "content_title")
                val contentMsg = LibraryUtil.getJsonString(json, "content_msg")
                val contentThumbnailRect =
                    LibraryUtil.getJsonString(json, "content_thumbnail_rect_android")
                val contentSendCategory =
                    LibraryUtil.getJsonInt(json, "content_send_category")
                val contentSendDatetime =
                    LibraryUtil.getJsonString(json, "content_send_datetime")

                // The arguments are positional and most are Strings, so their order must match the
                // constructor's parameter order; swapping title and contentMsg here would still
                // compile.
                return NotifiedContentInfo(
                    id, title, contentMsg,
                    contentUrl, contentRichUrl, contentImageUrl,
                    contentThumbnailRect, contentSendCategory, contentSendDatetime
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached only after a caught exception, because the try block returns on success.
            return null
        }
    }
}
