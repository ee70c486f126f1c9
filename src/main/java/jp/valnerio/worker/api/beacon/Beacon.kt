/*
 * Holds one beacon record read from a JSON object: identifiers, location, flags and attributes.
 * fromJson reads each field with a LibraryUtil getter and parses the optional "attributes" object
 * with Attribute.fromJson. It also keeps that entry's raw text. Any exception during parsing is
 * printed and yields a null result.
 */
package jp.valnerio.worker.api.beacon

import jp.valnerio.utils.LibraryUtil
import jp.valnerio.worker.api.Attribute
import org.json.JSONObject

data class Beacon(
    val beaconId: Long, val name: String, val uuid: String, val major: Int, val minor: Int,
    val address: String, val wildcardId: Long, val priority: Int, val isTargetbeacon: Int,
    val longitude: Double, val latitude: Double, val altitude: Double, val proximity: Int,
    val horizontalAccuracy: Double, val isPopupNg: Int, val groups: String, val isVariable: Int,
    val attributes: Attribute?, val attributesJson: String) {

    companion object {
        /**
         * Returns null both for a null input and for a failed parse, so a caller cannot tell the
         * two cases apart.
         */
        fun fromJson(json: JSONObject?): Beacon? {
            if (json == null) {
                return null
            }
            try {
                // isNull is true for a missing key and for an explicit JSON null, so either case
                // leaves attribute null instead of reaching getJSONObject.
                val attribute: Attribute? = if (!json.isNull("attributes")) {
                    // A non-object value here makes getJSONObject throw, which reaches the catch
                    // below and rejects the whole beacon.
                    Attribute.fromJson(json.getJSONObject("attributes"))
                } else {
                    null
                }
                return Beacon(
                    LibraryUtil.getJsonLong(json, "beacon_id"),
                    LibraryUtil.getJsonString(json, "name"),
                    LibraryUtil.getJsonString(json, "uuid"),
                    LibraryUtil.getJsonInt(json, "major"),
                    LibraryUtil.getJsonInt(json, "minor"),
                    LibraryUtil.getJsonString(json, "address"),
                    LibraryUtil.getJsonLong(json, "wildcard_id"),
                    LibraryUtil.getJsonInt(json, "priority"),
                    LibraryUtil.getJsonInt(json, "is_targetbeacon"),
                    LibraryUtil.getJsonDouble(json, "longitude"),
                    LibraryUtil.getJsonDouble(json, "latitude"),
                    LibraryUtil.getJsonDouble(json, "altitude"),
                    LibraryUtil.getJsonInt(json, "proximity"),
                    LibraryUtil.getJsonDouble(json, "horizontal_accuracy"),
                    LibraryUtil.getJsonInt(json, "is_popup_ng"),
                    LibraryUtil.getJsonString(json, "groups"),
                    LibraryUtil.getJsonInt(json, "is_variable"),
                    attribute,
                    // Raw text of the "attributes" entry, kept next to the parsed form
                    LibraryUtil.getJsonString(json, "attributes")
                )
            } catch (e: Exception) {
                // One bad field fails the entire record rather than only that field.
                e.printStackTrace()
                return null
            }
        }
    }
}
