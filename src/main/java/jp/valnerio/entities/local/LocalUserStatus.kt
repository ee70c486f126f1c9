/*
 * Holds one mutable record of device-side status: the last known location and its accuracy, times
 * of the latest requests, scans, checks and log sends, beacon and masking settings, and a few
 * flags and counters. As a data class it gets value equality and copy().
 */
package jp.valnerio.entities.local

/**
 * Every property has a default, so the no-argument constructor gives _id 1, coordinates of -1.0,
 * and zero, empty or false elsewhere except location_distance_threshold.
 */
data class LocalUserStatus(
    var _id: Int = 1,
    var last_lon: Double = -1.0,
    var last_lat: Double = -1.0,
    var last_alt: Double = -1.0,
    var last_accuracy: Float = 0f,
    var location_time: Long = 0,
    var range_id: Int = 0,
    var beacon_update_lon: Double = -1.0,
    var beacon_update_lat: Double = -1.0,
    var last_location_request_time: Long = 0,
    var last_scan_start_time: Long = 0,
    var last_check_exit_time: Long = 0,
    var last_check_user_status_time: Long = 0,
    var last_beacon_list_update_time: Long = 0,
    var user_status: Int = 0,
    var apikey_authorized: Int = 0,
    var last_verticalAccuracy: Float = 0f,
    var last_send_logs_time: Long = 0,
    var location_distance_threshold: Double = 185.4,
    var mask_beacon_id: Int = 0,
    var mask_rssi: Int = 0,
    var location_digits: Int = 0,
    var attribute_params: String = "",
    var updating_beaconlist: Boolean = false,
    var last_sdk_version: String = "",
    var last_geofence_start_time :Long = 0,
    var sendlog_error_count :Int = 0,
    var appset_id :String  = "",
    var changed_extra: Boolean = false,
    var downloadgroups_expires :Long = 0,
    var content_send_limit_expires :Int = 0
)
