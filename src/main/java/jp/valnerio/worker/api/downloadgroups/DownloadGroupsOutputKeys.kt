/*
 * Defines the work-data key carrying a worker's failure reason.
 */
package jp.valnerio.worker.api.downloadgroups

enum class DownloadGroupsOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
