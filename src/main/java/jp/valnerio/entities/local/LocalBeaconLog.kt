/*
 * Holds one locally stored beacon event as a single mutable record: log and event kinds, time,
 * position with its accuracy, iBeacon identifiers, signal strength and wildcard-match details.
 * Every field has a default, so an instance can be built empty and filled in afterwards.
 */
package jp.valnerio.entities.local

import java.util.TimeZone

/**
 * As a data class, equals, hashCode and copy cover every field, id included. The location fields
 * and rssi default to zero, so they are null only when set that way. timezone takes the default
 * zone ID when each instance is constructed.
 */
data class LocalBeaconLog (
    var id: Long = 0L,
    var logKind: Int = 0,                           // 記録種別
    var eventKind: Int = 0,                         // イベント種別
    var dateTime: Long = 0L,                        // イベント発生時刻
    var beaconId: Long = 0,                         // beacon_id
    var noticed: Int = 0,                           // 送信フラグ
    var latitude: Double? = 0.0,                    // 緯度
    var longitude: Double? = 0.0,                   // 経度
    var accuracyHorizontal: Float? = 0.0f,          // 緯度経度の精度
    var accuracyVertical: Float? = 0.0f,            // 高度の精度
    var timeLag: Long = 0L,                         // 遅延時間
    var uuid: String = "",                          // iBeacon Proximity UUID
    var major: Int = 0,                             // iBeacon major (0〜65535)
    var minor: Int = 0,                             // iBeacon minor (0〜65535)
    var address: String = "",                       // BlueTooth MACaddress
    var altitude: Double? = 0.0,                    // 高度
    var timezone: String = TimeZone.getDefault().id,    // タイムゾーンID
    var rssi: Int? = 0,                             // RSSI
    var groupIds: String = "",                      // グルーピングリスト
    var debug: String = "",                         // debugログ記録種別
    var wildcardBeaconId: Long = 0L,                // ワイルドカード検索時の登録ビーコンID
    var detectedDistance: Float = 0.0f              // ワイルドカード検索時のIN判定距離
)
