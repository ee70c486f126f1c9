/*
 * Sends a list of beacon log entries and a device id to the beacon logs endpoint, serialized under
 * "beacons" and "deviceId". createGsonRequest stamps the inherited app key, digest and t, then
 * returns a builder whose body is this object.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconLog;
import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.BaseResponse;

public class AddBeaconLogsRequest extends BaseRequest implements SSBPRequest<BaseResponse> {

    @SerializedName("beacons")
    private final List<SSBPBeaconLog> beacons;

    @SerializedName("deviceId")
    private final String deviceId;

    public AddBeaconLogsRequest(List<SSBPBeaconLog> beacons, String deviceId) {
        this.beacons = beacons;
        this.deviceId = deviceId;
    }

    @Override
    public GsonRequest.Builder<BaseResponse> createGsonRequest(String appKey, String sKey) {
        // The app key is set before makeDigest because t and the digest are derived from it and
        // the app key.
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<BaseResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_BEACON_LOGS)
                .setResponseClazz(BaseResponse.class)
                .setBody(this);
    }
}
