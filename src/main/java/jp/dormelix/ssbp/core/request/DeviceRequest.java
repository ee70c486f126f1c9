package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

/**
 * Signed request that carries the device id; the base of the device, log, offer and coupon requests.
 */
public class DeviceRequest extends BaseRequest {

    private static final long serialVersionUID = 2950367513864046233L;

    /**
     * The JSON name is fixed as "deviceId", so renaming the field doesn't change the request body.
     */
    @SerializedName("deviceId")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
