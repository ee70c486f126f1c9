/*
 * Uses the same key.failure_reason text as the other output-key enums.
 */
package jp.valnerio.worker.api.beacon

/**
 * OutputData キーの定義。
 */
enum class BeaconOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
