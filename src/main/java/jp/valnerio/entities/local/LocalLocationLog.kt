/*
 * Mutable record of one location event: a kind code, coordinates, two accuracy values, location
 * and local timestamps, and a debug string.
 */
package jp.valnerio.entities.local

import java.util.TimeZone

/**
 * The timezone default reads the JVM default zone ID each time an instance is built, so every log
 * records the zone in effect at creation.
 */
data class LocalLocationLog(
    var id: Long = 0,
    var eventKind: Int = 0,
    var latitude: Double = 0.toDouble(),
    var longitude: Double = 0.toDouble(),
    var altitude: Double = 0.toDouble(),
    var acch: Float = 0.0F,
    var acca: Float = 0.0F,
    var locationDate: Long = 0,
    var localTime: Long = 0,
    var timezone: String = TimeZone.getDefault().id,
    var debug: String = ""
)
