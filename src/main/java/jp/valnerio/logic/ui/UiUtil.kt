package jp.valnerio.logic.ui

import android.content.Context
import android.util.Log
import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

class UiUtil {
    companion object {
        const val UI_FILE_NAME: String = "bbui.json"
        const val TAG: String = "UiUtil"

        /**
         * Returns null when the asset is missing or unreadable, or when either top-level object is
         * absent or malformed; it never throws.
         */
        internal fun parseJsonIfNeeds(context: Context): UiModel? {
            val json = try {
                context.resources.assets.open(UI_FILE_NAME).bufferedReader().use {
                    it.readText()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, "${UI_FILE_NAME} ERROR: ${e.message}")
                // Returning here skips parsing entirely, so a missing file and a bad file both
                // yield null.
                return null
            }
            return try {

                // Logs the whole file contents at debug level on every call.
                Log.d(TAG, "${UI_FILE_NAME}:[${json}]")

                val root = JSONObject(json)

                // getJSONObject throws if "terms" is missing, which falls to the catch below and
                // discards the whole model, not just terms.
                val termsJson = root.getJSONObject("terms")
                val terms = Terms(
                    title_bg_color = LibraryUtil.getJsonString(termsJson, "title_bg_color"),
                    title_text_color = LibraryUtil.getJsonString(termsJson, "title_text_color"),
                    title_text_size = LibraryUtil.getJsonInt(termsJson, "title_text_size"),
                    agree_bg_color = LibraryUtil.getJsonString(termsJson, "agree_bg_color"),
                    agree_text_color = LibraryUtil.getJsonString(termsJson, "agree_text_color"),
                    not_agree_bg_color = LibraryUtil.getJsonString(termsJson, "not_agree_bg_color"),
                    not_agree_text_color = LibraryUtil.getJsonString(termsJson, "not_agree_text_color"),
                    button_text_size = LibraryUtil.getJsonInt(termsJson, "button_text_size"),
                    content_bg_color = LibraryUtil.getJsonString(termsJson, "content_bg_color"),
                    content_text_color = LibraryUtil.getJsonString(termsJson, "content_text_color"),
                    content_text_size = LibraryUtil.getJsonInt(termsJson, "content_text_size"),
                    scroll_text_color = LibraryUtil.getJsonString(termsJson, "scroll_text_color"),
                    scroll_text_bg_color = LibraryUtil.getJsonString(termsJson, "scroll_text_bg_color"),
                    scroll_text_size = LibraryUtil.getJsonInt(termsJson, "scroll_text_size")
                )


                // Same rule as terms: a missing "rich_push" object makes the whole result null,
                // even if terms parsed.
                val pushJson = root.getJSONObject("rich_push")
                val push = RichPush(
                    close_bg_color = LibraryUtil.getJsonString(pushJson, "close_bg_color"),
                    close_text_color = LibraryUtil.getJsonString(pushJson, "close_text_color"),
                    button_text_size = LibraryUtil.getJsonInt(pushJson, "button_text_size")
                )

                val model = UiModel(terms = terms, richPush = push)
                model
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, "${UI_FILE_NAME} ERROR: ${e.message}")
                null
            }
        }
    }
}
