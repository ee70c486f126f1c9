/*
 * Holds one content delivery setting read from a JSON object: the popup day, start and end times,
 * a national-holiday flag and a no-popup date, kept as the raw strings and numbers the JSON gives.
 * Each field is read with one LibraryUtil getter per key, and the companion factory returns null
 * instead of throwing.
 */
package jp.valnerio.worker.api

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

/**
 * コンテンツ配信設定
 *
 */
data class ContentSetting(
    val contentSendSettingId: Long,
    val popupDay: String,
    val popupStartTime: String,
    val popupEndTime: String,
    val isNopopNatlholiday: Int,
    val nopopDate: String,
) {
    companion object {

        // JSON オブジェクトから ContentSetting オブジェクトを作成
        fun fromJson(obj: JSONObject?): ContentSetting? {
            // A null object yields null before any key is read, so callers must null-check the
            // result.
            if (obj == null) return null

            return try {
                ContentSetting(
                    contentSendSettingId = LibraryUtil.getJsonLong(obj, "contentsendsetting_id"),
                    popupDay = LibraryUtil.getJsonString(obj, "popup_day"),
                    popupStartTime = LibraryUtil.getJsonString(obj, "popup_start_time"),
                    popupEndTime = LibraryUtil.getJsonString(obj, "popup_end_time"),
                    isNopopNatlholiday = LibraryUtil.getJsonInt(obj, "is_nopop_natlholiday"),
                    nopopDate = LibraryUtil.getJsonString(obj, "nopop_date")
                )
            } catch (e: Exception) {
                // Any exception from a field read is printed and swallowed, and the caller gets
                // null rather than a partly filled object.
                e.printStackTrace()
                null
            }
        }

    }
}
