/*
 * Declares the operations a manager offers: sending beacon, launch, offer, debug, ad-tap and
 * coupon logs; updating and reading device info; and fetching coupons, UUIDs, offers by beacon,
 * GPS or SSID, locales, SSIDs, ads, system parameters, push ads and push campaigns, plus setting
 * customer ids. Every method returns void, so results reach the caller only through the callback
 * object passed in: an SSBPEventResult typed by the expected response, an SSBPEventListener, or an
 * SSBPResponseListener.
 */
package jp.dormelix.ssbp.lite;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOfferLog;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.event.SSBPEventListener;
import jp.dormelix.ssbp.core.event.SSBPEventResult;
import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.core.model.SSBPBeaconDebugLog;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPCustomerId;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.request.AddCouponLogRequest;
import jp.dormelix.ssbp.core.response.BaseResponse;
import jp.dormelix.ssbp.core.response.CouponResponse;
import jp.dormelix.ssbp.core.response.CouponfReponse;
import jp.dormelix.ssbp.core.response.DeviceInfoResponse;
import jp.dormelix.ssbp.core.response.SystemParamsResponse;
import jp.dormelix.ssbp.core.response.UuIdResponse;
import jp.dormelix.ssbp.lite.listener.SSBPResponseListener;

public interface ISSBPManager {
    /**
     * Takes no arguments and no callback, so a caller gets no result or error back from this call.
     */
    void addBeaconLog();
    void addAppLaunchLogs(SSBPEventListener listener);
    void addOfferLogs(final List<SSBPOfferLog> offers, final SSBPEventListener listener);
    /**
     * Unlike the other log methods, this one takes no callback.
     */
    void addBeaconDebugLogs(List<SSBPBeaconDebugLog> loglist);
    void addAdTapLogs(String adId, int value, SSBPEventListener listener);

    void addLogCoupon(SSBPCoupon coupon, AddCouponLogRequest.ActionType action, SSBPEventResult<BaseResponse> callback);
    /**
     * This overload has no callback; use the one below when the DeviceInfoResponse is needed.
     */
    void updateDeviceInfo();

    void updateDeviceInfo(SSBPEventResult<DeviceInfoResponse> callback);

    void getDeviceInfo(SSBPEventResult<DeviceInfoResponse> callback);

    void getAllCoupon(SSBPEventResult<CouponResponse> callback);

    void getCouponF( SSBPEventResult<CouponfReponse> callback);

    void getUUIDs(String uuid,  SSBPEventResult<UuIdResponse> callback);

    /**
     * Offers are looked up by the beacon's major, minor, zone id and beacon id together with an
     * int RSSI filter, and come back as a list of SSBPOffer.
     */
    void getBeaconOffers(String major, String minor, String zone_id, String beacon_id, int filterRssi, SSBPEventResult<List<SSBPOffer>> callback);

    void getBeaconCoupon(TSsbpBeacon item, SSBPEventResult<List<SSBPBeaconCoupon>> callback);

    void getOffers(final SSBPEventListener listener);

    void getLocales(final SSBPEventResult<Boolean> callback);

    void getSSIDs(final SSBPEventResult<Boolean> callback);

    /**
     * Coordinates are passed as strings, not numbers.
     */
    void getGPSOffers(String latitude, String longitude, final SSBPEventResult<List<SSBPOffer>> callback);

    void getSSIDOffers(String ssid, final SSBPEventResult<List<SSBPOffer>> callback);

    void getAdvertisement(String zoneId, String format, String genre, String responseFormat, int count, String geolocation, String language, SSBPEventListener listener);

    void getSystemParams(SSBPEventResult<SystemParamsResponse> onCheckConfig);

    void getPushAd(String placement, String zoneId, String source, SSBPEventListener listener);

    void getPushCampaign(String pushCampaignId, SSBPEventListener listener);

    /**
     * The only method here whose result arrives through SSBPResponseListener rather than
     * SSBPEventResult or SSBPEventListener.
     */
    void setCustomerIds(ArrayList<SSBPCustomerId> customerIds, SSBPResponseListener<Boolean> listener);
}
