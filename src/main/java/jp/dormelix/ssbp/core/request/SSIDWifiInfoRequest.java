/*
 * Sends a batch of Wi-Fi info entries, along with the device id and idfa, as the JSON body of the
 * Wi-Fi log endpoint. The constructor fixes the fields under their SerializedName keys, and
 * createGsonRequest adds the app key and digest before handing this object to the builder.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPWifiInfo;
import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.BaseResponse;

public class SSIDWifiInfoRequest extends BaseRequest implements SSBPRequest<BaseResponse> {

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("idfa")
    private final String idfa;

    @SerializedName("wifi")
    private final List<SSBPWifiInfo> wifiInfos;

    public SSIDWifiInfoRequest(String deviceId, String idfa, List<SSBPWifiInfo> wifiInfos) {
        this.deviceId = deviceId;
        this.idfa = idfa;
        // The list is kept as passed, without a copy, so later changes the caller makes to it
        // still reach the body.
        this.wifiInfos = wifiInfos;
    }

    @Override
    public GsonRequest.Builder<BaseResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<BaseResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_ADD_WIFI_LOGS)
                .setResponseClazz(BaseResponse.class)
                .setBody(this);
    }
}
