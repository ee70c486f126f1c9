/*
 * Serializable beacon description holding uuid, major and minor, coordinates as strings, and a
 * list of tag strings. Unlike the SSBPAds list getters, getBeaconTags returns null until
 * setBeaconTags is called. toString leaves the tags out.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SSBPBeaconInfo implements Serializable
{
	/**
	 * Same number as in SSBPBeacon; serialization checks it together with the class name, so the
	 * shared value causes no clash.
	 */
	private static final long serialVersionUID = 6961002963706325310L;
	private String altitude;
	private ArrayList<String> beaconTags;
	private String latitude;
	private String longitude;
	private String major;
	private String minor;
	private String uuid;
	
	public String getAltitude(){
		return altitude;
	}
	
	public ArrayList<String> getBeaconTags(){
		return beaconTags;
	}
	
	public String getLatitude(){
		return latitude;
	}
	
	public String getLongitude()
	{
		return longitude;
	}
	
	public String getMajor()
	{
		return major;
	}
	
	public String getMinor(){
		return minor;
	}
	public String getUuId(){
		return uuid;
	}
	public void setAltitude(String altitude)
	{
		this.altitude = altitude;
	}
	/**
	 * The given list is kept by reference, so later edits to it show in this record.
	 */
	public void setBeaconTags(ArrayList<String> beaconTags)
	{
		this.beaconTags = beaconTags;
	}
	
	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}
	
	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}
	public void setMajor(String major)
	{
		this.major = major;
	}
	public void setMinor(String minor)
	{
		this.minor = minor;
	}
	
	public void setUuId(String uuid)
	{
		this.uuid = uuid;
	}
	
	@Override
	public String toString() {
		String str = "";
		str += "uuid:"+ this.uuid;
		str += " major:"+ this.major;
		str += " minor:"+ this.minor;
		str += " latitude:"+ this.latitude;
		str += " longitude:"+ this.longitude;
		str += " altitude:"+ this.altitude;
		return str;
	}
}
