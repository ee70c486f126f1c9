/*
 * Serializable position fix whose latitude, longitude, accuracy and timestamp are kept as strings
 * in public fields under matching Gson keys; the constructor sets all four at once without checks.
 */
package jp.dormelix.ssbp.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSBPGPSInfo implements Serializable {

    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
    public String longitude;
    @SerializedName("accuracy")
    public String accuracy;


    @SerializedName("timestamp")
    public String timestamp;

    public SSBPGPSInfo(String latitude, String longitude, String accuracy, String timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }
}
