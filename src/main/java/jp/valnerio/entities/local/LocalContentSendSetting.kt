/*
 * Popup schedule data for one content item; the string fields default to empty, and the holiday
 * flag is an Int.
 */
package jp.valnerio.entities.local

data class LocalContentSendSetting(
    var id: Long = 0,
    var contentsId: Long = 0,
    var popupDay: String = "",
    var popupStartTime: String = "",
    var popupEndTime: String = "",
    var isNopopNatlholiday: Int = 0,
    var nopopDate: String = ""
)
