/*
 * Requests the offers tied to one SSID. A Builder gathers the device id, idfa, locale id and SSID,
 * and the constructor copies them into this request through the inherited setters.
 * createGsonRequest then sets the app key and digest and sends this object as the body to the SSID
 * offers endpoint.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.OffersResponse;

public class SSIDOfferRequest extends OfferRequest implements SSBPRequest<OffersResponse> {

    private static final long serialVersionUID = -3557325596345178289L;

    private String ssid;

    public SSIDOfferRequest(Builder builder) {
        setDeviceId(builder.deviceId);
        setLocaleId(builder.localeId);
        setIdfa(builder.idfa);
        // The Builder has no push id, so pushId stays null unless setPushId is called on the built
        // request.
        this.ssid = builder.ssid;
    }

    @Override
    public GsonRequest.Builder<OffersResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<OffersResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_SSID_OFFERS)
                .setResponseClazz(OffersResponse.class)
                .setBody(this);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public static class Builder {
        private String deviceId;
        private String idfa;
        private String localeId;
        private String ssid;

        /**
         * Each call makes a new request from the Builder's current values, so one Builder can
         * build several requests, and later changes to it do not touch requests already built.
         */
        public SSIDOfferRequest build() {
            return new SSIDOfferRequest(this);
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

        public Builder setSSID(String ssid) {
            this.ssid = ssid;
            return this;
        }
    }
}
