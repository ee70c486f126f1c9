/*
 * Asks the beacon offers endpoint for offers near one beacon, sending a beacon id, uuid, major,
 * minor and proximity together with the device id, locale id and idfa held by the inherited offer
 * request. The nested Builder collects the values and the constructor copies them. No app key,
 * digest or t comes from the builder; those are only filled when createGsonRequest runs.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.OffersResponse;

/**
 * Parameter for getting offers from beacon
 */
public class BeaconOfferRequest extends OfferRequest
        implements SSBPRequest<OffersResponse> {

    private static final long serialVersionUID = -3557325596345178289L;
    private String beaconId;
    private String uuid;
    private String major;
    private String minor;
    private int proximity;

    /**
     * Device id, locale id and idfa go through inherited setters, while the beacon fields go
     * straight into this class. proximity is a primitive int, so an unset builder value arrives as
     * 0, not null.
     */
    public BeaconOfferRequest(Builder builder) {
        setDeviceId(builder.deviceId);
        setLocaleId(builder.localeId);
        this.beaconId = builder.beaconId;
        this.uuid = builder.uuid;
        this.major = builder.major;
        this.minor = builder.minor;
        this.proximity = builder.proximity;
        setIdfa(builder.idfa);
    }

    @Override
    public GsonRequest.Builder<OffersResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<OffersResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_BEACON_OFFERS)
                .setResponseClazz(OffersResponse.class)
                .setBody(this);
    }

    public String getBeaconId() {
        return beaconId;
    }

    /**
     * The getters and setters below use the names MajorId, MinorId and UUId while the fields are
     * named major, minor and uuid.
     */
    public String getMajorId() {
        return major;
    }

    public String getMinorId() {
        return minor;
    }

    public int getProximity() {
        return proximity;
    }

    public String getUUId() {
        return uuid;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setMajorId(String majorId) {
        this.major = majorId;
    }

    public void setMinorId(String minorId) {
        this.minor = minorId;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public void setUUId(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Chained setters only; build() creates a new request from the current values each time it is
     * called.
     */
    public static class Builder {

        private String beaconId;
        private String deviceId;
        private String idfa;
        private String localeId;
        private String major;
        private String minor;
        private int proximity;
        private String uuid;

        public BeaconOfferRequest build() {
            return new BeaconOfferRequest(this);
        }

        public Builder setBeaconId(String beaconId) {
            this.beaconId = beaconId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setIdfa(String idfa) {
            this.idfa = idfa;
            return this;
        }

        public Builder setLocaleId(String localeId) {
            this.localeId = localeId;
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

        public Builder setProximity(int proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
