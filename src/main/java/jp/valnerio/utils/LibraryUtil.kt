/*
 * Collects helpers used across the library. It finds the iBeacon structure in a raw BLE
 * advertisement and reads its UUID, major and minor, turns signal strength into a distance and a
 * proximity band, and reports Bluetooth and notification state. It also turns beacon, location and
 * contents logs into JSON arrays, copies local entities into the coordination info types and
 * narrows their id lists, and reads JSON fields with defaults. Call order matters for the beacon
 * readers: getiBeaconData must run first, because getUuid, getMajor and getMinor index into the
 * slice it returns. The remaining helpers parse times and weekday codes, gather device and locale
 * data for requests, and compute great-circle distances and a bounding-box test for Japan.
 */
package jp.valnerio.utils

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import jp.valnerio.Define
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.ContentSendSettingInfo
import jp.valnerio.entities.coordination.GroupInfo
import jp.valnerio.entities.coordination.UserGroupInfo
import jp.valnerio.entities.local.LocalBeaconGroup
import jp.valnerio.entities.local.LocalBeaconLog
import jp.valnerio.entities.local.LocalContents
import jp.valnerio.entities.local.LocalContentsLog
import jp.valnerio.entities.local.LocalGeofenceInfo
import jp.valnerio.entities.local.LocalLocationLog
import jp.valnerio.entities.local.LocalTargetBeaconInfo
import jp.valnerio.entities.local.LocalUserGroup
import jp.valnerio.enumurate.TargetBeaconFlag
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/**
 * ライブラリで利用する汎用メソッド
 */
class LibraryUtil {
    /**
     * The companion object holds no state beyond the log tag, so each helper is called as
     * LibraryUtil.name with no instance. Apart from the beacon readers, which expect the
     * getiBeaconData slice, the helpers can be called in any order.
     */
    companion object {
        // ログ用TAG
        private const val TAG = "LibraryUtil"

        /**
         * ビーコン情報のIBeaconフォーマットのデータを取り出す
         *
         * @param scanRecord    取得したビーコンデータ
         * @return              フォーマット部分のデータ、取得できなければnull
         */
        internal fun getiBeaconData(scanRecord: ByteArray): ByteArray? {
            // Walks the advertisement as a chain of length-prefixed structures. The first byte of
            // each structure is its length, and the next structure begins length + 1 bytes later,
            // so a zero length byte moves ahead by one.
            var startByte = 0
            while (startByte < scanRecord.size) {
                // advertiseの長さ0x1a、advertiseのデータタイプ0xff、AppleのManufacture ID 0x004c0215があるかどうかを判定
                val patternLength = scanRecord[startByte].toInt() and 0xff
                // A match needs length 26 (0x1a), type 0xff, then the bytes 0x4c 0x00 0x02 0x15.
                // The bounds test keeps the whole structure, through startByte + 26, inside the
                // array. The copy runs from the 0x02 byte to the end of the structure and yields
                // 23 bytes: indices 0-1 hold 0x02 0x15, 2-17 the UUID, 18-19 major, 20-21 minor,
                // and 22 the last byte.
                if (patternLength == 0x1a && startByte + patternLength < scanRecord.size && scanRecord[startByte + 1] == 0xff.toByte() && scanRecord[startByte + 2].toInt() == 0x4c && scanRecord[startByte + 3].toInt() == 0x00 && scanRecord[startByte + 4].toInt() == 0x02 && scanRecord[startByte + 5].toInt() == 0x15) {
                    // advertiseの長さがIBeaconフォーマットのデータであれば、取り出して返す
                    return scanRecord.copyOfRange(
                        startByte + 4,
                        startByte + patternLength + 1
                    )
                }
                // スタート位置をずらす
                startByte += patternLength + 1
            }
            // Reached when no structure matches, or when the length bytes step past the end of the
            // array.
            return null
        }

        /**
         * 10進数の数値を2桁の16進文字列に変換する(例：2→"02"、11→"0B")
         *
         * @param hex   任意の10進数値
         * @return      2桁の16進文字列
         */
        internal fun convertIntToHex2(hex: Int): String {
            // Only the low 8 bits are rendered, one nibble per Character.forDigit call. So 11
            // gives "0" and "b", uppercased to "0B", and 300 (0x12C) gives "2C".
            val result = StringBuilder(2)
            result.append(Character.forDigit((hex shr 4) and 0xF, 16))
            result.append(Character.forDigit(hex and 0xF, 16))
            return result.toString().uppercase(Locale.getDefault())
        }

        /**
         * ライブラリ用のUUIDフォーマットに整形する
         *
         * @param uuid  任意のUUIDフォーマット文字列
         * @return      ライブラリ用のUUIDフォーマット文字列
         */
        internal fun normalizeUUID(uuid: String): String {
            // A 32-character string is treated as a UUID without dashes. Any other length is
            // returned only uppercased, and its content is not checked.
            var normalizedUUID = uuid.uppercase(Locale.getDefault())
            if (normalizedUUID.length == 32) {
                val builder = StringBuilder(normalizedUUID)
                // Each offset counts the dashes already inserted, which produces the 8-4-4-4-12
                // layout. For example, the second dash lands at 13 = 8 + 4 + 1.
                builder.insert(8, "-")
                builder.insert(13, "-")
                builder.insert(18, "-")
                builder.insert(23, "-")
                normalizedUUID = builder.toString()
            }
            return normalizedUUID
        }

        /**
         * scanRecord19～20バイト目の値をint型に変換した値をmajorとして取得する
         *
         * @param scanRecord    取得したビーコンデータ
         * @return              majorID
         */
        internal fun getMajor(scanRecord: ByteArray): Int {
            // Reads bytes 18 and 19 of the getiBeaconData slice in big-endian order. Masking with
            // 0xff prevents sign extension, so 0x01 0xF4 gives 256 + 244 = 500.
            return ((scanRecord[18].toInt() and 0xff) shl 8) or (scanRecord[19].toInt() and 0xff)
        }

        /**
         * scanRecord21～22バイト目の値をint型に変換した値をminorとして取得する
         *
         * @param scanRecord    取得したビーコンデータ
         * @return              minorID
         */
        internal fun getMinor(scanRecord: ByteArray): Int {
            // Same read as getMajor, but on bytes 20 and 21. The result always lies between 0 and
            // 65535.
            return ((scanRecord[20].toInt() and 0xff) shl 8) or (scanRecord[21].toInt() and 0xff)
        }

        /**
         * scanRecord3～18バイト目の値をbtye型に変換して連結した値から、UUIDフォーマットの文字列をUUIDとして取得する
         *
         * @param scanRecord    取得したビーコンデータ
         * @return              UUIDフォーマット文字列
         */
        internal fun getUuid(scanRecord: ByteArray): String {
            // Bytes 2 through 17 of the slice become 32 uppercase hex digits, with dashes after
            // the 4th, 6th, 8th and 10th byte. This is the same 8-4-4-4-12 layout normalizeUUID
            // builds from a 32-digit string.
            return convertIntToHex2(scanRecord[2].toInt() and 0xff) + convertIntToHex2(scanRecord[3].toInt() and 0xff) + convertIntToHex2(
                scanRecord[4].toInt() and 0xff
            )
                .toString() + convertIntToHex2(scanRecord[5].toInt() and 0xff) + "-" + convertIntToHex2(
                scanRecord[6].toInt() and 0xff
            ) + convertIntToHex2(scanRecord[7].toInt() and 0xff) + "-" + convertIntToHex2(
                scanRecord[8].toInt() and 0xff
            ) + convertIntToHex2(scanRecord[9].toInt() and 0xff) + "-" + convertIntToHex2(
                scanRecord[10].toInt() and 0xff
            ) + convertIntToHex2(scanRecord[11].toInt() and 0xff) + "-" + convertIntToHex2(
                scanRecord[12].toInt() and 0xff
            ) + convertIntToHex2(
                scanRecord[13].toInt() and 0xff
            ) + convertIntToHex2(scanRecord[14].toInt() and 0xff) + convertIntToHex2(scanRecord[15].toInt() and 0xff) + convertIntToHex2(
                scanRecord[16].toInt() and 0xff
            ) + convertIntToHex2(scanRecord[17].toInt() and 0xff)
        }

        /**
         * ビーコンの電波強度指数Txと、受信した電波強度RSSIの値から比較し、接近度を算出する
         *
         * @param rssi      受信した電波強度
         * @param txPower   ビーコンに含まれる電波強度指数
         * @return          接近度
         */
        private fun getProximityDistance(rssi: Int, txPower: Int): Int {
            // 距離を計算
            val ratio = (txPower - rssi) / (20.0 * 1.0)
            // Log-distance estimate with an exponent of 2: every 20 dB that rssi falls below
            // txPower multiplies the distance by ten. For example, txPower -59 and rssi -79 give
            // ratio 1 and distance 10.0, and equal values give 1.0.
            val distance = 10.0.pow(ratio)

            // デバッグログ出力
            LogUtil.d(
                TAG,
                String.format(
                    "rssi:%d  txPower:%d  distance:%f  [%s]",
                    rssi,
                    txPower,
                    distance,
                    getProximityString(distance)
                )
            )

            // 距離を接近度に変換
            return if (distance < Define.ATBMS_DISTANCE_IMMEDIATE) {
                // The bands are tested in rising order with strict less-than. A distance exactly
                // equal to ATBMS_DISTANCE_IMMEDIATE therefore counts as NEAR, and one equal to
                // ATBMS_DISTANCE_NEAR counts as FAR.
                Define.ATBMS_PROXIMITY_IMMEDIATE
            } else if (distance < Define.ATBMS_DISTANCE_NEAR) {
                Define.ATBMS_PROXIMITY_NEAR
            } else {
                Define.ATBMS_PROXIMITY_FAR
            }
        }

        /**
         * Uses the same thresholds as getProximityDistance and serves only to label its debug log
         * line.
         */
        private fun getProximityString(distance: Double): String {
            return if (distance < Define.ATBMS_DISTANCE_IMMEDIATE) {
                "Immediate"
            } else if (distance < Define.ATBMS_DISTANCE_NEAR) {
                "Near"
            } else {
                "Far"
            }
        }

        /**
         * ビーコンの電波強度指数Txと、受信した電波強度RSSIの値から接近度と一致しているかを判定する
         *
         * @param iBeaconProximity  ビーコントリガーに含まれる接近度
         * @param rssi              受信した電波強度
         * @param txPower           ビーコンに含まれる電波強度指数
         * @return                  一致判定
         */
        internal fun isProximityMatch(iBeaconProximity: Int, rssi: Int, txPower: Int): Boolean {
            getProximityDistance(rssi, txPower)
            var status = false

            // A trigger proximity of UNKNOWN matches any distance, so no band is computed for the
            // comparison.
            if (iBeaconProximity == Define.ATBMS_PROXIMITY_UNKNOWN) {
                status = true
            } else {
                val proximity = getProximityDistance(rssi, txPower)
                // A wider requested band accepts every closer band. IMMEDIATE accepts only
                // IMMEDIATE, NEAR accepts IMMEDIATE or NEAR, and FAR accepts all three values
                // getProximityDistance can return. Any other requested value leaves status false.
                if (iBeaconProximity == Define.ATBMS_PROXIMITY_IMMEDIATE && proximity == Define.ATBMS_PROXIMITY_IMMEDIATE) {
                    status = true
                } else if (iBeaconProximity == Define.ATBMS_PROXIMITY_NEAR) {
                    if (proximity == Define.ATBMS_PROXIMITY_IMMEDIATE || proximity == Define.ATBMS_PROXIMITY_NEAR) {
                        status = true
                    }
                } else if (iBeaconProximity == Define.ATBMS_PROXIMITY_FAR) {
                    if (proximity == Define.ATBMS_PROXIMITY_IMMEDIATE || proximity == Define.ATBMS_PROXIMITY_NEAR || proximity == Define.ATBMS_PROXIMITY_FAR) {
                        status = true
                    }
                }
            }

            return status
        }

        /**
         * ビーコンに含まれる電波強度指数と、受信した電波強度RSSIの値から受信地点からの距離を算出する
         *
         * @param rssi      受信した電波強度
         * @param txPower   ビーコンに含まれる電波強度指数
         * @return          距離[m]
         */
        internal fun getProximityDistanceMeter(rssi: Int, txPower: Int): Double {
            // Same formula as getProximityDistance, without banding or logging. For txPower -59
            // and rssi -65 the ratio is 0.3 and the result is about 2.0.
            val ratio = (txPower - rssi) / (20.0 * 1.0)
            return 10.0.pow(ratio)
        }

        /**
         * BluetoothLEが有効化チェック
         *
         * @return  false:無効、true:有効
         */
        internal fun isBluetoothEnabled(): Boolean {
            // getDefaultAdapter returns null on a device without Bluetooth, and that case is
            // reported as disabled.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
            return bluetoothAdapter.isEnabled
        }

        /**
         * 通知許可のステータスを取得
         *
         * @param context   コンテキスト
         * @param channelId 通知IDを指定
         * @return          0:無効、1:許可
         */
        internal fun getNotificationAuthorizationStatus(
            context: Context,
            channelId: String
        ): Int {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // areNotificationsEnabled is the app-wide switch. The channel lookup below adds the
            // per-channel setting, and both must allow for status 1.
            val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            val channel = notificationManager.getNotificationChannel(channelId)

            // Gives 1 only when notifications are on for the app, the channel exists, and its
            // importance is not IMPORTANCE_NONE. An unknown channelId yields a null channel and
            // therefore 0.
            val status =
                if (enabled && channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE) {
                    1 // 許可
                } else {
                    0 // 無効
                }

            return status
        }

        /**
         * 通知許可のステータスを取得
         *
         * @param context   コンテキスト
         * @param channelId 通知IDを指定
         * @return          true:通知OK、false:エラー/無効
         */
        internal fun isNotificationAuthorized(context: Context, channelId: String): Boolean {
            val status = getNotificationAuthorizationStatus(context, channelId)
            // Converts the integer status to a Boolean: true for 1 or 9, false for any other
            // value.
            return status == 1 || status == 9
        }

        /**
         * ビーコンログ配列からJSONオブジェクトを生成して返す
         *
         * @param beaconLogs  配列の元となるビーコンログデータ
         * @return            生成したJSONオブジェクト
         */
        internal fun createBeaconLogJsonArray(beaconLogs: List<LocalBeaconLog>): JSONArray {
            // Each log becomes one object in input order. The fields shared by all beacon logs go
            // in first, and the kind-specific fields are added afterwards.
            val jsonArray = JSONArray()
            for (beaconLog in beaconLogs) {
                jsonArray.put(
                    JSONObject()
                        .put("event", beaconLog.eventKind)
                        .put("date", beaconLog.dateTime)
                        .put("lat", beaconLog.latitude)
                        .put("lng", beaconLog.longitude)
                        .put("timezone", beaconLog.timezone)
                        .put("acch", beaconLog.accuracyHorizontal)
                        .put("acca", beaconLog.accuracyVertical)
                        .put("alt", beaconLog.altitude)
                        .put("lag", beaconLog.timeLag)
                        .put("debug", "") // 現状使用なし
                        .put("rssi", beaconLog.rssi)
                        .put("group_ids", beaconLog.groupIds)
                        .put("wildcard_beacon_id", beaconLog.wildcardBeaconId)
                        .put("detected_distance", beaconLog.detectedDistance)
                        .put("address", beaconLog.address)
                )

                // The object just appended is fetched back at index length - 1 and extended in
                // place. Logs whose logKind equals TargetBeaconFlag.TARGET_BEACON.flag get
                // beacon_id and notified; all others get uuid, major and minor.
                if (beaconLog.logKind == TargetBeaconFlag.TARGET_BEACON.flag) {
                    jsonArray
                        .getJSONObject(jsonArray.length() - 1)
                        .put("beacon_id", beaconLog.beaconId)
                        .put("notified", beaconLog.noticed)
                } else {
                    jsonArray
                        .getJSONObject(jsonArray.length() - 1)
                        .put("uuid", beaconLog.uuid)
                        .put("major", beaconLog.major)
                        .put("minor", beaconLog.minor)
                }
            }

            return jsonArray
        }

        /**
         * ロケーションログ配列からJSONオブジェクトを生成して返す
         *
         * @param locationLogs  配列の元となるロケーションログデータ
         * @return              生成したJSONオブジェクト
         */
        internal fun createLocationLogJsonArray(locationLogs: List<LocalLocationLog>): JSONArray {
            // One object per location log, in input order. Unlike the beacon and contents arrays,
            // the debug field here is taken from the log itself.
            val jsonArray = JSONArray()
            for (locationLog in locationLogs) {
                val json = JSONObject()
                    .put("event", locationLog.eventKind)
                    .put("lat", locationLog.latitude)
                    .put("lng", locationLog.longitude)
                    .put("alt", locationLog.altitude)
                    .put("acch", locationLog.acch)
                    .put("acca", locationLog.acca)
                    .put("date", locationLog.locationDate)
                    .put("local_time", locationLog.localTime)
                    .put("timezone", locationLog.timezone)
                    .put("debug", locationLog.debug)
                jsonArray.put(json)
            }

            return jsonArray
        }

        /**
         * コンテンツログ配列からJSONオブジェクトを生成して返す
         *
         * @param contextsLogs  配列の元となるコンテンツログデータ
         * @return              生成したJSONオブジェクト
         */
        internal fun createContentsLogJsonArray(contextsLogs: List<LocalContentsLog>): JSONArray {
            // One object per contents log, in input order. debug is always an empty string, and
            // date is taken from detectedTime.
            val jsonArray = JSONArray()
            for (contentsLog in contextsLogs) {
                jsonArray.put(
                    JSONObject()
                        .put("log_category", contentsLog.logCategory)
                        .put("beacon_id", contentsLog.beaconId)
                        .put("timezone", contentsLog.timezone)
                        .put("debug", "")
                        .put("date", contentsLog.detectedTime)
                        .put("content_id", contentsLog.contentsId)
                        .put("group_id", contentsLog.groupId)
                        .put("usergroup_id", contentsLog.userGroupId)
                        .put("lat", contentsLog.latitude)
                        .put("lng", contentsLog.longitude)
                        .put("alt", contentsLog.altitude)
                        .put("acch", contentsLog.accuracyHorizontal)
                        .put("acca", contentsLog.accuracyVertical)
                        .put("lag", contentsLog.timeLag)
                )
            }

            return jsonArray
        }

        /**
         * Only the ids of the linked contents are copied, so the resulting UserGroupInfo refers to
         * its contents by id alone.
         */
        internal fun convertUserGroupToUserGroupInfo(userGroup: LocalUserGroup): UserGroupInfo {
            return UserGroupInfo(
                userGroup.id,
                userGroup.name,
                userGroup.extraInfo,
                userGroup.groupId,
                userGroup.contents.map { it.id }
            )
        }

        /**
         * Linked contents and user groups are reduced to their ids; the other fields are copied as
         * they are.
         */
        internal fun convertBeaconGroupToGroupInfo(group: LocalBeaconGroup): GroupInfo {
            return GroupInfo(
                group.id,
                group.name,
                group.type,
                group.extraInfo,
                group.contents.map { it.id },
                group.userGroups.map { it.id }
            )
        }

        /**
         * groupId and userGroupId come from the caller rather than from the content. A null
         * contentPopupInterval becomes 0, and each send setting is copied field by field into a
         * ContentSendSettingInfo.
         */
        internal fun convertContentToContentInfo(
            content: LocalContents,
            groupId: Long,
            userGroupId: Long
        ): ContentInfo {
            return ContentInfo(
                content.id,
                content.contentUrl,
                content.contentRichUrl,
                content.contentImageUrl,
                content.contentTitle,
                content.contentMessage,
                content.contentThumbnailRect,
                content.contentPopupInterval ?: 0,
                content.contentPopupEvent,
                content.contentPubFrom,
                content.contentPubTo,
                content.sendSettings.map {
                    ContentSendSettingInfo(
                        it.popupDay,
                        it.popupStartTime,
                        it.popupEndTime,
                        it.isNopopNatlholiday,
                        it.nopopDate
                    )
                },
                groupId,
                userGroupId
            )
        }

        internal fun filterUnnotifyGroupRelation(
            groups: List<GroupInfo>,
            userGroups: List<UserGroupInfo>,
            contents: List<ContentInfo>
        ): List<GroupInfo> {
            // onEach changes the passed GroupInfo objects in place and returns the same list, so
            // no group is removed; only the id lists are narrowed. For example, contentIds [1, 2,
            // 3] with contents holding ids 2 and 9 becomes [2].
            return groups.onEach { beaconGroup ->
                beaconGroup.contentIds = beaconGroup.contentIds.filter {
                    contents.map { content -> content.id }.contains(it)
                }
                beaconGroup.userGroupIds = beaconGroup.userGroupIds.filter {
                    userGroups.map { userGroup -> userGroup.id }.contains(it)
                }
            }
        }

        internal fun filterUnnotifyUserGroupRelation(
            userGroups: List<UserGroupInfo>,
            contents: List<ContentInfo>
        ): List<UserGroupInfo> {
            // Narrows each user group's contentIds in place, the same way as for groups. User
            // groups left with no content ids are then dropped from the returned list, though
            // those dropped objects have still been modified.
            return userGroups.onEach { userGroup ->
                userGroup.contentIds = userGroup.contentIds.filter {
                    contents.map { content -> content.id }.contains(it)
                }
            }.filter { it.contentIds.isNotEmpty() }
        }

        /**
         * Converts "H:mm" text to minutes after midnight, so "09:30" gives 9 * 60 + 30 = 570.
         */
        internal fun hhmm2minutes(hhmm: String): Int {
            val split = hhmm.split(":")
            // Any string without exactly one colon, such as "0930" or "9:30:00", returns -1.
            if (split.size != 2) return -1

            // 数値以外が入っていたらエラー
            return try {
                // A part that is not an integer, including an empty part as in "9:", makes
                // parseInt throw, and the result is -1. The values are not range-checked, so
                // "25:70" gives 1570.
                val (h, m) = split.map {
                    Integer.parseInt(it)
                }
                h * 60 + m
            } catch (e: Exception) {
                -1
            }
        }

        /**
         * Codes follow java.util.Calendar DAY_OF_WEEK numbering, from 1 for Sunday through 7 for
         * Saturday. Any other code gives an empty string.
         */
        internal fun code2dowstr(code: Int): String {
            return when (code) {
                1 -> "Sun"
                2 -> "Mon"
                3 -> "Tue"
                4 -> "Wed"
                5 -> "Thu"
                6 -> "Fri"
                7 -> "Sat"
                else -> ""
            }
        }

        // --------------------------------------------------------
        // リクエストデータ生成用
        // --------------------------------------------------------

        internal fun getLocale(context: Context): Locale =
            context.resources.configuration.locales[0]

        /**
         * Language and country both come from getLocale, which takes the first locale in the
         * current resource configuration.
         */
        internal fun getLanguage(context: Context): String = getLocale(context).language

        internal fun getCountry(context: Context): String = getLocale(context).country

        /**
         * Joins manufacturer and model with a single space.
         */
        internal fun getModelName(): String = Build.MANUFACTURER + " " + Build.MODEL

        /**
         * AdvertisingIdを取得する
         */
        internal fun getAdId(context: Context): String =
            try {
                // A null id or limited ad tracking yields an empty string. Any exception from the
                // client also yields "" after its stack trace is printed, so the result is never
                // null.
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (info.id != null && !info.isLimitAdTrackingEnabled) {
                    // adidを利用可能な場合
                    LogUtil.d(TAG, "adid: ${info.id}")
                    info.id!!
                } else {
                    // adidが許可されていない場合
                    LogUtil.d(TAG, "adidは許可されていないため取得できません")
                    ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

        internal fun getUnixTimestamp(): Long {
            // Seconds since the Unix epoch; integer division truncates the milliseconds.
            return System.currentTimeMillis() / 1000
        }

        internal fun getNowDate(): String {
            // The date always uses the Asia/Tokyo time zone, whatever the device time zone is.
            val time = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
            // Calendar.MONTH is zero-based, hence the + 1. The fifth day of the third month
            // therefore renders as the four-digit year followed by 03 and 05.
            val nowDate = java.lang.String.format(
                "%04d%02d%02d",
                time.get(Calendar.YEAR),
                time[Calendar.MONTH] + 1,
                time[Calendar.DAY_OF_MONTH]
            )

            return nowDate
        }

        /**
         * isNull is true both for a missing key and for a JSON null, and either case returns
         * defaultValue. A present value that cannot be coerced makes the getter throw
         * JSONException, and the same holds for the other getJson helpers below.
         */
        internal fun getJsonBoolean(
            jsonObject: JSONObject,
            key: String,
            defaultValue: Boolean = false
        ): Boolean =
            if (jsonObject.isNull(key)) defaultValue else jsonObject.getBoolean(key)

        /**
         * This overload accepts null as the default, which lets a caller tell a missing key apart
         * from 0.
         */
        internal fun getJsonInt(jsonObject: JSONObject, key: String, defaultValue: Int?): Int? =
            if (jsonObject.isNull(key)) defaultValue else jsonObject.getInt(key)

        internal fun getJsonInt(
            jsonObject: JSONObject,
            key: String,
            defaultValue: Int = 0
        ): Int =
            if (jsonObject.isNull(key)) defaultValue else jsonObject.getInt(key)

        internal fun getJsonLong(
            jsonObject: JSONObject,
            key: String,
            defaultValue: Long = 0L
        ): Long =
            if (jsonObject.isNull(key)) defaultValue else jsonObject.getLong(key)

        internal fun getJsonDouble(
            jsonObject: JSONObject,
            key: String,
            defaultValue: Double = 0.0
        ): Double =
            if (jsonObject.isNull(key)) defaultValue else jsonObject.getDouble(key)

        /**
         * getString returns non-string values, such as numbers, in their string form.
         */
        internal fun getJsonString(
            jsonObject: JSONObject,
            key: String,
            default: String = ""
        ): String =
            if (jsonObject.isNull(key)) default else jsonObject.getString(key)

        /**
         * Ids are joined by commas with no spaces: groups 3 and 12 give "3,12", and no groups give
         * "".
         */
        internal fun getGroupIdsString(geofence: LocalGeofenceInfo): String =
            geofence.groups.joinToString(",") { it.id.toString() }

        internal fun getGroupIdsString(beacon: LocalTargetBeaconInfo): String =
            beacon.groups.joinToString(",") { it.id.toString() }

        /**
         * Haversine formula on a sphere of radius 6378137 m (the WGS84 equatorial radius),
         * returning meters. Two points one degree of latitude apart on the same meridian give
         * 2r·asin(sin(0.5°)) = r·π/180, about 111,319 m.
         */
        internal fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val lat1Rad = deg2rad(lat1)
            val lng1Rad = deg2rad(lng1)
            val lat2Rad = deg2rad(lat2)
            val lng2Rad = deg2rad(lng2)
            val r = 6378137.0
            // The order of subtraction does not matter, because both sine values are squared.
            val sinLatD = sin((lat1Rad - lat2Rad) / 2.0)
            val sinLngD = sin((lng1Rad - lng2Rad) / 2.0)
            return 2.0 * r * asin(
                sqrt(
                    sinLatD.pow(2) + cos(lat1Rad) * cos(lat2Rad) * sinLngD.pow(
                        2
                    )
                )
            )
        }

        /**
         * Multiplies by π/180, so 180.0 becomes π.
         */
        internal fun deg2rad(deg: Double) = deg * PI / 180.0

        // 日本の領域判定
        internal fun IsJapanRegion(lat: Double, lng: Double): Boolean {
            // Six rectangles with four values each. The order is the north latitude bound, the
            // west longitude bound, the south latitude bound, then the east longitude bound.
            val regionList = doubleArrayOf(
                // 北緯上限, 東経下限, 北緯下限, 東経上限
                45.72887, 138.380721, 23.416199, 148.892639,
                38.435093, 131.834541, 29.798797, 138.703858,
                34.790457, 129.150175, 28.670263, 131.85,
                28.670263, 126.412357, 25.673748, 131.59596,
                25.866294, 122.814081, 23.893647, 126.412357,
                33.438053, 127.952609, 31.32178, 129.160175,
            )
            // i takes the values 0, 4, …, 20, so each pass reads one rectangle. Bounds are
            // inclusive, and the first rectangle that holds the point returns true. For lat 35.68
            // and lng 139.69, the first rectangle matches because 23.416199 ≤ 35.68 ≤ 45.72887 and
            // 138.380721 ≤ 139.69 ≤ 148.892639.
            for (i in 0..regionList.size - 1 step 4) {
                if (lat <= regionList[i] &&
                    lat >= regionList[i + 2] &&
                    lng >= regionList[i + 1] &&
                    lng <= regionList[i + 3]
                )
                    return true
            }
            // Points outside all six rectangles give false.
            return false
        }
    }
}
