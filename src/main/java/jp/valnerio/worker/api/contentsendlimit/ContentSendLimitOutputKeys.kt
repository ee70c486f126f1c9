/*
 * Holds the output-data key under which failure results carry their reason text.
 */
package jp.valnerio.worker.api.contentsendlimit

enum class ContentSendLimitOutputKeys(
        val key: String
) {
    FAILURE_REASON("key.failure_reason")
}
