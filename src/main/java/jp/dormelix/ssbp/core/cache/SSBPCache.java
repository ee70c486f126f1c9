/*
 * Wraps one private SharedPreferences file as a process-wide singleton. It offers typed reads and
 * writes, Gson-serialized objects and AES-encrypted strings under the key constants declared here.
 * Plain values go through store, which writes synchronously with commit, while storeJson writes
 * asynchronously with apply, and get turns a stored JSON string back into an object. The encrypted
 * pair hands values to EncryptTransformer, which keeps its own key and IV in this same cache
 * through getString and store. That keeps every value, including the cipher material, in the one
 * preferences file.
 */
package jp.dormelix.ssbp.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Handle get, store data to local cache.
 */
public class SSBPCache implements SharePrefCache {
    private static final String TAG = "SSBPUtility - ";

    /**
     * All key groups share one preferences file, so each name must be unique across groups or one
     * setting overwrites another.
     */
    public static final String APP_KEY = "csv_config:app_key";
    public static final String APP_SECRET_KEY = "csv_config:secret_key";
    public static final String APP_NAME = "csv_config:app_name";
    public static final String APP_HOST = "csv_config:host";
    public static final String APP_USE_AD_LOG = "csv_config:use_ad_log";
    public static final String APP_USE_NOTIFY_LOG = "csv_config:use_notify_log";
    public static final String APP_USE_OFFER_LOG = "csv_config:use_offer_log";
    public static final String APP_USE_BEACON_LOG = "csv_config:use_beacon_log";
    public static final String APP_USE_LAUNCH_LOG = "csv_config:use_launch_log";
    public static final String APP_IGNORE_BATTERY_OPTIMIZATIONS = "_config:ignore_battery_optimizations";

    public static final String APP_IDFA = "_config:idfa";
    @Deprecated
    public static final String APP_ENABLE_OFFER = "_config:enable_offer";
    public static final String APP_PUSH_NOTIFY = "_config:push_notify";
    public static final String APP_RETRY_COUNT = "_config:retry_count";
    public static final String APP_TIMEOUT_INTERVAL = "_config:timeout_interval";
    public static final String APP_DETECT_BEACON = "_config:detect_beacon";
    public static final String APP_BACKGROUND_SCAN = "_config:background_scan";
    public static final String APP_LAST_TIME_SEND_LOG_SSID = "_config:last_time_send_log_ssid";
    public static final String APP_LAST_TIME_SEND_LOG_GPS = "_config:last_time_send_log_gps";
    public static final String APP_LAST_TIME_OFFER_REQUEST_GLOBAL = "_config:last_time_offer_request_global";
    public static final String APP_LAST_TIME_GPS_OFFER_REQUEST_GLOBAL = "_config:last_time_gps_offer_request_global";
    public static final String APP_LAST_TIME_SSID_OFFER_REQUEST_GLOBAL = "_config:last_time_ssid_offer_request_global";
    public static final String APP_IS_STARTED = "_config:is_started";


    //DEVICE register
    public static final String DEVICE_ID = "ssbp:device_id";
    public static final String MQTT_UUID = "ssbp:mqtt_uuid";
    public static final String DEVICE_TOKEN = "ssbp:device_token";
    public static final String LOCALE_ID = "ssbp:locale_id";
    public static final String LOCALE_DEFAULT = "ssbp:locale_default";
    public static final String IS_LAST_BEACON_OFFER_DATA_EMPTY = "ssbp:is_last_beacon_offer_empty";

    //Utilities
    public static final String LAST_TIME_RESET_DATA_DATE = "ssbp:lat_time_reset_date_date";
    public static final String LAST_TIME_SEND_LOG = "ssbp:last_time_send_log";
    public static final String LAST_TIME_GET_ALL_COUPON = "ssbp:last_time_get_all_coupon";
    public static final String LAST_SSIDS_WIFI_INFO = "ssbp:last_ssids_wifi_info";
    public static final String TEMPORARY_LAST_SSID_WIFI_INFO = "ssbp:temporary_last_ssid_wifi_info";
    public static final String SSIDS_WIFI_INFO = "ssbp:ssids_wifi_info";
    public static final String SSIDS_WIFI_INFO_SENDING = "ssbp:ssids_wifi_info_sending";
    public static final String GPS_LOCATION_LOG = "ssbp:gps_location_logs";
    public static final String GPS_LOCATION_LOG_SENDING = "ssbp:gps_location_logs_sending";
    public static final String LOGS_BEACON = "ssbp:beacon_logs";
    public static final String LOGS_OFFER = "ssbp:offer_logs";
    public static final String UUID_LIST = "ssbp:uuid_list";
    public static final String UUID_LIST_VERSION = "ssbp:uuid_list_version";
    public static final String COUPON_POCKET_COUNT = "ssbp:coupon_pocket_count";
    public static final String COUPON_NOTIFICATION_THUMB = "ssbp:coupon_notification_thumb";
    public static final String COUPON_NOTIFICATION_MESSAGE = "ssbp:coupon_notification_message";
    public static final String COUPON_POCKET_WAIT_COUNT = "ssbp:coupon_pocket_wait_count";
    public static final String COUPON_POCKET_COUNT_DATA = "ssbp:coupon_pocket_count_data";
    public static final String VIDEO_SHOWED = "ssbp:video_showed";

    /**
     * SharedPreferences throws ClassCastException when a key is read with a getter of a different
     * type than it was stored with. Readers of these keys must match the writer's type, for
     * example getInt only for values stored as Integer.
     */
    public static final String SYS_PARAM_OFFER_GLOBAL_HANDLING_INTERVAL = "sys_config:offer_handling_global_interval";
    public static final String SYS_PARAM_OFFER_HANDLING_INTERVAL = "sys_config:offer_handling_interval";
    public static final String SYS_PARAM_OFFER_GLOBAL_REQUEST_INTERVAL = "sys_config:offer_request_global_interval";
    public static final String SYS_PARAM_LIMIT_HISTORY_BEACON_QUEUE_SIZE = "sys_config:limit_history_queue_size";
    public static final String SYS_PARAM_OFFER_PATH = "sys_config:offer_path";
    public static final String SYS_PARAM_OFFER_BEACON_HANDLING_INTERVAL = "sys_config:offer_beacon_handling_interval";

    public static final String SYS_PARAM_SSID_OFFER_REQUEST_INTERVAL = "sys_config:ssid_offer_request_interval";
    public static final String SYS_PARAM_GPS_OFFER_REQUEST_INTERVAL = "sys_config:gps_offer_request_interval";
    public static final String SYS_PARAM_SSID_OFFER_REQUEST_GLOBAL_INTERVAL = "sys_config:ssid_offer_request_global_interval";
    public static final String SYS_PARAM_GPS_OFFER_REQUEST_GLOBAL_INTERVAL = "sys_config:gps_offer_request_global_interval";
    public static final String SYS_PARAM_SSID_OFFER_HANDLING_INTERVAL = "sys_config:ssid_offer_handling_interval";
    public static final String SYS_PARAM_GPS_OFFER_HANDLING_INTERVAL = "sys_config:gps_offer_handling_interval";
    public static final String SYS_PARAM_SSID_OFFER_HANDLING_GLOBAL_INTERVAL = "sys_config:ssid_offer_handling_global_interval";
    public static final String SYS_PARAM_GPS_OFFER_HANDLING_GLOBAL_INTERVAL = "sys_config:gps_offer_handling_global_interval";


    public static final String SYS_PARAM_GET_SSID_INTERVAL = "sys_config:get_ssid_interval";
    public static final String SYS_PARAM_GET_SSID_COUNT = "sys_config:get_ssid_count";
    public static final String SYS_PARAM_SSID_SEND_INTERVAL = "sys_config:ssid_send_interval";
    public static final String SYS_PARAM_GET_SSID_ENABLE = "sys_config:get_ssid_enable";
    public static final String SYS_PARAM_GET_GPS_COUNT = "sys_config:get_gps_count";
    public static final String SYS_PARAM_GPS_SEND_LOG_INTERVAL = "sys_config:gps_send_interval";
    public static final String SYS_PARAM_GPS_INTERVAL = "sys_config:gps_interval";
    public static final String SYS_PARAM_OFFER_DELEGATE_WAIT_TIME= "sys_config:offer_delegate_wait_time";

    public static final String SYS_PARAM_MAP_PATH = "sys_config:map_path";
    public static final String SYS_PARAM_BEACON_VERSION = "sys_config:beacon_version";
    public static final String SYS_PARAM_BATTERY_CONTROL = "sys_config:battery_control";
    public static final String SYS_PARAM_GPS_CONTROL = "sys_config:gps_control";
    public static final String SYS_PARAM_WI2_ENABLE = "sys_config:wi2Enable";
    public static final String SYS_PARAM_WI2_L0_PASSWORD = "sys_config:wi2_lo_password";
    public static final String SYS_PARAM_WI2_SSID_NAME = "sys_config:wi2_ssid_name";
    public static final String SYS_PARAM_WI2_L0_CD = "sys_config:wi2_lo_cd";
    public static final String SYS_PARAM_SDK_CONTROL = "sys_config:sdk_control";
    public static final String SYS_SSIDS_WHITE_LIST = "sys_config:ssids_white_list";
    public static final String SYS_PARAM_ENABLE_DEBUG_LOG = "sys_config:enable_debug_log";
    public static final String SYS_PARAM_BEACON_SEND_LOG_INTERVAL = "sys_config:beacon_log_send_interval";
    public static final String SYS_PARAM_BEACON_SEND_LOG_PAYLOAD_SIZE = "sys_config:beacon_log_send_payload_size";
    public static final String SYS_PARAM_ENABLE_SEND_BEACON_DEBUG_LOG = "sys_config:enable_send_beacon_debug_log";

    public static final String SYS_PARAM_GET_COUPON_POCKET_INTERVAL = "sys_config:get_coupon_pocket_interval";
    public static final String SYS_PARAM_GET_COUPON_POCKET_ENABLE = "sys_config:get_coupon_pocket_enable";

    /**
     * Backed by the file named in the constructor and opened MODE_PRIVATE, so only this app reads
     * it.
     */
    private final SharedPreferences mSharedPref;
    /**
     * Volatile so a thread that sees a non-null reference also sees a fully built instance under
     * the double-checked locking below.
     */
    private static volatile SSBPCache INSTANCE;


    private SSBPCache(Context context) {
        mSharedPref = context.getSharedPreferences("ssbp:cache", Context.MODE_PRIVATE);
    }

    /**
     * Instance for class.
     *
     * @param context application's context.
     * @return SSBPCache class.
     */
    public static SSBPCache getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // racing threads from both creating one.
        if (INSTANCE == null) {
            synchronized (SSBPCache.class) {
                if (INSTANCE == null) {
                    // Only the context from the first call is used, and contexts passed later are
                    // ignored.
                    INSTANCE = new SSBPCache(context);
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public <T> T get(String key) {
        // Delegates to the two-argument form, passing the type captured by an anonymous TypeToken
        // of T.
        return get(key, new TypeToken<T>() {
        }.getType());
    }

    @Override
    public <T> T get(String key, Type type) {
        // A missing key falls back to the empty string, so it takes the null-return branch below.
        String json = getString(key, "");
        // Strings of two characters or fewer return null instead of parsing, so a stored "{}" or
        // "[]" comes back as null, while "[1]" with three characters is parsed.
        if(json.length() > 2) {

            // A new Gson per call. Malformed JSON makes Gson throw JsonSyntaxException, which is
            // not caught here.
            return new Gson().fromJson(json, type);
        }
        return null;
    }

    @Override
    public boolean getBoolean(String key, boolean _default) {
        // Returns the default only when the key is absent. A key stored with another type throws
        // instead.
        return mSharedPref.getBoolean(key, _default);
    }

    @Override
    public String getDecrypt(String key){

        // Stays empty unless decryption succeeds, so callers can't tell a failure from an empty
        // stored value.
        String value = new String();
        try {
            // Reads the Base64 ciphertext that storeEncrypt put under this key. The key and IV
            // come from this same cache.
            value = EncryptTransformer.decrypt(getString(key,""), this);
        } catch (Exception e) {
            // Any cipher or decoding failure is printed and swallowed, and the method returns the
            // empty string.
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public float getFloat(String key, float _default) {
        return mSharedPref.getFloat(key, _default);
    }

    @Override
    public int getInt(String key, int _default) {
        return mSharedPref.getInt(key, _default);
    }

    @Override
    public long getLong(String key, long _default) {
        return mSharedPref.getLong(key, _default);
    }

    @Override
    public String getString(String key, String _default) {
        // Used by get, getDecrypt and EncryptTransformer as the single read path for string
        // values.
        return mSharedPref.getString(key, _default);
    }

    @Override
    public <T> boolean store(String key, T value) {
        // A null value is rejected with false and nothing is written, so null can't be used to
        // clear a key.
        if (value == null) {
            return false;
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        // Only boxed Integer, String, Long, Float and Boolean are accepted. A Double or a Short
        // falls through to the exception.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Thrown before commit, so the editor's changes are dropped and the preferences stay
            // unchanged.
            throw new IllegalArgumentException("Store with Type is not defined");
        }

        // Commit writes to disk synchronously and returns whether the write succeeded, which
        // becomes this method's result.
        return editor.commit();
    }

    @Override
    public boolean storeEncrypt(String key, String value) {

        try {
            // EncryptTransformer has already stored its key and IV by the time this stores the
            // ciphertext, so a failed commit here can leave them saved without the value.
            return store(key, EncryptTransformer.encrypt(value, this));
        } catch (Exception e) {
            // Any encryption exception is printed, nothing is stored under the key, and false is
            // returned.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T> void storeJson(String key, T value) {
        // Null is ignored silently. Unlike store, there is no return value to report it.
        if (value == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        Gson gson = new Gson();
        // Gson serializes the value using the type captured by an anonymous TypeToken of T.
        String json = gson.toJson(value, new TypeToken<T>(){}.getType());
        editor.putString(key,json);
        // apply updates the in-memory preferences at once, so a following get sees the value,
        // while the disk write finishes in the background with no result reported.
        editor.apply();
    }

}
