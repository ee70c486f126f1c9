/*
 * Collects the SDK's shared constants in one companion object: the version, server endpoints,
 * timing values, thresholds, stored-setting names, notification channel IDs and numeric status
 * codes. The server host is read from the jp.valnerio.server.host system property once, when the
 * companion object is first initialized, and every endpoint is built from it then, so the property
 * has to be set before Define is first touched. Members marked const are public compile-time
 * constants, while the internal vals are visible only inside this module. Timing values are in
 * milliseconds unless a comment here says otherwise.
 */
package jp.valnerio

/**
 * Has no members of its own, so all access goes through the companion, as in Define.ATBMS_VERSION.
 */
class Define {

    companion object {
        //Version
        internal val ATBMS_VERSION = "1.7.41"

        //UrlTemplate
        internal val URL_TEMPLATE_USERDEVICEID = "{bb_user_id}"

        //まとめLogサーバ
        // A setting (system property jp.valnerio.server.host) points the SDK at another server
        internal val ATBMS_SERVER_HOST = System.getProperty("jp.valnerio.server.host") ?: "https://api.sdk-host.example"
        /**
         * Each endpoint joins the host above with a fixed path. The host has to stay declared
         * before every endpoint that uses it.
         */
        internal val ATBMS_SERVER_REQUEST_SEND_BEACONLOG = ATBMS_SERVER_HOST + "/bbsdkapi/v1/send_logs"

        //最新のscannedbeaconlistを取得
        internal val ATBMS_SERVER_REQUEST_GET_MONITORING_BEACON_LIST = ATBMS_SERVER_HOST + "/bbsdkapi/v1/get_monitoring_beacons"

        //一括get wildcard beacon info
        internal val ATBMS_SERVER_REQUEST_GET_WILDCARD_BEACON_INFO = ATBMS_SERVER_HOST + "/bbsdkapi/v1/get_wildcard_beaconinfo"

        //ApiKey認証
        internal val ATBMS_SERVER_REQUEST_AUTH_APIKEY = ATBMS_SERVER_HOST + "/bbsdkapi/v1/auth_apikey"

        //動的にビーコンを追加する
        internal val ATBMS_SERVER_REQUEST_ADDBEACON = ATBMS_SERVER_HOST + "/bbsdkapi/v1/add_beacon"

        //ユーザーのステータスを取得
        internal val ATBMS_SERVER_REQUEST_USER_STATUS = ATBMS_SERVER_HOST + "/bbsdkapi/v1/get_status"

        internal val ATBMS_SERVER_REQUEST_REGISTER_DEVICE_TOKEN = ATBMS_SERVER_HOST + "/bbsdkapi/v1/register_device_token"

        //利用規約同意する
        internal val ATBMS_SERVER_REQUEST_TERMSOFUSE = ATBMS_SERVER_HOST + "/bbsdkapi/v1/terms_of_use"

        //get notified contents
        internal val ATBMS_SERVER_REQUEST_GET_NOTIFIED_CONTENTS = ATBMS_SERVER_HOST + "/bbsdkapi/v1/get_notified_contents"

        //get conditional content
        internal val ATBMS_SERVER_REQUEST_GET_CONDITIONAL_CONTENT = ATBMS_SERVER_HOST + "/bbsdkapi/v1/get_conditional_content"

        //get download group
        internal val ATBMS_SERVER_REQUEST_GET_DOWNLOAD_GROUPS = ATBMS_SERVER_HOST + "/bbsdkapi/v1/get_download_groups"

        //check content send limit
        internal val ATBMS_SERVER_REQUEST_CHECK_CONTENT_SEND_LIMIT = ATBMS_SERVER_HOST + "/bbsdkapi/v1/check_content_send_limit"

        //BasicAuth
        internal val ATBMS_SERVER_BASICAUTH_USER = "YOUR_BASIC_AUTH_USER"
        internal val ATBMS_SERVER_BASICAUTH_PASS = "YOUR_BASIC_AUTH_PASSWORD"

        //UserStatus
        internal val USER_STATUS_NORMAL = 0
        /**
         * Status codes are plain Ints: 0 is normal and any other value marks a restricted state.
         */
        internal val USER_STATUS_NOTPAY = 1
        internal val USER_STATUS_DETECT_BEACON_EXCEEDED = 2

        //ビーコンログの送信間隔(ms)
        internal val ATBMS_BEACONLOG_SEND_INTERVAL = 10 * 60 * 1000L

        //scannd beaconからのexit timer
        internal val ATBMS_BEACON_EXIT_TIME = 60 * 1000

        //wildcart backgroud範囲からbeaconが消えたタイマー
        internal val ATBMS_DELETE_WILDCARD_DETECTED_BEACON_TIME = 3 * 60 * 1000

        //ロケーションの更新距離(LOCATION_RANGE_ID)
        internal val ATBMS_LOCATION_MOVED_THRESHOLD = 0.00003

        //ユーザーステータスの定期更新
        internal val ATBMS_CHECK_USER_STATUS_DURATION = 600000

        //ロケーションリクエストの許容可能な座標誤差
        internal val ATBMS_BEACON_LOCATIONGAP_TOLERANCE = 0.005

        //監視対象ビーコンの距離スレッショルド
        internal val ATBMS_DISTANCE_IMMEDIATE = 0.2
        /**
         * NEAR (3.0) must stay above IMMEDIATE (0.2) so that the two bounds mark nested distance
         * ranges.
         */
        internal val ATBMS_DISTANCE_NEAR = 3.0

        //逐次アップデートのdurationデフォルト値
        internal val ATBMS_UPDATE_INTERVAL_DEFAULT = 120L

        //BB Notificationのkey
        const val KEY_BB_AUTO_NOTIFY_BEACON_CONTENT_KEY = "key.bb.autoNotifyBeaconContent.key"
        /**
         * These notification keys are public const values, so code outside the module can use the
         * same strings.
         */
        const val KEY_BB_NOTIFICATION_TITLE = "key.bb.notification.title"
        const val KEY_BB_NOTIFICATION_TEXT = "key.bb.notification.text"
        const val KEY_BB_NOTIFICATION_GROUPKEY = "key.bb.notification.groupkey"
        const val KEY_BB_NOTIFICATION_CHANNELNAME = "key.bb.notification.channelname"
        const val KEY_BB_NOTIFICATION_ICON_ID = "key.bb.notification.icon.id"
        const val KEY_BB_ENABLE_FOREGROUND_SERVICE = "key.bb.service.foreground"

        //APIキーのkey
        const val KEY_BB_API_KEY = "key.bb.settings.apiKey"

        //取得したコンテンツのkey
        internal val KEY_NOTIFIED_RESPONSE_BODY = "key.notified.response.body"

        //Log間隔(ms)
        internal val BB_SENDLOGS_INTERVAL = 24L * 60L * 60L * 1000L

        //Geofence用のAccuracyだが、暫定的に1Kmとする
        internal val BB_GEOFENCE_LOCATION_ACC_THRESHOLD = 1000.0F

        /**
         * Entering takes 10000 ms and exiting 20000 ms, so leaving a geofence needs twice as long
         * as entering one.
         */
        internal val BB_GEOFENCE_ENTER_TIME = 10000 //ms
        internal val BB_GEOFENCE_EXIT_TIME = 20000 //ms

        //sendlog retry count
        internal val BB_SENDLOG_RETRY_MAX = 3

        //イベント検出後の実行待ち時間
        internal val BB_INFREQUENTLY_TASK_INTERVAL = 60 * 1000

        //設定のpref
        internal val PREF_FILE_BB_SETTING = "jp.valnerio.setting.pref"
        /**
         * Renaming any file or key string here makes values already stored under the old name
         * unreachable.
         */
        internal val PREF_KEY_URL = "jp.valnerio.url"

        internal val PREF_FILE_BB_LOCATION = "jp.valnerio.location.pref"
        /**
         * The range ID stored under this key defaults to ATBMS_RANGE_ID_DEFAULT (0).
         */
        internal val PREF_KEY_RANGE_ID = "key.bb.location.rangeId"
        internal val PREF_KEY_UPDATE_INTERVAL = "key.bb.location.updateInterval"

        internal val PREF_FILE_BB_TEST = "jp.valnerio.test.pref"
        internal val PREF_KEY_BEACONLIST_JSON = "key.bb.test.beaconlistjson"

        internal val KEY_DIALOG_TITLE = "key.bb.dialog.title"
        internal val KEY_DIALOG_MESSAGE = "key.bb.dialog.message"
        internal val KEY_DIALOG_STYLE = "key.bb.dialog.style"

        /**
         *  位置情報の優先度
         */
        const val BB_LOCATION_PRIORITY_GPS = 1
        const val BB_LOCATION_PRIORITY_BALANCEDPOWER = 2

        /**
         * 15 * 60 * 1000 = 900000 ms, i.e. 15 minutes.
         */
        internal val BB_DOWNLOAD_GROUPS_WORKER_INTERVAL = 15 * 60 * 1000L
        /**
         * Sets the largest count for the content send limit check, which is 100.
         */
        internal val BB_CHECK_CONTENT_SEND_LIMIT_PARAM_MAX = 100
        /**
         * 15 * 60 * 1000 = 900000 ms, the same 15-minute period as
         * BB_DOWNLOAD_GROUPS_WORKER_INTERVAL.
         */
        internal val BB_PERIODIC_WORKER_INTERVAL = 15 * 60 * 1000L

        internal val ATBMS_RANGE_ID_DEFAULT = 0
        /**
         * 10 * 1000L gives 10000 ms, equal to ATBMS_LOCATION_REQUEST_INTERVAL, and both are Long.
         */
        const val ATBMS_LOCATION_REQUEST_DURATION = 10 * 1000L
        const val ATBMS_LOCATION_REQUEST_INTERVAL = 10000L
        /**
         * Gives 30000 ms, but as an Int, unlike the two Long location timings above it.
         */
        const val ATBMS_LOCATION_EXPIRE_TIME = 30 * 1000

        /**
         * The ALL value -1 lies outside the single categories 0 and 1, so it can never be mistaken
         * for either of them.
         */
        const val SEND_CATEGORY_ALL = -1
        const val SEND_CATEGORY_LOCATION = 0
        const val SEND_CATEGORY_REMOTE = 1

        /**
         * Push and view content logs are told apart by 0 and 1.
         */
        const val CONTENT_LOG_PUSH = 0
        const val CONTENT_LOG_VIEW = 1

        /**
         * 通知チャンネルID
         */
        internal val CHANNEL_ID_FG_SERVICE_OLD = "bb_systems"
        /**
         * There are four channel IDs and each must stay unique, because a channel is looked up by
         * its ID string.
         */
        internal val CHANNEL_ID_NOTIFICATION = "bb_notifications"
        internal val CHANNEL_ID_FG_SERVICE = "bb_systems_nobadge"
        internal val CHANNEL_ID_FGSERVICE_NOTIFICATION = "bb_fgservice_notifications"

        /**
         * A single shared tag that is attached to the SDK's workers.
         */
        internal val WORKER_TAG = "jp.valnerio.worker"

        //Default
        internal val UNKNOWN_BDADDRESS = "UNKNOWN"

        //ERROR STRING
        internal val MSG_NETWORK_ERROR = "Network Error."
        /**
         * The error messages are fixed English strings.
         */
        internal val MSG_REALM_ERROR = "Realm Error."
        internal val MSG_UNKNOWN_ERROR = "Unknown Error."

        //Proximity
        internal val ATBMS_PROXIMITY_UNKNOWN = 0
        /**
         * The proximity codes grow with distance: 0 is unknown, then 1 is immediate, 2 is near and
         * 3 is far.
         */
        internal val ATBMS_PROXIMITY_IMMEDIATE = 1
        internal val ATBMS_PROXIMITY_NEAR = 2
        internal val ATBMS_PROXIMITY_FAR = 3
    }
}
