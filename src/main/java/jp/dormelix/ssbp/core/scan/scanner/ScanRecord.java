/*
 * Parses a raw BLE advertisement, in the constructor, into a map. Each 16-bit service UUID,
 * widened into the Bluetooth base UUID, maps to a copy of its data. getServiceData then looks a
 * UUID up and gives null for one that is not present.
 */
package jp.dormelix.ssbp.core.scan.scanner;

import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The service data of one raw BLE advertisement (the AD structures of type 0x16, 16-bit service
 * UUIDs), read by SSBPServiceData.
 */
public class ScanRecord {

    private static final String BASE_UUID = "0000%04x-0000-1000-8000-00805f9b34fb";
    private final Map<ParcelUuid, byte[]> mServiceData = new HashMap<>();

    public ScanRecord(byte[] advertisement) {
        int i = 0;
        while (advertisement != null && i < advertisement.length) {
            int length = advertisement[i] & 0xff;
            // A zero length, or a structure running past the array's end, ends the walk and keeps
            // what was already read.
            if (length == 0 || i + length >= advertisement.length) {
                break;
            }
            int type = advertisement[i + 1] & 0xff;
            if (type == 0x16 && length >= 3) {
                // UUID bytes are little-endian: 05 16 AA FE 01 02 gives UUID 0xFEAA and data 01
                // 02. A repeated UUID keeps the later data.
                int uuid = (advertisement[i + 2] & 0xff) | (advertisement[i + 3] & 0xff) << 8;
                byte[] data = new byte[length - 3];
                System.arraycopy(advertisement, i + 4, data, 0, data.length);
                mServiceData.put(ParcelUuid.fromString(String.format(Locale.US, BASE_UUID, uuid)), data);
            }
            i += length + 1;
        }
    }

    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        return mServiceData.get(serviceDataUuid);
    }
}
