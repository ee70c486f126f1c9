/*
 * Connects the app to a remote beacon, offer, coupon and advertising service and keeps local logs
 * queued until they are uploaded. Credentials, host and device identity are read from SSBPCache,
 * and most of them are mirrored in fields. Each call builds a request and sends it in one of two
 * ways: as a typed request through SSBPHttpManager with Call or ResultCall callbacks, or as a
 * Gson-serialized JSONObject through SSBPNetUtility.postJson. Results reach the caller through
 * SSBPEventListener, SSBPEventResult or SSBPResponseListener. Beacon, offer, GPS and SSID logs are
 * appended to cache lists and uploaded in batches of at most SSBP_DEVIDE_RECORD_NUM, then removed
 * or restored according to each request's outcome. Most requests read deviceId and localeId, which
 * getDeviceInfo, updateDeviceInfo and getLocales set, so those calls are expected to run first.
 */
package jp.dormelix.ssbp.lite;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.dormelix.ssbp.core.SSBPDateTime;
import jp.dormelix.ssbp.core.SSBPNetUtility;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.config.SSBPSystemParamValue;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.event.SSBPEvent;
import jp.dormelix.ssbp.core.event.SSBPEventListener;
import jp.dormelix.ssbp.core.event.SSBPEventResult;
import jp.dormelix.ssbp.core.event.SSBPEventType;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.core.model.SSBPBeaconDebugLog;
import jp.dormelix.ssbp.core.model.SSBPBeaconLog;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPCouponAction;
import jp.dormelix.ssbp.core.model.SSBPCustomerId;
import jp.dormelix.ssbp.core.model.SSBPError;
import jp.dormelix.ssbp.core.model.SSBPLocale;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPOfferLog;
import jp.dormelix.ssbp.core.network.Call;
import jp.dormelix.ssbp.core.network.ResultCall;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPHttpManager;
import jp.dormelix.ssbp.core.request.AddCouponLogRequest;
import jp.dormelix.ssbp.core.request.AdsLogRequest;
import jp.dormelix.ssbp.core.request.AdsRequest;
import jp.dormelix.ssbp.core.request.BeaconCouponRequest;
import jp.dormelix.ssbp.core.request.BeaconOfferRequest;
import jp.dormelix.ssbp.core.request.CouponFRequest;
import jp.dormelix.ssbp.core.request.CouponRequest;
import jp.dormelix.ssbp.core.request.CustomerIdRequest;
import jp.dormelix.ssbp.core.request.GPSOfferRequest;
import jp.dormelix.ssbp.core.request.GetSSIDsRequest;
import jp.dormelix.ssbp.core.request.GpsLocationLogsRequest;
import jp.dormelix.ssbp.core.request.LaunchLogRequest;
import jp.dormelix.ssbp.core.request.OfferLogRequest;
import jp.dormelix.ssbp.core.request.OfferRequest;
import jp.dormelix.ssbp.core.request.SSIDOfferRequest;
import jp.dormelix.ssbp.core.request.SSIDWifiInfoRequest;
import jp.dormelix.ssbp.core.request.UpdateDeviceInfoRequest;
import jp.dormelix.ssbp.core.request.UuIdRequest;
import jp.dormelix.ssbp.core.response.AdsResponse;
import jp.dormelix.ssbp.core.response.BaseResponse;
import jp.dormelix.ssbp.core.response.BeaconCouponReponse;
import jp.dormelix.ssbp.core.response.CouponResponse;
import jp.dormelix.ssbp.core.response.CouponfReponse;
import jp.dormelix.ssbp.core.response.DeviceInfoResponse;
import jp.dormelix.ssbp.core.response.LocalesResponse;
import jp.dormelix.ssbp.core.response.OffersResponse;
import jp.dormelix.ssbp.core.response.SSIDsResponse;
import jp.dormelix.ssbp.core.response.SystemParamsResponse;
import jp.dormelix.ssbp.core.response.UuIdResponse;
import jp.dormelix.ssbp.core.scan.SSBPBeaconScan;
import jp.dormelix.ssbp.core.support.DeviceUtils;
import jp.dormelix.ssbp.lite.listener.SSBPResponseListener;

import org.json.JSONObject;

/**
 * There is one instance per process, created lazily by getInstance. It stores the application
 * context rather than the caller's context, so it keeps no Activity alive. Its mutable fields are
 * not synchronized; the network callbacks and the public methods read and write them without
 * locking.
 */
public class SSBPManager implements ISSBPManager {

    private final static String TAG = "SSBPManager";
    /**
     * This is the maximum number of records per upload request for beacon, offer, GPS and SSID
     * logs. For example, 250 queued GPS logs are sent as 100, then 100, then 50, each in its own
     * request.
     */
    private static final Integer SSBP_DEVIDE_RECORD_NUM = 100; // limit record send to server
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a partly constructed manager.
     */
    private static volatile SSBPManager instance = null;

    private final Context mContext;
    private final SSBPNetUtility mSSBPNetUtility;
    private final SSBPCache mSSBPCache;
    private final SSBPHttpManager mSSBPHttpManager;

    /**
     * Starts with the cached "ssbp:device_id" value, or an empty string. The server's value
     * replaces it after each successful getDeviceInfo or updateDeviceInfo, and most request
     * builders read it.
     */
    private String deviceId;
    /**
     * Sent with the offer and advertisement requests. checkLocale sets it and caches it, while
     * setLocaleId sets only the field.
     */
    private String localeId;
    private String localeDefault;
    private String deviceToken;
    private String idfa;
    /**
     * Lets only one GPS upload chain run at a time. It is set just before a batch is sent and
     * cleared in both the error and the success callback; while it is true, addGPSLogs returns at
     * once.
     */
    private Boolean gpsLogsSending;
    /**
     * Does for addSSIDLogs what gpsLogsSending does for addGPSLogs.
     */
    private Boolean ssidLogsSending;
    private String mqUUID;

    /**
     * Counts the interval-path beacon-log batches whose requests have not answered yet;
     * addBeaconLog returns early while it is nonzero. Each batch adds one before its request, and
     * its success or error callback subtracts one. The first-time path in addBeaconLog leaves the
     * counter unchanged.
     */
    private int mCountSendingAddBeaconLog = 0;

    /**
     * In-memory totals, reset to zero with every new process. TOTAL_LOG_SENT adds the size of each
     * batch the server accepted. TOTAL_LOG_SAVED counts addBeaconLog calls, not stored logs.
     */
    public int TOTAL_LOG_SENT = 0;
    public int TOTAL_LOG_SAVED = 0;

    /**
     * Private, so getInstance is the only way to create the manager. Every cached value defaults
     * to an empty string, so a fresh install starts with empty ids, token and idfa rather than
     * nulls.
     */
    private SSBPManager(Context context, SSBPNetUtility ssbpNetUtility, SSBPHttpManager ssbpHttpManager, SSBPCache ssbpCache) {
        this.mSSBPHttpManager = ssbpHttpManager;
        this.mSSBPNetUtility = ssbpNetUtility;
        this.mSSBPCache = ssbpCache;
        this.mContext = context.getApplicationContext();

        localeId = mSSBPCache.getString("ssbp:locale_id","");
        localeDefault = mSSBPCache.getString("ssbp:locale_default","");
        deviceId = mSSBPCache.getString("ssbp:device_id","");
        deviceToken = mSSBPCache.getString("ssbp:device_token","");
        mqUUID = mSSBPCache.getString("ssbp:mqtt_uuid","");
        idfa = mSSBPCache.getString("_config:idfa", "");
        // Both flags start false in every new instance. A batch that an earlier process left under
        // a "..._sending" cache key is merged back into the queue by restoreGPSLogSendingFailure
        // or restoreSSIDLogSendingFailure the next time an upload starts.
        gpsLogsSending = false;
        ssidLogsSending = false;
    }

    /**
     * Picks the server locale that matches Locale.getDefault().toString() and stores it. It
     * returns -1 for a null or empty list, 1 when the chosen id differs from localeId (and then
     * caches it), and 0 when it is unchanged.
     */
    private int checkLocale(List<SSBPLocale> locales) {
        if (locales == null) {
            return -1;
        }

        if (locales.size() == 0) {
            return -1;
        }

        String systemLocale = Locale.getDefault().toString();
        LogUtil.rawI(TAG, "Check locale :: [Language= %s]", systemLocale);
        String checkLocaleId = "";
        // localeDefault is cleared before the scan. If no locale is flagged as default, it stays
        // empty, and so does the fallback used when nothing matches.
        localeDefault = "";

        for (SSBPLocale localeObj : locales) {
            // The first locale whose getLocaleDefault() is 1 becomes the fallback; any later
            // flagged entries are ignored.
            if (localeObj.getLocaleDefault() == 1) {
                localeDefault = localeObj.getLocaleId();
                break;
            }
        }

        // Checks locales in list order. An exact match against one of the comma-separated strings
        // ends the whole scan. A prefix match such as "ja_" or "ja-" ends only the scan of that
        // locale's strings, so a later locale that also matches replaces it. Example: with system
        // locale "ja_JP" and strings "en,ja", "ja_JP" is not in the list, but "ja_JP" starts with
        // "ja_", so that locale's id is chosen.
        for (SSBPLocale localeObj : locales) {
            // The strings are split on commas only and compared without trimming. An entry written
            // as " ja" would therefore not match "ja_JP".
            String[] localeStrings = localeObj.getLocaleStrings().split(",");
            if (Arrays.asList(localeStrings).contains(systemLocale)) {
                checkLocaleId = localeObj.getLocaleId();
                LogUtil.rawI(TAG, "Check locale :: [PreferredLanguages= %s]", localeObj.getLocaleName());
                break;
            } else {
                for (String str : localeStrings) {
                    boolean startKey = systemLocale.startsWith(String.format(Locale.getDefault(),"%s_", str));
                    if (startKey) {
                        checkLocaleId = localeObj.getLocaleId();
                        LogUtil.rawI(TAG, "Check locale :: [PreferredLanguages= %s]", localeObj.getLocaleName());
                        break;
                    } else {
                        boolean dashKey = systemLocale.startsWith(String.format(Locale.getDefault(),"%s-", str));
                        if (dashKey) {
                            checkLocaleId = localeObj.getLocaleId();
                            LogUtil.rawI(TAG, "Check locale :: [PreferredLanguages= %s]", localeObj.getLocaleName());
                            break;
                        }
                    }
                }
            }
        }

        // When neither an exact nor a prefix match was found, the default locale's id is used.
        // That id may itself be empty.
        if (TextUtils.isEmpty(checkLocaleId)) {
            checkLocaleId = localeDefault;
            LogUtil.rawI(TAG, "Check locale :: Not fit - Default Language");
        }

        // The comparison ignores case, so an id that differs only in letter case counts as
        // unchanged: it is not stored and the method returns 0.
        if (!checkLocaleId.equalsIgnoreCase(localeId)) {
            localeId = checkLocaleId;
            mSSBPCache.store("ssbp:locale_id", localeId);
            return 1;
        }
        return 0;
    }

    /**
     * Removes acknowledged beacon logs from the queue. The cache is read again here rather than
     * reusing the snapshot that was sent, because storeBeaconLog may have appended entries while
     * the request was in flight.
     */
    private void clearBeaconLog(List<SSBPBeaconLog> sentLogs) {
        List<SSBPBeaconLog> saveLogs = (List<SSBPBeaconLog>) mSSBPCache.get("ssbp:beacon_logs", new TypeToken<List<SSBPBeaconLog>>() {}.getType());
        if (saveLogs == null) {
            saveLogs = new ArrayList<>();
        }

        // For each sent log, the first cached entry with an equal timestamp is removed. If two
        // cached logs share a timestamp, one sent log removes only one of them.
        for (SSBPBeaconLog sentLog: sentLogs) {
            for (SSBPBeaconLog saveLog: saveLogs) {
                if(sentLog.getTimestamp().equals(saveLog.getTimestamp())) {
                    // Breaking right after remove leaves the for-each iteration before it can
                    // throw ConcurrentModificationException on the modified list.
                    saveLogs.remove(saveLog);
                    break;
                }
            }
        }
        LogUtil.rawV(TAG, "Clear beacon log :: [Size= %s] after cleared", saveLogs.size());

        mSSBPCache.storeJson("ssbp:beacon_logs", saveLogs);
    }

    /**
     * The sent logs and the cached ones are both read untyped from the cache (maps), so removal
     * compares their contents. When nothing is cached, the null list is stored back as it is.
     */
    private void clearOfferLog(List<SSBPOfferLog> logs) {
        List<SSBPOfferLog> offerLogs = (List<SSBPOfferLog>) mSSBPCache.get("ssbp:offer_logs");
        if (offerLogs != null && !offerLogs.isEmpty()) {
            // remove(Object) drops at most one equal cached entry per sent log. An entry appended
            // after the batch was read stays unless it equals a sent one.
            for (Object log: (List<?>) logs) {
                offerLogs.remove(log);
            }
        }
        mSSBPCache.storeJson("ssbp:offer_logs", offerLogs);
    }

    /**
     * Replacing the sending batch with an empty list marks on disk that no GPS batch is
     * outstanding, so the next restore finds nothing to merge.
     */
    private void clearSendingGPSLogs() {
        mSSBPCache.storeJson("ssbp:gps_location_logs_sending", Collections.emptyList());
    }

    /**
     * Does for the SSID sending batch what clearSendingGPSLogs does for GPS.
     */
    private void clearSendingSSIDLogs() {
        mSSBPCache.storeJson("ssbp:ssids_wifi_info_sending", Collections.emptyList());
    }

    /**
     * Uses double-checked locking so that the lock is taken only while no instance exists. The
     * context argument is used only by the first call; later calls return the existing instance
     * and ignore it.
     */
    public static SSBPManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SSBPManager.class) {
                if (instance == null) {
                    instance = new SSBPManager(
                            context,
                            SSBPNetUtility.getInstance(),
                            SSBPHttpManager.getInstance(context),
                            SSBPCache.getInstance(context));
                }
            }
        }

        return instance;
    }

    /**
     * Puts a batch that never got a success response back into the GPS queue. A batch stays under
     * the sending key both when a request fails and when the process ends mid-request. The failed
     * batch goes first, then the current queue. Example: 100 failed logs and 30 newer queued logs
     * give a queue of 130 with the failed 100 at the front. The sending key is then emptied so the
     * same batch is not merged twice.
     */
    private void restoreGPSLogSendingFailure() {
        List sendfailureLogs = (List) mSSBPCache.get("ssbp:gps_location_logs_sending");
        if (sendfailureLogs != null && !sendfailureLogs.isEmpty()) {
            LogUtil.rawI(TAG, "SendGPSLog: restore sending log failure: " + sendfailureLogs.size());
            List currentGpsLogs = (List) mSSBPCache.get("ssbp:gps_location_logs");
            if (currentGpsLogs != null && currentGpsLogs.size() > 0) {
                LogUtil.rawI(TAG, "SendGPSLog: restore sending log currentGpsLogs size: " +  currentGpsLogs.size());
                sendfailureLogs.addAll(currentGpsLogs);
            }
            mSSBPCache.storeJson("ssbp:gps_location_logs", sendfailureLogs);
            clearSendingGPSLogs();
        }
    }

    /**
     * Same merge as restoreGPSLogSendingFailure, applied to the SSID Wi-Fi info queue and its
     * sending key.
     */
    private void restoreSSIDLogSendingFailure() {
        List sendfailureLogs = (List) mSSBPCache.get("ssbp:ssids_wifi_info_sending");
        if (sendfailureLogs != null && !sendfailureLogs.isEmpty()) {
            LogUtil.rawI(TAG, "SendSSIDLog: restore sending log failure: " + sendfailureLogs.size());
            List currentSsidLogs = (List) mSSBPCache.get("ssbp:ssids_wifi_info");
            if (currentSsidLogs != null && currentSsidLogs.size() > 0) {
                LogUtil.rawI(TAG, "SendSSIDLog: restore sending log currentSSIDLogs: " +  currentSsidLogs.size());
                sendfailureLogs.addAll(currentSsidLogs);
            }
            mSSBPCache.storeJson("ssbp:ssids_wifi_info", sendfailureLogs);
            clearSendingSSIDLogs();
        }
    }

    @Override
    public void addAdTapLogs(String adsId, int type, final SSBPEventListener listener) {
        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_ADS_LOG;
            // If any of app key, secret, host or endpoint is empty, the listener gets an ERROR
            // event with a fixed message and no request is sent.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            // Registers a Date adapter that reads "yyyy-MM-dd HH:mm:ss" strings as UTC and wraps
            // parse failures in JsonParseException. A new SimpleDateFormat is created per value,
            // so the adapter keeps no shared formatter state.
            gsonB.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

                @Override
                public Date deserialize(JsonElement json, Type switchType, JsonDeserializationContext context)
                        throws JsonParseException {

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String date = json.getAsString();
                    try {
                        return formatter.parse(date);
                    } catch (Exception e) {
                        throw new JsonParseException(e.getMessage());
                    }

                }
            });

            // The tap time is formatted with the same pattern, in UTC, when the request is built,
            // not when the server receives it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String tapTimestamp = formatter.format(Calendar.getInstance().getTime());

            final Gson gson = gsonB.create();

            AdsLogRequest adsLogRequest = new AdsLogRequest();
            adsLogRequest.setAppKey(appKey);
            adsLogRequest.setDeviceId(deviceId);
            adsLogRequest.setIdfa(idfa);
            adsLogRequest.setAdsId(adsId);
            adsLogRequest.setType(type);
            adsLogRequest.setTapTimestamp(tapTimestamp);
            // The digest is made with the decrypted secret only after every field of the request
            // has been set.
            adsLogRequest.makeDigest(secret);

            // The request is serialized with Gson and re-parsed into an org.json JSONObject,
            // because postJson takes that type.
            JSONObject object = new JSONObject(gson.toJson(adsLogRequest));

            LogUtil.e(TAG, "addAdTapLogs - url="+url+" - request="+object);

            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtil.e(TAG, "addAdTapLogs - onResponse - response="+response);

                                // Inside the anonymous listener, this refers to the listener, so
                                // the event's source is the listener object rather than the
                                // manager.
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, response);
                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e(TAG, "addAdTapLogs - onErrorResponse - error="+error);

                            // A network or HTTP failure becomes an ERROR event carrying the error
                            // message, which may be null.
                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            // Any exception thrown while reading the cache, building the request or starting the
            // post is turned into an ERROR event here.
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    @Override
    public void addAppLaunchLogs(final SSBPEventListener listener) {
        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_LAUNCH_LOG;
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            gsonB.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

                @Override
                public Date deserialize(JsonElement json, Type switchType, JsonDeserializationContext context)
                        throws JsonParseException {

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String date = json.getAsString();
                    try {
                        return formatter.parse(date);
                    } catch (Exception e) {
                        throw new JsonParseException(e.getMessage());
                    }

                }
            });

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The launch moment is formatted as UTC "yyyy-MM-dd HH:mm:ss". The request calls it a
            // tap timestamp.
            String tapTimestamp = formatter.format(Calendar.getInstance().getTime());

            final Gson gson = gsonB.create();

            LaunchLogRequest launchLogRequest = new LaunchLogRequest();
            launchLogRequest.setAppKey(appKey);
            launchLogRequest.setDeviceId(deviceId);
            launchLogRequest.setIdfa(idfa);
            launchLogRequest.setTapTimestamp(tapTimestamp);
            launchLogRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(launchLogRequest));

            LogUtil.printJsonRequest("POST", endpoint, object);

            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                LogUtil.printJsonResponse("POST", endpoint, response);

                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, response);
                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e("addAppLaunchLogs - onErrorResponse - error=" + error);

                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    @Override
    public void addBeaconDebugLogs(final List<SSBPBeaconDebugLog> beaconDebugLogs) {
        // The cast unboxes the parameter value, so it has to be a Boolean; null or another type
        // would throw here.
        boolean isShowBeaconDebugLog = (boolean) SSBPSystemParamValue.get("SendBeaconDebugLog").getValue(mContext);
        if (isShowBeaconDebugLog) {
            mSSBPHttpManager.call(
                    SSBPApiService.ADD_BEACON_DEBUG_LOGS(
                            beaconDebugLogs,
                            mSSBPCache.getString("ssbp:device_id", "")
                    ),
                    new ResultCall<BaseResponse>() {
                        @Override
                        public void error(VolleyError error) {
                            super.error(error);
                        }

                        @Override
                        public void success(BaseResponse response) {
                            super.success(response);
                        }
                    }
            );
        }
    }

    @Override
    public void addBeaconLog() {
        TOTAL_LOG_SAVED++;
        List<SSBPBeaconDebugLog> ssbpBeaconDebugLogsList = new ArrayList<>();

        // While any interval-path chunk is still unanswered, this call does nothing, so the same
        // cached logs are not sent twice in parallel.
        if (mCountSendingAddBeaconLog != 0) {
            LogUtil.rawW(TAG, "addBeaconLog :: Sending Add BeaconLog is processing :: [mCountSendingAddBeaconLog= %s]", mCountSendingAddBeaconLog);
            ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "in function addBeaconLog", "Sending Add BeaconLog is processing :: mCountSendingAddBeaconLog= " + mCountSendingAddBeaconLog,"","",""));
            return;
        }

        // getLong defaults to 0 when the key is missing, which takes the interval path. The
        // difference from 0 is then huge, so the logs are sent at once. Only an explicitly stored
        // -1 selects the first-time path.
        long lastSendLogTime = mSSBPCache.getLong("ssbp:last_time_send_log", 0);
        final List<SSBPBeaconLog> logs = (List<SSBPBeaconLog>) mSSBPCache.get("ssbp:beacon_logs", new TypeToken<List<SSBPBeaconLog>>(){}.getType());
        // An empty or missing queue ends the call without touching the last-send time.
        if (logs == null || logs.size() == 0) {
            return;
        }

        if (lastSendLogTime != -1){
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - lastSendLogTime;
            // Both thresholds come from system parameters. The interval is in seconds and is
            // compared with milliseconds after multiplying by 1000.
            int PARAM_BEACON_LOG_INTERVAL = (int)SSBPSystemParamValue.get("BeaconLogSendIntervalSec").getValue(mContext);
            int PARAM_BEACON_LOG_PAYLOAD_SIZE = (int)SSBPSystemParamValue.get("BeaconLogSendIntervalCount").getValue(mContext);

            LogUtil.rawV(TAG, "addBeaconLog :: [DIFF_TIME= %ss]:[Current Log Stored Size= %s]",
                    (diffTime/1000), logs.size());
            ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "in function addBeaconLog", "addBeaconLog :: DIFF_TIME= "+(diffTime/1000)+":Current Log Stored Size= "+logs.size(),"","",""));

            // Logs are held back only while both conditions hold: the interval has not passed and
            // fewer logs than the count threshold are queued. Example with interval 60 s and count
            // 50: 30 s and 20 logs waits; 30 s and 50 logs sends; 90 s and 5 logs sends.
            if (diffTime <= (1000 * PARAM_BEACON_LOG_INTERVAL) && logs.size() < PARAM_BEACON_LOG_PAYLOAD_SIZE) {
                LogUtil.rawW(TAG, "addBeaconLog :: Ignore => Current System Params Setting :: [PARAM_BEACON_LOG_INTERVAL= %ss]:[PARAM_BEACON_LOG_PAYLOAD_SIZE= %s]",
                        PARAM_BEACON_LOG_INTERVAL, PARAM_BEACON_LOG_PAYLOAD_SIZE);
                ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "Ignore", "PARAM_BEACON_LOG_INTERVAL= "+PARAM_BEACON_LOG_INTERVAL+":PARAM_BEACON_LOG_PAYLOAD_SIZE= "+PARAM_BEACON_LOG_PAYLOAD_SIZE,"","",""));
            } else {
                // The send time is stored before any request starts, so the next interval is
                // measured from this attempt even if some chunks fail.
                mSSBPCache.store("ssbp:last_time_send_log", System.currentTimeMillis());

                //Start Send Beacon Logs
                List<List<SSBPBeaconLog>> result = SSBPUtility.divideList(logs, SSBP_DEVIDE_RECORD_NUM);
                for (final List<SSBPBeaconLog> log: result) {
                    // The counter goes up before each request is queued, so a later addBeaconLog
                    // sees the chunk as in flight even before the request is sent.
                    mCountSendingAddBeaconLog++;
                    mSSBPHttpManager.call(
                            SSBPApiService.ADD_BEACON_LOGS(
                                    log,
                                    deviceId
                            ),
                            new ResultCall<BaseResponse>() {
                                @Override
                                public void error(VolleyError error) {
                                    super.error(error);
                                    // On failure the chunk stays cached and is sent again by a
                                    // later addBeaconLog. The counter is released so that later
                                    // call can run.
                                    mCountSendingAddBeaconLog--;
                                }

                                @Override
                                public void success(BaseResponse response) {
                                    TOTAL_LOG_SENT += log.size();
                                    LogUtil.rawV(TAG, "addBeaconLog :: [SEND_LOG]:[Success Size= %s]:[TOTAL_LOG_SENT= %s]:[TOTAL_LOG_SAVE= %s]",
                                            log.size(), TOTAL_LOG_SENT, TOTAL_LOG_SAVED);
                                    ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "SEND_LOG success", "Success Size= "+log.size()+":TOTAL_LOG_SENT= "+TOTAL_LOG_SENT,"","",""));

                                    // Only this chunk's entries are removed from the cache. Other
                                    // chunks that are still in flight or that failed keep their
                                    // entries.
                                    clearBeaconLog(log);
                                    mCountSendingAddBeaconLog--;
                                }
                            });
                }
            }
        }
        else {
            LogUtil.i("First time send log");
            ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "First time send log", "","","",""));
            mSSBPCache.store("ssbp:last_time_send_log", System.currentTimeMillis());

            mSSBPHttpManager.call(
                    SSBPApiService.ADD_BEACON_LOGS(
                            logs,
                            deviceId
                    ),
                    new ResultCall<BaseResponse>() {
                        @Override
                        public void success(BaseResponse response) {
                            super.success(response);
                            TOTAL_LOG_SENT += logs.size();
                            LogUtil.i("addBeaconLog :: [SEND_LOG]:[Success Size= %s]:[TOTAL_LOG_SENT= %s]:[TOTAL_LOG_SAVE= %s]",
                                    logs.size(), TOTAL_LOG_SENT, TOTAL_LOG_SAVED);
                            ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "SEND_LOG success", "Success Size= "+logs.size()+":TOTAL_LOG_SENT= "+TOTAL_LOG_SENT,"","",""));
                            clearBeaconLog(logs);
                        }
                    }
            );
        }

        // The debug entries gathered so far go through the singleton, which sends them only when
        // the debug-log parameter is on.
        SSBPManager.getInstance(mContext).addBeaconDebugLogs(ssbpBeaconDebugLogsList);
    }

    /**
     * Uploads queued GPS location logs one batch at a time. Before each request, the remainder
     * goes back into the queue and the batch is stored under the sending key, so a request that
     * fails or never answers can be restored. On success the sending key is emptied and, if the
     * queue still holds logs, the method calls itself to send the next batch.
     */
    public void addGPSLogs() {

        if (gpsLogsSending) {
            LogUtil.rawI(TAG, "SendGPSLog:  addGPSLogs end due to gpsLogsSending.");
            return;
        }

        //check sendfailure logs ;
        restoreGPSLogSendingFailure();

        LogUtil.rawI(TAG, "SendGPSLog: addGPSLogs ::");

        // These locals hide the fields of the same names and take the cached values, which may
        // differ from the fields until getDeviceInfo has stored a new id.
        String deviceId = mSSBPCache.getString("ssbp:device_id", "");
        String idfa = mSSBPCache.getString("_config:idfa", "");
        final List logs = (List) mSSBPCache.get("ssbp:gps_location_logs");
        if (logs == null || logs.isEmpty()) {
            LogUtil.rawI(TAG, "SendGPSLog:  addGPSLogs end due to empty gps logs.");
            return;
        }

        // The flag is raised only after the empty check, so an empty queue never leaves it set.
        gpsLogsSending = true;
        LogUtil.rawI(TAG, "SendGPSLog:  addGPSLogs get logs ." + logs.size());

        List sendLogs;
        List remainLogs;
        // With more than 100 logs, the first 100 are sent now. Example: 250 logs send indices 0 to
        // 99 and leave 150 queued.
        if (logs.size() > SSBP_DEVIDE_RECORD_NUM) {
            sendLogs = logs.subList(0, SSBP_DEVIDE_RECORD_NUM);
            remainLogs = logs.subList(SSBP_DEVIDE_RECORD_NUM, logs.size());
        }else {
            sendLogs = logs;
            remainLogs = Collections.emptyList();
        }

        LogUtil.rawI(TAG, "SendGPSLog:  addGPSLogs send logs :" + sendLogs.toString());
        // Records when a GPS upload was last attempted, under a separate config key. Nothing in
        // this class reads it.
        mSSBPCache.store("_config:last_time_send_log_gps", System.currentTimeMillis());
        // The queue and the sending key are both written before the request starts, so no log
        // exists only in memory while the request is in flight.
        mSSBPCache.storeJson("ssbp:gps_location_logs", remainLogs);
        mSSBPCache.storeJson("ssbp:gps_location_logs_sending", sendLogs);
        GpsLocationLogsRequest request = new GpsLocationLogsRequest(deviceId, idfa, sendLogs);
        mSSBPHttpManager.call(request, new Call<BaseResponse>() {
            @Override
            public void error(VolleyError error) {
                // The failed batch is merged back in front of the queue before the flag is
                // cleared, so the next addGPSLogs call resends it first.
                restoreGPSLogSendingFailure();
                gpsLogsSending = false;
                String strErr = error != null ? error.getMessage() : "null";
                LogUtil.e(TAG, "sync GPS location failed :: [error= " + strErr + "]", null);
            }

            @Override
            public void success(BaseResponse response) {
                // The queue is read again because the remainder, plus any logs added during the
                // request, decides whether another batch follows.
                List _remainLogs = (List) mSSBPCache.get("ssbp:gps_location_logs");
                if (_remainLogs == null) {
                    _remainLogs = Collections.emptyList();
                }
                LogUtil.rawI(TAG, "SendGPSLog:  addGPSLog after sending logs :" + _remainLogs.size());
                clearSendingGPSLogs();
                gpsLogsSending = false;

                //check continues send ;
                if (_remainLogs.size() > 0) {
                    LogUtil.rawI(TAG, "SendGPSLog: Continues send gps logs.");
                    // The recursion continues only from inside the success callback, so at most
                    // one GPS request is outstanding at any time.
                    addGPSLogs();
                }
            }
        });
    }

    @Override
    public void addLogCoupon(SSBPCoupon coupon, AddCouponLogRequest.ActionType action, final SSBPEventResult<BaseResponse> result) {

        AddCouponLogRequest.Builder request = new AddCouponLogRequest.Builder()
                .setAppKey(getAppKey())
                .setDigest(getDigest())
                .setT(getT())
                .setDeviceId(deviceId);
        List<SSBPCouponAction> actions = new ArrayList<>();
        SSBPCouponAction couponAction = new SSBPCouponAction();
        // LIST records no coupon id, so coupon may be null for it. DETAIL, TAP_USE and USED read
        // coupon.getCouponId() and need a non-null coupon. The action time uses
        // SSBPDateTime.getCurrentDateString, not the UTC variant that getAllCoupon uses.
        switch (action) {
            case LIST:
                couponAction.setAction("list");
                couponAction.setActionAt(SSBPDateTime.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                break;
            case DETAIL:
                couponAction.setAction("detail");
                couponAction.setActionAt(SSBPDateTime.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                couponAction.setCouponId(coupon.getCouponId());
                break;
            case TAP_USE:
                // TAP_USE is sent with the action string "tabUse".
                couponAction.setAction("tabUse");
                couponAction.setActionAt(SSBPDateTime.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                couponAction.setCouponId(coupon.getCouponId());
                break;
            case USED:
                couponAction.setAction("used");
                couponAction.setActionAt(SSBPDateTime.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                couponAction.setCouponId(coupon.getCouponId());
                break;

        }

        actions.add(couponAction);
        request.setActions(actions);
        mSSBPHttpManager.call(
                SSBPApiService.ADD_COUPON_LOG(request),
                new Call<BaseResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("addLogCoupon - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(BaseResponse response) {
                        result.onResult(response);
                    }
                }
        );
    }

    @Override
    public void addOfferLogs(final List<SSBPOfferLog> logs, final SSBPEventListener listener) {
        try {

            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_OFFER_LOGS;
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            // A plain Gson is enough here because only a BaseResponse is parsed and no Date
            // adapter is needed.
            final Gson gson = new GsonBuilder().create();

            OfferLogRequest offerLogRequest = new OfferLogRequest();
            offerLogRequest.setAppKey(appKey);
            offerLogRequest.setDeviceId(deviceId);
            offerLogRequest.setOffers(logs);
            offerLogRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(offerLogRequest));

            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                gson.fromJson(response.toString(), BaseResponse.class);
                                // Clearing happens before the listener runs, so a listener that
                                // reads the queue sees the remaining logs only.
                                clearOfferLog(logs);
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, "OfferLogを送信しました。");
                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * Sends every queued offer log in chunks of at most SSBP_DEVIDE_RECORD_NUM. Each chunk is a
     * separate addOfferLogs request with its own listener event.
     */
    public void addOfferLogs(final SSBPEventListener listener) {
        List<SSBPOfferLog> logs = (List<SSBPOfferLog>) mSSBPCache.get("ssbp:offer_logs");
        if (logs == null) {
            return;
        }

        if (logs.size() == 0) {
            return;
        }

        List<List<SSBPOfferLog>> result = SSBPUtility.divideList(logs, SSBP_DEVIDE_RECORD_NUM);
        for (List<SSBPOfferLog> log: result) {
            if (log == null) continue;
            try {
                addOfferLogs(log, listener);
                // Sleeps one second on the calling thread after each chunk to space the requests.
                // 250 logs block the caller for about three seconds. Any exception, including an
                // interrupted sleep, is swallowed and the loop goes on.
                Thread.sleep(1000);
            } catch (Exception e) {}
        }
    }

    /**
     * Uploads queued SSID Wi-Fi info in batches using the same flag, sending key, restore and
     * self-chaining scheme as addGPSLogs. The one difference is that no send time is recorded.
     */
    public void addSSIDLogs() {
        if (ssidLogsSending) {
            LogUtil.rawI(TAG, "SendSSIDLog:  addSSIDLog end due to ssidLogsSending.");
            return;
        }

        //check sendfailure logs ;
        restoreSSIDLogSendingFailure();

        LogUtil.rawI(TAG, "SendSSIDLog: addSSIDLog ::");

        String deviceId = mSSBPCache.getString("ssbp:device_id", "");
        String idfa = mSSBPCache.getString("_config:idfa", "");
        List logs = (List) mSSBPCache.get("ssbp:ssids_wifi_info");
        if (logs == null || logs.isEmpty()) {
            LogUtil.rawI(TAG, "SendSSIDLog:  addSSIDLog end due to empty ssid logs.");
            return;
        }

        // The flag is raised after the empty check, so an empty queue never blocks later calls.
        ssidLogsSending = true;
        LogUtil.rawI(TAG, "SendSSIDLog:  addSSIDLog get logs ." + logs.size());

        List sendLogs;
        List remainLogs;
        if (logs.size() > SSBP_DEVIDE_RECORD_NUM) {
            sendLogs = logs.subList(0, SSBP_DEVIDE_RECORD_NUM);
            remainLogs = logs.subList(SSBP_DEVIDE_RECORD_NUM, logs.size());
        }else {
            sendLogs = logs;
            remainLogs = Collections.emptyList();
        }

        LogUtil.rawI(TAG, "SendSSIDLog:  addSSIDLog send logs :" + sendLogs.toString());
        // Both cache writes come before the request, so a failed or unanswered batch can be merged
        // back by restoreSSIDLogSendingFailure.
        mSSBPCache.storeJson("ssbp:ssids_wifi_info", remainLogs);
        mSSBPCache.storeJson("ssbp:ssids_wifi_info_sending", sendLogs);

        SSIDWifiInfoRequest request = new SSIDWifiInfoRequest(deviceId, idfa, sendLogs);
        mSSBPHttpManager.call(request, new Call<BaseResponse>() {
            @Override
            public void error(VolleyError error) {
                // Restoring before the flag is cleared puts the failed batch at the head of the
                // queue for the next call.
                restoreSSIDLogSendingFailure();
                ssidLogsSending = false;
                String strErr = error != null ? error.getMessage() : "null";
                LogUtil.e(TAG, "sync network info failed :: [error= " + strErr + "]", null);
            }

            @Override
            public void success(BaseResponse response) {
                // Re-reading the queue picks up logs added while the request was in flight, and
                // those decide whether another batch is sent.
                List _remainLogs = (List) mSSBPCache.get("ssbp:ssids_wifi_info");
                if (_remainLogs == null) {
                    _remainLogs = Collections.emptyList();
                }
                LogUtil.rawI(TAG, "SendSSIDLog:  addSSIDLog after sending logs :" + _remainLogs.size());
                clearSendingSSIDLogs();
                ssidLogsSending = false;

                //check continues send ;
                if (_remainLogs.size() > 0) {
                    LogUtil.rawI(TAG, "SendSSIDLog: Continues send ssid logs.");
                    addSSIDLogs();
                }
            }
        });

    }

    /**
     * Replaces the beacon-log queue with an empty list. A chunk still in flight then finds nothing
     * to remove when it succeeds.
     */
    public void allClearBeaconLog() {
        mSSBPCache.storeJson("ssbp:beacon_logs", new ArrayList<SSBPBeaconLog>());
    }

    /**
     * Replaces the offer-log queue with an empty list.
     */
    public void allClearOfferLog() {
        mSSBPCache.storeJson("ssbp:offer_logs", new ArrayList<SSBPOfferLog>());
    }

    @Override
    public void getAdvertisement(String beaconId, String uuid, String major, String minor, int proximity, String adsType,  String adsSize, final SSBPEventListener listener) {
        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_ADVERTISEMENT;
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            // Registers a Date adapter that reads "yyyy-MM-dd HH:mm:ss" as UTC, for any Date
            // fields in AdsResponse.
            gsonB.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, switchType, context) -> {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String date = json.getAsString();
                try {
                    return  formatter.parse(date);
                } catch (Exception e) {
                    throw new JsonParseException(e.getMessage());
                }

            });

            final Gson gson = gsonB.create();

            BeaconOfferRequest.Builder builder = new BeaconOfferRequest.Builder()
                    .setDeviceId(deviceId)
                    .setLocaleId(localeId)
                    .setBeaconId(beaconId)
                    .setUuid(uuid)
                    .setMajor(major)
                    .setMinor(minor)
                    .setProximity(proximity)
                    .setIdfa(idfa);

            AdsRequest adsRequest = new AdsRequest(builder);
            adsRequest.setAppKey(appKey);
            adsRequest.setAdsType(adsType);
            adsRequest.setSize(adsSize);
            adsRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(adsRequest));

            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                AdsResponse adsResponse = gson.fromJson(response.toString(), AdsResponse.class);

                                SSBPEvent event;
                                // The payload is chosen in this order: a tag with a body, then a
                                // tagSs string that is not blank, then the ads object. Example: a
                                // tag whose body is null, a tagSs of spaces and a present ads
                                // object gives the ads object.
                                if (adsResponse != null && adsResponse.getTag() != null && adsResponse.getTag().getBody() != null) {
                                    event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTag());
                                }else if (adsResponse != null && adsResponse.getTagSs() != null && adsResponse.getTagSs().trim().length() > 0) {
                                    event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTagSs());
                                }else if (adsResponse != null && adsResponse.getAds() != null) {
                                    event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getAds());
                                }else {
                                    // When none of the three is present, the ERROR event carries a
                                    // null payload rather than a message.
                                    event = new SSBPEvent(this, SSBPEventType.ERROR, null);
                                }

                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.rawE("%s - getAdvertisement - onErrorResponse - error=", TAG, error);

                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    @Override
    public void getAllCoupon(final SSBPEventResult<CouponResponse> result) {

        CouponRequest.Builder requestBuilder = new CouponRequest.Builder()
                .setAppKey(getAppKey())
                .setDigest(getDigest())
                .setT(getT())
                .setDeviceId(deviceId);

        // The default is null rather than an empty string, so an empty stored value would still be
        // sent as a last-get time.
        String lastGetAllCouponTime = SSBPCache.getInstance(mContext).getString("ssbp:last_time_get_all_coupon", null);
        if (lastGetAllCouponTime != null) {
            requestBuilder.setLastGetTime(lastGetAllCouponTime);
        }
        final String dateTime = SSBPDateTime.getCurrentUTCDateString("yyyy-MM-dd HH:mm:ss");
        // The new time is taken before the request but stored only when the fetch succeeds, so a
        // failed fetch leaves the window where it was.

        mSSBPHttpManager.call(
                SSBPApiService.GET_ALL_COUPON(requestBuilder),
                new Call<CouponResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("getGPSOffers - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(CouponResponse response) {
                        SSBPCache.getInstance(mContext).store("ssbp:last_time_get_all_coupon", dateTime);
                        result.onResult(response);
                    }
                }
        );
    }

    /**
     * Reads the app key from the cache on every call, so a changed configuration takes effect at
     * once.
     */
    public String getAppKey() {
        return mSSBPCache.getString("csv_config:app_key", "");
    }

    @Override
    public void getBeaconCoupon(TSsbpBeacon beacon, final SSBPEventResult<List<SSBPBeaconCoupon>> result) {

        BeaconCouponRequest.Builder requestBuilder = new BeaconCouponRequest.Builder()
                .setAppKey(getAppKey())
                .setDigest(getDigest())
                .setT(getT())
                .setDeviceId(deviceId)
                .setMajor(beacon.major)
                .setMinor(beacon.minor)
                .setUuid(beacon.uuid)
                .setProximity(beacon.proximity);

        mSSBPHttpManager.call(
                SSBPApiService.GET_BEACON_COUPON(requestBuilder),
                new Call<BeaconCouponReponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("getGPSOffers - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(BeaconCouponReponse response) {
                        List<SSBPBeaconCoupon> coupons = new ArrayList<>();
                        // getCoupon() is iterated without a null check, so a response without a
                        // coupon list throws inside the callback.
                        for(String couponId : response.getCoupon()) {
                            SSBPBeaconCoupon coupon = new SSBPBeaconCoupon();
                            coupon.setBeaconCouponId(couponId);
                            coupons.add(coupon);
                        }
                        result.onResult(coupons);
                    }
                }
        );
    }

    @Override
    public void getBeaconOffers(String beaconId, String uuid, String major, String minor, int proximity, final SSBPEventResult<List<SSBPOffer>> result) {
        BeaconOfferRequest.Builder request = new BeaconOfferRequest.Builder()
                .setDeviceId(deviceId)
                .setLocaleId(localeId)
                .setBeaconId(beaconId)
                .setUuid(uuid)
                .setMajor(major)
                .setMinor(minor)
                .setProximity(proximity)
                .setIdfa(idfa);
        mSSBPHttpManager.call(
                SSBPApiService.GET_BEACON_OFFERS(request),
                new Call<OffersResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("getBeaconOffers - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(OffersResponse response) {
                        result.onResult(response.getOffers());
                    }
                }
        );
    }

    @Override
    public void getCouponF(final SSBPEventResult<CouponfReponse> result) {

        CouponFRequest.Builder requestBuilder = new CouponFRequest.Builder()
                .setAppKey(getAppKey())
                .setDigest(getDigest())
                .setT(getT());

        mSSBPHttpManager.call(
                SSBPApiService.GET_COUPON_F(requestBuilder),
                new Call<CouponfReponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("getGPSOffers - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(CouponfReponse response) {
                        result.onResult(response);
                    }
                }
        );
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void getDeviceInfo(final SSBPEventResult<DeviceInfoResponse> result) {
        LogUtil.i("getDeviceInfo");
        mSSBPHttpManager.call(
                SSBPApiService.GET_DEVICE_INFO(deviceId),
                new Call<DeviceInfoResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                    }

                    @Override
                    public void success(DeviceInfoResponse response) {
                        // The field and the cache are updated before updateDeviceInfo runs,
                        // because that method reads the deviceId field for its request.
                        deviceId = response.getDeviceId();
                        mqUUID = response.getUUID();
                        mSSBPCache.store("ssbp:device_id", deviceId);
                        mSSBPCache.store("ssbp:mqtt_uuid", mqUUID);

                        updateDeviceInfo(new SSBPEventResult<DeviceInfoResponse>() {
                            @Override
                            public void onResult(DeviceInfoResponse data) {
                            }
                        });

                        result.onResult(response);
                    }
                }
        );
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    /**
     * Computes the digest from the cached app key and decrypted secret. makeDigest is called first
     * and getResult reads what that call left in SSBPUtility, so the two calls must stay in this
     * order and must not be split by another makeDigest call.
     */
    public String getDigest() {
        String secretKey = mSSBPCache.getDecrypt("csv_config:secret_key");
        String appKey = mSSBPCache.getString("csv_config:app_key","");
        SSBPUtility.makeDigest(appKey, secretKey);
        return SSBPUtility.getResult();
    }

    @Override
    public void getGPSOffers(String latitude, String longitude, final SSBPEventResult<List<SSBPOffer>> result) {

        GPSOfferRequest gpsOfferRequest = new GPSOfferRequest.Builder()
                .setDeviceId(deviceId)
                .setLocaleId(localeId)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setIdfa(idfa)
                .build();

        mSSBPHttpManager.call(
                gpsOfferRequest,
                new Call<OffersResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("getGPSOffers - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(OffersResponse response) {
                        result.onResult(response.getOffers());
                    }
                }
        );
    }

    /**
     * Reads idfa from the cache rather than from the field. setIdfa writes both, so the two agree
     * unless the cache is changed elsewhere.
     */
    public String getIdfa() {
        return mSSBPCache.getString("_config:idfa", "");
    }

    public String getLocaleDefault() {
        return localeDefault;
    }

    public String getLocaleId() {
        return localeId;
    }

    @Override
    public void getLocales(final SSBPEventResult<Boolean> result) {
        LogUtil.i("setDeviceLocale");
        mSSBPHttpManager.call(
                SSBPApiService.GET_LOCALES(),
                new Call<LocalesResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        LogUtil.e("getLocales - onErrorResponse - error= %s", error.getMessage());
                        result.onResult(false);
                    }

                    @Override
                    public void success(LocalesResponse response) {
                        // false only when checkLocale finds no locale (a null or empty list);
                        // a changed or unchanged locale id gives true.
                        int locales = checkLocale(response.getLocales());

                        if(locales >= 0)
                        {
                            result.onResult(true);
                        }
                        else
                        {
                            result.onResult(false);
                        }
                    }
                }
        );
    }

    /**
     * Reports the location status sent in the device info: "always" or "while using app" when the
     * GPS provider is enabled and that permission is held. The result is "OFF" when the provider
     * is disabled, when the provider check throws, or when the permission type is neither of those
     * two.
     */
    public String getLocationStatus() {
        LocationManager locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isLocPermissionStoreInSetting = false;
        try {
            isLocPermissionStoreInSetting = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex){}

        String locationPermissionState = "OFF";
        if (isLocPermissionStoreInSetting) {
            SSBPBeaconScan.PermissionType permissionType = SSBPBeaconScan.getInstance(this.mContext).getPermissionType();
            switch (permissionType) {
                case ALLOW_ALWAYS:
                    locationPermissionState = "always";
                    break;
                case ALLOW_WHILE_USING_APP:
                    locationPermissionState = "while using app";
                    break;
                default:
                    break;
            }
        }

        return locationPermissionState;
    }

    @Override
    public void getOffers(final SSBPEventListener listener) {
        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            // The endpoint is passed through SSBPUtility.storeString with the context, unlike the
            // constant endpoints the other posting methods use. An empty result stops the call
            // with the configuration error.
            String endpoint = SSBPUtility.storeString(mContext, SSBPApiService.ENDPOINT_BEACON_OFFERS);
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            gsonB.registerTypeAdapter(Date.class, (JsonDeserializer<Date>)(json, switchType, context) -> {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String date = json.getAsString();
                try {
                    return  formatter.parse(date);
                } catch (Exception e) {
                    throw new JsonParseException(e.getMessage());
                }

            });

            final Gson gson = gsonB.create();

            OfferRequest offerRequest = new OfferRequest();
            offerRequest.setAppKey(appKey);
            offerRequest.setDeviceId(deviceId);
            offerRequest.setLocaleId(localeId);
            offerRequest.setIdfa(idfa);
            offerRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(offerRequest));
            LogUtil.e(TAG, "getOffers - url="+url+" - request="+object);
            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If the response cannot be parsed into an object, oResponse is
                                // null and getOffers() throws; the catch below turns that into an
                                // ERROR event.
                                OffersResponse oResponse = gson.fromJson(response.toString(), OffersResponse.class);
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, oResponse.getOffers());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e(TAG, "getOffers - onErrorResponse - error="+error);
                            SSBPEvent event = new SSBPEvent(this,   SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    });
        } catch (Exception e) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    @Override
    public void getPushAd(String pushID, String adsType, String adsSize, final SSBPEventListener listener) {
        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_PUSH_ADS;
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            gsonB.registerTypeAdapter(Date.class, (JsonDeserializer<Date>)(json, switchType, context) -> {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String date = json.getAsString();
                try {
                    return  formatter.parse(date);
                } catch (Exception e) {
                    throw new JsonParseException(e.getMessage());
                }

            });

            final Gson gson = gsonB.create();

            BeaconOfferRequest.Builder builder = new BeaconOfferRequest.Builder()
                    .setDeviceId(deviceId)
                    .setLocaleId(localeId)
                    .setIdfa(idfa);
            AdsRequest adsRequest = new AdsRequest(builder);
            adsRequest.setAppKey(appKey);
            adsRequest.setPushId(pushID);
            adsRequest.setAdsType(adsType);
            adsRequest.setSize(adsSize);
            adsRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(adsRequest));

            LogUtil.e(TAG, "getPushAd - url="+url+" - request="+object);
            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtil.e(TAG, "getPushAd - onResponse - response="+response);

                                AdsResponse adsResponse = gson.fromJson(response.toString(), AdsResponse.class);

                                SSBPEvent event;
                                // Same payload order as getAdvertisement: tag with body, then
                                // non-blank tagSs, then ads, else an ERROR event with a null
                                // payload.
                                if (adsResponse != null && adsResponse.getTag() != null && adsResponse.getTag().getBody() != null) {
                                    event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTag());
                                }else if (adsResponse != null && adsResponse.getTagSs() != null && adsResponse.getTagSs().trim().length() > 0) {
                                    event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTagSs());
                                }else if (adsResponse != null && adsResponse.getAds() != null) {
                                    event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getAds());
                                }else {
                                    event = new SSBPEvent(this, SSBPEventType.ERROR, null);
                                }
                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e(TAG, "getPushAd - onErrorResponse - error="+error);

                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    @Override
    public void getPushCampaign(String pushID, final SSBPEventListener listener) {
        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_PUSH_CAMPAIGN;
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            gsonB.registerTypeAdapter(Date.class, (JsonDeserializer<Date>)(json, switchType, context) -> {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String date = json.getAsString();
                try {
                    return  formatter.parse(date);
                } catch (Exception e) {
                    throw new JsonParseException(e.getMessage());
                }

            });

            final Gson gson = gsonB.create();

            OfferRequest offerRequest = new OfferRequest();
            offerRequest.setAppKey(appKey);
            offerRequest.setDeviceId(deviceId);
            offerRequest.setLocaleId(localeId);
            offerRequest.setIdfa(idfa);
            offerRequest.setPushId(pushID);
            offerRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(offerRequest));
            LogUtil.e(TAG, "getPushCampaign - url="+url+" - request="+object);
            mSSBPNetUtility.postJson(mContext, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtil.e(TAG, "getPushCampaign - onResponse - response="+response);

                                OffersResponse oResponse = gson.fromJson(response.toString(), OffersResponse.class);
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, oResponse.getOffers());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            } catch (Exception e) {
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e(TAG, "getPushCampaign - onErrorResponse - error="+error);

                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    });
        } catch (Exception e) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, e.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    @Override
    public void getSSIDOffers(String ssid, final SSBPEventResult<List<SSBPOffer>> result) {
        SSIDOfferRequest request = new SSIDOfferRequest.Builder()
                .setDeviceId(deviceId)
                .setLocaleId(localeId)
                .setSSID(ssid)
                .setIdfa(idfa)
                .build();

        mSSBPHttpManager.call(
                request,
                new Call<OffersResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                        LogUtil.e("getGPSOffers - onErrorResponse - error= %s", error.getMessage());
                    }

                    @Override
                    public void success(OffersResponse response) {
                        result.onResult(response.getOffers());
                    }
                }
        );
    }

    @Override
    public void getSSIDs(final SSBPEventResult<Boolean> result) {
        mSSBPHttpManager.call(
                new GetSSIDsRequest(),
                new Call<SSIDsResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(false);
                        LogUtil.e("getSSIDs. [Error=" + error.getMessage() + "]");
                    }

                    @Override
                    public void success(SSIDsResponse response) {
                        // When the response is null, nothing is cached and the result callback is
                        // not called at all.
                        if (response != null) {
                            mSSBPCache.storeJson("sys_config:ssids_white_list", response.getSsidList());

                            result.onResult(!response.getSsidList().isEmpty());
                        }
                    }
                }
        );
    }

    @Override
    public void getSystemParams(final SSBPEventResult<SystemParamsResponse> result) {

        mSSBPHttpManager.call(
                SSBPApiService.SYSTEM_PARAMS(),
                new ResultCall<SystemParamsResponse>() {
                    @Override
                    public void success(SystemParamsResponse response) {
                        result.onResult(response);
                    }
                }
        );
    }

    /**
     * Returns makeDigest's own return value for the cached app key and secret. getDigest reads the
     * string result of the same computation.
     */
    public Integer getT() {
        String secretKey = mSSBPCache.getDecrypt("csv_config:secret_key");
        String appKey = mSSBPCache.getString("csv_config:app_key","");
        return SSBPUtility.makeDigest(appKey, secretKey);
    }

    @Override
    public void getUUIDs(String uuidListVersion, final SSBPEventResult<UuIdResponse> result) {
        LogUtil.i("getUUIDs");

        UuIdRequest request = SSBPApiService.GET_UUIDS();
        request.setUuidListVersion(uuidListVersion);
        mSSBPHttpManager.call(
                request,
                new Call<UuIdResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        result.onResult(null);
                    }

                    @Override
                    public void success(UuIdResponse response) {
                        mSSBPCache.storeJson("ssbp:uuid_list_version", response.getUuIdListVersion());
                        if (response.getUuIdList() != null && response.getUuIdList().size() > 0) {
                            List<String> listUuid = new ArrayList<>();
                            for (String uuid : response.getUuIdList()) {
                                // Lower-casing the UUIDs makes later comparisons in the cache
                                // independent of the case the server uses.
                                listUuid.add(uuid.toLowerCase());
                            }
                            mSSBPCache.storeJson("ssbp:uuid_list", listUuid);
                        }
                        result.onResult(response);
                    }
                }
        );
    }

    /**
     * Stores the push token in the field and the cache, then runs getDeviceInfo. Its success path
     * calls updateDeviceInfo, which sends the new token to the server.
     */
    public void registerDeviceToken(String deviceToken) {
        LogUtil.rawE(TAG, "registerDeviceToken - " + String.format(Locale.getDefault(), "token(%s)", deviceToken), null);

        this.deviceToken = deviceToken;
        mSSBPCache.store("ssbp:device_token", deviceToken);
        getDeviceInfo(new SSBPEventResult<DeviceInfoResponse>() {
            @Override
            public void onResult(DeviceInfoResponse data) {
            }
        });
    }

    @Override
    public void setCustomerIds(ArrayList<SSBPCustomerId> customerIds, final SSBPResponseListener<Boolean> responseListener) {
        if(customerIds == null || customerIds.isEmpty()){
            LogUtil.w(TAG,"customerId list is empty or null. Exiting process...");
            return;
        }

        try {
            String appKey = mSSBPCache.getString("csv_config:app_key", "");
            String secret = mSSBPCache.getDecrypt("csv_config:secret_key");
            String host = mSSBPCache.getString("csv_config:host", "");
            String endpoint = SSBPApiService.ENDPOINT_SET_CUSTOMER_ID;
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint))
            {
                // A missing app key, secret, host or endpoint gives the fixed AUTH_APPKEY_ERROR,
                // and no request is sent.
                if(responseListener != null)
                {
                    responseListener.onFailure(SSBPError.AUTH_APPKEY_ERROR);
                }
                return;
            }

            String url = host + endpoint;
            GsonBuilder gsonB = new GsonBuilder();
            gsonB.registerTypeAdapter(Date.class, (JsonDeserializer<Date>)(json, switchType, context) -> {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String date = json.getAsString();
                try {
                    return  formatter.parse(date);
                } catch (Exception e) {
                    throw new JsonParseException(e.getMessage());
                }

            });

            // serializeNulls writes null fields as JSON null instead of leaving them out, so unset
            // customer-id fields still appear in the body.
            final Gson gson = gsonB
                    .serializeNulls()
                    .create();

            CustomerIdRequest customerIdRequest = new CustomerIdRequest();
            customerIdRequest.setAppKey(appKey);
            customerIdRequest.setDeviceId(deviceId);
            customerIdRequest.setCustomerIds(customerIds);
            customerIdRequest.makeDigest(secret);

            JSONObject object = new JSONObject(gson.toJson(customerIdRequest));
            LogUtil.printJsonRequest("POST", endpoint, object);
            mSSBPNetUtility.postJson(mContext, url, object,
                    response -> {

                        LogUtil.printJsonResponse("POST", endpoint, response);

                        if(responseListener != null){
                            BaseResponse oResponse = gson.fromJson(response.toString(), BaseResponse.class);
                            // If the response parses to null, neither onSuccess nor onFailure is
                            // called.
                            if (oResponse != null) {
                                if(oResponse.getResultCode() == 0){
                                    responseListener.onSuccess(true);
                                }
                                else
                                {
                                    responseListener.onFailure(new SSBPError(oResponse.getResultCode(), oResponse.getResultMess()));
                                }
                            }
                        }
                        else {
                            LogUtil.w(TAG, "setCustomerId : ResponseListener is null. Not sending callback to the application.");
                        }
                    },
                    error -> {
                        LogUtil.e("setCustomerId ErrorResponse == " + error.getMessage());
                        if (responseListener != null) {
                            responseListener.onFailure(new SSBPError(-1, error.getMessage()));
                        }
                        else {
                            LogUtil.w(TAG, "setCustomerId : ResponseListener is null. Not sending callback to the application.");
                        }
                    }
            );
        } catch (Exception ex) {
            LogUtil.w(TAG,"set customerId, [Error= "+ex.getMessage()+" ]");
        }
    }

    /**
     * Writes idfa to the field and the cache, so later requests and getIdfa see the same value.
     */
    public void setIdfa(String idfa) {
        this.idfa = idfa;
        mSSBPCache.store("_config:idfa", idfa);
    }

    /**
     * Sets only the field. The value is not cached, so after a restart the cached locale returns,
     * and the next checkLocale may replace it.
     */
    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    /**
     * Stores the timeout and retry settings through SSBPUtility, keyed "TimeoutInterval" and
     * "RetryCount". It returns true once both are stored, and false when no context is held.
     */
    public synchronized Boolean setSessionParam(
            Integer timeoutInterval, Integer retryCount){
        if(this.mContext != null) {
            SSBPUtility.storeInteger(mContext, timeoutInterval, "TimeoutInterval");
            SSBPUtility.storeInteger(mContext, retryCount, "RetryCount");
            return true;
        }
        return false;
    }

    /**
     * Appends one beacon log by reading the whole cached list, adding to it and writing it back.
     * It then queues a debug entry with the new size, which is sent only when debug logging is
     * enabled.
     */
    public void storeBeaconLog(SSBPBeaconLog log) {

        List<SSBPBeaconLog> logs = (List<SSBPBeaconLog>) mSSBPCache.get("ssbp:beacon_logs", new TypeToken<List<SSBPBeaconLog>>(){}.getType());
        if (logs == null) {
            logs = new ArrayList<>();
        }
        logs.add(log);
        LogUtil.rawV(TAG, "storeBeaconLog :: [Store Size= %s]", logs.size());

        mSSBPCache.storeJson("ssbp:beacon_logs", logs);

        List<SSBPBeaconDebugLog> ssbpBeaconDebugLogsList = new ArrayList<>();
        ssbpBeaconDebugLogsList.add(new SSBPBeaconDebugLog("addBeaconLogs", "in function storeBeaconLog", "Stored Size= "+logs.size(),"","",""));
        SSBPManager.getInstance(mContext).addBeaconDebugLogs(ssbpBeaconDebugLogsList);
    }

    /**
     * Appends the given offer logs to the cached queue, creating the queue when none is cached.
     * logs must not be null, because addAll would throw.
     */
    public void storeOfferLog(List<SSBPOfferLog> logs) {
        List<SSBPOfferLog> offerLogs = (List<SSBPOfferLog>) mSSBPCache.get("ssbp:offer_logs");
        if (offerLogs == null) {
            offerLogs = new ArrayList<>();
        }
        offerLogs.addAll(logs);
        mSSBPCache.storeJson("ssbp:offer_logs", offerLogs);
    }

    /**
     * Sends the device details and ignores the response.
     */
    @Override
    public void updateDeviceInfo() {
        updateDeviceInfo(new SSBPEventResult<DeviceInfoResponse>() {
            @Override
            public void onResult(DeviceInfoResponse data) {
            }
        });
    }

    @Override
    public void updateDeviceInfo(final SSBPEventResult<DeviceInfoResponse> result) {
        // A null token falls back to the cached value and then to an empty string, and a null
        // deviceId becomes an empty string, so the request never carries null for either.
        if (deviceToken == null) {
            try {
                deviceToken = mSSBPCache.getString("ssbp:device_token", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (deviceToken == null) {
            deviceToken = "";
        }

        if (deviceId == null) {
            deviceId = "";
        }

        String bluetoothStatus = "OFF";

        // getDefaultAdapter returns null on a device without Bluetooth, which leaves the status
        // "OFF".
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            bluetoothStatus = "ON";
        }

        String locationStatus = getLocationStatus();

        UpdateDeviceInfoRequest.Builder request = new UpdateDeviceInfoRequest.Builder()
                .setDeviceId(deviceId)
                .setDeviceToken(deviceToken)
                .setPlatform(2)
                .setSysVer(Build.VERSION.RELEASE)
                .setSysModel(Build.MODEL)
                .setAppVer(SSBPUtility.getApplicationVersionName(mContext))
                .setSdkVer(SwitchSmile.getSDKVersion())
                .setBundleId(mContext.getPackageName())
                .setSysLocale(DeviceUtils.getSystemLocale())
                .setIdfa(idfa)
                .setBluetoothStatus(bluetoothStatus)
                .setlocationStatus(locationStatus);

        boolean isEnable = (boolean)SSBPSystemParamValue.get("GetBatteryEnable").getValue(mContext);
        if (isEnable) {
            request.setBattery(DeviceUtils.getBatteryPercentage(mContext));
        }

        mSSBPHttpManager.call(
                SSBPApiService.UPDATE_DEVICE_INFO(request),
                new Call<DeviceInfoResponse>() {
                    @Override
                    public void error(VolleyError error) {
                        LogUtil.e("Update device info failed. [Error=" + error.getMessage() + "]");
                    }

                    @Override
                    public void success(DeviceInfoResponse response) {
                        deviceId = response.getDeviceId();
                        mqUUID = response.getUUID();
                        mSSBPCache.store("ssbp:device_id", deviceId);
                        mSSBPCache.store("ssbp:mqtt_uuid", mqUUID);
                        result.onResult(response);
                    }
                });
    }
}
