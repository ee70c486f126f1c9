package jp.dormelix.ssbp.core.request;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.response.OffersResponse;

/**
 * Inherits the beacon offer fields and adds adType and size.
 */
public class AdsRequest extends BeaconOfferRequest {

    private String adType;
    private String size;



    public AdsRequest(Builder builder) {
        super(builder);
    }

    /**
     * Returns null, so callers must not build a network request from this type.
     */
    @Override
    public GsonRequest.Builder<OffersResponse> createGsonRequest(String appKey, String sKey) {
        return null;
    }

    public String getAdsType() {
        return adType;
    }

    public String getSize() {
        return size;
    }

    public void setAdsType(String adsType) {
        this.adType = adsType;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
