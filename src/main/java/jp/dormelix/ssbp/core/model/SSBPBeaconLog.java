/*
 * Holds one beacon sighting (identifiers, signal readings, battery and GPS position) as a
 * Serializable value that Gson maps field by field through the SerializedName keys. Most values
 * are kept as strings, so numeric readings such as rssi or latitude are neither parsed nor checked
 * here. The three Integer getters substitute defaults when their field is null, while toString
 * reads the raw fields and prints null instead.
 */
package jp.dormelix.ssbp.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSBPBeaconLog implements Serializable {
    /**
     * Fixed so that Java serialization still matches stored instances after the class changes;
     * altering it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 2129102119788454789L;

    /**
     * Each JSON key equals its field name, so renaming a field leaves the wire format unchanged
     * while changing a key changes it.
     */
    @SerializedName("accuracy")
    private String accuracy;
    @SerializedName("battery")
    private Integer battery;
    @SerializedName("batteryLevel")
    private Integer batteryLevel;
    @SerializedName("beaconId")
    private String beaconId;
    @SerializedName("gpsAccuracy")
    private String gpsAccuracy;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("major")
    private String major;
    @SerializedName("minor")
    private String minor;
    @SerializedName("proximity")
    private Integer proximity;
    @SerializedName("rssi")
    private String rssi;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("uuid")
    private String uuid;

    public String getAccuracy() {
        return accuracy;
    }

    /**
     * A missing battery value comes back as -1 rather than null, so callers can unbox without a
     * check; a stored -1 looks the same as absence.
     */
    public Integer getBattery() {
        if (battery == null) {
            return -1;
        }
        return battery;
    }

    /**
     * Same rule as getBattery: null becomes -1.
     */
    public Integer getBatteryLevel() {
        if (batteryLevel == null) {
            return -1;
        }
        return batteryLevel;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getGpsAccuracy() {
        return gpsAccuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    /**
     * Null proximity reads as 0, unlike the battery getters, which use -1.
     */
    public Integer getProximity() {
        if (proximity == null) {
            return 0;
        }
        return proximity;
    }

    public String getRssi() {
        return rssi;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Gson reads the uuid field directly, so the UuId spelling of this getter and its setter does
     * not affect the JSON key.
     */
    public String getUuId() {
        return uuid;
    }


    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setGpsAccuracy(String gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setProximity(Integer proximity) {
        this.proximity = proximity;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUuId(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public String toString() {
        // Prints fields as stored, so a missing battery shows as "battery:null" here while
        // getBattery returns -1.
        return "beaconId:" + beaconId + " uuid:" + uuid + " major:" + major + " minor:" + minor + " proximity:" + proximity + " accuracy:" + accuracy + " rssi:" + rssi + " latitude:" + latitude + " longitude:" + longitude + " gpsAccuracy:" + gpsAccuracy + " batteryLevel:" + batteryLevel + " battery:" + battery + " timestamp:" + timestamp;
    }
}
