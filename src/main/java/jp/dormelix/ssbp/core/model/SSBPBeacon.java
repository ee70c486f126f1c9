/*
 * Serializable beacon record with string identifiers, coordinates held as strings, and three
 * Integer values. Setters store values without parsing or checks. The getters for proximity,
 * relativeX and relativeY turn an unset null into 0, so a reader cannot tell unset from a stored
 * 0. toString, by contrast, prints the raw fields and shows "null" for them.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

public class SSBPBeacon implements Serializable{

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 6961002963706325310L;
    private String actions;
    private String altitude;
    private String beaconId;
    private String beaconName;
    private String facilityId;
    private String floorId;
    private String latitude;
    private String localName;
    private String longitude;
    private String major;
    private String minor;
    private String moduleId;
    /**
     * Null until set; the getters below report null as 0.
     */
    private Integer proximity;
    private Integer relativeX;
    private Integer relativeY;

    public String getActions() {
        return actions;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocalName() {
        return localName;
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

    public String getModuleId() {
        return moduleId;
    }

    /**
     * Returns 0 for null; e.g. a beacon built without setProximity reports 0 here but
     * "proximity:null" in toString.
     */
    public Integer getProximity() {
        if(proximity == null){
            return Integer.valueOf(0);
        }
        return proximity;
    }

    /**
     * Same null-to-0 rule as getProximity, applied to relativeX.
     */
    public Integer getRelativeX() {
        if(relativeX == null){
            return Integer.valueOf(0);
        }
        return relativeX;
    }

    /**
     * Same null-to-0 rule, applied to relativeY.
     */
    public Integer getRelativeY() {
        if(relativeY == null){
            return Integer.valueOf(0);
        }
        return relativeY;
    }

    /**
     * actions is kept as one string; no splitting or parsing of it happens in this class.
     */
    public void setActions(String actions) {
        this.actions = actions;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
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

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Passing null clears the value, and getProximity then reports 0 again.
     */
    public void setProximity(Integer proximity) {
        this.proximity = proximity;
    }

    public void setRelativeX(Integer relativeX) {
        this.relativeX = relativeX;
    }

    public void setRelativeY(Integer relativeY) {
        this.relativeY = relativeY;
    }

    /**
     * Builds one space-separated line in a fixed order, e.g. "beaconId:b1 beaconName:null
     * major:100 ..."; latitude, longitude and altitude appear exactly as the strings stored.
     */
    @Override
    public String toString() {
        String str = "";
        str += "beaconId:"      + this.beaconId;
        str += " beaconName:"   + this.beaconName;
        str += " major:"        + this.major;
        str += " minor:"        + this.minor;
        str += " proximity:"    + this.proximity;
        str += " actions:"      + this.actions;
        str += " localName:"    + this.localName;
        str += " moduleId:"     + this.moduleId;
        str += " latitude:"     + this.latitude;
        str += " longitude:"    + this.longitude;
        str += " altitude:"     + this.altitude;
        str += " facilityId:"   + this.facilityId;
        str += " floorId:"      + this.floorId;
        str += " relativeX:"    + this.relativeX;
        str += " relativeY:"    + this.relativeY;
        return str;
    }
}
