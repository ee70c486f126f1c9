/*
 * Carries coupon action records and a device id to the coupon log endpoint. A Builder collects the
 * app key, digest, t, device id and actions, and the constructor copies them into this object.
 * createGsonRequest then sets the app key again and recomputes digest and t before returning a
 * builder whose body is this request.
 */
package jp.dormelix.ssbp.core.request;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPCouponAction;
import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.BaseResponse;

public class AddCouponLogRequest extends BaseRequest implements SSBPRequest<BaseResponse> {

    private List<SSBPCouponAction> actions;
    private String deviceId;

    /**
     * Copies each builder value through a setter and does not keep the builder, so later changes
     * to the builder do not reach this request; the actions list itself is shared, not copied.
     */
    public AddCouponLogRequest(Builder builder) {
        setAppKey(builder.getAppKey());
        setDigest(builder.getDigest());
        setT(builder.getT());
        setDeviceId(builder.getDeviceId());
        setActions(builder.getActions());

    }

    @Override
    public GsonRequest.Builder<BaseResponse> createGsonRequest(String appKey, String sKey) {
        // Replaces the app key, digest and t taken from the builder with values derived from the
        // arguments, so on every call these three are overwritten whatever the builder supplied.
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<BaseResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_ADD_COUPON_LOG)
                .setResponseClazz(BaseResponse.class)
                .setBody(this);
    }

    public List<SSBPCouponAction> getActions() {
        return actions;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setActions(List<SSBPCouponAction> actions) {
        this.actions = actions;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Each setter returns the builder itself for chaining, and build() creates a new request from
     * the current values each time it is called.
     */
    public static class Builder {

        private String appKey;
        private String deviceId;
        private String digest;
        private Integer t;
        private List<SSBPCouponAction> actions;

        public AddCouponLogRequest build() {
            return new AddCouponLogRequest(this);
        }

        public List<SSBPCouponAction> getActions() {
            return actions;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDigest() {
            return digest;
        }

        public Integer getT() {
            return t;
        }

        public Builder setActions(List<SSBPCouponAction> ssbpCouponAction) {
            this.actions = ssbpCouponAction;
            return this;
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

        public Builder setT(Integer t) {
            this.t = t;
            return this;
        }
    }

    public enum ActionType {
        LIST,
        DETAIL,
        TAP_USE,
        USED;
    }
}
