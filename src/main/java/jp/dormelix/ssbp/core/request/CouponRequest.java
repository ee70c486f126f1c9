/*
 * Requests all coupons for a device from the coupon endpoint, passing a last get time string along
 * with the device id. The Builder gathers the app key, digest, t, last get time and device id, and
 * the constructor copies them through setters. createGsonRequest then overwrites the app key,
 * digest and t before returning a builder with this object as the body.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.CouponResponse;

/**
 * Parameter for getting coupons
 */
public class CouponRequest extends DeviceRequest
        implements SSBPRequest<CouponResponse> {

    private static final long serialVersionUID = -3557325596345178289L;
    private String lastGetTime;

    /**
     * lastGetTime is passed through as a string with no parsing or checking here, and stays null
     * if the builder never set it.
     */
    public CouponRequest(Builder builder) {
        setAppKey(builder.appKey);
        setDigest(builder.digest);
        setT(builder.t);
        setLastGetTime(builder.lastGetTime);
        setDeviceId(builder.deviceId);
    }

    @Override
    public GsonRequest.Builder<CouponResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<CouponResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_GET_ALL_COUPON)
                .setResponseClazz(CouponResponse.class)
                .setBody(this);
    }

    public String getLastGetTime() {
        return lastGetTime;
    }

    public void setLastGetTime(String lastGetTime) {
        this.lastGetTime = lastGetTime;
    }

    public static class Builder {

        private String appKey;
        private String deviceId;
        private String digest;
        private String lastGetTime;
        private Integer t;

        public CouponRequest build() {
            return new CouponRequest(this);
        }

        public String getAppKey() {
            return appKey;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDigest(String digest) {
            this.digest = digest;
            return this;
        }

        public Builder setLastGetTime(String lastGetTime) {
            this.lastGetTime = lastGetTime;
            return this;
        }

        public Builder setT(Integer t) {
            this.t = t;
            return this;
        }
    }
}
