/*
 * Holds the server endpoint paths and static factories for request objects. The factories that
 * take a Builder just call its build(); the others construct the request directly from their
 * arguments. The results are passed to SSBPHttpManager.call, which adds the configured host as
 * base URL.
 */
package jp.dormelix.ssbp.core.network;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconDebugLog;
import jp.dormelix.ssbp.core.model.SSBPBeaconLog;
import jp.dormelix.ssbp.core.request.AddBeaconDebugLogsRequest;
import jp.dormelix.ssbp.core.request.AddBeaconLogsRequest;
import jp.dormelix.ssbp.core.request.AddCouponLogRequest;
import jp.dormelix.ssbp.core.request.BeaconCouponRequest;
import jp.dormelix.ssbp.core.request.BeaconOfferRequest;
import jp.dormelix.ssbp.core.request.CouponFRequest;
import jp.dormelix.ssbp.core.request.CouponRequest;
import jp.dormelix.ssbp.core.request.GetDeviceRequest;
import jp.dormelix.ssbp.core.request.GetLocalesRequest;
import jp.dormelix.ssbp.core.request.SystemParamRequest;
import jp.dormelix.ssbp.core.request.UpdateDeviceInfoRequest;
import jp.dormelix.ssbp.core.request.UuIdRequest;

public class SSBPApiService {
    /**
     * The paths are relative and start with "/". GsonRequest.Builder appends them to a non-empty
     * base URL. These fields are public, static and not final, so any code can reassign them for
     * every later request.
     */
    public static String ENDPOINT_GET_SSIDs = "/v1/ssbp/getSsids";
    public static String ENDPOINT_SSID_OFFERS = "/v1/ssbp/getSsidOffers";
    public static String ENDPOINT_ADD_WIFI_LOGS = "/v1/ssbp/addWifiLogs";
    public static String ENDPOINT_BEACON_LOGS = "/v1/ssbp/addBeaconLogs";
    public static String ENDPOINT_BEACON_OFFERS = "/v1/ssbp/getBeaconOffers";
    public static String ENDPOINT_GPS_LOG = "/v1/ssbp/addGpsLogs";
    public static String ENDPOINT_GPS_OFFERS = "/v1/ssbp/getGpsOffers";
    public static String ENDPOINT_OFFER_LOGS = "/v1/ssbp/addOfferLogs";
    public static String ENDPOINT_APP_ACTIVITY_LOGS = "/v1/ssbp/addAppActivityLogs";
    public static String ENDPOINT_LAUNCH_LOG = "/v1/ssbp/addAppLaunchLogs";
    public static String ENDPOINT_SET_CUSTOMER_ID = "/v1/ssbp/addDeviceExternalId";
    public static String ENDPOINT_ADVERTISEMENT = "/v1/ssbp/getAdvertisement";
    public static String ENDPOINT_ADS_LOG = "/v1/ssbp/addAdTapLogs";
    public static String ENDPOINT_PUSH_ADS = "/v1/ssbp/getPushAd";
    public static String ENDPOINT_PUSH_CAMPAIGN = "/v1/ssbp/getPushCampaign";
    public static String ENDPOINT_GET_ALL_COUPON = "/v1/ssbp/getAllCoupon";
    public static String ENDPOINT_GET_COUPON_F = "/v1/ssbp/getCouponConf";
    public static String ENDPOINT_GET_BEACON_COUPON = "/v1/ssbp/getBeaconCouponIds";
    public static String ENDPOINT_ADD_COUPON_LOG = "/v1/ssbp/addCouponLogs";
    public static String ENDPOINT_ADD_BEACON_DEBUG_LOG = "/v1/ssbp/addBeaconDebugLogs";
    public static String ENDPOINT_UUID = "/v1/ssbp/getUuids";
    public static String ENDPOINT_LOCALES = "/v1/ssbp/getLocales";
    public static String ENDPOINT_SYSTEM_PARAMS = "/v1/ssbp/getSysParams";
    public static String ENDPOINT_DEVICE_INFO = "/v1/ssbp/getDeviceInfo";
    public static String ENDPOINT_UPDATE_DEVICE_INFO = "/v1/ssbp/updateDeviceInfo";


    /**
     * Any validation lives in the builder's build(); this method adds none.
     */
    public static CouponRequest GET_ALL_COUPON(CouponRequest.Builder b){
        return b.build();
    }

    public static CouponFRequest GET_COUPON_F(CouponFRequest.Builder b){
        return b.build();
    }

    public static BeaconCouponRequest GET_BEACON_COUPON(BeaconCouponRequest.Builder b){
        return b.build();
    }

    public static AddCouponLogRequest ADD_COUPON_LOG(AddCouponLogRequest.Builder b){
        return b.build();
    }

    /**
     * The log list and device id go to the request constructor unchanged.
     */
    public static AddBeaconDebugLogsRequest ADD_BEACON_DEBUG_LOGS(List<SSBPBeaconDebugLog> beaconDebugLogs, String deviceId){
        return new AddBeaconDebugLogsRequest(beaconDebugLogs, deviceId);
    }

    public static AddBeaconLogsRequest ADD_BEACON_LOGS(List<SSBPBeaconLog> bss, String deviceId){
        return new AddBeaconLogsRequest(bss, deviceId);
    }

    /**
     * Takes no arguments, so the request carries no device-specific data.
     */
    public static UuIdRequest GET_UUIDS(){
        return new UuIdRequest();
    }

    public static GetLocalesRequest GET_LOCALES(){
        return new GetLocalesRequest();
    }

    public static SystemParamRequest SYSTEM_PARAMS(){
        return new SystemParamRequest();
    }

    /**
     * The device id is the only input to the device info lookup.
     */
    public static GetDeviceRequest GET_DEVICE_INFO(String deviceId){
        return new GetDeviceRequest(deviceId);
    }

    public static UpdateDeviceInfoRequest UPDATE_DEVICE_INFO(UpdateDeviceInfoRequest.Builder bd){
        return bd.build();
    }

    public static BeaconOfferRequest GET_BEACON_OFFERS(BeaconOfferRequest.Builder bd){
        return bd.build();
    }
}
