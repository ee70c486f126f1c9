/*
 * Holds one content item read from a JSON object: a title and message, URLs and images split by
 * platform, popup timing, a publication window and a list of settings. fromJson builds the nested
 * ContentSetting list first, then reads each scalar key through LibraryUtil helpers. Any exception
 * while parsing gives null rather than a partial object.
 */
package jp.valnerio.worker.api

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class Content (
  val contentId:Long,
  val contentTitle:String,
  val contentMsg:String,
  val contentUrlAndroid:String,
  val contentUrlIos:String,
  val contentRichUrlAndroid:String,
  val contentRichUrlIos:String,
  val contentImgUrlAndroid:String,
  val contentImgUrlIos:String,
  val contentMovieUrlIos:String,
  val contentAudioUrlIos:String,
  val contentThumbnailRectAndroid:String,
  val contentThumbnailRectIos:String,
  val contentPopupInterval:Int?,
  val contentPopupEvent:Int,
  val contentPubFrom:String,
  val contentPubTo:String,
  val contentSettings:List<ContentSetting>?
)
{
  companion object {
    /**
     * Returns null for null input or for any failure. Otherwise contentSettings is never null,
     * only empty when the key is absent or JSON null.
     */
    fun fromJson(json: JSONObject?): Content? {
      if (json == null) return null
      try {
        val contentSettings = mutableListOf<ContentSetting>()
        if (!json.isNull("content_settings")) {
          val jsonList = json.getJSONArray("content_settings")
          // An empty array gives the range 0..-1, which runs zero times.
          for (i in 0..(jsonList.length() - 1)) {
            val contentSetting = jsonList.getJSONObject(i)
            // Entries that ContentSetting.fromJson rejects are dropped. For example, three entries
            // with one rejected yield two.
            ContentSetting.fromJson(contentSetting)?.let {
              contentSettings.add(it)
            }
          }
        }
        // The arguments are positional, so their order must match the constructor's parameter
        // order.
        return Content(
          LibraryUtil.getJsonLong(json, "content_id"),
          LibraryUtil.getJsonString(json, "content_title"),
          LibraryUtil.getJsonString(json, "content_msg"),
          LibraryUtil.getJsonString(json, "content_url_android"),
          LibraryUtil.getJsonString(json, "content_url_ios"),
          LibraryUtil.getJsonString(json, "content_rich_url_android"),
          LibraryUtil.getJsonString(json, "content_rich_url_ios"),
          LibraryUtil.getJsonString(json, "content_img_url_android"),
          LibraryUtil.getJsonString(json, "content_img_url_ios"),
          LibraryUtil.getJsonString(json, "content_movie_url_ios"),
          LibraryUtil.getJsonString(json, "content_audio_url_ios"),
          LibraryUtil.getJsonString(json, "content_thumbnail_rect_android"),
          LibraryUtil.getJsonString(json, "content_thumbnail_rect_ios"),
          LibraryUtil.getJsonInt(json, "content_popup_interval"),
          LibraryUtil.getJsonInt(json, "content_popup_event"),
          LibraryUtil.getJsonString(json, "content_pub_from"),
          LibraryUtil.getJsonString(json, "content_pub_to"),
          contentSettings)
      } catch (e: Exception) {
        // The exception is logged and not rethrown, so callers see only the null return.
        e.printStackTrace()
        return null
      }
    }
  }
}
