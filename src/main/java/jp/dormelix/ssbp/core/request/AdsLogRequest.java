package jp.dormelix.ssbp.core.request;

/**
 * Ad log parameters on top of the device fields. The getter and setter are named "AdsId", but the
 * stored field is adId.
 */
public class AdsLogRequest extends DeviceRequest {

    private String adId;
    private String idfa;
    private String tapTimestamp;
    /**
     * Primitive int, so an unset type defaults to 0 rather than null.
     */
    private int type;

    public AdsLogRequest() {
    }

    public String getAdsId() {
        return adId;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getTapTimestamp() {
        return tapTimestamp;
    }

    public int getType() {
        return type;
    }


    public void setAdsId(String id) {
        adId = id;
    }
    public void setIdfa(String id) {
        idfa = id;
    }
    public void setTapTimestamp(String timestamp) {
        tapTimestamp = timestamp;
    }
    public void setType(int type) {
        this.type = type;
    }
}
