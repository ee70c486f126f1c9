/*
 * Holds one geofence entry from the beacon-list response. The companion fromJson builds it from a
 * JSON object, reading each field with LibraryUtil.
 */
package jp.valnerio.worker.api.beacon

import jp.valnerio.utils.LibraryUtil

import org.json.JSONObject

data class Geofence(

    val geofenceId: Long,

    val name: String,

    val latitude: Double,

    val longitude: Double,

    val altitude: Double,

    val radius: Double,

    val groups: String

) {
    companion object {
        /**
         * Returns null for a null object, or when any LibraryUtil getter throws, in which case the
         * stack trace is printed. The JSON keys are snake_case, such as geofence_id.
         */
        fun fromJson(json: JSONObject?) : Geofence? {
            return try{
                json?.let {
                    Geofence(
                        geofenceId = LibraryUtil.getJsonLong(it, "geofence_id"),
                        name = LibraryUtil.getJsonString(it, "name"),
                        latitude = LibraryUtil.getJsonDouble(it, "latitude"),
                        longitude = LibraryUtil.getJsonDouble(it, "longitude"),
                        altitude = LibraryUtil.getJsonDouble(it, "altitude"),
                        radius = LibraryUtil.getJsonDouble(it, "radius"),
                        groups = LibraryUtil.getJsonString(it, "groups")
                    )
                }
            }catch (e: Exception){
                e.printStackTrace()
                null
            }
        }
    }
}
