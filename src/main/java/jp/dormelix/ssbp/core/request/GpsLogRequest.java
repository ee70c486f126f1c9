/*
 * Holds one GPS log entry for a device, with accuracy, idfa, latitude, longitude and tap time all
 * kept as strings behind plain getters and setters. It does not implement SSBPRequest, so it has
 * no way of its own to become a network call.
 */
package jp.dormelix.ssbp.core.request;

public class GpsLogRequest extends DeviceRequest {
    private String accuracy;
    private String idfa;
    private String latitude;
    private String longitude;
    private String tapTimestamp;

    public String getAccuracy() {
        return accuracy;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTapTimestamp() {
        return tapTimestamp;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTapTimestamp(String tapTimestamp) {
        this.tapTimestamp = tapTimestamp;
    }
}
