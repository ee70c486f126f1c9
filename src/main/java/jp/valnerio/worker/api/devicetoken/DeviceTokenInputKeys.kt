/*
 * A single key, TOKEN, whose Data key string is key.token.
 */
package jp.valnerio.worker.api.devicetoken

/**
 * InputData キーの定義。
 */
enum class DeviceTokenInputKeys(val key: String) {
    TOKEN("key.token")
}
