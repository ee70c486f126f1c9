/*
 * Names the InputData keys the worker reads for location and its age.
 */
package jp.valnerio.worker.api.conditionalcontent

/**
 * InputData キーの定義。
 */
enum class ConditionalContentInputKeys(val key: String) {
    LATITUDE("key.latitude"),
    LONGITUDE("key.longitude"),
    TIMELAG("key.timelag")
}
