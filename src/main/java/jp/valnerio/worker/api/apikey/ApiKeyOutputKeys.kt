/*
 * FAILURE_REASON's key text, key.failure_reason, recurs in the other output-key enums.
 */
package jp.valnerio.worker.api.apikey

/**
 * OutputData キーの定義。
 */
enum class ApiKeyOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
