/*
 * FAILURE_REASON alone, its string identical to the other output enums'.
 */
package jp.valnerio.worker.api.userstatus

/**
 * OutputData キーの定義。
 */
enum class UserStatusOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
