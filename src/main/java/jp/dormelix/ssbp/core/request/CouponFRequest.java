/*
 * Builds a request for the coupon F endpoint that carries only the inherited app key, digest and
 * t, with no fields of its own. The Builder's three values are copied in by the constructor, then
 * replaced when createGsonRequest sets the app key and recomputes the digest.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.CouponfReponse;

public class CouponFRequest extends BaseRequest
        implements SSBPRequest<CouponfReponse> {

    public CouponFRequest(Builder builder) {
        setAppKey(builder.appKey);
        setDigest(builder.digest);
        setT(builder.t);
    }

    @Override
    public GsonRequest.Builder<CouponfReponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);

        return new GsonRequest.Builder<CouponfReponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_GET_COUPON_F)
                .setResponseClazz(CouponfReponse.class)
                .setBody(this);
    }

    public static class Builder {

        private String digest;
        private String appKey;
        private Integer t;

        public CouponFRequest build() {
            return new CouponFRequest(this);
        }

        public String getAppKey() {
            return appKey;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setDigest(String digest) {
            this.digest = digest;
            return this;
        }

        public Builder setT(Integer t) {
            this.t = t;
            return this;
        }

    }
}
