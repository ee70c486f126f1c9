/*
 * Mutable holder of app settings: ids, keys, host and device id, five on/off flags for beacon,
 * offer, ads and launch logs and for notifications, and a CSV string of beacons.
 */
package jp.dormelix.ssbp.core.model;

public class TSsbpApp {
    public String appId;
    public String appName;
    public String appKey;
    public String secretKey;
    public String host;
    public String deviceId;

    public boolean useBeaconLog;
    public boolean useOfferLog;
    public boolean useNotification;
    public boolean useAdsLog;
    public boolean useLaunchLog;

    public String csvBeacons;

    /**
     * Sets every string to empty and every flag to false, so no field is null right after
     * construction.
     */
    public TSsbpApp() {
        appId = "";
        appName = "";
        appKey = "";
        secretKey = "";
        host = "";
        deviceId = "";

        useBeaconLog = false;
        useOfferLog = false;
        useNotification = false;
        useAdsLog = false;
        useLaunchLog = false;

        csvBeacons = "";
    }
}
