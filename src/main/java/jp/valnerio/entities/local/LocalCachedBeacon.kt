/*
 * Data class holding one cached beacon sighting: its identifiers, address, signal strength,
 * detection time, and the position and accuracy recorded with it.
 */
package jp.valnerio.entities.local

/**
 * Location fields are nullable but default to 0.0, so an unset position reads as zero rather than
 * null.
 */
data class LocalCachedBeacon(
    var id: Long = 0,
    var uuid: String? = null,
    var major: Int? = null,
    var minor: Int? = null,
    var address: String? = null,
    var lastDetected: Long? = null,
    var rssi: Int? = null,
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0,
    var altitude: Double? = 0.0,
    var accuracy: Float = 0.0f,
    var verticalAccuracy: Float = 0.0f,
    var timelag: Long = 0,
    var detectedDistance: Float = 0.0f,
    var beaconId: Long = 0
)
