/*
 * Mutable value object for one geofence: its position and radius, enter and exit notification
 * flags with first times, and group IDs kept as one string beside a separate group list.
 */
package jp.valnerio.entities.local

data class LocalGeofenceInfo (
    var id: Long = 0,
    var name: String = "",
    var longitude: Double = 0.toDouble(),
    var latitude: Double = 0.toDouble(),
    var altitude: Double = 0.toDouble(),
    var radius: Double = 0.toDouble(),
    var notifiedEnter: Boolean = false,
    var notifiedExit: Boolean = false,
    var firstEnterTime: Long = 0,
    var firstExitTime: Long = 0,
    var groupIds: String = "",
    var groups: List<LocalBeaconGroup> = listOf()
)
