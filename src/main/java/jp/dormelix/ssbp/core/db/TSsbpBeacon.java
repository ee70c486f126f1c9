/*
 * Plain holder for one beacon: identity (uuid, major, minor, module and beacon ids), placement
 * (coordinates, facility, floor, relative position), device state (battery, firmware,
 * temperature), signal readings (rssi, txPower, distance) and timestamps. Strings start empty, and
 * every numeric field except proximity, which starts at 0, starts at -1, so a field that is never
 * assigned keeps those values.
 */
package jp.dormelix.ssbp.core.db;

/**
 * Beaconのdbデータクラス
 */
public class TSsbpBeacon {

    public String bleAddress = "";

    public Integer _id = -1;
    public String uuid = "";
    public String major = "";
    public String minor = "";
    public Integer proximity = 0;
    public String localName = "";
    public String moduleId = "";

    public String latitude = "";
    public String longitude = "";
    public String altitude = "";
    public String facilityId = "";
    public String floorId = "";

    public Integer relativeX = -1;
    public Integer relativeY = -1;

    public String actions = ""; // action string.

    public String beaconId = "";
    public String beaconName = "";

    public Integer batteryLevel = -1;
    public Integer batteryStatus = -1;

    public String firmwareVersion = "";
    public float batteryVoltage = -1.0F;
    public int beaconType = -1;
    public float temperature = -1.0F;

    public Integer rssi = -1;
    public int txPower = -1;

    public double distance = -1;

    public String created = "";
    public String updated = "";
    public boolean proximityChange = false;

    public long lastDetected = -1;
}
