/*
 * Parses a status response JSON into a ResponseBody, taking status and message from the top level
 * and the remaining fields from a nested data object, which become a ResponseData built by
 * position. fromJson is the only entry point, and it returns null instead of throwing when the
 * input is null or parsing fails.
 */
package jp.valnerio.worker.api.userstatus

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String,
    val data: ResponseData
) {

    companion object {

        @Suppress("UsePropertyAccessSyntax")
        fun fromJson(jsonObject: JSONObject?): ResponseBody? {
            // A null JSON object yields null without any parsing being attempted.
            jsonObject ?: return null

            return try {
                // getJSONObject throws when data is absent or is not an object, and the catch
                // below turns that into a null result, so a response without data never produces a
                // ResponseBody.
                val dataJson = jsonObject.getJSONObject("data")
                // Arguments are positional, so their order must match the ResponseData constructor
                // exactly, and inserting or removing a field shifts every later value into the
                // wrong parameter. The literal 0 and 0.0 entries fill parameters that are not read
                // from the JSON, so those fields are always zero after parsing.
                ResponseBody(
                    LibraryUtil.getJsonString(jsonObject, "status"),
                    LibraryUtil.getJsonString(jsonObject, "message"),
                    ResponseData(
                        LibraryUtil.getJsonInt(dataJson, "user_status"),
                        LibraryUtil.getJsonInt(dataJson, "enable_security_mode"),
                        LibraryUtil.getJsonInt(dataJson, "enable_detect_shared_beacon"),
                        LibraryUtil.getJsonInt(dataJson, "scan_interval"),
                        LibraryUtil.getJsonInt(dataJson, "scan_duration"),
                        LibraryUtil.getJsonInt(dataJson, "agreement_not_required"),
                        LibraryUtil.getJsonDouble(dataJson, "correct_imm"),
                        LibraryUtil.getJsonDouble(dataJson, "correct_near"),
                        LibraryUtil.getJsonInt(dataJson, "locationlog_interval"),
                        LibraryUtil.getJsonInt(dataJson, "disable_behavior_log"),
                        0,
                        0,
                        0,
                        0,
                        0,
                        LibraryUtil.getJsonInt(dataJson, "disable_realtime_sendlogs"),
                        LibraryUtil.getJsonLong(dataJson, "scan_by_distance_interval"),
                        LibraryUtil.getJsonInt(dataJson, "get_status_interval"),
                        LibraryUtil.getJsonInt(dataJson, "geofence_interval"),
                        LibraryUtil.getJsonInt(dataJson, "geofence_duration"),
                        0,
                        0.0,
                        LibraryUtil.getJsonInt(dataJson, "max_number_of_logs"),
                        LibraryUtil.getJsonInt(dataJson, "disable_location_on_exitlog"),
                        LibraryUtil.getJsonInt(dataJson, "android_ble_scan_mode"),
                        LibraryUtil.getJsonInt(dataJson, "android_location_priority"),
                        LibraryUtil.getJsonLong(dataJson, "android_location_interval_millis"),
                        LibraryUtil.getJsonLong(dataJson, "android_location_fastest_interval_millis"),
                        LibraryUtil.getJsonLong(dataJson, "send_logs_interval"),
                        LibraryUtil.getJsonLong(dataJson, "update_beacons_interval"),
                        LibraryUtil.getJsonInt(dataJson, "disable_unlisted_beacon_inquiries"),
                        LibraryUtil.getJsonLong(dataJson, "conditional_content_request_interval"),
                        LibraryUtil.getJsonInt(dataJson, "conditional_content_location_valid_period"),
                        LibraryUtil.getJsonInt(dataJson, "debug_flag"),
                        LibraryUtil.getJsonDouble(dataJson, "android_location_min_update_distance_meters")
                    )
                )
            } catch (e: Exception) {
                // Any exception, not only JSON errors, is printed and swallowed, so callers only
                // ever see null.
                e.printStackTrace()
                null
            }
        }
    }
}
