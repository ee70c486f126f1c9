/*
 * Two keys: the shared key.failure_reason and key.success_beacon_id.
 */
package jp.valnerio.worker.api.wildcardbeacon

/**
 * OutputData キーの定義。
 */
enum class WildcardBeaconOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason"),
    SUCCESS_BEACON_ID("key.success_beacon_id")
}
