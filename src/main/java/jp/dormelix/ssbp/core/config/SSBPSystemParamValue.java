/*
 * Maps system parameter names to typed setting objects that parse raw string values, save them in
 * SSBPCache and read them back with per-setting defaults. A caller passes a name to get(), which
 * builds a new SystemParam for that name, or logs a warning and returns a do-nothing placeholder
 * when the name is unknown. apply() converts the raw string into the stored type (int, boolean,
 * string, or an enum ordinal) and writes it under the setting's cache key. getValue() later reads
 * that same key and falls back to getDefaultValue() when nothing was stored. The cache is the only
 * state apply and getValue share, so a value is visible only after apply has run for that key.
 */
package jp.dormelix.ssbp.core.config;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.logger.LogUtil;

/**
 * systemParams
 */

public abstract class SSBPSystemParamValue {
    
    /**
     * These two names have two uses: get() matches on them, and they are also appended to
     * "sys_config" to form the cache key. Renaming either one moves its stored data; for example
     * "sys_config" + ":offer_path" gives the key "sys_config:offer_path".
     */
    public static final String PARAM_OFFER_PATH = ":offer_path";
    public static final String PARAM_MAP_PATH = ":map_path";

    /**
     * The names from here on are only matched in get(). Each class hard-codes its own cache key,
     * so "GetBatteryEnable" selects the class that stores under "sys_config:battery_control".
     * Renaming one of these constants changes what get() accepts but does not move data already
     * stored.
     */
    public static final String PARAM_BATTERY_CONTROL = "GetBatteryEnable";
    public static final String PARAM_GPS_CONTROL = "GetGpsEnable";
    public static final String PARAM_GPS_INTERVAL = "GetGpsInterval";
    public static final String PARAM_GPS_SEND_LOG_INTERVAL = "GpsLogSendIntervalMin";
    public static final String PARAM_GPS_GET_LOG_COUNT = "GpsLogSendIntervalCount";

    public static final String PARAM_SSID_CONTROL = "GetSsidEnable";
    public static final String PARAM_SSID_INTERVAL = "GetSsidInterval";
    public static final String PARAM_SSID_SEND_LOG_INTERVAL = "SsidLogSendIntervalMin";
    public static final String PARAM_SSID_GET_LOG_COUNT = "SsidLogSendIntervalCount";

    public static final String PARAM_ENABLE_DEBUG_LOG = "EnableDebugLog";
    public static final String PARAM_ENABLE_SEND_BEACON_DEBUG_LOG = "SendBeaconDebugLog";

    public static final String PARAM_COUPON_POCKET_ENABLE = "CouponPocketEnable";
    public static final String PARAM_COUPON_POCKET_INTERVAL = "CouponRequestInterval";

    /**
     * ":beacon_version" matches the suffix of SSBPBeaconVersion's cache key, but that class writes
     * the literal "sys_config:beacon_version" and never reads this constant.
     */
    public static final String PARAM_BEACON_VER = ":beacon_version";
    public static final String PARAM_BEACON_LOG_INTERVAL = "BeaconLogSendIntervalSec";
    public static final String PARAM_BEACON_LOG_PAYLOAD_SIZE = "BeaconLogSendIntervalCount";

    public static final String PARAM_SDK_RUN_CONTROL = "SdkRunControl";

    public static final String PARAM_WI2_ENABLE = "wi2Enable";
    public static final String PARAM_WI2_SSID_NAME = "wi2_ssid_name";
    public static final String PARAM_WI2_L0_CD = "wi2_lo_cd";
    public static final String PARAM_WI2_L0_PASSWORD = "wi2_lo_password";

    public static final String PARAM_OFFER_DELEGATE_WAIT_TIME = ":offer_wait_time";

    public static final String PARAM_LIMIT_HISTORY_BEACON_QUEUE_SIZE = ":limit_history_wait_time";

    // handling

    public static final String PARAM_BEACON_OFFER_HANDLING_GLOBAL_INTERVAL = "OfferHandlingGlobalInterval";
    /**
     * Each of the three groups of four (beacon, GPS, SSID) pairs a global and a per-item value for
     * handling and for request. Each name maps to its own cache key and its own default in the
     * classes below.
     */
    public static final String PARAM_BEACON_OFFER_HANDLING_INTERVAL = "OfferHandlingInterval";
    public static final String PARAM_BEACON_OFFER_REQUEST_GLOBAL_INTERVAL = "OfferRequestGlobalInterval";
    public static final String PARAM_BEACON_OFFER_REQUEST_INTERVAL = "OfferRequestInterval";

    public static final String PARAM_GPS_OFFER_HANDLING_GLOBAL_INTERVAL = "GpsOfferHandlingGlobalInterval";
    public static final String PARAM_GPS_OFFER_HANDLING_INTERVAL = "GpsOfferHandlingInterval";
    public static final String PARAM_GPS_OFFER_REQUEST_GLOBAL_INTERVAL = "GpsOfferRequestGlobalInterval";
    public static final String PARAM_GPS_OFFER_REQUEST_INTERVAL = "GpsOfferRequestInterval";

    public static final String PARAM_SSID_OFFER_HANDLING_GLOBAL_INTERVAL = "SsidOfferHandlingGlobalInterval";
    public static final String PARAM_SSID_OFFER_HANDLING_INTERVAL = "SsidOfferHandlingInterval";
    public static final String PARAM_SSID_OFFER_REQUEST_GLOBAL_INTERVAL = "SsidOfferRequestGlobalInterval";
    public static final String PARAM_SSID_OFFER_REQUEST_INTERVAL = "SsidOfferRequestInterval";

    /**
     * Contract shared by every setting. apply parses a raw string and stores it under getKey(),
     * and getValue reads that key back. getDefaultValue serves two purposes: it is the fallback
     * when the key is absent on read, and in most apply methods it replaces null or empty input. T
     * is the type handed to callers and can differ from what is stored; SdkRunControl, for
     * instance, is stored as an int.
     */
    public interface SystemParam<T>{
        String getKey();
        void apply(Context context, String value);
        T getDefaultValue();
        T getValue(Context context);
    }

    /**
     * Each call allocates a new instance, and since no class here has fields, two calls with the
     * same name behave the same. A switch on String matches with equals, so it is case-sensitive:
     * "wi2Enable" matches, but "Wi2Enable" falls to the default branch. A null name makes the
     * switch throw NullPointerException.
     */
    public static @NonNull SSBPSystemParamValue.SystemParam<?> get(@NonNull String systemParamKey){

        SystemParam<?> systemParam;

        switch (systemParamKey){
            case SSBPSystemParamValue.PARAM_OFFER_PATH: systemParam = new SSBPSystemParamValue.SSBPOfferPath(); break;
            case SSBPSystemParamValue.PARAM_MAP_PATH: systemParam = new SSBPSystemParamValue.SSBPMapPath(); break;
            case SSBPSystemParamValue.PARAM_BATTERY_CONTROL: systemParam = new SSBPSystemParamValue.SSBPBatteryControl();break;

            case SSBPSystemParamValue.PARAM_GPS_CONTROL: systemParam = new SSBPSystemParamValue.SSBPGPSControl(); break;
            case SSBPSystemParamValue.PARAM_GPS_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGPSInterval(); break;
            case SSBPSystemParamValue.PARAM_GPS_SEND_LOG_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGPSSendLogInterval(); break;
            case SSBPSystemParamValue.PARAM_GPS_GET_LOG_COUNT: systemParam = new SSBPSystemParamValue.SSBPGetGpsLogCount(); break;
            
            // Name-to-class pairs do not always follow source order or naming; for example
            // PARAM_SSID_GET_LOG_COUNT builds SSBPGetSSidCount, whose class appears after the
            // interval class further down.
            case SSBPSystemParamValue.PARAM_SSID_CONTROL: systemParam = new SSBPSystemParamValue.SSBPGGetSSIDEnable(); break;
            case SSBPSystemParamValue.PARAM_SSID_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGetSSidInterval(); break;
            case SSBPSystemParamValue.PARAM_SSID_SEND_LOG_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPSSIDSendLogInterval(); break;
            case SSBPSystemParamValue.PARAM_SSID_GET_LOG_COUNT: systemParam = new SSBPSystemParamValue.SSBPGetSSidCount(); break;

            case SSBPSystemParamValue.PARAM_ENABLE_DEBUG_LOG: systemParam = new SSBPSystemParamValue.SSBPEnableDebugLog(); break;
            case SSBPSystemParamValue.PARAM_ENABLE_SEND_BEACON_DEBUG_LOG: systemParam = new SSBPSystemParamValue.SSBPEnableSendBeaconDebugLog(); break;

            case SSBPSystemParamValue.PARAM_COUPON_POCKET_ENABLE: systemParam = new SSBPSystemParamValue.SSBPCouponPocketEnable(); break;
            case SSBPSystemParamValue.PARAM_COUPON_POCKET_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPCouponPocketInterval(); break;

            case SSBPSystemParamValue.PARAM_BEACON_VER: systemParam = new SSBPSystemParamValue.SSBPBeaconVersion(); break;
            case SSBPSystemParamValue.PARAM_BEACON_LOG_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPBeaconLogInterval(); break;
            case SSBPSystemParamValue.PARAM_BEACON_LOG_PAYLOAD_SIZE: systemParam = new SSBPSystemParamValue.SSBPBeaconLogPayloadSize(); break;

            case SSBPSystemParamValue.PARAM_SDK_RUN_CONTROL: systemParam = new SSBPSystemParamValue.SSBPSdkControlConfig(); break;

            case SSBPSystemParamValue.PARAM_WI2_ENABLE: systemParam = new SSBPSystemParamValue.SSBPWi2Enable(); break;
            case SSBPSystemParamValue.PARAM_WI2_SSID_NAME: systemParam = new SSBPSystemParamValue.SSBPWi2SsidName(); break;
            case SSBPSystemParamValue.PARAM_WI2_L0_CD: systemParam = new SSBPSystemParamValue.SSBPWi2L0Cd(); break;
            case SSBPSystemParamValue.PARAM_WI2_L0_PASSWORD: systemParam = new SSBPSystemParamValue.SSBPWi2L0Password(); break;

            case SSBPSystemParamValue.PARAM_OFFER_DELEGATE_WAIT_TIME: systemParam = new SSBPSystemParamValue.SSBPOfferDelegateWaitTime(); break;

            case SSBPSystemParamValue.PARAM_LIMIT_HISTORY_BEACON_QUEUE_SIZE: systemParam = new SSBPSystemParamValue.SSBPLimitHistoryBeaconQueueSize(); break;

            case SSBPSystemParamValue.PARAM_BEACON_OFFER_HANDLING_GLOBAL_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGlobalOfferHandlingInterval(); break;
            case SSBPSystemParamValue.PARAM_BEACON_OFFER_HANDLING_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPOfferHandlingInterval(); break;
            case SSBPSystemParamValue.PARAM_BEACON_OFFER_REQUEST_GLOBAL_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGlobalOfferRequestInterval(); break;
            // "OfferRequestInterval" resolves to SSBPBeaconOfferHandlingInterval, which stores
            // under "sys_config:offer_beacon_handling_interval"; keep this pairing in mind when
            // matching names to cache keys.
            case SSBPSystemParamValue.PARAM_BEACON_OFFER_REQUEST_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPBeaconOfferHandlingInterval(); break;

            case SSBPSystemParamValue.PARAM_GPS_OFFER_HANDLING_GLOBAL_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGPSOfferHandlingGlobalInterval(); break;
            case SSBPSystemParamValue.PARAM_GPS_OFFER_HANDLING_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGPSOfferHandlingInterval(); break;
            case SSBPSystemParamValue.PARAM_GPS_OFFER_REQUEST_GLOBAL_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGPSOfferRequestGlobalInterval(); break;
            case SSBPSystemParamValue.PARAM_GPS_OFFER_REQUEST_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPGPSOfferRequestInterval(); break;

            case SSBPSystemParamValue.PARAM_SSID_OFFER_HANDLING_GLOBAL_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPSSIDOfferHandlingGlobalInterval();break;
            case SSBPSystemParamValue.PARAM_SSID_OFFER_HANDLING_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPSSIDOfferHandlingInterval(); break;
            case SSBPSystemParamValue.PARAM_SSID_OFFER_REQUEST_GLOBAL_INTERVAL: systemParam = new SSBPSystemParamValue.SSBPSSIDOfferRequestGlobalInterval(); break;
            case SSBPSystemParamValue.PARAM_SSID_OFFER_REQUEST_INTERVAL: systemParam = new SSBPSSIDOfferRequestInterval(); break;

            // An unknown name does not throw. The caller gets SSBPSystemDefault, whose getKey and
            // getValue return null. A caller that unboxes getValue() into an int or boolean would
            // then hit a NullPointerException.
            default : {
                LogUtil.w("SystemParams with [" + systemParamKey + "] is not defined");
                systemParam = new SSBPSystemDefault();
            }
        }

        // Every branch assigns systemParam, so the result is never null, as the @NonNull
        // annotation promises.
        return systemParam;
    }

    /**
     * The private constructor means instances come only from get(), since nested classes inside
     * this outer class can reach it. apply stores the raw string with no null or empty
     * substitution, so the "" default shows up only when the key was never written.
     */
    public static class SSBPOfferPath implements SystemParam<String>{
        private SSBPOfferPath(){}
        @Override
        public String getKey() {return "sys_config"+PARAM_OFFER_PATH;}
        @Override
        public String getDefaultValue() {return "";}
        public void apply(@NonNull Context context, String offerPath){
            // getInstance is called on each apply and each read instead of being held, so these
            // objects keep no reference to the cache or the Context.
            SSBPCache.getInstance(context).store(getKey(),offerPath);
        }

        public String getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getString(getKey(),getDefaultValue());
        }
    }

    /**
     * Same pattern as SSBPOfferPath, with the key "sys_config:map_path" built from PARAM_MAP_PATH.
     * The input string is stored unchanged.
     */
    public static class SSBPMapPath implements SystemParam<String>{
        private SSBPMapPath(){}
        @Override
        public String getKey() {return "sys_config"+PARAM_MAP_PATH;}
        @Override
        public String getDefaultValue() {return "";}
        public void apply(@NonNull Context context, String mapPath){
            SSBPCache.getInstance(context).store(getKey(),mapPath);
        }

        public String getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getString(getKey(),getDefaultValue());
        }
    }

    public static class SSBPBatteryControl implements SystemParam<Boolean>{
        private SSBPBatteryControl(){}
        @Override
        public String getKey() {return "sys_config:battery_control";}
        @Override
        public Boolean getDefaultValue() {return false;}
        public void apply(@NonNull Context context, String value){
            // Only the exact number 1 counts as true: "1" gives true, while "0" or "2" give false.
            // Null or empty input stores the default false. Non-numeric text such as "yes" makes
            // parseInt throw NumberFormatException before store runs, so the previously stored
            // value stays.
            boolean toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value) == 1;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Boolean getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getBoolean(getKey(),getDefaultValue());
        }
    }

    /**
     * GPS enable uses the same rule as battery control: only a parsed 1 enables it, and missing
     * input stores false.
     */
    public static class SSBPGPSControl implements SystemParam<Boolean>{
        private SSBPGPSControl(){}
        @Override
        public String getKey() {return "sys_config:gps_control";}
        @Override
        public Boolean getDefaultValue() {return false;}
        public void apply(@NonNull Context context, String value){
            boolean toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value) == 1;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Boolean getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getBoolean(getKey(),getDefaultValue());
        }
    }

    /**
     * GPS interval is stored as an int with a default of 1. There is no range check, so "0" or
     * "-5" is stored as given, and an empty string stores 1.
     */
    public static class SSBPGPSInterval implements SystemParam<Integer>{
        private SSBPGPSInterval(){}
        @Override
        public String getKey() {return "sys_config:gps_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}
        public void apply(@NonNull Context context, String value){
            // Integer.parseInt accepts a leading sign but not surrounding spaces, so " 5" throws
            // instead of storing 5. The same applies to every numeric apply in this file.
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The GPS send-log interval defaults to 5 both when input is empty and when nothing was ever
     * applied.
     */
    public static class SSBPGPSSendLogInterval implements SystemParam<Integer>{
        private SSBPGPSSendLogInterval(){}
        @Override
        public String getKey() {return "sys_config:gps_send_interval";}
        @Override
        public Integer getDefaultValue() {return 5;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The GPS log count defaults to 10 and is stored as the parsed int without bounds.
     */
    public static class SSBPGetGpsLogCount implements SystemParam<Integer>{
        private SSBPGetGpsLogCount(){}
        @Override
        public String getKey() {return "sys_config:get_gps_count";}
        @Override
        public Integer getDefaultValue() {return 10;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * Unlike the battery, GPS and Wi2 flags, any non-zero number enables this one: "2" and "-1"
     * give true, and only "0" gives false.
     */
    public static class SSBPGGetSSIDEnable implements SystemParam<Boolean>{
        private SSBPGGetSSIDEnable(){}
        @Override
        public String getKey() {return "sys_config:get_ssid_enable";}
        @Override
        public Boolean getDefaultValue() {return false;}
        public void apply(@NonNull Context context, String value){
            boolean toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value) != 0;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Boolean getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getBoolean(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID interval defaults to 15, the largest default among the interval settings here; it
     * is stored unchanged.
     */
    public static class SSBPGetSSidInterval implements SystemParam<Integer>{
        private SSBPGetSSidInterval(){}
        @Override
        public String getKey() {return "sys_config:get_ssid_interval";}
        @Override
        public Integer getDefaultValue() {return 15;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID log count defaults to 10 and is reached through PARAM_SSID_GET_LOG_COUNT
     * ("SsidLogSendIntervalCount").
     */
    public static class SSBPGetSSidCount implements SystemParam<Integer>{
        private SSBPGetSSidCount(){}
        @Override
        public String getKey() {return "sys_config:get_ssid_count";}
        @Override
        public Integer getDefaultValue() {return 10;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID send-log interval defaults to 5, matching the GPS counterpart.
     */
    public static class SSBPSSIDSendLogInterval implements SystemParam<Integer>{
        private SSBPSSIDSendLogInterval(){}
        @Override
        public String getKey() {return "sys_config:ssid_send_interval";}
        @Override
        public Integer getDefaultValue() {return 5;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The default is true, so the flag reads as enabled until an explicit "0" is applied. Empty
     * input also stores true, and any non-zero number keeps it on.
     */
    public static class SSBPEnableDebugLog implements SystemParam<Boolean>{
        private SSBPEnableDebugLog(){}
        @Override
        public String getKey() {return "sys_config:enable_debug_log";}
        @Override
        public Boolean getDefaultValue() {return true;}
        public void apply(@NonNull Context context, String value){
            boolean toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value) != 0;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Boolean getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getBoolean(getKey(),getDefaultValue());
        }
    }

    /**
     * Same non-zero rule and true default as the debug-log flag, stored under its own key.
     */
    public static class SSBPEnableSendBeaconDebugLog implements SystemParam<Boolean>{
        private SSBPEnableSendBeaconDebugLog(){}
        @Override
        public String getKey() {return "sys_config:enable_send_beacon_debug_log";}
        @Override
        public Boolean getDefaultValue() {return true;}
        public void apply(@NonNull Context context, String value){
            boolean toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value) != 0;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Boolean getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getBoolean(getKey(),getDefaultValue());
        }
    }

    /**
     * Although the name suggests a switch, this stays an Integer: "2" is stored and returned as 2,
     * not turned into a boolean. Callers decide how to read it, and an empty or absent value
     * yields 0.
     */
    public static class SSBPCouponPocketEnable implements SystemParam<Integer>{
        private SSBPCouponPocketEnable(){}
        @Override
        public String getKey() {return "sys_config:get_coupon_pocket_enable";}
        @Override
        public Integer getDefaultValue() {return 0;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The coupon request interval defaults to 1 and is stored unchanged.
     */
    public static class SSBPCouponPocketInterval implements SystemParam<Integer>{
        private SSBPCouponPocketInterval(){}
        @Override
        public String getKey() {return "sys_config:get_coupon_pocket_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The value goes straight to the cache with no null or empty check, unlike the three Wi2
     * string settings, which replace such input with "".
     */
    public static class SSBPBeaconVersion implements SystemParam<String>{
        private SSBPBeaconVersion(){}
        @Override
        public String getKey() {return "sys_config:beacon_version";}
        @Override
        public String getDefaultValue() {return "";}
        public void apply(@NonNull Context context, String value){
            SSBPCache.getInstance(context).store(getKey(),value);
        }

        public String getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getString(getKey(),getDefaultValue());
        }
    }

    /**
     * The beacon log send interval defaults to 60, and an empty string stores 60 as well.
     */
    public static class SSBPBeaconLogInterval implements SystemParam<Integer>{
        private SSBPBeaconLogInterval(){}
        @Override
        public String getKey() {return "sys_config:beacon_log_send_interval";}
        @Override
        public Integer getDefaultValue() {return 60;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The beacon log payload size defaults to 10; like all ints here, it is stored without any
     * range limit.
     */
    public static class SSBPBeaconLogPayloadSize implements SystemParam<Integer>{
        private SSBPBeaconLogPayloadSize(){}
        @Override
        public String getKey() {return "sys_config:beacon_log_send_payload_size";}
        @Override
        public Integer getDefaultValue() {return 10;}
        public void apply(@NonNull Context context, String value){
            int toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * Callers get an SdkRunControl enum, but the cache holds its ordinal as an int. apply does no
     * range check, so "7" is stored as 7 and is only corrected to DEFAULT when read back.
     */
    public static class SSBPSdkControlConfig implements SystemParam<SdkRunControl>{
        private SSBPSdkControlConfig(){}
        @Override
        public String getKey() {return "sys_config:sdk_control";}
        @Override
        public SdkRunControl getDefaultValue() {return SdkRunControl.DEFAULT;}
        public void apply(@NonNull Context context, String value){
            // For empty input the default's ordinal is stored, so a later getValue converts it
            // back to DEFAULT.
            int toStore = value == null || value.isEmpty() ? getDefaultValue().ordinal() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public SdkRunControl getValue(@NonNull Context context) {
            int val = SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue().ordinal());
            // only ordinals 1 and 2 are accepted, anything else falls back to DEFAULT
            if (val != 1 && val != 2){
                return SdkRunControl.DEFAULT;
            }
            // val indexes values() directly, so a stored 1 or 2 means whichever constants sit at
            // those positions in SdkRunControl's declaration; reordering that enum changes the
            // meaning of data already stored.
            return SdkRunControl.values()[val];
        }
    }

    /**
     * The Wi2 enable flag accepts only a parsed 1 as true, as the battery and GPS flags do.
     */
    public static class SSBPWi2Enable implements SystemParam<Boolean>{
        private SSBPWi2Enable(){}
        @Override
        public String getKey() {return "sys_config:wi2Enable";}
        @Override
        public Boolean getDefaultValue() {return false;}
        public void apply(@NonNull Context context, String value){
            boolean toStore = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value) == 1;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public Boolean getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getBoolean(getKey(),getDefaultValue());
        }
    }

    public static class SSBPWi2SsidName implements SystemParam<String>{
        private SSBPWi2SsidName(){}
        @Override
        public String getKey() {return "sys_config:wi2_ssid_name";}
        @Override
        public String getDefaultValue() {return "";}
        public void apply(@NonNull Context context, String value){
            // Null or empty input becomes "", so after apply the stored value for this key is
            // never null.
            String toStore = value == null || value.isEmpty() || value == "" ? getDefaultValue() : value;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public String getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getString(getKey(),getDefaultValue());
        }
    }

    /**
     * Same string handling as the SSID name: null or empty input becomes "", and anything else is
     * stored as given.
     */
    public static class SSBPWi2L0Cd implements SystemParam<String>{
        private SSBPWi2L0Cd(){}
        @Override
        public String getKey() {return "sys_config:wi2_lo_cd";}
        @Override
        public String getDefaultValue() {return "";}
        public void apply(@NonNull Context context, String value){
            String toStore = value == null || value.isEmpty() || value == "" ? getDefaultValue() : value;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public String getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getString(getKey(),getDefaultValue());
        }
    }

    /**
     * The value is kept as the plain input string in the same cache as every other setting, and
     * getValue returns it unchanged.
     */
    public static class SSBPWi2L0Password implements SystemParam<String>{
        private SSBPWi2L0Password(){}
        @Override
        public String getKey() {return "sys_config:wi2_lo_password";}
        @Override
        public String getDefaultValue() {return "";}
        public void apply(@NonNull Context context, String value){
            String toStore = value == null || value.isEmpty() || value == "" ? getDefaultValue() : value;
            SSBPCache.getInstance(context).store(getKey(),toStore);
        }

        public String getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getString(getKey(),getDefaultValue());
        }
    }

    /**
     * Defaults to 60. The parsed number is stored as given with no scaling, so the unit seen by
     * readers is whatever the input used.
     */
    public static class SSBPOfferDelegateWaitTime implements SystemParam<Integer>{
        private SSBPOfferDelegateWaitTime(){}
        @Override
        public String getKey() {return "sys_config:offer_delegate_wait_time";}
        @Override
        public Integer getDefaultValue() {return 60;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int milliSec = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),milliSec);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * Get() reaches this class through the name ":limit_history_wait_time", but it stores under
     * "sys_config:limit_history_queue_size". The default is 0.
     */
    public static class SSBPLimitHistoryBeaconQueueSize implements SystemParam<Integer>{
        private SSBPLimitHistoryBeaconQueueSize(){}
        @Override
        public String getKey() {return "sys_config:limit_history_queue_size";}
        @Override
        public Integer getDefaultValue() {return 0;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The global beacon handling interval defaults to 0, while the per-item handling interval
     * below defaults to 1.
     */
    public static class SSBPGlobalOfferHandlingInterval implements SystemParam<Integer>{
        private SSBPGlobalOfferHandlingInterval(){}
        @Override
        public String getKey() {return "sys_config:offer_handling_global_interval";}
        @Override
        public Integer getDefaultValue() {return 0;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The beacon handling interval defaults to 1 and is stored as the parsed int.
     */
    public static class SSBPOfferHandlingInterval implements SystemParam<Integer>{
        private SSBPOfferHandlingInterval(){}
        @Override
        public String getKey() {return "sys_config:offer_handling_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * Unlike the GPS and SSID global request intervals, which default to 0, this global request
     * interval defaults to 1.
     */
    public static class SSBPGlobalOfferRequestInterval implements SystemParam<Integer>{
        private SSBPGlobalOfferRequestInterval(){}
        @Override
        public String getKey() {return "sys_config:offer_request_global_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * Selected by the "OfferRequestInterval" name; it defaults to 1 and uses the
     * "offer_beacon_handling_interval" key.
     */
    public static class SSBPBeaconOfferHandlingInterval implements SystemParam<Integer>{
        private SSBPBeaconOfferHandlingInterval(){}
        @Override
        public String getKey() {return "sys_config:offer_beacon_handling_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The GPS global handling interval defaults to 0; empty input also stores 0.
     */
    public static class SSBPGPSOfferHandlingGlobalInterval implements SystemParam<Integer>{
        private SSBPGPSOfferHandlingGlobalInterval(){}
        @Override
        public String getKey() {return "sys_config:gps_offer_handling_global_interval";}
        @Override
        public Integer getDefaultValue() {return 0;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The GPS per-item handling interval defaults to 1.
     */
    public static class SSBPGPSOfferHandlingInterval implements SystemParam<Integer>{
        private SSBPGPSOfferHandlingInterval(){}
        @Override
        public String getKey() {return "sys_config:gps_offer_handling_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The GPS global request interval defaults to 0.
     */
    public static class SSBPGPSOfferRequestGlobalInterval implements SystemParam<Integer>{
        private SSBPGPSOfferRequestGlobalInterval(){}
        @Override
        public String getKey() {return "sys_config:gps_offer_request_global_interval";}
        @Override
        public Integer getDefaultValue() {return 0;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The GPS per-item request interval defaults to 1.
     */
    public static class SSBPGPSOfferRequestInterval implements SystemParam<Integer>{
        private SSBPGPSOfferRequestInterval(){}
        @Override
        public String getKey() {return "sys_config:gps_offer_request_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID global handling interval defaults to 0, mirroring the GPS group.
     */
    public static class SSBPSSIDOfferHandlingGlobalInterval implements SystemParam<Integer>{
        private SSBPSSIDOfferHandlingGlobalInterval(){}
        @Override
        public String getKey() {return "sys_config:ssid_offer_handling_global_interval";}
        @Override
        public Integer getDefaultValue() {return 0;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID per-item handling interval defaults to 1.
     */
    public static class SSBPSSIDOfferHandlingInterval implements SystemParam<Integer>{
        private SSBPSSIDOfferHandlingInterval(){}
        @Override
        public String getKey() {return "sys_config:ssid_offer_handling_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID global request interval defaults to 0.
     */
    public static class SSBPSSIDOfferRequestGlobalInterval implements SystemParam<Integer>{
        private SSBPSSIDOfferRequestGlobalInterval(){}
        @Override
        public String getKey() {return "sys_config:ssid_offer_request_global_interval";}
        @Override
        public Integer getDefaultValue() {return 0;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * The SSID per-item request interval defaults to 1; get() builds it without the outer-class
     * qualifier, which names the same nested class.
     */
    public static class SSBPSSIDOfferRequestInterval implements SystemParam<Integer>{
        private SSBPSSIDOfferRequestInterval(){}
        @Override
        public String getKey() {return "sys_config:ssid_offer_request_interval";}
        @Override
        public Integer getDefaultValue() {return 1;}

        @Override
        public void apply(@NonNull Context context, String value) {
            int size = value == null || value.isEmpty() ? getDefaultValue() : Integer.parseInt(value);
            SSBPCache.getInstance(context).store(getKey(),size);
        }

        @Override
        public Integer getValue(@NonNull Context context) {
            return SSBPCache.getInstance(context).getInt(getKey(),getDefaultValue());
        }
    }

    /**
     * Placeholder returned for unknown names. It never reads or writes the cache, so applying a
     * value to it silently discards the input.
     */
    public static class SSBPSystemDefault implements SystemParam<Integer>{
        private SSBPSystemDefault(){}
        /**
         * A null key means callers must not pass getKey() on to the cache or use it in string
         * lookups without checking it first.
         */
        @Override
        public String getKey() {return null;}
        @Override
        public Integer getDefaultValue() {return null;}

        @Override
        public void apply(@NonNull Context context, String value) {

        }

        @Override
        public Integer getValue(@NonNull Context context) {
            // Returns null rather than a default, so callers must check before unboxing the
            // result.
            return null;
        }
    }
}
