/*
 * Requests the system parameters; it has no fields of its own, and createGsonRequest sets the app
 * key and digest on this object and returns a builder that sends it to the system params endpoint
 * and parses a SystemParamsResponse.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.SystemParamsResponse;

public class SystemParamRequest extends BaseRequest implements SSBPRequest<SystemParamsResponse> {
    @Override
    public GsonRequest.Builder<SystemParamsResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<SystemParamsResponse>()
            .setMethod(1)
            .setEndpoint(SSBPApiService.ENDPOINT_SYSTEM_PARAMS)
            .setResponseClazz(SystemParamsResponse.class)
            .setBody(this);
    }
}
