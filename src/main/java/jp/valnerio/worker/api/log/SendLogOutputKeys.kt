/*
 * One constant, FAILURE_REASON, with the key.failure_reason string.
 */
package jp.valnerio.worker.api.log

/**
 * OutputData キーの定義。
 */
enum class SendLogOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
