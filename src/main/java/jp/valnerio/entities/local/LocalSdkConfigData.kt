/*
 * Holds one mutable record of SDK settings: flags, scan and location timings, log limits and a
 * beacon list kept as a JSON string, each with a default value.
 */
package jp.valnerio.entities.local

/**
 * Every property is a var with a default, so an instance can be built with no arguments, callers
 * can override any of them by name, and values can be changed later. Location intervals default to
 * 180000 ms (three minutes) and 120000 ms (two minutes).
 */
data class LocalSdkConfigData(
    var id: Int = 1,
    var isSecurityMode: Boolean = false,
    var isDetectSharedBeacon: Boolean = false,
    var isTermsAgreed: Boolean = true,
    var isAgreementNotRequired: Boolean = false,
    var disableBehaviorLog: Boolean = false,

    var scanDuration: Int = 20,
    var scanInterval: Int = 5,
    var geofenceDuration: Int = 300,
    var geofenceInterval: Int = 5,
    var locationLogInterval: Int = 300,

    var correctImm: Double = 0.0,
    var correctNear: Double = 0.0,

    var scan_by_distance_interval: Long = 0,

    var getStatusInterval: Int = 600,

    var disableRealtimeSendlogs: Boolean = false,
    var maxNumberOfLogs: Int = 1000,
    var disableLocationOnExitLog: Boolean = false,

    var bleScanMode: Int = 0,
    var locationPriority: Int = 104,
    var locationIntervalMillis: Long = 180000,
    var locationFastestIntervalMillis: Long = 120000,

    var sendLogsInterval: Long = 0,
    var updateBeaconsInterval: Long = 0,
    var disableUnlistedBeaconInquiries: Boolean = false,

    var conditionalContentRequestInterval: Long = 0,
    var conditionalContentLocationValidPeriod: Int = 0,

    var enableDebugMode: Int = 0,

    var beaconListJson: String = "",

    var locationMinUpdateDistanceMeters: Double = 0.0
)
