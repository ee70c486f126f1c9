/*
 * Converts a JSON object into a ResponseData. LibraryUtil reads the paging flags and numbers, the
 * from/to strings and the send category, and the "contents" array becomes a list of
 * NotifiedContentInfo. Any exception during parsing is printed, and the whole result is then null.
 */
package jp.valnerio.worker.api.content

import jp.valnerio.utils.LibraryUtil

import org.json.JSONObject

/**
 * ContentWorkerの結果データ
 *
 * @property sendCategory 担当した配信割り振りカテゴリ
 */
data class ResponseData(
        val hasNext: Boolean,
        val page: Int,
        val pageSize: Int,
        val from: String,
        val to: String,
        val sendCategory: Int,
        val contents: List<NotifiedContentInfo>
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            // A null json returns null without any parsing.
            return json?.run {
                try {
                    val contents = mutableListOf<NotifiedContentInfo>()
                    // A missing or JSON-null "contents" key leaves the list empty. Entries for
                    // which NotifiedContentInfo.fromJson returns null are dropped by mapNotNull.
                    if (!isNull("contents")) {
                        val jsonArray = this.getJSONArray("contents")
                        // The range runs from 0 to length-1, for example 0..2 for three elements,
                        // and it is empty for a zero-length array.
                        contents.addAll(
                                (0..jsonArray.length()-1)
                                        .map { jsonArray.getJSONObject(it) }
                                        .mapNotNull { NotifiedContentInfo.fromJson(it) }
                        )
                    }
                    ResponseData(
                            hasNext = LibraryUtil.getJsonBoolean(this, "has_next"),
                            page = LibraryUtil.getJsonInt(this, "page"),
                            pageSize = LibraryUtil.getJsonInt(this, "page_size"),
                            from = LibraryUtil.getJsonString(this, "from"),
                            to = LibraryUtil.getJsonString(this, "to"),
                            sendCategory = LibraryUtil.getJsonInt(this, "send_category"),
                            contents = contents
                    )
                } catch (e: Exception) {
                    // getJSONObject throws for an array element that is not an object, so a single
                    // bad element discards everything parsed so far.
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
