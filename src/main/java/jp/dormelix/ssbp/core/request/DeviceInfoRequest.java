/*
 * Holds device and app details on top of the device request fields: app version, package name,
 * device token, idfa, a platform code, and the system locale, model and version. It has only plain
 * getters and setters.
 */
package jp.dormelix.ssbp.core.request;

public class DeviceInfoRequest extends DeviceRequest {

    private static final long serialVersionUID = 2723579425942706144L;
    private String appVer;
    private String bundleId;
    private String deviceToken;
    private String idfa;
    private Integer platform;
    private String sysLocale;
    private String sysModel;
    private String sysVer;

    public String getAppVersion() {
        return appVer;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getIdfa() {
        return idfa;
    }

    /**
     * The package name is stored in and read from the bundleId field, and the app version from
     * appVer.
     */
    public String getPackageName() {
        return bundleId;
    }

    public Integer getPlatform() {
        // An unset platform reads as 0, so callers that unbox the result never meet a null.
        return platform != null ? platform : 0;
    }

    public String getSysLocale() {
        return sysLocale;
    }

    public String getSysModel() {
        return sysModel;
    }

    public String getSysVer() {
        return sysVer;
    }

    public void setAppVersion(String appVersion) {
        appVer = appVersion;
    }

    public void setDeviceToken(String token) {
        deviceToken = token;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setPackageName(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setSysLocale(String value) {
        this.sysLocale = value;
    }

    public void setSysModel(String value) {
        this.sysModel = value;
    }

    public void setSysVer(String value) {
        this.sysVer = value;
    }


}
