/*
 * Requests the UUID list, sending the uuidListVersion value this object holds; createGsonRequest
 * sets the app key and digest on this object and passes it as the body to the UUID endpoint.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.UuIdResponse;

public class UuIdRequest extends BaseRequest implements SSBPRequest<UuIdResponse> {

    private static final long serialVersionUID = -3557325596345178289L;

    /**
     * This field stays null until setUuidListVersion is called, since no constructor sets it.
     */
    @SerializedName("uuidListVersion")
    private String uuidListVersion;

    @Override
    public GsonRequest.Builder<UuIdResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<UuIdResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_UUID)
                .setResponseClazz(UuIdResponse.class)
                .setBody(this);
    }

    public String getUuidListVersion() {
        return uuidListVersion;
    }

    public void setUuidListVersion(String uuidListVersion) {
        this.uuidListVersion = uuidListVersion;
    }
}
