/*
 * Turns a response's data object into ResponseData. Six object arrays are walked element by
 * element through their types' fromJson, holiday strings are copied, and scalar settings are read
 * through LibraryUtil. Any exception thrown along the way is caught, so callers get either a
 * complete ResponseData or null, never a partial one.
 */
package jp.valnerio.worker.api.beacon

import jp.valnerio.utils.LibraryUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.Group
import jp.valnerio.worker.api.Usergroup
import org.json.JSONObject

data class ResponseData(
    val range: Int,
    val interval: Int,
    val locationDistanceThreshold: Double,
    val maskBeaconId: Int,
    val maskRssi: Int,
    val locationDigits: Int,
    val attributeParams: String,
    val holiday: List<String>,
    val regions: List<Region>,
    val beacons: List<Beacon>,
    val geofences: List<Geofence>,
    val groups: List<Group>,
    val usergroups: List<Usergroup>,
    val contents: List<Content>
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) {
                return null
            }
            try {
                val regions = mutableListOf<Region>()
                // isNull is true both when the key is absent and when it holds JSON null, so
                // either case leaves the list empty instead of failing.
                if (!json.isNull("regions")) {
                    json.getJSONArray("regions").apply {
                        (0 until this.length())
                            .map { this.getJSONObject(it) }
                            .mapNotNull { Region.fromJson(it) }
                            .forEach { regions.add(it) }
                    }
                }

                // Beacons, geofences, contents, usergroups and groups repeat the regions pattern:
                // a missing key gives an empty list and unparseable objects are skipped. Each
                // result list keeps the array's order.
                val beacons = mutableListOf<Beacon>()
                if (!json.isNull("beacons")) {
                    json.getJSONArray("beacons").apply {
                        (0 until this.length())
                            .map { this.getJSONObject(it) }
                            .mapNotNull { Beacon.fromJson(it) }
                            .forEach { beacons.add(it) }
                    }
                }

                val geofences = mutableListOf<Geofence>()
                if (!json.isNull("geofences")) {
                    json.getJSONArray("geofences").apply {
                        (0 until this.length())
                            .map { this.getJSONObject(it) }
                            .mapNotNull { Geofence.fromJson(it) }
                            .forEach { geofences.add(it) }
                    }
                }

                val contents = mutableListOf<Content>()
                if (!json.isNull("contents")) {
                    json.getJSONArray("contents").apply {
                        (0 until this.length())
                            .map { this.getJSONObject(it) }
                            .mapNotNull { Content.fromJson(it) }
                            .forEach { contents.add(it) }
                    }
                }

                val usergroups = mutableListOf<Usergroup>()
                if (!json.isNull("usergroups")) {
                    json.getJSONArray("usergroups").apply {
                        (0 until this.length())
                            .map { this.getJSONObject(it) }
                            .mapNotNull { Usergroup.fromJson(it) }
                            .forEach { usergroups.add(it) }
                    }
                }

                val groups = mutableListOf<Group>()
                if (!json.isNull("groups")) {
                    json.getJSONArray("groups").apply {
                        (0 until this.length())
                            .map { this.getJSONObject(it) }
                            .mapNotNull { Group.fromJson(it) }
                            .forEach { groups.add(it) }
                    }
                }

                // Holiday entries are strings with no per-entry filter, so any getString failure
                // aborts the whole parse rather than skipping one day.
                val holiday = mutableListOf<String>()
                if (!json.isNull("holiday")) {
                    json.getJSONArray("holiday").apply {
                        (0 until this.length())
                            .map { this.getString(it) }
                            .forEach { holiday.add(it) }
                    }
                }

                // Scalars are read only after every list has parsed. Their JSON keys are
                // snake_case; for example, location_distance_threshold fills
                // locationDistanceThreshold.
                val range = LibraryUtil.getJsonInt(json, "range")
                val interval = LibraryUtil.getJsonInt(json, "interval")
                val locationDistanceThreshold = LibraryUtil.getJsonDouble(json, "location_distance_threshold")
                val maskBeaconId = LibraryUtil.getJsonInt(json, "mask_beacon_id")
                val maskRssi = LibraryUtil.getJsonInt(json, "mask_rssi")
                val locationDigits = LibraryUtil.getJsonInt(json, "location_digits")
                val attributeParams = LibraryUtil.getJsonString(json, "attribute_params")

                return ResponseData(
                    range, interval, locationDistanceThreshold, maskBeaconId, maskRssi,
                    locationDigits, attributeParams, holiday, regions, beacons, geofences,
                    groups, usergroups, contents
                )
            } catch (e: Exception) {
                // Returning null here leaves ResponseBody with data = null while its status and
                // message still parse.
                e.printStackTrace()
                return null
            }
        }
    }
}
