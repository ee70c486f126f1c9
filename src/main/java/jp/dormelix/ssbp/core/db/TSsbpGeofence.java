/*
 * Plain holder for one geofence row, filled and read by SsbpGeofenceDbHelper. _id stays -1 until
 * the row is read back.
 */
package jp.dormelix.ssbp.core.db;

/**
 * Geofenceのdbデータクラス
 */
public class TSsbpGeofence {

    public Integer _id = -1;
    public String geofenceId = "";
    public String geofenceMessage = "";
    public String latitude = "";
    public String longitude = "";
    public Double radius = 0.0;
    public String geofenceStartAt = "";
    public String geofenceEndAt = "";
    public String created = "";
    public String updated = "";
}
