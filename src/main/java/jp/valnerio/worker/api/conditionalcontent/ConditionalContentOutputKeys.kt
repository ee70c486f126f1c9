/*
 * Names the OutputData key that carries the reason a worker run failed.
 */
package jp.valnerio.worker.api.conditionalcontent

/**
 * OutputData キーの定義。
 */
enum class ConditionalContentOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
