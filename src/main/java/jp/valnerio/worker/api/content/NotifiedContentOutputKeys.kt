/*
 * Only FAILURE_REASON, whose text matches the other output-key enums.
 */
package jp.valnerio.worker.api.content

/**
 * OutputData キーの定義。
 */
enum class NotifiedContentOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
