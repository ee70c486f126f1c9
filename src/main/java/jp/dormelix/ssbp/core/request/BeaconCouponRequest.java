/*
 * Asks the beacon coupon endpoint for coupons tied to one beacon, identified by uuid, major and
 * minor plus a proximity value, along with the device id. Values are gathered in the nested
 * Builder and copied in by the constructor. createGsonRequest then resets the app key, recomputes
 * digest and t, and returns a builder whose body is this object.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.BeaconCouponReponse;

public class BeaconCouponRequest extends BaseRequest
        implements SSBPRequest<BeaconCouponReponse> {

    private static final long serialVersionUID = -3557325596345178289L;
    private String deviceId;
    private String major;
    private String minor;
    private Integer proximity;
    private String uuid;

    /**
     * Reads the builder's private fields directly, which a nested class allows; only appKey goes
     * through its getter. Any builder value left unset stays null here, proximity included, since
     * it is an Integer.
     */
    public BeaconCouponRequest(Builder builder) {
        setAppKey(builder.getAppKey());
        this.deviceId = builder.deviceId;
        setDigest(builder.digest);
        this.uuid = builder.uuid;
        this.major = builder.major;
        this.minor = builder.minor;
        this.proximity = builder.proximity;
        setT(builder.t);
    }

    @Override
    public GsonRequest.Builder<BeaconCouponReponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<BeaconCouponReponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_GET_BEACON_COUPON)
                .setResponseClazz(BeaconCouponReponse.class)
                .setBody(this);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public Integer getProximity() {
        return proximity;
    }


    public String getUuid() {
        return uuid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setProximity(Integer proximity) {
        this.proximity = proximity;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Each setter returns this builder for chaining; the only getter is getAppKey, because the
     * outer constructor reads the other fields directly.
     */
    public static class Builder {

        private String appKey;
        private String deviceId;
        private String digest;
        private String uuid;
        private String major;
        private String minor;
        private Integer proximity;
        private Integer t;

        public BeaconCouponRequest build() {
            return new BeaconCouponRequest(this);
        }

        public String getAppKey() {
            return appKey;
        }

        public Builder setAppKey(String appkey) {
            appKey = appkey;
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

        public Builder setMajor(String major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(String minor) {
            this.minor = minor;
            return this;
        }

        public Builder setProximity(Integer proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setT(Integer t) {
            this.t = t;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
