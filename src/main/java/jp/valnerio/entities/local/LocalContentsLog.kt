/*
 * Mutable log record linking a content id to beacon, group and user-group ids, a detection time
 * and position readings.
 */
package jp.valnerio.entities.local

import java.util.TimeZone

/**
 * The timezone default reads the JVM default zone at each construction; position fields default to
 * zero, so they are null only when passed explicitly.
 */
data class LocalContentsLog (
        var id: Long = 0,
        var logCategory: Int = 0,
        var contentsId: Long = 0,
        var beaconId: Long = 0,
        var groupId: Long = 0,
        var userGroupId: Long = 0,
        var detectedTime: Long = 0,
        var timezone: String = TimeZone.getDefault().id,
        var latitude: Double? = 0.0,
        var longitude: Double? = 0.0,
        var altitude: Double? = 0.0,
        var accuracyHorizontal: Float? = 0f,
        var accuracyVertical: Float? = 0f,
        var timeLag: Long = 0
)
