/*
 * Sends a device's current details to the update device info endpoint and expects a
 * DeviceInfoResponse. These include the token, platform, OS version, model, locale, app and SDK
 * versions, battery, and location and Bluetooth status. The constructor is private, so a request
 * can only be made through Builder, which collects each value with a chained setter and copies all
 * of them at build(). createGsonRequest then sets the app key and digest on this object and passes
 * it as the body, with each field sent under its SerializedName key.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import jp.dormelix.ssbp.core.network.GsonRequest;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.network.SSBPRequest;
import jp.dormelix.ssbp.core.response.DeviceInfoResponse;

public class UpdateDeviceInfoRequest extends BaseRequest implements SSBPRequest<DeviceInfoResponse> {

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("deviceToken")
    private final String deviceToken;

    /**
     * This is an Integer rather than an int, so a platform never set on the Builder stays null
     * instead of becoming 0.
     */
    @SerializedName("platform")
    private final Integer platform;

    @SerializedName("sysVer")
    private final String sysVer;

    @SerializedName("sysModel")
    private final String sysModel;

    @SerializedName("sysLocale")
    private final String sysLocale;

    @SerializedName("bundleId")
    private final String bundleId;

    @SerializedName("idfa")
    private final String idfa;

    @SerializedName("appVer")
    private final String appVer;

    /**
     * Also an Integer, so a battery level never set stays null.
     */
    @SerializedName("battery")
    private final Integer battery;

    @SerializedName("sdkVer")
    private final String sdkVer;

    /**
     * Unlike the fields above, this field and bluetoothStatus are not final, though no code shown
     * here changes them after construction.
     */
    @SerializedName("locationStatus")
    private String locationStatus;

	@SerializedName("bluetoothStatus")
	private String bluetoothStatus;

	/**
	 * Copies each Builder field one to one, so any value the Builder never received is null here.
	 */
	private UpdateDeviceInfoRequest(Builder builder) {
        this.deviceId = builder.deviceId;
        this.deviceToken = builder.deviceToken;
        this.platform = builder.platform;
        this.sysVer = builder.sysVer;
        this.sysModel = builder.sysModel;
        this.sysLocale = builder.sysLocale;
        this.bundleId = builder.bundleId;
        this.idfa = builder.idfa;
        this.appVer = builder.appVer;
        this.battery = builder.battery;
        this.sdkVer = builder.sdkVer;
        this.locationStatus = builder.locationStatus;
		this.bluetoothStatus = builder.bluetoothStatus;
    }

    @Override
    public GsonRequest.Builder<DeviceInfoResponse> createGsonRequest(String appKey, String sKey) {
        setAppKey(appKey);
        makeDigest(sKey);
        return new GsonRequest.Builder<DeviceInfoResponse>()
                .setMethod(1)
                .setEndpoint(SSBPApiService.ENDPOINT_UPDATE_DEVICE_INFO)
                .setResponseClazz(DeviceInfoResponse.class)
                .setBody(this);
    }

    /**
     * Collects values for an UpdateDeviceInfoRequest; each setter overwrites the last value for
     * its field and returns this Builder so calls can be chained.
     */
    public static class Builder {
        private String deviceId;
        private String deviceToken;
        private Integer platform;
        private String sysVer;
        private String sysModel;
        private String sysLocale;
        private String bundleId;
        private String idfa;
        private String appVer;
        private Integer battery;
        private String sdkVer;
        private String locationStatus;
		private String bluetoothStatus;

        public Builder() {
        }

        /**
         * Each call makes a new request from the Builder's current values, so later setter calls
         * do not alter requests already built.
         */
        public UpdateDeviceInfoRequest build() {
            return new UpdateDeviceInfoRequest(this);
        }

        public Builder setAppVer(String val) {
            appVer = val;
            return this;
        }

        public Builder setBattery(Integer val) {
            battery = val;
            return this;
        }

		public Builder setBluetoothStatus(String val) {
			bluetoothStatus = val;
			return this;
		}

        public Builder setBundleId(String val) {
            bundleId = val;
            return this;
        }

        public Builder setDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder setDeviceToken(String val) {
            deviceToken = val;
            return this;
        }

        public Builder setIdfa(String val) {
            idfa = val;
            return this;
        }

        public Builder setPlatform(Integer val) {
            platform = val;
            return this;
        }

        public Builder setSdkVer(String val) {
            sdkVer = val;
            return this;
        }

        public Builder setSysLocale(String val) {
            sysLocale = val;
            return this;
        }

        public Builder setSysModel(String val) {
            sysModel = val;
            return this;
        }

        public Builder setSysVer(String val) {
            sysVer = val;
            return this;
        }

        /**
         * Sets locationStatus; the method name starts with a lower-case l, unlike the other
         * setters.
         */
        public Builder setlocationStatus(String val) {
            locationStatus = val;
            return this;
        }

	}
}
