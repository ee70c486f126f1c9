/*
 * Builds the SSID list request, which has no fields of its own; createGsonRequest puts the app key
 * and digest onto this object and returns a builder aimed at the SSID endpoint that expects an
 * SSIDsResponse.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.SSIDsResponse;

public class GetSSIDsRequest extends BaseRequest implements SSBPRequest<SSIDsResponse> {

    /**
     * Fixes the serialization version id for this class.
     */
    private static final long serialVersionUID = -3557325596345178289L;

    @Override
    public GsonRequest.Builder<SSIDsResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<SSIDsResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_GET_SSIDs)
                .setResponseClazz(SSIDsResponse.class)
                .setBody(this);
    }
}
