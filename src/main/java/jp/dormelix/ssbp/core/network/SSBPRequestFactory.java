/*
 * Turns an SSBPRequest into a Volley request. The request supplies a builder for the given keys;
 * the factory then sets its own base URL and routes the response listener to Call.success and the
 * error listener to Call.error before building.
 */
package jp.dormelix.ssbp.core.network;

import com.android.volley.Request;

class SSBPRequestFactory {
    private String baseUrl;

    public SSBPRequestFactory() {
    }

    public SSBPRequestFactory(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public <T> Request<T> create(SSBPRequest<T> request, String appKey, String secretKey, Call<T> call){
        GsonRequest.Builder<T> gb = request.createGsonRequest(appKey, secretKey);
        return  gb.setBaseUrl(baseUrl)
                .setResponse(call::success)
                .setError(call::error)
                .build();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
