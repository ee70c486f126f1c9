/*
 * Holds a Wi-Fi network name and a timestamp string; the Gson SerializedName annotations pin the
 * JSON keys to ssid and timestamp, so renaming the fields leaves the JSON unchanged.
 */
package jp.dormelix.ssbp.core.model;

import com.google.gson.annotations.SerializedName;

public class SSBPWifiInfo {
    @SerializedName("ssid")
    private String ssid;
    @SerializedName("timestamp")
    private String timestamp;

    public SSBPWifiInfo(String ssid, String timestamp) {
        this.ssid = ssid;
        this.timestamp = timestamp;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
