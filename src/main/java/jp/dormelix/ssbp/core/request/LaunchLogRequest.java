/*
 * Adds the idfa and tap time of an app launch log to DeviceRequest, as plain strings with getters
 * and setters and no request builder of its own.
 */
package jp.dormelix.ssbp.core.request;

public class LaunchLogRequest extends DeviceRequest {

    private String idfa;
    private String tapTimestamp;

    public String getIdfa() {
        return idfa;
    }

    public String getTapTimestamp() {
        return tapTimestamp;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setTapTimestamp(String tapTimestamp) {
        this.tapTimestamp = tapTimestamp;
    }
}
