/*
 * Only FAILURE_REASON, under the shared text key.failure_reason.
 */
package jp.valnerio.worker.api.devicetoken

/**
 * OutputData キーの定義。
 */
enum class DeviceTokenOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
