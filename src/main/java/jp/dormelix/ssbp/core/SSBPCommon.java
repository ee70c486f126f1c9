/*
 * Shared string constants: preference and setting keys, region and beacon message names, two fixed
 * error texts, and notification channel setting names with defaults. SSBPNetUtility uses
 * TIMEOUT_INTERVAL and RETRY_COUNT as keys when it reads stored settings.
 */
package jp.dormelix.ssbp.core;

public class SSBPCommon {
    public final static String BEACON_DATE = "ssbp_beaconDate";
    public final static String PUBLIC_BEACON_DATE = "ssbp_publicBeaconDate";
    public final static String MAP_PATH = "ssbp_mapPath";
    public final static String OFFER_PATH = "ssbp_offerPath";

    /**
     * SSBPNetUtility.setInit passes these two keys to SSBPUtility.storeInteger before every
     * request, so renaming them changes which stored values the timeout and retry count come from.
     */
    public final static String TIMEOUT_INTERVAL = "TimeoutInterval";
    public final static String RETRY_COUNT = "RetryCount";
    public final static String LOC_ONE = "LocOne";
    public final static String MESSAGE_ENTER_REGION = "EnterRegion";
    public final static String MESSAGE_EXIT_REGION = "ExitRegion";
    public final static String MESSAGE_RANGE_BEACON = "RangeBeacon";
    public final static String NON_INTERVAL_BEACON = "nonInterval";

    public final static String SERVER_ERROR = "なんらかの原因で、サーバーに接続できませんでした。";
    public final static String AUTH_APPKEY_ERROR = "appKeyまたはその他のパラメータが設定されていません。";

    // SETTINGS PARAMS
    public final static String OFFER_NOTIFICATION_CHANNEL_ID = "offer_notification_channel_id";
    public final static String OFFER_NOTIFICATION_CHANNEL_NAME = "offer_notification_channel_name";
    public final static String OFFER_NOTIFICATION_CHANNEL_ID_DEFAULT = "ssbp_beacon_offer";
    public final static String OFFER_NOTIFICATION_CHANNEL_NAME_DEFAULT = "SSBP Beacon Offer";
}
