/*
 * Builds a UiModel of colour and text-size settings from the bbui.json file in the app's assets.
 * parseJsonIfNeeds reads the whole asset into a string, then copies fields from its terms and
 * rich_push objects one by one through LibraryUtil helpers. Any failure in either the reading or
 * the parsing stage is logged and returns null rather than a partial model.
 */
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
         * Reads the asset again on every call, with no caching, and returns either a model with
         * both parts set or null.
         */
        internal fun parseJsonIfNeeds(context: Context): UiModel? {
            // A missing or unreadable asset makes open or readText throw, so the call returns null
            // here before any parsing.
            val json = try {
                context.resources.assets.open(UI_FILE_NAME).bufferedReader().use {
                    it.readText()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, "${UI_FILE_NAME} ERROR: ${e.message}")
                return null
            }
            return try {

                // Logs the raw file text before parsing, so the exact input can be seen when
                // parsing then fails.
                Log.d(TAG, "${UI_FILE_NAME}:[${json}]")

                val root = JSONObject(json)

                // getJSONObject throws when "terms" is absent or is not an object, so such a file
                // gives a null result for the whole model, not a model with null terms.
                val termsJson = root.getJSONObject("terms")
                val terms = Terms(
                    titleBgColor = LibraryUtil.getJsonString(termsJson, "title_bg_color"),
                    titleTextColor = LibraryUtil.getJsonString(termsJson, "title_text_color"),
                    titleTextSize = LibraryUtil.getJsonInt(termsJson, "title_text_size"),
                    agreeBgColor = LibraryUtil.getJsonString(termsJson, "agree_bg_color"),
                    agreeTextColor = LibraryUtil.getJsonString(termsJson, "agree_text_color"),
                    notAgreeBgColor = LibraryUtil.getJsonString(termsJson, "not_agree_bg_color"),
                    notAgreeTextColor = LibraryUtil.getJsonString(termsJson, "not_agree_text_color"),
                    buttonTextSize = LibraryUtil.getJsonInt(termsJson, "button_text_size"),
                    contentBgColor = LibraryUtil.getJsonString(termsJson, "content_bg_color"),
                    contentTextColor = LibraryUtil.getJsonString(termsJson, "content_text_color"),
                    contentTextSize = LibraryUtil.getJsonInt(termsJson, "content_text_size"),
                    scrollTextColor = LibraryUtil.getJsonString(termsJson, "scroll_text_color"),
                    scrollTextBgColor = LibraryUtil.getJsonString(termsJson, "scroll_text_bg_color"),
                    scrollTextSize = LibraryUtil.getJsonInt(termsJson, "scroll_text_size")
                )


                // The same rule applies to "rich_push": without it the Terms already built are
                // dropped and the call returns null.
                val pushJson = root.getJSONObject("rich_push")
                val push = RichPush(
                    closeBgColor = LibraryUtil.getJsonString(pushJson, "close_bg_color"),
                    closeTextColor = LibraryUtil.getJsonString(pushJson, "close_text_color"),
                    buttonTextSize = LibraryUtil.getJsonInt(pushJson, "button_text_size")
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
