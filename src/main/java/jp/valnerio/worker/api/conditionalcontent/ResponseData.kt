/*
 * Builds a ResponseData from a JSON object that holds a condition flag, an expiry value and an
 * optional nested content object. It returns null instead of throwing when the input is null or
 * any read fails.
 */
package jp.valnerio.worker.api.conditionalcontent

import jp.valnerio.utils.LibraryUtil
import jp.valnerio.worker.api.Content

import org.json.JSONObject

/**
 * 条件付きコンテンツ取得
 */
data class ResponseData(
    val conditionSatisfied: Boolean,
    val expires: Long,
    val content: Content?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) {
                return null
            }
            return try {
                ResponseData(
                    conditionSatisfied = LibraryUtil.getJsonBoolean(json, "condition_satisfied"),
                    expires = LibraryUtil.getJsonLong(json, "expires"),
                    content = if (!json.isNull("content")) {
                        // Runs only when the key holds a value; isNull is also true for an absent
                        // key, so a missing key and a JSON null both give a null content.
                        Content.fromJson(json.getJSONObject("content"))
                    } else {
                        null
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

}
