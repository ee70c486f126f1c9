/*
 * Builds the locales request, which has no fields of its own beyond those of BaseRequest;
 * createGsonRequest sets the app key and digest on this object and passes it as the body to the
 * locales endpoint.
 */
package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.LocalesResponse;

public class GetLocalesRequest extends BaseRequest implements SSBPRequest<LocalesResponse> {

    @Override
    public GsonRequest.Builder<LocalesResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<LocalesResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_LOCALES)
                .setResponseClazz(LocalesResponse.class)
                .setBody(this);
    }
}
