/*
 * Asks the GPS offers endpoint for offers at a position given as latitude and longitude strings,
 * along with the device id, locale id and idfa from the inherited offer request. The nested
 * Builder collects these and the constructor copies them. createGsonRequest adds the app key,
 * digest and t before returning a builder whose body is this object.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.OffersResponse;

/**
 * Parameter for getting offers from GPS
 */
public class GPSOfferRequest extends OfferRequest
        implements SSBPRequest<OffersResponse> {

    private static final long serialVersionUID = -3557325596345178289L;
    private String latitude;
    private String longitude;


    /**
     * Coordinates are copied as strings with no parsing or range check, so any text or null the
     * builder holds is sent unchanged. The builder has no app key, digest or t, so those stay
     * unset until createGsonRequest runs.
     */
    public GPSOfferRequest(Builder builder) {
        setDeviceId(builder.deviceId);
        setLocaleId(builder.localeId);
        setIdfa(builder.idfa);
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    @Override
    public GsonRequest.Builder<OffersResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<OffersResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_GPS_OFFERS)
                .setResponseClazz(OffersResponse.class)
                .setBody(this);
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public static class Builder
    {

        private String deviceId;
        private String idfa;
        private String latitude;
        private String localeId;
        private String longitude;

        public GPSOfferRequest build(){
            return new GPSOfferRequest(this);
        }

        public Builder setDeviceId(String deviceId){
            this.deviceId = deviceId;
            return this;
        }

        public Builder setIdfa(String idfa){
            this.idfa = idfa;
            return this;
        }

        public Builder setLatitude(String lat){
            this.latitude = lat;
            return this;
        }

        public Builder setLocaleId(String localeId){
            this.localeId = localeId;
            return this;
        }

        public Builder setLongitude(String longi){
            this.longitude = longi;
            return this;
        }

    }
}
