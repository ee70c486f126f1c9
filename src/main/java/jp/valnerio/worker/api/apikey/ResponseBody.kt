/*
 * Parses the API key authentication reply into a status, a message and a ResponseData holding SDK
 * settings from the server. fromJson reads status and message from the top level and every other
 * setting from the nested data object, using LibraryUtil's typed getters. It passes those settings
 * by position to ResponseData, filling several positions with fixed zeros. A null input or any
 * exception during parsing yields null, which ApiKeyWorker.onPostExecute reports as a failure.
 */
package jp.valnerio.worker.api.apikey

import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String,
    val data: ResponseData
) {
    companion object {
        /**
         * Returns null instead of throwing, so callers need one null check to cover both a missing
         * reply and a malformed one.
         */
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            // Any Exception raised in this block is caught, not only JSON errors.
            try {
                // getJSONObject throws JSONException when data is absent or is not an object, so
                // such a reply returns null even when status is present.
                val data = json.getJSONObject("data")
                val status = LibraryUtil.getJsonString(json, "status")
                val message = LibraryUtil.getJsonString(json, "message")
                // ApiKeyWorker stores this id only when it is non-null and above 0.
                val userDeviceId = LibraryUtil.getJsonLong(data, "userdevice_id")
                val enableSecurityMode = LibraryUtil.getJsonInt(data, "enable_security_mode")
                val enableDetectSharedBeacon =
                    LibraryUtil.getJsonInt(data, "enable_detect_shared_beacon")
                val scanInterval = LibraryUtil.getJsonInt(data, "scan_interval")
                val scanDuration = LibraryUtil.getJsonInt(data, "scan_duration")
                // Takes its value from the agreement_not_required key.
                val userConsentRequired =
                    LibraryUtil.getJsonInt(data, "agreement_not_required")
                // correct_imm and correct_near are read as doubles, unlike the integer flags
                // around them.
                val correctImm = LibraryUtil.getJsonDouble(data, "correct_imm")
                val correctNear = LibraryUtil.getJsonDouble(data, "correct_near")
                val locationlogInterval = LibraryUtil.getJsonInt(
                    data, "locationlog_interval"
                )
                val disableBehaviorLog = LibraryUtil.getJsonInt(
                    data, "disable_behavior_log"
                )
                val disableRealtimeSendlogs = LibraryUtil.getJsonInt(
                    data, "disable_realtime_sendlogs"
                )
                // Each getter must yield the type of the ResponseData parameter in the position
                // where its value is passed.
                val scanByDistanceInterval = LibraryUtil.getJsonLong(
                    data, "scan_by_distance_interval"
                )
                val getStatusInterval = LibraryUtil.getJsonInt(
                    data, "get_status_interval"
                )
                val geofenceInterval = LibraryUtil.getJsonInt(
                    data, "geofence_interval"
                )
                val geofenceDuration = LibraryUtil.getJsonInt(
                    data, "geofence_duration"
                )
                val maxNumberOfLogs = LibraryUtil.getJsonInt(
                    data, "max_number_of_logs"
                )
                val disableLocationOnExitlog = LibraryUtil.getJsonInt(
                    data, "disable_location_on_exitlog"
                )
                val androidBleScanMode = LibraryUtil.getJsonInt(data, "android_ble_scan_mode")
                val androidLocationPriority = LibraryUtil.getJsonInt(
                    data, "android_location_priority"
                )
                val androidLocationIntervalMillis = LibraryUtil.getJsonLong(
                    data, "android_location_interval_millis"
                )
                val androidLocationFastestIntervalMillis = LibraryUtil.getJsonLong(
                    data, "android_location_fastest_interval_millis"
                )
                val sendLogsInterval = LibraryUtil.getJsonLong(
                    data, "send_logs_interval"
                )

                // Read as a Long, like the other send and update intervals.
                val updateBeaconsInterval = LibraryUtil.getJsonLong(data, "update_beacons_interval")

                val disableUnlistedBeaconInquiries = LibraryUtil.getJsonInt(
                    data, "disable_unlisted_beacon_inquiries"
                )
                val conditionalContentRequestInterval = LibraryUtil.getJsonLong(
                    data, "conditional_content_request_interval"
                )
                val conditionalContentLocationValidPeriod = LibraryUtil.getJsonInt(
                    data, "conditional_content_location_valid_period"
                )
                val androidLocationMinUpdateDistanceMeters = LibraryUtil.getJsonDouble(
                    data, "android_location_min_update_distance_meters"
                )
                // Read last but passed before androidLocationMinUpdateDistanceMeters, because
                // ResponseData takes its arguments by position, not in reading order.
                val debugFlag = LibraryUtil.getJsonInt(data, "debug_flag")

                // The order must match ResponseData's constructor exactly. The literal 0 and 0.0
                // entries fill positions not read from the reply, so this parser always sets those
                // fields to zero.
                val responseData = ResponseData(
                    userDeviceId,
                    enableSecurityMode,
                    enableDetectSharedBeacon,
                    scanInterval,
                    scanDuration,
                    userConsentRequired,
                    correctImm,
                    correctNear,
                    locationlogInterval,
                    0,
                    0,
                    0,
                    0,
                    disableBehaviorLog,
                    0,
                    disableRealtimeSendlogs,
                    scanByDistanceInterval,
                    getStatusInterval,
                    geofenceInterval,
                    geofenceDuration,
                    0,
                    0.0,
                    maxNumberOfLogs,
                    disableLocationOnExitlog,
                    androidBleScanMode,
                    androidLocationPriority,
                    androidLocationIntervalMillis,
                    androidLocationFastestIntervalMillis,
                    sendLogsInterval,
                    updateBeaconsInterval,
                    disableUnlistedBeaconInquiries,
                    conditionalContentRequestInterval,
                    conditionalContentLocationValidPeriod,
                    debugFlag,
                    androidLocationMinUpdateDistanceMeters
                )
                // Reached only when every read above has succeeded.
                return ResponseBody(status, message, responseData)
            } catch (e: Exception) {
                // The exception is printed but not rethrown, so a parse failure shows only in the
                // log and as a null result.
                e.printStackTrace()
            }
            return null
        }
    }
}
