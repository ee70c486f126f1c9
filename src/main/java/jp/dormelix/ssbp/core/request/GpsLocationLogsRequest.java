/*
 * Wraps a batch of GPS log entries, along with the device id and idfa, as a JSON body for the GPS
 * log endpoint. The constructor sets the three fields once, and their SerializedName keys name
 * them in the JSON; createGsonRequest then adds the app key and digest and hands this object to
 * the builder.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPGPSInfo;
import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.BaseResponse;

public class GpsLocationLogsRequest extends BaseRequest implements SSBPRequest<BaseResponse> {

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("idfa")
    private final String idfa;

    @SerializedName("gps")
    private final List<SSBPGPSInfo> gpsLogs;

    public GpsLocationLogsRequest(String deviceId, String idfa, List<SSBPGPSInfo> gpsLogs) {
        this.deviceId = deviceId;
        this.idfa = idfa;
        // The list is stored as given, not copied, so changes the caller makes to it afterwards
        // still reach the body.
        this.gpsLogs = gpsLogs;
    }

    @Override
    public GsonRequest.Builder<BaseResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<BaseResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_GPS_LOG)
                .setResponseClazz(BaseResponse.class)
                .setBody(this);
    }
}
