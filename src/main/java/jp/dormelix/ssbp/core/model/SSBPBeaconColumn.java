/*
 * Decodes BLE advertisement bytes into one beacon reading held in public fields. setSpecificData
 * parses manufacturer data that starts with the bytes 0x02 0x15. setSpecificDataFromServicePacket
 * parses service data, building a UUID with a fixed "93be" prefix and reading an optional battery
 * byte. Both parsers clear uuid, major, minor and power first, and return true only when those
 * three strings end up non-empty. The calculate* methods read further bytes at fixed offsets into
 * their own fields, and calculateDistance derives distance and then proximity from rssi and power,
 * so both must be set before it runs.
 */
package jp.dormelix.ssbp.core.model;

import android.text.TextUtils;

/**
 * SSBP用に最適化したiBeaconデータ
 */
public class SSBPBeaconColumn {

    public enum Proximity {
        Unknown,
        Immediate,
        Near,
        Far
    }

    private static final String TAG = "SSBPBeaconColumn - ";

    private static final String UUID_PREFIX_FOR_BATTERY_LEVEL = "93be"; // iBeaconのUUIDにこのプレフィックスが含まれている場合はバッテリーレベル通知用のAdvertisement

    /**
     * Keeps the low eight bits of i as two lowercase hex digits, e.g. 10 gives "0a" and 255 gives
     * "ff"; callers mask each byte with 0xff before passing it.
     */
    private String IntToHex2(int i) {
        char hex_2[] = {
                Character.forDigit((i >> 4) & 0x0f,16),
                Character.forDigit(i & 0x0f, 16)
        };
        String hex_2_str = new String(hex_2);
        return hex_2_str.toLowerCase();
    }

    private String parseBeaconUUID(String uuidStr) {
        String major = null;
        try {
            major = uuidStr.substring(6, 8) + uuidStr.substring(4, 6);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return major;
    }

    public String uuid = "";
    public String major = "";
    public String minor = "";
    public int power = 0;
    public String localName = "";
    public String moduleId = "";

    /**
     * -1 marks a reading not yet filled in; a distance of -1 is reported as Unknown proximity.
     */
    public int batteryLevel = -1;
    public int batteryStatus = -1;
    public double rssi = -1;
    public double distance = -1.0;
    public Proximity proximity = Proximity.Unknown;
    public String bleAddress = "";
    public String firmwareVersion = "";
    public float batteryVoltage = -1;
    public int beaconType = -1;
    public float temperature = -1;
    public boolean isBatteryLevelPacket = false;

    public void calculateBatteryVoltage(byte[] manufacturerData) {
        try {
            // Needs at least 27 bytes, otherwise batteryVoltage is left as it was; byte 26 is read
            // unsigned and scaled, e.g. 0xD5 (213) times 0.0140625 gives about 2.995.
            if ( manufacturerData == null || manufacturerData.length <= 26 ) return;
            batteryVoltage = (float)(0xff & manufacturerData[26]) * 0.0140625f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void calculateBeaconType(byte[] manufacturerData) {
        try {
            // Needs at least 26 bytes; byte 25 is read unsigned, so 0xFF gives 255 rather than -1.
            if ( manufacturerData == null || manufacturerData.length <= 25 ) return;
            beaconType = 0xff & manufacturerData[25];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void calculateDistance() {
        // An rssi of exactly 0 gives the -1.0 distance, which then maps to Unknown.
        if (rssi == 0) {
            distance = -1.0;
        } else {
            // With rssi and power both negative the ratio is positive. For example, rssi -50 and
            // power -59 give 0.847, which is below 1, so 0.847^10 is about 0.19 (Immediate). rssi
            // -70 gives 1.186, and the curve below yields about 3.47 (Far).
            double ratio = rssi / (double)power;
            if (ratio < 1.0) {
                distance = (float)Math.pow(ratio, 10);
            } else {
                double accuracy =  (0.89976)* Math.pow(ratio, 7.7095) + 0.111;
                distance = (float)accuracy;
            }
        }

        calculateProximity();
    }

    public void calculateProximity() {
        // Cut-offs: below 0 Unknown, below 0.2 Immediate, up to and including 2.0 Near, above that
        // Far, so 2.0 is Near and 2.01 is Far.
        if (distance < 0) {
            proximity = Proximity.Unknown;
        } else if (distance < 0.2) {
            proximity = Proximity.Immediate;
        } else if (distance <= 2.0) {
            proximity = Proximity.Near;
        } else {
            proximity = Proximity.Far;
        }
    }

    public void calculateTemperature(byte[] manufacturerData) {
        try {
            // Needs at least 29 bytes; bytes 27 and 28 form a big-endian value that the short cast
            // makes signed, counted in tenths, e.g. 0x00 0xFA gives 25.0 and 0xFF 0x38 gives
            // -20.0.
            if ( manufacturerData == null || manufacturerData.length <= 28 ) return;
            int tem1 = (0xff & manufacturerData[27]);
            int tem2 = (0xff & manufacturerData[28]);
            short temp = (short) (((tem1 << 8) | tem2) & 0xFFFF);
            temperature = (float)temp / 10.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //　1:Immediate, 2:Near, 3:Far, 0:Unknown
    public int getProximity(){
        int proximity = 0;
        switch(this.proximity){
            case Far:
                proximity = 3;
                break;
            case Immediate:
                proximity = 1;
                break;
            case Near:
                proximity = 2;
                break;
            case Unknown:
            default:
                proximity = 0;
                break;
        }
        return proximity;
    }

    public boolean setSpecificData(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length <= 1 ) {
            return false;
        }

        // The first two bytes, as hex text, must read "0215"; any other header returns false
        // before a field is touched.
        if (!"0215".equalsIgnoreCase(IntToHex2(manufacturerData[0] & 0xff)+IntToHex2(manufacturerData[1] & 0xff))){
            return false;
        }

        // Cleared first so values from an earlier packet cannot survive a shorter one; the final
        // emptiness test then returns false.
        uuid = ""; major = ""; minor = ""; power = 0;

        // UUID
        if ( manufacturerData.length > 17 )  {
            uuid = IntToHex2((manufacturerData[2] & 0xff))
                    + IntToHex2((manufacturerData[3] & 0xff))
                    + IntToHex2((manufacturerData[4] & 0xff))
                    + IntToHex2((manufacturerData[5] & 0xff)) + "-"
                    + IntToHex2((manufacturerData[6] & 0xff))
                    + IntToHex2((manufacturerData[7] & 0xff)) + "-"
                    + IntToHex2((manufacturerData[8] & 0xff))
                    + IntToHex2((manufacturerData[9] & 0xff)) + "-"
                    + IntToHex2((manufacturerData[10] & 0xff))
                    + IntToHex2((manufacturerData[11] & 0xff)) + "-"
                    + IntToHex2((manufacturerData[12] & 0xff))
                    + IntToHex2((manufacturerData[13] & 0xff))
                    + IntToHex2((manufacturerData[14] & 0xff))
                    + IntToHex2((manufacturerData[15] & 0xff))
                    + IntToHex2((manufacturerData[16] & 0xff))
                    + IntToHex2((manufacturerData[17] & 0xff));
        }

        // Major
        if ( manufacturerData.length > 19 ) {
            // Big-endian from bytes 18 and 19, in the range 0 to 65535; e.g. 0x80 0x01 gives 32769
            // and sets batteryStatus to 5.
            int majorInt = (0xFF & manufacturerData[18])<<8 & 0xFF00 | (0xFF & manufacturerData[19]); // int化
            // バッテリーステータスの抜き出し
            if ((majorInt & 0x8000) == 0x8000) { // 0b1000 0000 0000 0000
                batteryStatus = 5;       // 5: low battery
            } else {
                batteryStatus = 100;     // 100:full batteries
            }

            // for this UUID the top bit of major carries the battery status
            if ( uuid.equals("1233aacc-0dc1-40a7-8085-303a6d64ddb5") ) {
                // The 32769 example becomes 1 for this UUID and stays 32769 for any other.
                majorInt = majorInt & 0x7FFF;
            }
            major = String.valueOf(majorInt);
        }

        // Minor
        if ( manufacturerData.length > 21 ) {
            // Reached with 22 or more bytes, which is also the least a packet needs for this
            // method to return true.
            int minorInt = (0xFF & manufacturerData[20])<<8 & 0xFF00 | (0xFF & manufacturerData[21]); // int化
            minor = String.valueOf(minorInt);
        }

        // Power
        if ( manufacturerData.length > 22 ) power = manufacturerData[22];

        // valid only when uuid, major and minor are set
        if( !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(major) && !TextUtils.isEmpty(minor)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case: Service Data
     */
    public boolean setSpecificDataFromServicePacket(byte[] serviceData) {
        // Only null or empty input returns false before the reset; any other array has its fields
        // cleared first.
        if (serviceData == null || serviceData.length == 0) {
            return false;
        }

        uuid = ""; major = ""; minor = ""; power = 0; batteryLevel = 0;

        ///////////////////////////////
        // UUID
        ///////////////////////////////
        if (serviceData.length > 13) {
            // The "93be" prefix plus bytes 0 and 1 form the first group, giving the same
            // 8-4-4-4-12 shape as the manufacturer-data UUID from only 14 bytes.
            uuid =
                    UUID_PREFIX_FOR_BATTERY_LEVEL +
                            IntToHex2((serviceData[0] & 0xff)) +
                            IntToHex2((serviceData[1] & 0xff)) + "-" +
                            IntToHex2((serviceData[2] & 0xff)) +
                            IntToHex2((serviceData[3] & 0xff)) + "-" +
                            IntToHex2((serviceData[4] & 0xff)) +
                            IntToHex2((serviceData[5] & 0xff)) + "-" +
                            IntToHex2((serviceData[6] & 0xff)) +
                            IntToHex2((serviceData[7] & 0xff)) + "-" +
                            IntToHex2((serviceData[8] & 0xff)) +
                            IntToHex2((serviceData[9] & 0xff)) +
                            IntToHex2((serviceData[10] & 0xff)) +
                            IntToHex2((serviceData[11] & 0xff)) +
                            IntToHex2((serviceData[12] & 0xff)) +
                            IntToHex2((serviceData[13] & 0xff));
        }

        ///////////////////////////////
        // Major
        ///////////////////////////////
        if (serviceData.length > 15) {
            int majorInt = (0xFF & serviceData[14]) << 8 & 0xFF00 | (0xFF & serviceData[15]); // int化

            if (uuid.equals("1233aacc-0dc1-40a7-8085-303a6d64ddb5")) {
                majorInt = majorInt & 0x7FFF;
            }
            major = String.valueOf(majorInt);
        }

        ///////////////////////////////
        // Minor
        ///////////////////////////////
        if (serviceData.length > 17) {
            // Needs 18 or more bytes, the least for which this method can return true.
            int minorInt = (0xFF & serviceData[16]) << 8 & 0xFF00 | (0xFF & serviceData[17]); // int化
            minor = String.valueOf(minorInt);
        }

        ///////////////////////////////
        // Power
        ///////////////////////////////
        if (serviceData.length > 18) {
            // Read as a signed byte, so 0xC5 gives -59, the negative value calculateDistance
            // divides rssi by.
            power = serviceData[18];
        }

        ///////////////////////////////
        // Battery level data
        ///////////////////////////////
        if (serviceData.length > 19) {
            // Also signed, so bytes above 0x7F come out negative; the flag is set to true only
            // here.
            batteryLevel = serviceData[19];
            isBatteryLevelPacket = true;
        }

        // valid only when uuid, major and minor are set
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(major) && !TextUtils.isEmpty(minor)) {
            return true;
        } else {
            return false;
        }
    }
}
