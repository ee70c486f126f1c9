/*
 * Wraps a list of beacon debug log entries and a device id into a request body for the beacon
 * debug log endpoint. createGsonRequest first stamps the inherited app key, digest and t, then
 * returns a builder whose body is this object. The fields serialize under the names "log" and
 * "deviceId" beside the inherited ones.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconDebugLog;
import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.BaseResponse;

public class AddBeaconDebugLogsRequest extends BaseRequest implements SSBPRequest<BaseResponse> {

    @SerializedName("log")
    private final List<SSBPBeaconDebugLog> log;

    @SerializedName("deviceId")
    private final String deviceId;


    public AddBeaconDebugLogsRequest(List<SSBPBeaconDebugLog> beaconDebugLogs, String deviceId) {
        this.deviceId = deviceId;
        // The caller's list is stored by reference, so any change to it before the request is sent
        // shows up in the body.
        this.log = beaconDebugLogs;
    }

    @Override
    public GsonRequest.Builder<BaseResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<BaseResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_ADD_BEACON_DEBUG_LOG)
                .setResponseClazz(BaseResponse.class)
                .setBody(this);
    }
}
