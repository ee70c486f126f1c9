/*
 * Enum of string keys for the worker's input data; it declares no constants.
 */
package jp.valnerio.worker.api.contentsendlimit

enum class ContentSendLimitInputKeys(
        val key: String
) {
}
