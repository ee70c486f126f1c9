/*
 * Builds the request that fetches info for the device whose id is given at construction, sending
 * this object itself as the body.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.DeviceInfoResponse;

public class GetDeviceRequest extends DeviceRequest implements SSBPRequest<DeviceInfoResponse> {

    public GetDeviceRequest(String deviceId) {
        setDeviceId(deviceId);
    }

    @Override
    public GsonRequest.Builder<DeviceInfoResponse> createGsonRequest(String appKey, String sKey) {
        // setAppKey and makeDigest change this object, the same one passed to setBody, so the body
        // carries the key and digest from the latest call.
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<DeviceInfoResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_DEVICE_INFO)
                .setResponseClazz(DeviceInfoResponse.class)
                .setBody(this);
    }
}
