/*
 * Pulls a vendor name, module id, firmware version and battery level out of the service data a
 * beacon advertises under one fixed service UUID. analysisData reads the SDK's own ScanRecord and
 * analysisDataBle the Android platform one, with the same logic; each returns true and overwrites
 * the fields only when that service data is present.
 */
package jp.dormelix.ssbp.core.model;

import android.os.ParcelUuid;

import jp.dormelix.ssbp.core.scan.scanner.ScanRecord;

/**
 * SSBPServiceData is a model which holds beacon service data read from a scan record
 */
public class SSBPServiceData {
    public String vendorName = "";
    public String moduleId = "";
    public String firmwareVersion = "";
    /**
     * Stays -1 until a service data block longer than 6 bytes supplies a battery byte.
     */
    public int batteryLevel = -1;

    public SSBPServiceData() {
    }

    /**
     * Turns each byte, read as unsigned 0 to 255, into one character; if the array is shorter than
     * offset plus length the result is an empty string, not a partial one.
     */
    private String asciiToStr(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        if (bytes.length >= offset + length) {
            for (int i = offset; i < offset + length; i++) {
                sb.append(String.valueOf(Character.toChars(bytes[i] & 0xff)));
            }
        }

        return sb.toString();
    }

    public boolean analysisData(ScanRecord scanRecord) {
        boolean analysis = false;

        byte[] serviceDatas = scanRecord.getServiceData(ParcelUuid.fromString("0000d00d-0000-1000-8000-00805f9b34fb"));
        if (serviceDatas != null) {
            vendorName = "Kontakt";
            // Bytes 0 to 3 give the module id and bytes 4 and 5 the firmware version; with only 5
            // bytes, for example, the version stays empty.
            moduleId = asciiToStr(serviceDatas, 0, 4);
            firmwareVersion = asciiToStr(serviceDatas, 4, 2);
            if (serviceDatas.length > 6) {
                // Masking with 0xff reads byte 6 as unsigned, so a stored 0xC8 gives 200 rather
                // than -56.
                batteryLevel = serviceDatas[6] & 0xff;
            }
            analysis = true;
        }

        return analysis;
    }

    public boolean analysisDataBle(android.bluetooth.le.ScanRecord scanRecord) {
        boolean analysis = false;

        byte[] serviceDatas = scanRecord.getServiceData(ParcelUuid.fromString("0000d00d-0000-1000-8000-00805f9b34fb"));
        if (serviceDatas != null) {
            vendorName = "Kontakt";
            moduleId = asciiToStr(serviceDatas, 0, 4);
            firmwareVersion = asciiToStr(serviceDatas, 4, 2);
            if (serviceDatas.length > 6) {
                batteryLevel = serviceDatas[6] & 0xff;
            }
            analysis = true;
        }

        return analysis;
    }
}
