/*
 * Holds a device id, a device token and a UUID string alongside the base result code and message.
 * toString appends all three after the parent's text.
 */
package jp.dormelix.ssbp.core.response;

public class DeviceInfoResponse extends BaseResponse {

    private static final long serialVersionUID = 127605675457588043L;

    private String deviceId;
    private String deviceToken;
    private String UUID;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getUUID() {
        return UUID;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public String toString() {
        // Plain concatenation is used, so any unset field prints as the text null.
        String parentString = super.toString();
        parentString += " deviceId:" + deviceId;
        parentString += " deviceToken:" + deviceToken;
        parentString += " UUID:" + UUID;
        return parentString;
    }
}
