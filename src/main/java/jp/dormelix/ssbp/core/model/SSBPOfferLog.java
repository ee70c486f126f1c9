/*
 * Serializable record of one offer log entry: a type code, the offer id, a beacon id with its
 * uuid, major and minor, a location with accuracy, and two timestamps. Every value except the type
 * is a string, and each is read and set through a plain getter and setter pair.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

/**
 * SSBPOfferLog is a model which defines specific value using for Opportunity to Offer
 */
public class SSBPOfferLog implements Serializable {
    /**
     * Keeping this value fixed lets Java serialization read stored instances across compatible
     * class changes; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -2930772730509469912L;

    public SSBPOfferLog() {
    }

    /**
     * Boxed so that it can stay unset; getType reports an unset value as 0.
     */
    private Integer type;

    private String offerId;

    private String beaconId;

    private String uuid;

    private String major;

    private String minor;

    private String latitude;

    private String longitude;

    private String accuracy;

    private String getTimestamp;

    private String useTimestamp;

    public Integer getType() {
        // A type that was never set yields 0 instead of null, so unboxing the result never throws.
        return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public String getUuId() {
        return uuid;
    }

    public void setUuId(String uuId) {
        this.uuid = uuId;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getGetTimestamp() {
        return getTimestamp;
    }

    public void setGetTimestamp(String getTimestamp) {
        this.getTimestamp = getTimestamp;
    }

    public String getUseTimestamp() {
        return useTimestamp;
    }

    public void setUseTimestamp(String useTimestamp) {
        this.useTimestamp = useTimestamp;
    }

    @Override
    public String toString() {
        // Reads the raw type field, so an unset type prints as null here even though getType
        // returns 0.
        return "type:" + type + "offerId:" + offerId + " beaconId:" + beaconId + " uuid:" + uuid + " major:" + major + " minor:" + minor + " latitude:" + latitude + " longitude:" + longitude + " accuracy:" + accuracy + " getTimestamp:" + getTimestamp + " useTimestamp:" + useTimestamp;
    }
}
