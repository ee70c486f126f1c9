/*
 * Connects beacon scanning, GPS updates and Wi-Fi SSID changes to server offer requests,
 * coupon-pocket storage, ads loading, usage logs and push handling. Scanner and offer events
 * arrive through the listener interfaces this class implements. Each offer source passes
 * run-control and popup/notification checks, then a beacon filter or key, then a rate-limit check.
 * It then sets an in-flight flag and calls SSBPManager. The callback records the request time,
 * parses the first offer, and either delivers it or hands it to SSBPOfferManager. Rate limits use
 * a global interval persisted in SSBPCache or, when that interval is 0, per-key history maps kept
 * in memory.
 */
package jp.dormelix.ssbp.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.volley.Response;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.dormelix.ssbp.core.SSBPDateTime;
import jp.dormelix.ssbp.core.SSBPNetUtility;
import jp.dormelix.ssbp.core.SSBPOfferIF;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.ads.SSBPAdsManager;
import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.config.SSBPSystemParamValue;
import jp.dormelix.ssbp.core.config.SdkRunControl;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.listener.AdsListener;
import jp.dormelix.ssbp.core.listener.OffersListener;
import jp.dormelix.ssbp.core.listener.SSBPOfferListener;
import jp.dormelix.ssbp.core.listener.SSBPScannerListener;
import jp.dormelix.ssbp.core.logger.LogLevel;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.logger.Logger;
import jp.dormelix.ssbp.core.model.SSBPBeaconColumn;
import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.core.model.SSBPBeaconDebugLog;
import jp.dormelix.ssbp.core.model.SSBPBeaconLog;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPCustomerId;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.core.model.SSBPOfferLog;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;
import jp.dormelix.ssbp.core.model.SSBPStore;
import jp.dormelix.ssbp.core.model.SSBPWifiInfo;
import jp.dormelix.ssbp.lite.analytics.SSBPNotificationReceiver;
import jp.dormelix.ssbp.lite.db.EntityTransformer;
import jp.dormelix.ssbp.lite.db.repo.SSBPBeaconCouponRepository;
import jp.dormelix.ssbp.lite.db.repo.SSBPCouponRepository;
import jp.dormelix.ssbp.lite.db.repo.SSBPOfferRepository;
import jp.dormelix.ssbp.lite.inject.Injector;
import jp.dormelix.ssbp.lite.listener.SSBPBeaconDetectListener;
import jp.dormelix.ssbp.lite.listener.SSBPCheckInOutListener;
import jp.dormelix.ssbp.lite.listener.SSBPCouponNotificationListener;
import jp.dormelix.ssbp.lite.listener.SSBPOfferMonitoring;
import jp.dormelix.ssbp.lite.listener.SSBPResponseListener;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFListener;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFScannerListener;
import jp.dormelix.ssbp.lite.push.SSBPNotification;
import jp.dormelix.ssbp.lite.push.SSBPNotificationUtil;
import jp.dormelix.ssbp.lite.wi2.EapConfiguration;
import jp.dormelix.ssbp.lite.work.SSBPBeaconScanWorker;

/**
 * Implements the scanner, offer and check-in/out listener roles itself, so the managers it
 * registers with in the constructor call back here. The optional listener fields below forward
 * selected events on to the host app when they are set.
 */
public class SSBPSdkIF implements SSBPScannerListener, SSBPOfferListener, SSBPCheckInOutListener, ISSBPSdk {
    public static final String TAG = "SSBPSdkIF";
    /**
     * Read only by setPush; with the value 2 the token-logging branch there runs whenever push is
     * turned on.
     */
    public static final Integer CloudMessageType = 2;
    /**
     * Declared volatile so the double-checked locking in getInstance(Context) only ever publishes
     * a fully constructed object to other threads.
     */
    private static volatile SSBPSdkIF instance = null;
    private final Context mContext;
    /**
     * Two worker threads are handed to SSBPNotificationUtil.createCoupontNotification each time
     * updateBeaconCoupon decides a coupon notification is due.
     */
    private final ExecutorService mNotificationCreateThreadPool = Executors.newFixedThreadPool(2);
    private final SSBPScannerManager mSSBPScannerManager;
    private final SSBPManager mSSBPManager;
    private final SSBPOfferIF mSSBPOfferIF;
    private final SSBPNotification mSSBPNotification;
    private final SSBPAdsManager mSSBPAdsManager;
    private final SSBPNetUtility mSSBPNetUtility;
    private final SSBPCache mSSBPCache;
    private final SSBPOfferManager mSSBPOfferManager;
    private final SSBPOfferRepository mSSBPOfferRepository;
    private final SSBPBeaconCouponRepository mSSBPBeaconCouponRepository;
    private final SSBPCouponRepository mSSBPCouponRepository;
    private final SSBPCouponViewManager mSSBPCouponViewManager;
    private static final int DELAY_TIME_CALL_API = 5;
    /**
     * Static and shared for the life of the process; scanStart calls addEap on it every time
     * scanning is started.
     */
    private static EapConfiguration eapConfiguration = new EapConfiguration();
    /**
     * The three popup flags start on and are changed only by enablePopup. Each one is OR'ed with
     * isUseNotification to decide whether its offer source sends any request at all.
     */
    private boolean useBeaconPopup = true;
    private boolean useGPSPopup = true;
    private boolean useSSIDPopup = true;
    /**
     * useBeaconLog and useOfferLog are read from the cache only in the constructor. Changing those
     * cached settings later does not affect this instance.
     */
    private boolean useBeaconLog;
    private boolean useOfferLog;
    /**
     * Also read only in the constructor. The offer paths call isUseNotification instead, which
     * reads the cache on every call, so setUseNotification takes effect there at once.
     */
    private boolean useNotification;
    private boolean usePush;
    /**
     * Written by setCouponView. While it is true and the app is in the foreground,
     * updateBeaconCoupon neither counts new coupons nor raises a notification.
     */
    private boolean isCouponView = false;
    /**
     * Records a coupon-notification tap that arrived before any listener was registered.
     * setCouponNotificationListener replays it once and then clears it.
     */
    private boolean isCouponNotificationClicked = false;
    /**
     * The ad mode is only stored and returned here. The offer mode decides which beacon
     * filterOfferBeacon and filterCouponPocketBeacon return: the last one in the list or the one
     * with the strongest RSSI.
     */
    private AdBeaconSelectMode mBeaconSelectMode = AdBeaconSelectMode.LATEST;
    private OfferBeaconSelectMode mOfferBeaconSelectMode = OfferBeaconSelectMode.LATEST;

    private String mAppName;
    private String mAppContent;

    private SSBPSdkIFListener mListener;
    private AdsListener mAdsListener;
    /**
     * There is one in-flight flag per offer source. Each is set just before the server call and
     * cleared at the end of that call's callback. Until then, the matching checkCondition method
     * refuses new requests from that source.
     */
    private Boolean mIsFetchingOffer = false;
    private Boolean mIsFetchingGPSOffer = false;
    private Boolean mIsFetchingSSIDOffer = false;
    private boolean mIsFetchingCouponOffer = false;
    private SSBPOfferMonitoring.OnBeaconOfferProcessed mOfferBeaconMonitoring;

    private SSBPSdkIFScannerListener mScannerListener;
    private LogDebugger.LogcatListener mLogDebuggerListener;
    private SSBPBeaconDetectListener mBeaconDetectListener;
    private SSBPCheckInOutListener mCheckInOutListener;
    private SSBPCouponNotificationListener mCouponNotificationListener;
    /**
     * Keyed "uuid-major-minor-proximity". Each stored beacon's updated text is the last time an
     * ads request was allowed for that key, and ssbpScannerHitBeacon compares it against waitTime.
     */
    private final HashMap<String, TSsbpBeacon> mBeaconDetectHistory = new HashMap<>();
    /**
     * Set by ssbpScannerChangeBeacons to the first detected beacon whose UUID matches a region
     * beacon in the same event. It is not cleared when no beacon matches.
     */
    private TSsbpBeacon mTSsbpBeaconLastDetected;
    /**
     * Popup history maps are keyed by offer ID and hold milliseconds since the epoch. The
     * isShowOfferPopupFor methods consult them only when the source's global handling interval is
     * 0.
     */
    private final HashMap<String, Long> mOfferBeaconPopupHistoryMap = new HashMap<>();
    /**
     * Request history maps are keyed by "uuid-major-minor" for beacons, by "lat-lng" for GPS and
     * by the SSID text. The offer callbacks write them only when the source's global handling
     * interval is 0; otherwise they store one cached global time instead.
     */
    private final Map<String, Long> mOfferBeaconRequestHistoryMap = new HashMap<>();
    private final Map<String, Long> mGPSOfferPopupHistoryMap = new HashMap<>();
    private final Map<String, Long> mGPSOfferRequestHistoryMap = new HashMap<>();
    private final Map<String, Long> mSSIDOfferPopupHistoryMap = new HashMap<>();
    private final Map<String, Long> mSSIDOfferRequestHistoryMap = new HashMap<>();
    /**
     * Unlike the offer maps, this coupon-pocket map is written on every coupon request, before the
     * server call, by processBeaconCouponPocket.
     */
    private final Map<String, Long> mCouponPocketBeaconRequestHistoryMap = new HashMap<>();
    private OnSDKInitialized mOnSDKInitializedListener;

    private SSBPSdkIF(Context context, SSBPManager ssbpManager, SSBPScannerManager ssbpScannerManager, SSBPOfferIF ssbpOfferIF, SSBPNotification ssbpNotification,
                      SSBPAdsManager ssbpAdsManager, SSBPNetUtility ssbpNetUtility, SSBPCache ssbpCache, SSBPOfferManager ssbpOfferManager,
                      SSBPOfferRepository ssbpOfferRepository, SSBPBeaconCouponRepository ssbpBeaconCouponRepository,
                      SSBPCouponRepository ssbpCouponRepository, SSBPCouponViewManager ssbpCouponViewManager) {
        LogUtil.v("[ProcessId =" + android.os.Process.myPid() + "] Init SSBPSdkIF 7.0.2(20231017)");
        // Only the application context is kept, so the process-wide singleton never holds on to
        // the Activity or Service that first called getInstance. LogUtil is given the same
        // context.
        this.mContext = context.getApplicationContext();
        LogUtil.mContext = this.mContext;
        this.mSSBPScannerManager = ssbpScannerManager;
        this.mSSBPManager = ssbpManager;
        this.mSSBPOfferIF = ssbpOfferIF;
        this.mSSBPNotification = ssbpNotification;
        this.mSSBPAdsManager = ssbpAdsManager;
        this.mSSBPNetUtility = ssbpNetUtility;
        this.mSSBPCache = ssbpCache;
        this.mSSBPOfferManager = ssbpOfferManager;
        this.mSSBPOfferRepository = ssbpOfferRepository;
        this.mSSBPBeaconCouponRepository = ssbpBeaconCouponRepository;
        this.mSSBPCouponRepository = ssbpCouponRepository;
        this.mSSBPCouponViewManager = ssbpCouponViewManager;

        Logger
                .init("SSBP_SDK")
                .setMethodCount(2)
                .hideThreadInfo()
                .setLogLevel(LogLevel.FULL);

        // Registering as listener here means scanner and offer callbacks can reach this instance
        // as soon as the constructor returns. Public beacons are switched on unconditionally.
        ssbpScannerManager.usePublicBeacon = true;
        ssbpScannerManager.useAdsLog = ssbpCache.getBoolean("csv_config:use_ad_log", false);
        ssbpScannerManager.useLaunchLog = ssbpCache.getBoolean("csv_config:use_launch_log", false);
        ssbpScannerManager.setListener(this);

        ssbpOfferIF.setListener(this);
        // The cached defaults turn beacon, offer and notification logging on and push off. Push
        // stays off until setPush or the stored "_config:push_notify" flag says otherwise.
        this.useBeaconLog = ssbpCache.getBoolean("csv_config:use_beacon_log", true);
        this.useOfferLog = ssbpCache.getBoolean("csv_config:use_offer_log", true);
        this.useNotification = ssbpCache.getBoolean("csv_config:use_notify_log", true);
        this.usePush = ssbpCache.getBoolean("_config:push_notify", false);
    }

    /**
     * Builds one debug entry per call. A beacon log is stored only when all of these hold: the
     * scanner knows the beacon, its lowercased UUID is in the cached "ssbp:uuid_list", and the
     * same beacon at the same proximity was not logged less than a second ago.
     */
    private void addBeaconLogs(SSBPRegionInfo regionInfo, Integer proximity) {
        final List<SSBPBeaconDebugLog> beaconDebugLogs = new ArrayList<>();
        LogUtil.rawV(TAG, "addBeaconLogs :: [useBeaconLog= %s]:[proximity= %s]:[minor= %s]:[major= %s]:[uuid= %s]", useBeaconLog,
                proximity, regionInfo != null ? regionInfo.minor : "null", regionInfo != null ? regionInfo.major : "null", regionInfo != null ? regionInfo.uuid : "null");
        beaconDebugLogs.add(new SSBPBeaconDebugLog("addBeaconLogs", "inside addBeaconLogs, will call detail process of addBeaconLogs & StoreBeaconLogs",
                "csv_config:use_beacon_log=" + useBeaconLog, regionInfo.uuid, regionInfo.major, regionInfo.minor));
        if (useBeaconLog) {
            TSsbpBeacon tSsbpBeacon = mSSBPScannerManager.getInnerBeacon(regionInfo);
            if (tSsbpBeacon != null) {
                // The proximity must be written onto the beacon before checkIgnoreIfBelowASeconds
                // runs, because that check matches earlier logs by proximity as well as by UUID,
                // major and minor.
                tSsbpBeacon.proximity = proximity;
                final List<String> uuidList = mSSBPCache.get("ssbp:uuid_list");
                // A missing or empty whitelist drops every beacon log. Only the beacon UUID is
                // lowercased before the lookup, so list entries must already be lowercase to
                // match.
                if (uuidList == null || uuidList.isEmpty() || !uuidList.contains(tSsbpBeacon.uuid.toLowerCase())) {
                    return;
                }

                if (checkIgnoreIfBelowASeconds(tSsbpBeacon)) {
                    return;
                }

                final SSBPBeaconLog beaconLog = new SSBPBeaconLog();
                beaconLog.setBeaconId(tSsbpBeacon.beaconId);
                beaconLog.setUuId(tSsbpBeacon.uuid);
                beaconLog.setMajor(tSsbpBeacon.major);
                beaconLog.setMinor(tSsbpBeacon.minor);
                beaconLog.setProximity(proximity);
                // Accuracy is always empty text. The latitude, longitude and GPS accuracy fields
                // stay unset unless the scanner reports GPS as enabled.
                beaconLog.setAccuracy("");
                if (mSSBPScannerManager.isEnableGPS()) {
                    beaconLog.setLatitude(mSSBPScannerManager.getLatitude());
                    beaconLog.setLongitude(mSSBPScannerManager.getLongitude());
                    beaconLog.setGpsAccuracy(mSSBPScannerManager.getAccuracy());
                }
                beaconLog.setBatteryLevel(tSsbpBeacon.batteryLevel);
                beaconLog.setBattery(tSsbpBeacon.batteryLevel);
                // The RSSI is stored as decimal text, for example -67 becomes "-67". The battery
                // level fills both battery fields.
                beaconLog.setRssi(String.format(Locale.getDefault(), "%d", tSsbpBeacon.rssi));
                beaconLog.setTimestamp(SSBPUtility.makeUTCDateTimeFromString(new Date()));
                mSSBPManager.storeBeaconLog(beaconLog);
                mSSBPManager.addBeaconLog();
            }
        }

        // This line is reached only when no early return above fired. A whitelist miss or a
        // sub-second repeat therefore skips the debug entry too; disabling useBeaconLog does not.
        SSBPManager.getInstance(mContext).addBeaconDebugLogs(beaconDebugLogs);
    }

    /**
     * Writes an acquisition log (type 1) for the offer and starts an upload. If the offer is not
     * known to SSBPOfferIF, nothing is stored.
     */
    private void addOfferGetLog(String pOfferId) {
        if (useOfferLog) {
            TSsbpOffer tSsbpOffer = mSSBPOfferIF.getInnerOffer(pOfferId);
            if (tSsbpOffer == null) {
                return;
            }

            final List<SSBPOfferLog> offerLogs = new ArrayList<>();
            final SSBPOfferLog offerLog = new SSBPOfferLog();
            offerLog.setType(1);
            offerLog.setOfferId(tSsbpOffer.offerId);
            offerLog.setBeaconId(tSsbpOffer.beaconId);
            offerLog.setUuId(tSsbpOffer.uuid);
            offerLog.setMajor(tSsbpOffer.major);
            offerLog.setMinor(tSsbpOffer.minor);
            if (mSSBPScannerManager.isEnableGPS()) {
                offerLog.setLatitude(mSSBPScannerManager.getLatitude());
                offerLog.setLongitude(mSSBPScannerManager.getLongitude());
                offerLog.setAccuracy(mSSBPScannerManager.getAccuracy());
            }
            // The get timestamp is the offer's own acquired value, not the time of this call.
            offerLog.setGetTimestamp(tSsbpOffer.acquired);
            offerLogs.add(offerLog);

            mSSBPManager.storeOfferLog(offerLogs);
            sendOfferLog();
        }
    }

    /**
     * Writes a use log (type 2) carrying both the acquired and used timestamps. useOffer calls it
     * only after SSBPOfferIF reports that marking the offer as used succeeded.
     */
    private void addOfferUseLog(String pOfferId) {
        if (useOfferLog) {
            TSsbpOffer tSsbpOffer = mSSBPOfferIF.getInnerOffer(pOfferId);
            if (tSsbpOffer == null) {
                return;
            }

            final List<SSBPOfferLog> offerLogs = new ArrayList<>();
            final SSBPOfferLog offerLog = new SSBPOfferLog();
            offerLog.setType(2);
            offerLog.setOfferId(tSsbpOffer.offerId);
            offerLog.setBeaconId(tSsbpOffer.beaconId);
            offerLog.setUuId(tSsbpOffer.uuid);
            offerLog.setMajor(tSsbpOffer.major);
            offerLog.setMinor(tSsbpOffer.minor);
            if (mSSBPScannerManager.isEnableGPS()) {
                offerLog.setLatitude(mSSBPScannerManager.getLatitude());
                offerLog.setLongitude(mSSBPScannerManager.getLongitude());
                offerLog.setAccuracy(mSSBPScannerManager.getAccuracy());
            }
            offerLog.setGetTimestamp(tSsbpOffer.acquired);
            offerLog.setUseTimestamp(tSsbpOffer.used);
            offerLogs.add(offerLog);
            mSSBPManager.storeOfferLog(offerLogs);
            sendOfferLog();
        }
    }

    /**
     * Checks only the in-flight flag. The per-beacon coupon request interval has already been
     * applied in filterCouponPocketBeacon.
     */
    private boolean checkConditionRequestBeaconCoupon() {
        if (mIsFetchingCouponOffer) {
            LogUtil.w(TAG, "[checkConditionRequestBeaconCoupon] FALSE => Coupon is fetching...");
            logDebugger("[checkConditionRequestBeaconCoupon] FALSE => Coupon is fetching...", LogDebugger.LogOfferProcess.COUPON);
            return false;
        }
        return true;
    }

    /**
     * Refuses while a beacon offer request is in flight, then applies the global interval when it
     * is above 0. After an empty result, only the shorter global request interval must pass.
     */
    private boolean checkConditionRequestBeaconOffer() {
        if (mIsFetchingOffer) {
            LogUtil.w(TAG, "[checkConditionRequestBeaconOffer] FALSE => Beacon is fetching...");
            logDebugger("[checkConditionRequestBeaconOffer] FALSE => Beacon is fetching...", LogDebugger.LogOfferProcess.BEACON);
            return false;
        }

        int globalIntervalMinute = mSSBPScannerManager.getBeaconOfferHandlingGlobalInterval();
        // Minutes are converted to milliseconds: 10 minutes gives 10 * 60 * 1000 = 600000.
        long globalIntervalLong = globalIntervalMinute * 60 * 1000;

        if (globalIntervalMinute > 0) {
            // The stored time defaults to 0, so the first request ever made sees a very large
            // difference and passes.
            long lastRequestTime = getLastOfferHandleGlobalRequestTime();
            long timeDifference = System.currentTimeMillis() - lastRequestTime;

            // Example with a 10-minute handling interval and a 2-minute request interval: if the
            // last result was empty and 3 minutes have passed, the 2-minute check passes and the
            // request is allowed. With only 1 minute passed it is refused.
            if (isLastBeaconOfferEmpty() && timeDifference < globalIntervalLong) {
                int requestIntervalMinute = mSSBPScannerManager.getBeaconOfferRequestGlobalInterval();
                long requestIntervalLong = requestIntervalMinute * 60 * 1000;

                if (timeDifference < requestIntervalLong) {
                    String txt = String.format("[checkConditionRequestBeaconOffer] FALSE => Beacon Global request time interval not expired :: [Remaining to valid time= %s ms]", requestIntervalLong - timeDifference);
                    LogUtil.rawW(TAG, txt);

                    logDebugger(txt, LogDebugger.LogOfferProcess.BEACON);
                    return false;
                }

            } else if (timeDifference < globalIntervalLong) {

                // This branch is reached when the last result was not empty and the handling
                // interval has not run out, for example a non-empty result 3 minutes ago under a
                // 10-minute interval. An empty result older than the handling interval falls
                // through and is allowed.
                String txt = String.format("[checkConditionRequestBeaconOffer] FALSE => Beacon Global handling time interval not expired :: [Remaining to valid time= %s ms]", globalIntervalLong - timeDifference);
                LogUtil.rawW(TAG, txt);
                logDebugger(txt, LogDebugger.LogOfferProcess.BEACON);
                return false;

            }
        }
        return true;
    }

    /**
     * Applies the in-flight flag, then the global GPS interval, then the per-location interval
     * keyed by the "lat-lng" text that processGPSOffer built.
     */
    private boolean checkConditionRequestGPSOffer(String keyRequestLog) {

        if (mIsFetchingGPSOffer) {
            LogUtil.w(TAG, "[checkConditionRequestGPSOffer] FALSE => API is fetching...");
            logDebugger("[checkConditionRequestGPSOffer] FALSE => API is fetching...", LogDebugger.LogOfferProcess.GPS);
            return false;
        }

        int globalIntervalMinute = mSSBPScannerManager.getGpsOfferHandlingGlobalInterval();
        long globalIntervalMillisecond = globalIntervalMinute * 60 * 1000;

        if (globalIntervalMinute > 0) {
            long lastRequestTime = getLastGPSOfferHandleGlobalRequestTime();
            long timeDifference = System.currentTimeMillis() - lastRequestTime;

            if (timeDifference < globalIntervalMillisecond) {
                String txt = String.format("[checkConditionRequestGPSOffer] FALSE => GPS Global request time interval not expired :: [Remaining to valid time= %s ms]", globalIntervalMillisecond - timeDifference);
                LogUtil.rawW(TAG, txt);
                logDebugger(txt, LogDebugger.LogOfferProcess.GPS);
                return false;
            }
        }

        // The per-location check still runs when a global interval is set, but in that case the
        // callback never writes the map, so it only matters for entries left from a time when the
        // global interval was 0.
        int requestInterval = mSSBPScannerManager.getGpsOfferRequestInterval();
        if (mGPSOfferRequestHistoryMap.containsKey(keyRequestLog)) {
            long lastRequestTime = mGPSOfferRequestHistoryMap.get(keyRequestLog);
            long timeNow = System.currentTimeMillis();
            // Example: a 5-minute interval with the last request 3 minutes ago leaves 300000 -
            // 180000 = 120000 ms, so the request is refused.
            long timeIntervalMillisecond = requestInterval * 60 * 1000;
            long timeDifference = timeNow - lastRequestTime;

            if (timeDifference < timeIntervalMillisecond) {
                String txt = String.format("[checkConditionRequestGPSOffer] FALSE => GPS request time interval not expired :: [Remaining to valid time= %s ms]", timeIntervalMillisecond - timeDifference);
                LogUtil.rawW(TAG, txt);
                logDebugger(txt, LogDebugger.LogOfferProcess.GPS);
                return false;
            }
        }
        return true;
    }

    /**
     * Has the same structure as the GPS check but is keyed by the SSID. It also allows the request
     * slightly early, as shown below.
     */
    private boolean checkConditionRequestSSIDOffer(String ssid) {
        if (mIsFetchingSSIDOffer) {
            LogUtil.w(TAG, "[CheckConditionRequestSSIDOffer] FALSE => SSID is fetching...");
            logDebugger("[CheckConditionRequestSSIDOffer] FALSE => SSID is fetching...", LogDebugger.LogOfferProcess.SSID);
            return false;
        }

        int globalIntervalMinute = mSSBPScannerManager.getSSIDOfferHandlingGlobalInterval();
        long globalIntervalMillisecond = globalIntervalMinute * 60 * 1000;

        if (globalIntervalMinute > 0) {
            long lastRequestTime = getLastSSIDOfferHandleGlobalRequestTime();
            long timeDifference = System.currentTimeMillis() - lastRequestTime;
            if (timeDifference < globalIntervalMillisecond) {
                String txt = String.format("[CheckConditionRequestSSIDOffer] FALSE => SSID Global request time interval not expired :: [Remaining to valid time= %s ms]",
                        globalIntervalMillisecond - timeDifference);
                LogUtil.rawW(TAG, txt);
                logDebugger(txt, LogDebugger.LogOfferProcess.SSID);
                return false;
            }
        }

        int requestInterval = mSSBPScannerManager.getSSIDOfferRequestInterval();
        if (mSSIDOfferRequestHistoryMap.containsKey(ssid)) {
            long lastRequestTime = mSSIDOfferRequestHistoryMap.get(ssid);
            long timeNow = System.currentTimeMillis();
            long timeIntervalMillisecond = requestInterval * 60 * 1000;
            long timeRemaining = timeIntervalMillisecond - (timeNow - lastRequestTime);

            // Up to 2 seconds of slack are allowed. With a 1-minute interval and 58.5 seconds
            // passed, 1500 ms remain, which is below 2000, so the request goes through.
            if (timeRemaining >= 2000) {
                String txt = String.format("[CheckConditionRequestSSIDOffer] FALSE => SSID request time interval not expired :: [Remaining to valid time= %s ms]",
                        timeRemaining);
                LogUtil.rawW(TAG, txt);
                logDebugger(txt, LogDebugger.LogOfferProcess.SSID);
                return false;
            }
        }

        return true;
    }

    /**
     * Walks the cached beacon log list from its end backwards, so the first match found is the
     * newest log for this UUID, major, minor and proximity. Returns true when that log is under
     * 1000 ms old; an empty cache or no match returns false.
     */
    private boolean checkIgnoreIfBelowASeconds(final TSsbpBeacon tSsbpBeacon) {
        final List<SSBPBeaconLog> lastBeaconLogs = mSSBPCache.get("ssbp:beacon_logs", new TypeToken<List<SSBPBeaconLog>>() {
        }.getType());
        if (lastBeaconLogs == null || lastBeaconLogs.isEmpty()) {
            return false;
        }

        SSBPBeaconLog lastBeaconLog = null;
        for (int start = lastBeaconLogs.size() - 1; start >= 0; start--) {
            final SSBPBeaconLog _lastBeaconLog = lastBeaconLogs.get(start);
            if (TextUtils.equals(tSsbpBeacon.uuid, _lastBeaconLog.getUuId()) && TextUtils.equals(tSsbpBeacon.major, _lastBeaconLog.getMajor())
                    && TextUtils.equals(tSsbpBeacon.minor, _lastBeaconLog.getMinor())
                    && tSsbpBeacon.proximity.intValue() == _lastBeaconLog.getProximity().intValue()) {
                lastBeaconLog = _lastBeaconLog;
                break;
            }
        }

        if (lastBeaconLog != null) {
            // The current time is formatted to the UTC string format and parsed back, so both
            // sides of the difference pass through the same format as the stored timestamp.
            Date currentTime = SSBPUtility.makeUTCDateTimeFromString(SSBPUtility.makeUTCDateTimeFromString(new Date()));
            long timeDiffNow = SSBPUtility.getDiffTime(SSBPUtility.makeUTCDateTimeFromString(lastBeaconLog.getTimestamp()), currentTime);

            if (timeDiffNow < 1000) {
                LogUtil.rawW(TAG, "checkIgnoreIfBelowASeconds :: Ignore this because of timeDiff < 1s :: [proximity= %s]:[minor= %s]:[major= %s]:[uuid= %s]",
                        tSsbpBeacon.proximity, tSsbpBeacon.minor, tSsbpBeacon.major, tSsbpBeacon.uuid);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a "yyyy-MM-dd 23:59:59" marker in the cache and returns whether the current time is
     * past it. loadAllCoupon uses the result to decide whether to purge old deleted coupons.
     */
    private boolean checkIsFirstRemoveCouponDate() throws ParseException {
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

        String SSBPLatRemoveDate = mSSBPCache.getString("ssbp:lat_time_reset_date_date", null);

        // On the first call ever, the marker is set to the end of today and false is returned, so
        // no purge runs that time.
        if (SSBPLatRemoveDate == null) {
            String strToday = SDF.format(SSBPDateTime.getCurrentDate("yyyy-MM-dd")) + " 23:59:59";
            mSSBPCache.store("ssbp:lat_time_reset_date_date", strToday);
            return false;
        } else {
            Date now = SSBPDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            Date lastResetDate = DATE_FORMAT.parse(SSBPLatRemoveDate);

            // Once the marker has passed, it moves ahead to the end of the current day. Later
            // calls on the same day then see a time before the marker and return false, so the
            // purge runs at most once per day.
            if (now.after(lastResetDate)) {
                lastResetDate = SSBPDateTime.getCurrentDate("yyyy-MM-dd");
                String strToday = SDF.format(lastResetDate) + " 23:59:59";
                mSSBPCache.store("ssbp:lat_time_reset_date_date", strToday);
            }

            return now.after(lastResetDate);
        }
    }

    /**
     * Removes from the caller's list every beacon whose coupon was requested within the coupon
     * request interval. It then returns either the last remaining beacon or the one with the
     * strongest RSSI, depending on the offer select mode.
     */
    private TSsbpBeacon filterCouponPocketBeacon(List<TSsbpBeacon> detectBeacons) {
        // An empty list returns null. Both conditions test the same thing.
        if (detectBeacons.isEmpty() || detectBeacons.size() == 0)
            return null;

        // The interval is in whole minutes and is read once per call.
        int requestInterval = mSSBPScannerManager.getCouponRequestInterval();
        if (mCouponPocketBeaconRequestHistoryMap.size() > 0) {
            Iterator<TSsbpBeacon> iterator = detectBeacons.iterator();
            while (iterator.hasNext()) {
                TSsbpBeacon tSsbpBeacon = iterator.next();
                String keyRequestLog = String.format("%s-%s-%s", tSsbpBeacon.uuid, tSsbpBeacon.major, tSsbpBeacon.minor);
                if (mCouponPocketBeaconRequestHistoryMap.containsKey(keyRequestLog)) {
                    Long lastRequestTime = mCouponPocketBeaconRequestHistoryMap.get(keyRequestLog);
                    if (lastRequestTime != null) {
                        long timeNow = System.currentTimeMillis();
                        // interval is in minutes
                        long timeInterval = requestInterval;
                        long timeDifference = timeNow - lastRequestTime;

                        // Elapsed time is truncated to whole minutes before the comparison. With a
                        // 3-minute interval, 150 seconds gives 2 minutes and the beacon is
                        // dropped; 185 seconds gives 3 minutes and it stays.
                        if ((int) (timeDifference / 1000) / 60 < timeInterval) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        // LATEST takes the final element of the list in the order the scanner supplied it, after
        // filtering.
        if (mOfferBeaconSelectMode == OfferBeaconSelectMode.LATEST) {
            if (detectBeacons.size() == 0)
                return null;
            return detectBeacons.get(detectBeacons.size() - 1);
        } else if (mOfferBeaconSelectMode == OfferBeaconSelectMode.NEAREST) {
            // This sorts descending by rssi, so index 0 holds the strongest (nearest) beacon. The
            // sort reorders the caller's list in place.
            Collections.sort(detectBeacons, (obj1, obj2) -> {
                Integer rssi1 = obj1.rssi;
                Integer rssi2 = obj2.rssi;
                return rssi2.compareTo(rssi1);
            });

            if (detectBeacons.size() == 0)
                return null;

            return detectBeacons.get(0);
        }

        // This is reached only if the select mode is neither LATEST nor NEAREST.
        return null;
    }

    /**
     * Uses the same filter-and-select logic as filterCouponPocketBeacon but with the beacon offer
     * request interval and the beacon request history. Entries are removed from the caller's list
     * through the iterator.
     */
    private TSsbpBeacon filterOfferBeacon(List<TSsbpBeacon> beacons) {
        if (beacons.isEmpty()) {
            return null;
        }

        // Whatever this interval is, the beacon map is written only when the global handling
        // interval is 0 (see processBeaconOffer), so per-beacon filtering applies only in that
        // case.
        int requestInterval = mSSBPScannerManager.getBeaconOfferRequestInterval();
        if (mOfferBeaconRequestHistoryMap.size() > 0) {
            Iterator<TSsbpBeacon> iterator = beacons.iterator();
            while (iterator.hasNext()) {
                TSsbpBeacon offer = iterator.next();
                String keyRequestLog = String.format("%s-%s-%s", offer.uuid, offer.major, offer.minor);
                if (mOfferBeaconRequestHistoryMap.containsKey(keyRequestLog)) {
                    Long lastRequestTime = mOfferBeaconRequestHistoryMap.get(keyRequestLog);
                    if (lastRequestTime != null) {
                        long timeNow = System.currentTimeMillis();
                        // interval is in minutes
                        long timeInterval = requestInterval;
                        long timeDifference = timeNow - lastRequestTime;

                        // This is whole-minute truncation. A request 59 seconds ago counts as 0
                        // minutes, so a 1-minute interval still drops the beacon, while 60 seconds
                        // counts as 1 and lets it through.
                        if ((int) (timeDifference / 1000) / 60 < timeInterval) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        if (mOfferBeaconSelectMode == OfferBeaconSelectMode.LATEST) {
            if (beacons.size() == 0)
                return null;
            return beacons.get(beacons.size() - 1);
        } else if (mOfferBeaconSelectMode == OfferBeaconSelectMode.NEAREST) {
            // Sorts descending by RSSI, so index 0 holds the strongest signal. The caller's list
            // is reordered in place.
            Collections.sort(beacons, (obj1, obj2) -> {
                Integer rssi1 = obj1.rssi;
                Integer rssi2 = obj2.rssi;
                return rssi2.compareTo(rssi1);
            });

            if (beacons.size() == 0)
                return null;

            return beacons.get(0);
        }

        return null;
    }

    /**
     * Lazily creates the single instance and wires in every manager and repository singleton.
     * Double-checked locking on the class object means concurrent first calls construct only once.
     */
    public static SSBPSdkIF getInstance(Context context) {
        if (instance == null) {
            synchronized (SSBPSdkIF.class) {
                if (instance == null) {
                    instance = new SSBPSdkIF(context,
                            SSBPManager.getInstance(context),
                            SSBPScannerManager.getInstance(context),
                            SSBPOfferIF.getInstance(context),
                            SSBPNotification.getInstance(),
                            SSBPAdsManager.getInstance(context),
                            SSBPNetUtility.getInstance(),
                            SSBPCache.getInstance(context),
                            SSBPOfferManager.getInstance(context),
                            Injector.getSSBPOfferRepository(),
                            Injector.getSSBPBeaconCouponRepository(),
                            Injector.getSSBPCouponRepository(),
                            SSBPCouponViewManager.getInstance(context));
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has been called at least once in the process.
     */
    public static SSBPSdkIF getInstance() {
        return instance;
    }

    /**
     * Maps the scanner's proximity to 1 for Immediate, 2 for Near and 3 for Far, the same numbers
     * CheckInProximity uses. Any other value becomes 0.
     */
    private Integer getIntegerProximity(SSBPBeaconColumn.Proximity _proximity) {
        switch (_proximity) {
            case Immediate:
                return 1;
            case Near:
                return 2;
            case Far:
                return 3;
            default:
                return 0;
        }
    }

    private String getStrCurrentDate() throws ParseException {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        return null;
    }

    private void getSystemParamConfig() {
        mSSBPScannerManager.checkSystemParamConfig();
    }

    /**
     * For each server beacon coupon, looks up a stored beacon-type coupon. If one exists and has
     * no beacon-coupon row yet, it inserts the row, extends the coupon's "new" period and counts
     * it toward a notification. Coupons with no stored match are just inserted.
     */
    private void handleBeaconResult(List<SSBPBeaconCoupon> response) {
        if (response == null || response.size() == 0) {
            mIsFetchingCouponOffer = false;
            return;
        }

        for (SSBPBeaconCoupon beaconCoupons : response) {
            // The nested subscribe calls run in whatever way the repositories' streams emit; this
            // loop only subscribes and does not wait for them.
            mSSBPCouponRepository.getCouponTypeBeacon(beaconCoupons.getBeaconCouponId()).subscribe(resCoupon -> {
                if (resCoupon != null && resCoupon.size() != 0) {
                    mSSBPBeaconCouponRepository.getBeaconCouponById(resCoupon.get(0).getCouponId()).subscribe(resBeaconCoupon -> {
                        // An existing beacon-coupon row for this coupon ID means it was already
                        // received, so nothing is inserted, extended or counted again.
                        if (resBeaconCoupon == null || resBeaconCoupon.size() == 0) {
                            mSSBPBeaconCouponRepository.insertBeaconCoupon(beaconCoupons);

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateNow = SSBPDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                            // The long cast keeps the product 86,400,000 ms, one day, in long
                            // arithmetic.
                            Date tomorrow = new Date(dateNow.getTime() + ((long) 1000 * 60 * 60 * 24));
                            // The end of the "new" period is 23:59:59 of the following calendar
                            // day. A coupon received at 10:00 stays new until 23:59:59 the next
                            // day.
                            Date tomorrowFormat = simpleDateFormat.parse(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow) + " 23:59:59");

                            resCoupon.get(0).setEndNewDate(tomorrowFormat);
                            mSSBPCouponRepository.updateEndNewDateCoupon(resCoupon.get(0));
                            // This runs only for a coupon that is newly linked to a beacon, so
                            // repeat detections of the same beacon do not raise extra
                            // notifications.
                            updateBeaconCoupon();
                        }
                    });
                } else {
                    mSSBPBeaconCouponRepository.insertBeaconCoupon(beaconCoupons);
                }
            });
        }

        // The flag is cleared once the loop has subscribed, and also earlier on an empty or null
        // response, so the next detection can request again.
        mIsFetchingCouponOffer = false;
    }

    /**
     * Only the DISABLE_GET_OFFER run-control value blocks offer requests; every other value allows
     * them.
     */
    private boolean isSdkRunControlOfferEnable() {
        final SdkRunControl SDK_RUN_CONTROL =
                (SdkRunControl) SSBPSystemParamValue.get("SdkRunControl").getValue(mContext);
        return SDK_RUN_CONTROL != SdkRunControl.DISABLE_GET_OFFER;
    }

    /**
     * When the global handling interval is above 0 this always returns true, because
     * checkConditionRequestBeaconOffer has already rate-limited every request. Otherwise an offer
     * is held back until the per-offer handling interval has passed since it was last shown.
     */
    private boolean isShowOfferPopupForBeacon(String pOfferId) {
        final int handlingInterval = mSSBPScannerManager.getBeaconOfferHandlingGlobalInterval();
        if (handlingInterval > 0)
            return true;

        boolean isShow = true;
        if (mOfferBeaconPopupHistoryMap.containsKey(pOfferId)) {
            Long lastShowTime = mOfferBeaconPopupHistoryMap.get(pOfferId);
            if (lastShowTime != null) {
                long timeNow = System.currentTimeMillis();
                long timeDifference = timeNow - lastShowTime;

                // Example: with a 5-minute handling interval, an offer shown 4 minutes 50 seconds
                // ago gives 4 whole minutes, so it is not shown again yet.
                if (timeDifference / 1000 / 60 < mSSBPScannerManager.getBeaconOfferHandlingInterval()) {
                    isShow = false;
                }
            }
        }
        return isShow;
    }

    private boolean isShowOfferPopupForGPS(String pOfferId) {
        final int handlingInterval = mSSBPScannerManager.getGpsOfferHandlingGlobalInterval();
        if (handlingInterval > 0)
            return true;

        boolean isShow = true;
        if (mGPSOfferPopupHistoryMap.containsKey(pOfferId)) {
            long lastShowTime = mGPSOfferPopupHistoryMap.get(pOfferId);
            long timeNow = System.currentTimeMillis();
            // Five seconds of slack are added before truncating to minutes. With a 1-minute
            // interval, 56 seconds becomes 61, which is 1 minute and not below 1, so the offer is
            // shown again.
            long timeDiffHour = ((timeNow - lastShowTime) / 1000) + 5;

            if (timeDiffHour / 60 < mSSBPScannerManager.getGpsOfferHandlingInterval()) {
                isShow = false;
            }
        }
        return isShow;
    }

    private boolean isShowOfferPopupForSSID(String pOfferId) {
        final int handlingInterval = mSSBPScannerManager.getSSIDOfferHandlingGlobalInterval();
        if (handlingInterval > 0)
            return true;

        boolean isShow = true;
        if (mSSIDOfferPopupHistoryMap.containsKey(pOfferId)) {
            long lastShowTime = mSSIDOfferPopupHistoryMap.get(pOfferId);
            long timeNow = System.currentTimeMillis();
            // Applies the same five-second slack as the GPS check. Example: 2 minutes 55 seconds
            // plus 5 seconds is 180 seconds, which equals a 3-minute interval, so the offer shows.
            long timeDiffHour = ((timeNow - lastShowTime) / 1000) + 5;

            if (timeDiffHour / 60 < mSSBPScannerManager.getSSIDOfferHandlingInterval()) {
                isShow = false;
            }
        }
        return isShow;
    }

    /**
     * Forwards text to the debug listener with the current time in milliseconds, only when
     * LogUtil.DEBUG is on and a listener is set. It is otherwise a no-op.
     */
    private void logDebugger(final String text, final LogDebugger.LogOfferProcess type) {
        if (LogUtil.DEBUG) {
            if (mLogDebuggerListener != null)
                mLogDebuggerListener.onLogcat(System.currentTimeMillis(), text, type);
        }
    }

    /**
     * Handles one coupon request per detection event. It filters, checks in-flight state, records
     * the request time, marks the request in flight, notifies the monitoring listener and then
     * asks the server, with handleBeaconResult as the callback.
     */
    private void processBeaconCouponPocket(List<TSsbpBeacon> detectBeacons) {
        if (detectBeacons == null || detectBeacons.isEmpty())
            return;

        TSsbpBeacon beaconCoupon = filterCouponPocketBeacon(detectBeacons);
        if (beaconCoupon == null)
            return;

        if (!checkConditionRequestBeaconCoupon())
            return;

        final String keyRequestLog = String.format("%s-%s-%s", beaconCoupon.uuid, beaconCoupon.major, beaconCoupon.minor);
        // The request time is recorded before the call is sent, so this beacon is skipped for the
        // coupon interval even if the server returns nothing.
        mCouponPocketBeaconRequestHistoryMap.put(keyRequestLog, System.currentTimeMillis());
        mIsFetchingCouponOffer = true;

        LogUtil.i("getBeaconCoupon::[beaconId= %s]:[uuId= %s]:[major= %s]:[minor= %s]:[proximity= %s]",
                beaconCoupon.beaconId,
                beaconCoupon.uuid,
                beaconCoupon.major,
                beaconCoupon.minor,
                beaconCoupon.proximity);

        // The monitoring listener sees the chosen beacon before the server call, for both the
        // coupon path and the offer path.
        if (mOfferBeaconMonitoring != null) {
            mOfferBeaconMonitoring.dispatchBeacon(beaconCoupon);
        }

        mSSBPManager.getBeaconCoupon(beaconCoupon, (response) -> handleBeaconResult(response));
    }

    /**
     * Handles one beacon offer request per detection event. The list it receives may already have
     * been filtered and reordered by processBeaconCouponPocket, since ssbpScannerChangeBeacons
     * passes both methods the same list.
     */
    private void processBeaconOffer(final List<TSsbpBeacon> detectBeacons) {
        if (detectBeacons == null || detectBeacons.isEmpty())
            return;

        final TSsbpBeacon beacon = filterOfferBeacon(detectBeacons);
        if (beacon == null)
            return;

        if (!checkConditionRequestBeaconOffer())
            return;

        // The flag is set only after every check has passed; a refused call leaves it unchanged.
        mIsFetchingOffer = true;

        LogUtil.i("getBeaconOffers::[beaconId= %s]:[uuId= %s]:[major= %s]:[minor= %s]:[proximity= %s]",
                beacon.beaconId,
                beacon.uuid,
                beacon.major,
                beacon.minor,
                beacon.proximity);

        if (mOfferBeaconMonitoring != null) {
            mOfferBeaconMonitoring.dispatchBeacon(beacon);
        }

        mSSBPManager.getBeaconOffers(beacon.beaconId,
                beacon.uuid,
                beacon.major,
                beacon.minor,
                beacon.proximity,
                response -> {
                    // The time is recorded when the response arrives, not when the request was
                    // sent. The global time goes to the cache only when the global interval is
                    // above 0; otherwise the per-beacon map is written.
                    final int handlingInterval = mSSBPScannerManager.getBeaconOfferHandlingGlobalInterval();
                    if (handlingInterval > 0) {
                        setLastOfferHandleGlobalRequestTime(System.currentTimeMillis());
                    } else {
                        final String keyRequestLog = String.format("%s-%s-%s", beacon.uuid, beacon.major, beacon.minor);
                        mOfferBeaconRequestHistoryMap.put(keyRequestLog, System.currentTimeMillis());
                    }

                    if (response == null || response.isEmpty()) {
                        // The empty-result flag is persisted and lets
                        // checkConditionRequestBeaconOffer apply the shorter global request
                        // interval to the next beacon.
                        setLastBeaconOfferEmpty(true);
                        String txt = String.format("getBeaconOffers :: [Major= %s]:[Minor= %s] => Offer null for beacon", beacon.major, beacon.minor);
                        logDebugger(txt, LogDebugger.LogOfferProcess.BEACON);
                        LogUtil.rawW(TAG, txt);
                    } else {
                        setLastBeaconOfferEmpty(false);
                        // Only the first offer in the response is parsed, stored and considered
                        // for display. The link rewrite below, however, touches every offer in the
                        // response.
                        SSBPOffer offerEntity = response.get(0);
                        TSsbpOffer tSsbpOffer = mSSBPOfferIF.parserOffer(offerEntity, beacon);
                        if (tSsbpOffer != null) {
                            mSSBPOfferRepository.insertOffer(EntityTransformer.transform(tSsbpOffer));
                            String offerId = tSsbpOffer.offerId;
                            boolean isShow = isShowOfferPopupForBeacon(offerId);
                            if (isShow) {
                                // When an offer path is configured, each link value is prefixed
                                // with it and percent-escaped as UTF-8. A link that fails is
                                // logged and left as it was, while the loop carries on with the
                                // rest.
                                String offerPath = SSBPUtility.storeString(mContext, "ssbp_offerPath");
                                if (!TextUtils.isEmpty(offerPath)) {
                                    for (SSBPOffer offer : response) {
                                        for (SSBPStore ssbpStore : offer.getOfferLinks()) {
                                            try {
                                                ssbpStore.setValue(SSBPNetUtility.stringByAddingPercentEscapesUsingEncoding(offerPath + ssbpStore.getValue(), "UTF-8"));
                                            } catch (Exception e) {
                                                LogUtil.rawE(TAG, "getBeaconOffers failed when check offer data", e);
                                            }
                                        }
                                    }
                                }

                                // Delivery offers are recorded in the popup history and passed to
                                // ssbpOfferAddOffer. Other offers are recorded only when
                                // SSBPOfferManager reports that it handled them.
                                if (tSsbpOffer.isDelivery()) {
                                    mOfferBeaconPopupHistoryMap.put(offerId, System.currentTimeMillis());
                                    ssbpOfferAddOffer(tSsbpOffer.offerId, tSsbpOffer);
                                } else {
                                    LogUtil.rawW(TAG, "getBeaconOffers :: [Major= %s]:[Minor= %s] => Showing offer for beacon ", beacon.major, beacon.minor);
                                    if (mSSBPOfferManager.processBeaconOffer(beacon, tSsbpOffer, useBeaconPopup)) {
                                        mOfferBeaconPopupHistoryMap.put(offerId, System.currentTimeMillis());
                                    }
                                }
                            } else {
                                String txt = String.format("getBeaconOffers :: [Major= %s]:[Minor= %s] => OfferPop handle interval not expired. Not showing offer for beacon", beacon.major, beacon.minor);
                                logDebugger(txt, LogDebugger.LogOfferProcess.BEACON);
                                LogUtil.rawW(TAG, txt);
                            }
                        } else {
                            LogUtil.w("getBeaconOffers :: [Major= %s]:[Minor= %s] => Parse offer failed.", beacon.major, beacon.minor);
                        }
                    }
                    // The flag is cleared only when this callback runs. Until then, every later
                    // beacon offer request is refused.
                    mIsFetchingOffer = false;
                });
    }

    /**
     * Builds the request key from coordinates formatted to six decimals with the default locale.
     * For example, 35.6812361 and 139.7671249 become "35.681236-139.767125", so movements below
     * that precision reuse the same history entry.
     */
    private void processGPSOffer(Location location) {
        final String lat = String.format(Locale.getDefault(), "%.6f", location.getLatitude());
        final String lng = String.format(Locale.getDefault(), "%.6f", location.getLongitude());
        final String keyRequestLog = String.format("%s-%s", lat, lng);

        if (!checkConditionRequestGPSOffer(keyRequestLog))
            return;

        // The send time is captured once and used for the global time, the per-location history
        // and the delivery popup history, so response delay does not shift any of them.
        final long requestTime = System.currentTimeMillis();
        mIsFetchingGPSOffer = true;

        mSSBPManager.getGPSOffers(lat, lng, response -> {

            final int handlingInterval = mSSBPScannerManager.getGpsOfferHandlingGlobalInterval();
            if (handlingInterval > 0) {
                setLastGPSOfferHandleGlobalRequestTime(requestTime);
            } else {
                mGPSOfferRequestHistoryMap.put(keyRequestLog, requestTime);
            }

            if (response == null || response.isEmpty()) {
                LogUtil.rawW(TAG, "getGPSBeaconOffers :: [Lat= %s]:[Lng= %s] => Offer null for GPS", lat, lng);
            } else {
                final SSBPOffer offer = response.get(0);
                final TSsbpOffer tSsbpOffer = mSSBPOfferIF.parserOffer(offer);
                if (tSsbpOffer != null) {
                    mSSBPOfferRepository.insertOffer(EntityTransformer.transform(tSsbpOffer));
                    final String offerId = tSsbpOffer.offerId;
                    boolean isShowOffer = isShowOfferPopupForGPS(offerId);
                    if (isShowOffer) {

                        if (tSsbpOffer.isDelivery()) {
                            mGPSOfferPopupHistoryMap.put(offerId, requestTime);
                            ssbpOfferAddOffer(tSsbpOffer.offerId, tSsbpOffer);
                        } else {
                            LogUtil.rawW(TAG, "getGPSBeaconOffers :: [Lat= %s]:[Lng= %s] => Showing offer for GPS ", lat, lng);
                            // The popup history here uses the time of the response, while the
                            // delivery branch above uses the send time.
                            if (mSSBPOfferManager.processGPSOffer(location, tSsbpOffer, useGPSPopup)) {
                                mGPSOfferPopupHistoryMap.put(offerId, System.currentTimeMillis());
                            }
                        }
                    } else {
                        LogUtil.rawW(TAG, "getGPSBeaconOffers :: [Lat= %s]:[Lng= %s] => OfferPop handle interval not expired. Not showing offer for GPS", lat, lng);
                    }
                } else {
                    LogUtil.w("getBeaconOffers :: [Lat= %s]:[Lng= %s] => Parse offer failed.", lat, lng);
                }
            }

            mIsFetchingGPSOffer = false;
        });
    }

    /**
     * fromLog marks a call driven by triggerProcessOffer. In that case the next queued SSID is
     * processed after this one is refused or answered, so the queue drains one SSID at a time.
     */
    private void processSSIDOffer(String ssid, Boolean fromLog) {

        if (!checkConditionRequestSSIDOffer(ssid)) {
            // A refused SSID still advances the queue when the call came from it; otherwise the
            // remaining queued SSIDs would wait for the next event.
            if (fromLog) {
                triggerProcessOffer();
            }
            return;
        }

        final long requestTime = System.currentTimeMillis();
        mIsFetchingSSIDOffer = true;

        mSSBPManager.getSSIDOffers(ssid, response -> {
            final int handlingInterval = mSSBPScannerManager.getSSIDOfferHandlingGlobalInterval();
            if (handlingInterval > 0) {
                setLastSSIDOfferHandleGlobalRequestTime(requestTime);
            } else {
                mSSIDOfferRequestHistoryMap.put(ssid, requestTime);
            }

            if (response == null || response.isEmpty()) {
                String txt = String.format("getSSIDBeaconOffers :: [SSID= %s] => Offer null for SSID", ssid);
                LogUtil.rawW(TAG, txt);
                logDebugger(txt, LogDebugger.LogOfferProcess.SSID);
            } else {
                final SSBPOffer offer = response.get(0);
                final TSsbpOffer tSsbpOffer = mSSBPOfferIF.parserOffer(offer);
                if (tSsbpOffer != null) {
                    String offerId = tSsbpOffer.offerId;
                    LogUtil.rawW("TEST", "offer id " + offerId);
                    boolean isShowOffer = isShowOfferPopupForSSID(offerId);
                    if (isShowOffer) {
                        if (tSsbpOffer.isDelivery()) {
                            mSSIDOfferPopupHistoryMap.put(offerId, requestTime);
                            ssbpOfferAddOffer(tSsbpOffer.offerId, tSsbpOffer);
                        } else {
                            String txt = String.format("getSSIDBeaconOffers :: [SSID= %s] => Showing offer for SSID", ssid);
                            LogUtil.rawW(TAG, txt);
                            logDebugger(txt, LogDebugger.LogOfferProcess.SSID);
                            if (mSSBPOfferManager.processSSIDOffer(ssid, tSsbpOffer, useSSIDPopup)) {
                                mSSIDOfferPopupHistoryMap.put(offerId, requestTime);
                            }
                        }
                    } else {
                        String txt = String.format("getSSIDBeaconOffers :: [SSID= %s] => OfferPop handling interval not expired. Not showing offer for SSID", ssid);
                        LogUtil.rawW(TAG, txt);
                        logDebugger(txt, LogDebugger.LogOfferProcess.SSID);
                    }
                } else {
                    String txt = String.format("getSSIDBeaconOffers :: [SSID= %s] => Parse offer failed.", ssid);
                    LogUtil.w(TAG, txt);
                    logDebugger(txt, LogDebugger.LogOfferProcess.SSID);
                }
            }

            mIsFetchingSSIDOffer = false;

            // The queue is advanced only inside the callback, so a second queued SSID is never
            // requested while the first is in flight.
            if (fromLog) {
                triggerProcessOffer();
            }
        });
    }

    /**
     * Removes coupons whose deletedDate is more than 2592000000 ms old, together with their
     * beacon-coupon rows. Coupons still within that window are kept.
     */
    private void resetCouponDate() {
        mSSBPCouponRepository.getCouponDeleted().subscribe(deletedCoupons -> {
            Date now = SSBPDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            for (SSBPCoupon coupon : deletedCoupons) {
                // deleted coupons are purged after 30 days
                Long keepTime = 2592000000L;
                if (now.after(new Date(coupon.getDeletedDate().getTime() + keepTime))) {
                    mSSBPCouponRepository.deleteCoupon(coupon);
                    mSSBPBeaconCouponRepository.deleteBeaconCoupon(coupon.getCouponId());
                }
            }
        });
    }

    /**
     * Starts the offer-log upload with a callback that ignores the result.
     */
    private void sendOfferLog() {
        mSSBPManager.addOfferLogs(response -> {
        });
    }

    /**
     * Fetches locales from the server. On failure the app listener, if any, is told the SDK is not
     * ready, but the system parameter config is requested either way.
     */
    private void setDeviceLocale() {
        mSSBPManager.getLocales((result) -> {
            if (!result) {
                if (mListener != null) {
                    mListener.ssbpOnSDKReady(false);
                    LogUtil.rawW(TAG, "[onSSBPSdkInitialized] has failed ::: get locale error");
                }
            }
            getSystemParamConfig();
        });
    }

    /**
     * These three setters persist millisecond timestamps that the checkConditionRequest methods
     * read back through the matching getters, so the global intervals survive a process restart.
     */
    private void setLastGPSOfferHandleGlobalRequestTime(long timeInMilliSeconds) {
        mSSBPCache.store("_config:last_time_gps_offer_request_global", timeInMilliSeconds);
    }

    private void setLastOfferHandleGlobalRequestTime(long timeInMilliSeconds) {
        mSSBPCache.store("_config:last_time_offer_request_global", timeInMilliSeconds);
    }

    private void setLastSSIDOfferHandleGlobalRequestTime(long timeInMilliSeconds) {
        mSSBPCache.store("_config:last_time_ssid_offer_request_global", timeInMilliSeconds);
    }

    /**
     * Raises a coupon notification on every Nth newly linked coupon, where N is the cached wait
     * count (default 1). Counting happens only while the app is in the background or the coupon
     * view is not open.
     */
    private void updateBeaconCoupon() {
        int count = mSSBPCache.getInt("ssbp:coupon_pocket_wait_count", 1);
        int currentCount = mSSBPCache.getInt("ssbp:coupon_pocket_count", 0);
        LogUtil.rawV(TAG, "COUPON_POCKET_WAIT_COUNT " + currentCount);
        LogUtil.rawV(TAG, "isAppIsInBackground " + SSBPNotificationUtil.isAppIsInBackground(mContext));
        LogUtil.rawV(TAG, "isCouponView " + isCouponView);
        if (SSBPNotificationUtil.isAppIsInBackground(mContext) || !isCouponView) {
            LogUtil.rawV(TAG, "updateBeaconCoupon... " + isCouponView);
            // With a wait count of 3, the stored counter goes 0 to 1, then 1 to 2. On the third
            // coupon the counter reaches 2, which is 3 - 1, so a notification is created and the
            // counter is reset to 0. With the default of 1, every coupon notifies.
            if (currentCount >= count - 1) {
                mSSBPCache.store("ssbp:coupon_pocket_count", 0);
                LogUtil.rawV(TAG, "createCoupontNotification on");
                SSBPNotificationUtil.createCoupontNotification(mContext, mNotificationCreateThreadPool, SSBPNotificationUtil.randomNotificationId());
            } else
                mSSBPCache.store("ssbp:coupon_pocket_count", currentCount + 1);

        }
    }

    /**
     * Registers device info with the server. A null response does nothing at all and an empty
     * device ID reports not-ready. Otherwise locales are fetched only when no locale ID is stored
     * yet.
     */
    private void updateDeviceInfo() {
        mSSBPManager.updateDeviceInfo(response -> {
            if (response == null) return;
            if (response.getDeviceId().isEmpty()) {
                if (mListener != null) {
                    mListener.ssbpOnSDKReady(false);
                    LogUtil.rawW(TAG, "[onSSBPSdkInitialized] has failed ::: deviceId was empty");
                }
            } else {
                if (TextUtils.isEmpty(mSSBPManager.getLocaleId())) {
                    setDeviceLocale();
                }
            }
        });
    }

    @Override
    public void addLaunchLogs() {
        mSSBPScannerManager.addLaunchLogs();
    }

    public void addOffer(TSsbpOffer pOffer) {
        mSSBPOfferIF.addOffer(pOffer);
    }

    public void applicationResumeActive(Context context) {
        mSSBPNotification.onPushReceivedFromSilent(context);
    }

    public void applicationStartActive(Activity activity, Bundle bundle) {
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        mSSBPNotification.onPushReceivedFromBackGround(activity, bundle);
    }

    public void applicationUpdateActive(Context context, Intent intent) {
        mSSBPNotification.onPushReceivedFromForeGround(context, intent);
    }

    /**
     * Starts initialization: without a device ID it registers the device, otherwise it reads the
     * device info and then sets up locales. The callback passed in is stored here and later
     * invoked from onSSBPSdkInitialized.
     */
    @Override
    public void authorized(OnSDKInitialized onSDKInitialized) {
        if (mSSBPManager.getDeviceId().isEmpty())
            updateDeviceInfo();
        else
            mSSBPManager.getDeviceInfo(isRegister -> setDeviceLocale());

        mOnSDKInitializedListener = onSDKInitialized;
    }

    public boolean checkConnected(final Context pContext, final boolean pShowToastMessage) {
        return mSSBPNetUtility.checkConnected(pContext, pShowToastMessage);
    }

    /**
     * Removes every offer the offer store returns for the action and clears the action on that
     * offer's beacon. A null list means there is nothing to clear.
     */
    public void clearActionOffer(String action) {
        final List<TSsbpOffer> tssbpOffers = mSSBPOfferIF.getInnerOffers(action);
        if (tssbpOffers == null) return;
        for (final TSsbpOffer tssbpOffer : tssbpOffers) {
            removeOffer(tssbpOffer.offerId);
            mSSBPScannerManager.clearBeaconAction(tssbpOffer.beaconId);
        }
    }

    /**
     * Clears both stores together so beacon actions don't outlive the offers that set them.
     */
    public void clearAllOffer() {
        mSSBPOfferIF.clearAllOffer();
        mSSBPScannerManager.clearAllBeaconAction();
    }

    /**
     * アプリの在場、外場報告機能を無効化します
     *
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void disableCheckInOut() {
        this.mCheckInOutListener = null;
        this.mSSBPScannerManager.disableCheckInOut();
    }

    /**
     * アプリの在場、外場報告機能を有効化します
     *
     * @param checkInProximity 感知対象範囲
     * @param checkOutInterval 外場報告までの時間
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void enableCheckInOut(CheckInProximity checkInProximity, int checkOutInterval) {
        this.mSSBPScannerManager.enableCheckInOut(checkInProximity, checkOutInterval, this);
    }

    /**
     * enable debug logging
     */
    @Override
    public void enableDebug() {
        LogUtil.DEBUG = true;
    }

    /**
     * Enable popup for beacon, GPS and SSID offers
     */
    @Override
    public void enablePopup(boolean beacon, boolean gps, boolean ssid) {
        // These flags take effect on the next beacon, GPS or SSID event; a request already in
        // flight is not affected.
        useBeaconPopup = beacon;
        useGPSPopup = gps;
        useSSIDPopup = ssid;
    }

    public AdBeaconSelectMode getAdsBeaconSelectMode() {
        return mBeaconSelectMode;
    }

    public String getAppKey() {
        return mSSBPManager.getAppKey();
    }

    public String getApplicationContent() {
        // Loaded lazily from the stored "SSBP_APPLICATION_CONTENT" value when the field is null or
        // blank. The name getter below works the same way.
        if (mAppContent == null || mAppContent.trim().length() <= 0) {
            mAppContent = SSBPUtility.storeString(mContext, "SSBP_APPLICATION_CONTENT");
        }
        return mAppContent;
    }

    public String getApplicationName() {
        if (mAppName == null || mAppName.trim().length() <= 0) {
            mAppName = SSBPUtility.storeString(mContext, "SSBP_APPLICATION_NAME");

        }
        return mAppName;
    }

    public boolean getBackgroundScan() {
        return mSSBPCache.getBoolean("_config:background_scan", true);
    }

    /**
     * Returns a new list of the history's beacons. Changing the list does not change the history,
     * although the beacon objects themselves are shared.
     */
    public ArrayList<TSsbpBeacon> getBeaconDetectHistory() {
        final ArrayList<TSsbpBeacon> result = new ArrayList<>();
        try {
            if (mBeaconDetectHistory != null) {
                result.addAll(mBeaconDetectHistory.values());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized SSBPBeaconDetectListener getBeaconDetectListener() {
        return mBeaconDetectListener;
    }

    public TSsbpBeacon getBeaconDetected() {
        return mTSsbpBeaconLastDetected;
    }

    public void getByte(String url,
                        final Response.Listener<byte[]> listener,
                        final Response.ErrorListener errorListener) {
        mSSBPNetUtility.getByte(mContext, url, listener, errorListener);
    }

    /**
     * Caches the coupon notification settings from the server. A wait count of 0, a null message
     * or a null thumbnail leaves the previously cached value in place, so updateBeaconCoupon keeps
     * its old or default count.
     */
    public void getCouponF() {
        mSSBPManager.getCouponF(response -> {
            if (response == null) return;

            if (response.getNotificationWaitCount() != 0)
                mSSBPCache.store("ssbp:coupon_pocket_wait_count", response.getNotificationWaitCount());

            if (response.getNotificationMessage() != null)
                mSSBPCache.store("ssbp:coupon_notification_message"
                        , response.getNotificationMessage());

            if (response.getNotificationThumb() != null)
                mSSBPCache.store("ssbp:coupon_notification_thumb"
                        , response.getNotificationThumb());
        });
    }

    public boolean getDetectBeacon() {
        return mSSBPScannerManager.getDetectBeacon();
    }

    @Override
    public String getDeviceId() {
        return mSSBPManager.getDeviceId();
    }

    public String getDigest() {
        return mSSBPManager.getDigest();
    }

    public String getHtml(String css, String body) {
        return mSSBPAdsManager.getHtml(css, body);
    }

    public String getIdfa() {
        return mSSBPManager.getIdfa();
    }

    public List<TSsbpOffer> getInnerBeaconOffers(String beaconId) {
        return mSSBPOfferIF.getInnerBeaconOffers(beaconId);
    }

    public List<TSsbpOffer> getInnerBeaconOffers(String uuid, String major, String minor) {
        return mSSBPOfferIF.getInnerBeaconOffers(uuid, major, minor);
    }

    public TSsbpBeacon getInnerBeacons(String pBeaconId) {
        return mSSBPScannerManager.getInnerBeacon(pBeaconId);
    }

    public TSsbpBeacon getInnerBeacons(SSBPRegionInfo ssbpRegionInfo) {
        return mSSBPScannerManager.getInnerBeacon(ssbpRegionInfo);
    }

    public TSsbpOffer getInnerOffer(String pOfferId) {
        return mSSBPOfferIF.getInnerOffer(pOfferId);
    }

    /**
     * These three getters default to 0 when nothing is stored. That makes the elapsed time since
     * the epoch so large that the first global check always passes.
     */
    public long getLastGPSOfferHandleGlobalRequestTime() {
        return mSSBPCache.getLong("_config:last_time_gps_offer_request_global", 0);
    }

    public long getLastOfferHandleGlobalRequestTime() {
        return mSSBPCache.getLong("_config:last_time_offer_request_global", 0);
    }

    public long getLastSSIDOfferHandleGlobalRequestTime() {
        return mSSBPCache.getLong("_config:last_time_ssid_offer_request_global", 0);
    }

    public String getLatitude() {
        return mSSBPScannerManager.getLatitude();
    }

    public String getLongitude() {
        return mSSBPScannerManager.getLongitude();
    }

    @Override
    public OfferBeaconSelectMode getOfferBeaconSelectMode() {
        return this.mOfferBeaconSelectMode;
    }

    public List<TSsbpOffer> getOffers() {
        return mSSBPOfferIF.getInnerOffers("");
    }

    @Deprecated
    public void getOffers(OffersListener offersListener) {
        mSSBPScannerManager.getOffers(offersListener);
    }

    public boolean getPush() {
        return usePush;
    }

    public SSBPCouponViewManager getSSBPCouponViewManager() {
        return SSBPCouponViewManager.getInstance();
    }

    public synchronized SSBPSdkIFScannerListener getScannerListener() {
        return mScannerListener;
    }

    public Integer getT() {
        return mSSBPManager.getT();
    }

    public boolean getUseIgnoreBatteryOptimizations() {
        // The flag is stored as 1 or 0 by setUseIgnoreBatteryOptimizations; any other stored value
        // reads as false.
        return mSSBPCache.getInt("_config:ignore_battery_optimizations", 0) == 1;
    }

    public boolean isCouponPocketEnable() {
        // Coupon-pocket processing in ssbpScannerChangeBeacons runs only when the
        // CouponPocketEnable system parameter equals 1.
        return (Integer) SSBPSystemParamValue.get("CouponPocketEnable").getValue(mContext) == 1;
    }

    public boolean isCouponView() {
        return isCouponView;
    }

    public boolean isLastBeaconOfferEmpty() {
        return mSSBPCache.getBoolean("ssbp:is_last_beacon_offer_empty", false);
    }

    @Override
    public boolean isScanning() {
        return this.mSSBPScannerManager.isScanning();
    }

    @Override
    public boolean isUseNotification() {
        return mSSBPCache.getBoolean("csv_config:use_notify_log", true);
    }

    public String jsPassbackSsbp(String appkey, int t, String digest, String localeId, String idfa) {
        return mSSBPAdsManager.jsPassbackSsbp(appkey, t, digest, localeId, idfa);
    }

    /**
     * Runs the daily purge of old deleted coupons, then merges the server's coupon list into the
     * local store. Local user state is kept for coupons still on the server, missing ones are
     * marked deleted and new ones are inserted as "new".
     */
    public void loadAllCoupon() {
        try {
            // A date that cannot be parsed is logged and skips only the purge; the sync below
            // still runs.
            if (checkIsFirstRemoveCouponDate()) {
                resetCouponDate();
            }
        } catch (ParseException e) {
            LogUtil.rawE(TAG, e);
        }

        mSSBPManager.getAllCoupon(reponse -> {
            if (reponse == null) {
                return;
            }
            // A diff of 0 from the server is taken to mean nothing changed, so the local store is
            // left untouched.
            if (reponse.getDiff() == 0) {
                return;
            }
            mSSBPCouponRepository.getCoupon().subscribe(datas -> {
                boolean isUpdated;
                Date date = SSBPDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                for (SSBPCoupon data : datas) {
                    {
                        isUpdated = false;
                        // Each local coupon is matched by ID against the server list. The server
                        // copy takes over the local created, favorite, used, new and end-new
                        // values, is stored as not deleted, and is then removed from the list.
                        for (int i = 0; i < reponse.getCoupon().size(); i++) {
                            if (data.getCouponId().equals(reponse.getCoupon().get(i).getCouponId())) {
                                //Update
                                reponse.getCoupon().get(i).setCreatedDate(data.getCreatedDate());
                                reponse.getCoupon().get(i).setFavoriteCheckDate(data.getFavoriteCheckDate());
                                reponse.getCoupon().get(i).setBeaconCreatedDate(data.getBeaconCreatedDate());
                                reponse.getCoupon().get(i).setFavorite(data.getFavorite());
                                reponse.getCoupon().get(i).setUsed(data.getUsed());
                                reponse.getCoupon().get(i).setNewCoupon(data.getNewCoupon());
                                reponse.getCoupon().get(i).setEndNewDate(data.getEndNewDate());
                                reponse.getCoupon().get(i).setDeletedDate(date);
                                reponse.getCoupon().get(i).setIsDeleted(0);
                                mSSBPCouponRepository.updateCoupon(reponse.getCoupon().get(i));
                                // Removing while indexing is followed at once by break, so the
                                // loop never reads past the removed slot. The removal also leaves
                                // only unmatched server coupons for the insert loop.
                                reponse.getCoupon().remove(i);
                                isUpdated = true;
                                break;
                            }
                        }
                    }
                    // A local coupon missing from the server list is flagged deleted. Its deleted
                    // date is set only the first time, so the 30-day purge counts from when it
                    // first disappeared.
                    if (!isUpdated) {
                        //    Flag IsDeleted
                        if (data.getIsDeleted() == 0) {
                            data.setDeletedDate(date);
                        }
                        data.setIsDeleted(1);
                        mSSBPCouponRepository.updateCoupon(data);
                    }
                }

                //  Insert
                Long tsLong = Long.valueOf(0);
                // One base time is read before the insert loop so the staggered created dates
                // below share a starting point.
                Date tsDate = Calendar.getInstance().getTime();

                for (int i = 0; i < reponse.getCoupon().size(); i++) {
                    // Created dates are spaced 100 ms apart in list order, so sorting by created
                    // date keeps the server's order. For example, the third coupon gets base + 200
                    // ms.
                    Long item = tsDate.getTime() + i * 100;
                    Date date1 = new Date(item);
                    reponse.getCoupon().get(i).setCreatedDate(date1);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Server start and end times are stored as sent (GMT), like updated rows; the
                    // coupon screens convert them to local time.
                    reponse.getCoupon().get(i).setNewCoupon(1);
                    Date dateNow = SSBPDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    // 1000 * 60 * 60 * 24 is 86,400,000, which still fits in an int, so this is
                    // exactly one day.
                    Date tomorrow = new Date(dateNow.getTime() + (1000 * 60 * 60 * 24));
                    // Like handleBeaconResult, a newly inserted coupon stays "new" until 23:59:59
                    // of the next calendar day.
                    Date endDateString = simpleDateFormat.parse(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow) + " 23:59:59");
                    reponse.getCoupon().get(i).setEndNewDate(endDateString);
                    reponse.getCoupon().get(i).setDeletedDate(dateNow);
                    reponse.getCoupon().get(i).setIsDeleted(0);
                    mSSBPCouponRepository.insertCoupon(reponse.getCoupon().get(i));
                }

            });
        });
    }

    /**
     * Looks up the advertising ID on the IO scheduler, because the lookup blocks. On success or
     * failure an ID is stored with setIdfa and the callback is invoked exactly once, so callers
     * can always continue from it.
     */
    @Override
    public void loadIDFA(LoadIDFACallBack callBack) {
        Observable.fromCallable(() -> {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    return adInfo.getId();
                }).subscribeOn(Schedulers.io())
                .subscribe(idfa -> {
                            setIdfa(idfa);
                            LogUtil.rawI(TAG, "Load IDFA success::[IDFA= %s]", idfa);
                            callBack.onLoadIDFAFinish();
                        },
                        throwable -> {
                            // On any error the fixed ID in this line is stored, so later reads
                            // through getIdfa return it rather than a previous value.
                            setIdfa("00000000-0000-0000-0000-000000000000");
                            LogUtil.w(TAG, "Load IDFA failed", throwable.getMessage());
                            callBack.onLoadIDFAFinish();
                        });
    }

    /**
     * Builds the ads script URL from the stored app key, T value, digest, locale ID and
     * advertising ID, so loadIDFA and locale setup should have finished first for those parts to
     * be filled.
     */
    public void loadSSBPAdsToWebview(WebView webview) {
        String jsUrl = jsPassbackSsbp(getAppKey(), getT(), getDigest(), mSSBPManager.getLocaleId(), getIdfa());
        mSSBPAdsManager.loadSSBPAdsToWebview(webview, jsUrl);
    }

    /**
     * Ignores null locations. A GPS offer request is made only when run control allows offers and
     * either notifications or GPS popups are enabled.
     */
    @Override
    public void onGPSLocationUpdated(Location location) {
        if (location == null) {
            return;
        }

        if (isSdkRunControlOfferEnable()) {
            boolean requestOffer = isUseNotification() || useGPSPopup;
            if (requestOffer) {
                processGPSOffer(location);
            } else {
                LogUtil.rawW(TAG, "Ignore request offer => Because [useNotification= %s]:[useGPSPopup= %s]", isUseNotification(), useGPSPopup);
            }
        } else {
            LogUtil.rawW(TAG, "Ignore process offer => Because [DISABLE_GET_OFFER= %s]", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        mSSBPScannerManager.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
    }

    /**
     * Tells both the app listener and the authorized callback whether the SDK is ready. If
     * scanning was marked as started in the cache, it then resumes scanning regardless of the
     * ready value.
     */
    @Override
    public void onSSBPSdkInitialized(boolean ready) {
        LogUtil.rawV(TAG, "SSBPSdk is ready");
        if (mListener != null) {
            mListener.ssbpOnSDKReady(ready);
        }
        if (mOnSDKInitializedListener != null) {
            mOnSDKInitializedListener.onReady(ready);
        }
        boolean isStarted = mSSBPCache.getBoolean("_config:is_started", false);
        if (isStarted)
            scanStart();
    }

    /**
     * An SSID is requested only when run control allows offers, the SSID is in the cached
     * whitelist, and notifications or SSID popups are on. A whitelist miss from the queue still
     * advances it.
     */
    @Override
    public void onSSIDStateChanged(String ssid, boolean fromLog) {
        boolean requestOffer = isSdkRunControlOfferEnable();
        if (requestOffer) {
            if (OfferLogicHandler.isValidSSID(mSSBPCache, ssid)) {

                requestOffer = isUseNotification() || useSSIDPopup;
                if (requestOffer) {
                    processSSIDOffer(ssid, fromLog);
                } else {
                    LogUtil.rawW(TAG, "Ignore request offer => Because [useNotification= %s]:[useSSIDPopup= %s]", isUseNotification(), useSSIDPopup);
                }

            } else {

                if (fromLog) {
                    triggerProcessOffer();
                }

                LogUtil.rawW(TAG, "Ignore process offer => Because SSID[%s] not in white list", ssid);
            }
        } else {
            // When run control blocks offers, a queued SSID is not followed by the next one, so
            // the remaining queue stays in the cache.
            LogUtil.rawW(TAG, "Ignore process offer => Because [DISABLE_GET_OFFER= %s]", true);
        }

    }

    /**
     * The token is always sent to SSBPManager. An empty or null token also turns push off and
     * persists that.
     */
    public void registerPushNotification(String token) {
        mSSBPManager.registerDeviceToken(token);
        if (TextUtils.isEmpty(token)) {
            setPush(false);
        }
    }

    public boolean removeOffer(String pOfferId) {
        return mSSBPOfferIF.removeOffer(pOfferId);
    }

    /**
     * Request permission
     *
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void requestPermission(Activity activity) {
        mSSBPScannerManager.requestPermission(activity);
    }

    /**
     * Require permission
     */
    @Override
    public void requirePermission(Activity activity) {
        mSSBPScannerManager.requirePermission(activity);
    }

    public void resetCouponWaitCount() {
        mSSBPCache.store("ssbp:coupon_pocket_count", 0);
    }

    /**
     * アプリの実行中の再スキャンを実行します
     */
    @Override
    public void restart() {
        // Stopping first cancels the periodic worker before scanStart schedules it again.
        LogUtil.i(TAG, "Scan Re-start", null);
        scanStop();
        scanStart();
    }

    /**
     * Start SDK scanning process
     */
    @Override
    public void scanStart() {
        LogUtil.i(TAG, "Init WI2 connection info", null);
        eapConfiguration.addEap(mContext);

        LogUtil.i(TAG, "Scan Start", null);
        final SdkRunControl SDK_RUN_CONTROL =
                (SdkRunControl) SSBPSystemParamValue.get("SdkRunControl").getValue(mContext);

        if (SDK_RUN_CONTROL != SdkRunControl.DISABLE_DETECTION_BEACON) {
            SSBPBeaconScanWorker.schedulePeriodicWorkRequest(mContext);
        } else {
            scanStop();
            LogUtil.rawW(TAG, "scanStart was disable by SdkRunControl= " + SDK_RUN_CONTROL.name());
        }
    }

    /**
     * Stop SDK scanning
     */
    @Override
    public void scanStop() {
        LogUtil.i("scanStop");
        SSBPBeaconScanWorker.cancelWork(mContext);
    }

    public void setAdsBeaconSelectMode(AdBeaconSelectMode pAdsBeaconSelectMode) {
        mBeaconSelectMode = pAdsBeaconSelectMode;
    }

    /**
     * 広告情報取得結果時のリスナーを設定します
     *
     * @param pAdsListener listener AdListener
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public synchronized void setAdsListener(AdsListener pAdsListener) {
        mAdsListener = pAdsListener;
    }

    public void setAppVendorName(String appVendorName) {
        mSSBPCouponViewManager.setVendorCompanyName(appVendorName);
    }

    public void setBackgroundScan(boolean pScan) {
        mSSBPCache.store("_config:background_scan", pScan);
    }

    /**
     * ビーコン感知結果の取得リスナーを設定します.ビーコンを検出する度に実行されます.
     *
     * @param pBeaconDetectListener 引数 beacon
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public synchronized void setBeaconDetectListener(SSBPBeaconDetectListener pBeaconDetectListener) {
        mBeaconDetectListener = pBeaconDetectListener;
    }

    /**
     * 同じBeaconIDでオファーの重複配信をしない間隔を指定します
     *
     * @param pIntervalInMinute オファー情報を配信しない間隔 単位：分
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void setBeaconOfferInterval(int pIntervalInMinute) {
        mSSBPScannerManager.setBeaconOfferInterval(pIntervalInMinute, false);
    }

    /**
     * 在場・外場報告リスナーを設定します
     *
     * @param pCheckInOutListener 引数 beacon
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void setCheckInOutListener(SSBPCheckInOutListener pCheckInOutListener) {
        mCheckInOutListener = pCheckInOutListener;
    }

    /**
     * If a coupon-notification tap arrived while no listener was set, the new listener is told
     * about it at once and the pending flag is cleared, so the tap is reported only once.
     */
    public void setCouponNotificationListener(SSBPCouponNotificationListener listener) {
        this.mCouponNotificationListener = listener;
        if (isCouponNotificationClicked) {
            listener.onCouponNotificationClicked();
            isCouponNotificationClicked = false;
        }
    }

    public void setCouponView(boolean couponView) {
        isCouponView = couponView;
    }

    /**
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void setCustomerIds(ArrayList<SSBPCustomerId> customerIds, SSBPResponseListener<Boolean> responseListener) {
        mSSBPManager.setCustomerIds(customerIds, responseListener);
    }

    /**
     * Set debug true/false
     *
     * @deprecated 非推奨
     */
    @Deprecated
    public void setDebug(boolean pDebug) {
        LogUtil.DEBUG = pDebug;
    }

    /**
     * Beaconスキャンの実行可否を設定します
     *
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void setDetectBeacon(boolean pDetectBeacon) {
        mSSBPScannerManager.setDetectBeacon(pDetectBeacon);
    }


    /**
     * 全てのオファーを対象にオファー配信しない間隔を設定します
     *
     * @param pIntervalInMinute オファー配信しない間隔 単位：分
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void setGlobalOfferHandlingInterval(int pIntervalInMinute) {
        mSSBPScannerManager.setGlobalOfferHandlingInterval(pIntervalInMinute, false);
    }

    public void setIdfa(String pIdfa) {
        mSSBPManager.setIdfa(pIdfa);
    }

    /**
     * The flag is persisted so the empty-result rule in checkConditionRequestBeaconOffer still
     * applies after a restart.
     */
    public void setLastBeaconOfferEmpty(boolean isOfferEmpty) {
        mSSBPCache.store("ssbp:is_last_beacon_offer_empty", isOfferEmpty);
    }

    @Override
    @Deprecated
    public synchronized void setListener(SSBPSdkIFListener pSDKListener) {
        mListener = pSDKListener;
    }

    @Override
    public void setLocaleId(String pLocaleId) {
        // The locale ID is written both to the cache and to SSBPManager, which updateDeviceInfo
        // checks before deciding whether to fetch locales.
        mSSBPCache.store("ssbp:locale_id", pLocaleId);
        mSSBPManager.setLocaleId(pLocaleId);
    }

    @Override
    @Deprecated
    public synchronized void setLogDebuggerListener(LogDebugger.LogcatListener pLogcatListener) {
        mLogDebuggerListener = pLogcatListener;
    }

    /**
     * Handles two actions. A coupon-notification tap goes to the listener or is remembered for
     * setCouponNotificationListener. An offer-notification tap is rebroadcast as the receiver's
     * tap intent built from the offer data in "EXTRA_DATA". Other intents are ignored.
     */
    public void setNotificationIntent(Intent intent) {
        if (intent != null && "jp.dormelix.ssbp.TAB_NOTIFICATION_COUPON_ACTION".equals(intent.getAction())) {
            if (mCouponNotificationListener != null) {
                mCouponNotificationListener.onCouponNotificationClicked();
            } else {
                isCouponNotificationClicked = true;
            }


        }


        if (intent != null && "jp.dormelix.ssbp.TAB_NOTIFICATION".equals(intent.getAction())) {
            SSBPOfferData offerData = intent.getParcelableExtra("EXTRA_DATA");
            Intent intent2 = SSBPNotificationReceiver.getTapIntent(mContext, offerData);
            mContext.sendBroadcast(intent2);
        }

    }

    @Override
    public void setOfferBeaconMonitoring(SSBPOfferMonitoring.OnBeaconOfferProcessed pOnBeaconOfferProcessed) {
        mOfferBeaconMonitoring = pOnBeaconOfferProcessed;
    }

    @Override
    public void setOfferBeaconSelectMode(OfferBeaconSelectMode pOfferBeaconSelectMode) {
        mOfferBeaconSelectMode = pOfferBeaconSelectMode;
    }

    /**
     * 同じBeaconIDでオファーの重複配信をしない間隔を指定します
     *
     * @param pIntervalInMinute オファー情報を配信しない間隔 単位：分
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public void setOfferHandlingInterval(int pIntervalInMinute) {
        mSSBPScannerManager.setBeaconOfferHandlingInterval(pIntervalInMinute, false);
    }

    /**
     * If either the name or the ID is null or blank, both revert to the built-in defaults, so a
     * half-set channel is never stored. Given values are trimmed before storing.
     */
    @Override
    public void setOfferNotificationChannel(String pChannelName, String pChannelId) {
        if (pChannelName == null || pChannelName.trim().length() <= 0 || pChannelId == null || pChannelId.trim().length() <= 0) {
            SSBPUtility.storeString(mContext, "SSBP Beacon Offer", "offer_notification_channel_name");
            SSBPUtility.storeString(mContext, "ssbp_beacon_offer", "offer_notification_channel_id");
        } else {
            SSBPUtility.storeString(mContext, pChannelName.trim(), "offer_notification_channel_name");
            SSBPUtility.storeString(mContext, pChannelId.trim(), "offer_notification_channel_id");
        }

    }

    /**
     * Does nothing when the value is unchanged. Otherwise it persists the new value to
     * "_config:push_notify" and updates the field that getPush returns.
     */
    public void setPush(boolean pPush) {
        if (usePush == pPush) {
            return;
        }
        if (pPush) {
            if (CloudMessageType.intValue() != 1 && CloudMessageType.intValue() == 2) {
                LogUtil.rawI(TAG, "Set push::[token= %s]", mSSBPManager.getDeviceToken());
            }
            mSSBPCache.store("_config:push_notify", true);
        } else {
            mSSBPCache.store("_config:push_notify", false);
        }
        this.usePush = pPush;
    }

    /**
     * Beaconスキャン結果のリスナーを設定します
     * 全てのビーコンのスキャンごとに実行されます
     *
     * @param pScannerListener 引数 SSBP Beacon scanner
     * @deprecated 非推奨
     */
    @Override
    @Deprecated
    public synchronized void setScannerListener(SSBPSdkIFScannerListener pScannerListener) {
        mScannerListener = pScannerListener;
    }

    public void setUseIgnoreBatteryOptimizations(boolean isIgnore) {
        mSSBPCache.store("_config:ignore_battery_optimizations", isIgnore ? 1 : 0);
    }

    @Override
    public void setUseNotification(boolean useNotification) {
        mSSBPCache.store("csv_config:use_notify_log", useNotification);
    }

    /**
     * The field is read by ssbpScannerHitBeacon to throttle ads requests, and the cached copy
     * keeps the value across restarts.
     */
    @Override
    public void setWaitTime(int pWaitTime) {
        mSSBPScannerManager.waitTime = pWaitTime;
        mSSBPCache.store("sys_config:offer_delegate_wait_time", pWaitTime);
    }

    @Override
    public void ssbpBeaconCheckIn(TSsbpBeacon tSsbpBeacon) {
        if (mCheckInOutListener != null)
            mCheckInOutListener.ssbpBeaconCheckIn(tSsbpBeacon);
    }

    @Override
    public void ssbpBeaconCheckOut(TSsbpBeacon tSsbpBeacon) {
        if (mCheckInOutListener != null)
            mCheckInOutListener.ssbpBeaconCheckOut(tSsbpBeacon);
    }

    /**
     * The callers in this class pass the offer ID as the first argument, so addOfferGetLog looks
     * the offer up by that ID. The app listener gets the foreground or notification variant
     * depending on checkForeground.
     */
    @Override
    public void ssbpOfferAddOffer(String pBeaconId, TSsbpOffer pOffer) {
        LogUtil.rawI(TAG, "Delivery offer :: [Major= %s]:[Minor= %s]:[offerId= %s]", pOffer.major, pOffer.minor, pOffer.offerId);
        addOfferGetLog(pBeaconId);

        // The action flags are computed for the notification variant; an offer action other than
        // "coupon", "info" or "push" leaves all three false.
        boolean isCoupon = TextUtils.equals(pOffer.offerAction, "coupon");
        boolean isInfo = TextUtils.equals(pOffer.offerAction, "info");
        boolean isPush = TextUtils.equals(pOffer.offerAction, "push");

        if (mListener != null) {
            mListener.ssbpOnOfferReceive(mSSBPScannerManager.checkForeground(), pOffer);
            if (mSSBPScannerManager.checkForeground()) {
                mListener.ssbpSdkIFAddOffer(pOffer);
            } else {
                mListener.ssbpSdkIFAddOfferNotification(pOffer, isCoupon, isInfo, isPush);
            }
        }
    }

    /**
     * Only URLs starting with "http", which includes "https", are fetched. Both response listeners
     * are null, so the result is not used.
     */
    @Override
    public void ssbpOfferGetURL(String pOfferId, String url) {
        if (url.startsWith("http")) {
            mSSBPNetUtility.getString(mContext, url, null, null);
        }
    }

    @Override
    public void ssbpScannerChangeBeacon(SSBPRegionInfo ssbpRegionInfo) {
    }

    /**
     * For each detection event this logs every region beacon, then records the first detected
     * beacon whose UUID matches a region beacon, ignoring case. It then notifies the detect
     * listener and runs coupon-pocket and then beacon-offer processing.
     */
    @Override
    public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> beacons, List<TSsbpBeacon> beaconsDetected) {

        if (beacons != null) {
            for (final SSBPRegionInfo beaconRegionInfo : beacons) {
                addBeaconLogs(beaconRegionInfo, getIntegerProximity(beaconRegionInfo.proximity));
            }
        }

        boolean hasBeaconFromRegion = false;
        if (beaconsDetected != null) {
            for (TSsbpBeacon beaconDetected : beaconsDetected) {
                if (beaconDetected != null && beacons != null) {
                    for (final SSBPRegionInfo beaconRegionInfo : beacons) {
                        if (beaconDetected.uuid != null && beaconRegionInfo != null &&
                                beaconDetected.uuid.equalsIgnoreCase(beaconRegionInfo.uuid)) {
                            mTSsbpBeaconLastDetected = beaconDetected;
                            hasBeaconFromRegion = true;
                            break;
                        }
                    }

                    // The outer break stops at the first match, so mTSsbpBeaconLastDetected is the
                    // earliest matching entry in beaconsDetected.
                    if (hasBeaconFromRegion) {
                        break;
                    }
                }
            }
        }

        if (mBeaconDetectListener != null) {
            mBeaconDetectListener.ssbpScannerChangeBeacons(beacons, beaconsDetected);
        }


        // The coupon pass runs first on the same list. Its filter can remove entries and, in
        // NEAREST mode, reorder them before processBeaconOffer sees the list.
        if (isCouponPocketEnable()) {
            processBeaconCouponPocket(beaconsDetected);
        }

        if (isSdkRunControlOfferEnable()) {
            if (isUseNotification() || useBeaconPopup) {
                processBeaconOffer(beaconsDetected);
            } else {
                LogUtil.rawW(TAG, "Ignore to request offer => Because :: [useNotification= %s]:[useBeaconPopup= %s]", isUseNotification(), useBeaconPopup);
            }

        } else {
            LogUtil.rawW(TAG, "Ignore process offer => Because [DISABLE_GET_OFFER= %s]", true);
        }
    }

    @Override
    public void ssbpScannerChangeNearest(String pBeaconId) {
    }

    @Override
    public void ssbpScannerConfirmSettingGPS() {
        if (mScannerListener != null)
            mScannerListener.ssbpScannerConfirmSettingGPS();
    }

    @Override
    public void ssbpScannerConfirmUserRecoverGPS(Integer errorCode) {
        if (mScannerListener != null)
            mScannerListener.ssbpScannerConfirmUserRecoverGPS(errorCode);
    }

    @Override
    public void ssbpScannerDidNotBLE() {
        LogUtil.rawI(TAG, "Device BLE not available");
        if (mScannerListener != null)
            mScannerListener.ssbpScannerDidNotBLE();
    }

    @Override
    public void ssbpScannerDidNotEnabled() {
        LogUtil.rawI(TAG, "Device BLE not enable");
        if (mScannerListener != null)
            mScannerListener.ssbpScannerDidNotEnabled();
    }

    @Override
    public void ssbpScannerDidPermissionGranted() {
        LogUtil.rawI(TAG, "Permission was granted");
        if (mScannerListener != null)
            mScannerListener.ssbpScannerDidPermissionGranted();
    }

    @Override
    public void ssbpScannerDidPermissionRejected() {
        LogUtil.rawI(TAG, "Permission was rejected");
        if (mScannerListener != null)
            mScannerListener.ssbpScannerDidPermissionRejected();
    }

    /**
     * Throttles ads requests per beacon and proximity. The first hit of a key or a hit after
     * waitTime has passed allows a request and refreshes the stored time; other hits are ignored.
     * Any exception while updating the history is printed and leaves the request disallowed unless
     * it had already been allowed.
     */
    @Override
    public void ssbpScannerHitBeacon(TSsbpBeacon pBeacon) {

        LogUtil.rawI(TAG, "Scanner hit beacon :: [beaconId= %s]:[uuid= %s]:[major= %s]:[minor= %s]:[proximity= %s]",
                pBeacon.beaconId,
                pBeacon.uuid,
                pBeacon.major,
                pBeacon.minor,
                pBeacon.proximity);

        boolean canStartAdsRequester = false;
        try {
            String historyKey = String.format(Locale.getDefault(),
                    "%s-%s-%s-%s",
                    pBeacon.uuid,
                    pBeacon.major,
                    pBeacon.minor,
                    pBeacon.proximity);

            boolean isNewHistory = false;
            final TSsbpBeacon cacheBeacon = mBeaconDetectHistory.containsKey(historyKey) ? mBeaconDetectHistory.get(historyKey) : null;

            // A stored updated value shorter than 8 characters is treated like a missing entry, so
            // the beacon is re-added as new history and allowed.
            if (cacheBeacon != null && cacheBeacon.updated != null && cacheBeacon.updated.trim().length() >= 8) {

                final Date lastUpdated = SSBPDateTime.convertDateStringToDate(cacheBeacon.updated, "yyyy/MM/dd HH:mm:ss");
                final Date currentDate = new Date(System.currentTimeMillis());

                final long diffTime = SSBPDateTime.getDiffTime(lastUpdated, currentDate);
                if (diffTime >= mSSBPScannerManager.waitTime) {
                    cacheBeacon.updated = SSBPDateTime.getCurrentDateString("yyyy/MM/dd HH:mm:ss");
                    canStartAdsRequester = true;
                }
            } else {
                isNewHistory = true;
                canStartAdsRequester = true;
            }

            if (isNewHistory) {
                // When the history is full, one entry is removed before adding. The entry chosen
                // is whichever the HashMap iterator returns first, which does not follow insertion
                // order.
                if (mBeaconDetectHistory.size() >= mSSBPScannerManager.limitHistoryWaitTime) {
                    final String firstKey = mBeaconDetectHistory.entrySet().iterator().next().getKey();
                    mBeaconDetectHistory.remove(firstKey);
                }
                pBeacon.updated = SSBPDateTime.getCurrentDateString("yyyy/MM/dd HH:mm:ss");
                mBeaconDetectHistory.put(historyKey, pBeacon);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (canStartAdsRequester) {
            // beacon offer process
            if (!mSSBPCache.getBoolean("_config:enable_offer", true)) {
                mSSBPScannerManager.getBeaconOffers(pBeacon);
            }

            // beacon ads process
            mSSBPAdsManager.loadAdsByBeacon(pBeacon, mAdsListener);
        }
    }

    /**
     * A null offer list is only logged. Otherwise every offer is added for this beacon with an
     * empty action.
     */
    @Override
    public void ssbpScannerHitBeaconOffers(List<SSBPOffer> ssbpOfferEntities, TSsbpBeacon pTSsbpBeacon) {
        LogUtil.rawI(TAG, "ssbpOffers=" + ssbpOfferEntities + " - uuid=" + pTSsbpBeacon.uuid + " - proximity=" + pTSsbpBeacon.proximity + " - major=" + pTSsbpBeacon.major + " - minor=" + pTSsbpBeacon.minor);
        if (ssbpOfferEntities == null) {
            return;
        }
        mSSBPOfferIF.addOffers(ssbpOfferEntities, pTSsbpBeacon, "");
    }

    @Override
    public void ssbpScannerHitBeacons(List<TSsbpBeacon> pBeacons) {
    }

    @Override
    public void ssbpScannerHitOffers(List<SSBPOffer> ssbpOfferEntities) {
        LogUtil.rawI(TAG, "Scanner hit offers::[Offers= %s]", ssbpOfferEntities);
        if (ssbpOfferEntities == null) return;
        // Unlike the beacon variant, these offers are added with no beacon attached.
        mSSBPOfferIF.addOffers(ssbpOfferEntities, null, "");
    }

    @Override
    public void ssbpScannerLocation(boolean status) {
    }

    @Override
    public void ssbpScannerNeedRequestPermission(String[] permissions) {
        if (mScannerListener != null)
            mScannerListener.ssbpScannerNeedPermissionRequest(permissions);
    }

    @Override
    public void ssbpScannerNeedRequestPermissionBackground() {
        if (mScannerListener != null)
            mScannerListener.ssbpScannerNeedPermissionBackgroundRequest();
    }

    @Override
    public void ssbpScannerNeedRequestPermissionRationale() {
        if (mScannerListener != null)
            mScannerListener.ssbpScannerNeedRequestPermissionRationale();
    }

    @Override
    public void ssbpScannerPushCampaign(List<SSBPOffer> ssbpOfferEntities) {
        if (mScannerListener != null)
            mScannerListener.ssbpScannerPushCampaign(ssbpOfferEntities);
    }


    public void startScheduleSyncSsids() {
        mSSBPScannerManager.startScheduleSyncSsids();
    }

    public void storeLastSSIDS(List<String> lastSsids) {
        mSSBPCache.storeJson("ssbp:last_ssids_wifi_info", lastSsids);
    }

    /**
     * Keeps only whitelisted SSIDs and appends each one to the cached log list. Once the list
     * holds at least the SsidLogSendIntervalCount system parameter entries, it triggers sync to
     * upload. For example, with a threshold of 10, the tenth record triggers the upload.
     */
    public void storeLogSSID(SSBPWifiInfo wifiInfo) {

        if (!OfferLogicHandler.isValidSSID(mSSBPCache, wifiInfo.getSsid())) {
            return;
        }

        List<SSBPWifiInfo> ssidsWifiInfo = mSSBPCache.get("ssbp:ssids_wifi_info");

        if (ssidsWifiInfo == null) {
            ssidsWifiInfo = new ArrayList<>();
        }

        ssidsWifiInfo.add(wifiInfo);

        LogUtil.rawI(TAG, "SendSSIDLog: add ssid record. current size: " + ssidsWifiInfo.size());

        mSSBPCache.storeJson("ssbp:ssids_wifi_info", ssidsWifiInfo);

        int ssidLogSendIntervalCount = (int) SSBPSystemParamValue.get("SsidLogSendIntervalCount").getValue(mContext);
        LogUtil.rawI(TAG, "SSID Log :: [SSIDLogThresholdCount = %s], [size = %s]", ssidLogSendIntervalCount, ssidsWifiInfo.size());
        if (ssidsWifiInfo.size() >= ssidLogSendIntervalCount) {
            this.sync();
        }
    }

    public void storeTemporarySSIDS(List<String> temporarySsids) {
        mSSBPCache.storeJson("ssbp:temporary_last_ssid_wifi_info", temporarySsids);
    }

    public void sync() {
        mSSBPManager.addSSIDLogs();
    }

    /**
     * Pops the first SSID from the cached queue, saves the rest before processing it, and hands it
     * to onSSIDStateChanged with fromLog true. The processing path calls back here, so the queue
     * drains one SSID at a time until it is empty.
     */
    public void triggerProcessOffer() {
        List<String> ssids = mSSBPCache.get("ssbp:last_ssids_wifi_info");
        if (ssids == null || ssids.size() == 0) {
            return;
        }

        final String ssid = ssids.get(0);
        ssids.remove(0);
        storeLastSSIDS(ssids);
        onSSIDStateChanged(ssid, true);
    }

    public boolean useOffer(String pOfferId) {

        // The use log is written only when the offer store reports the offer as used.
        boolean useOffer = mSSBPOfferIF.useOffer(pOfferId);
        if (useOffer) {
            addOfferUseLog(pOfferId);
        }
        return true;
    }

    /**
     * Passed to authorized and invoked from onSSBPSdkInitialized with the same ready value the app
     * listener receives.
     */
    public interface OnSDKInitialized {
        void onReady(boolean isReady);
    }

    /**
     * loadIDFA calls this once after storing an ID, on both success and failure.
     */
    public interface LoadIDFACallBack {
        void onLoadIDFAFinish();
    }

    public enum AdBeaconSelectMode {
        LATEST, NEAREST
    }

    /**
     * LATEST picks the last beacon left after filtering; NEAREST picks the one with the highest
     * RSSI.
     */
    public enum OfferBeaconSelectMode {
        LATEST, NEAREST
    }

    /**
     * Passed to enableCheckInOut. Its values 1 to 3 are the same numbers getIntegerProximity
     * assigns to Immediate, Near and Far.
     */
    public enum CheckInProximity {
        IMMEDIATE(1), NEAR(2), FAR(3);
        private final int value;

        CheckInProximity(int value) {
            this.value = value;
        }

        public int getProximity() {
            return this.value;
        }
    }
}
