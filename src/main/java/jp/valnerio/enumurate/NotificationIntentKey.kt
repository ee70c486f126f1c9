package jp.valnerio.enumurate

/**
 *  通知IntentのExtraキー
 */
enum class NotificationIntentKey(val key:String) {
    /**
     *  Beacon情報
     */
    BEACON_ID("BB_BeaconID"),
    /**
     *  Content情報
     */
    CONTENT("BB_Content"),
    /**
     *  通知の作成元
     */
    NOTIFICATION_CREATOR("BB_NotificationCreator"),
}
