/*
 * Twelve keys. Each string is key. plus the lowercased constant name, so ACCURACY_ALTITUDE is
 * key.accuracy_altitude and TIMELAG is key.timelag.
 */
package jp.valnerio.worker.api.wildcardbeacon

/**
 * InputData キーの定義。
 */
enum class WildcardBeaconInputKeys(val key: String) {
    UUID("key.uuid"),
    MAJOR("key.major"),
    MINOR("key.minor"),
    RSSI("key.rssi"),
    LATITUDE("key.latitude"),
    LONGITUDE("key.longitude"),
    ALTITUDE("key.altitude"),
    ADDRESS("key.address"),
    ACCURACY_HORIZONTAL("key.accuracy_horizontal"),
    ACCURACY_ALTITUDE("key.accuracy_altitude"),
    TIMELAG("key.timelag"),
    DETECTED_DISTANCE("key.detected_distance")
}
