package jp.dormelix.ssbp.core.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * SSBPRegionInfo is a model which defines specific value using for region info
 */
public class SSBPRegionInfo {
    public  String identifier = "";
    public  String beaconId = "";
    public  String uuid;
    public  String major;
    public  String minor;
    public  SSBPBeaconColumn.Proximity proximity = SSBPBeaconColumn.Proximity.Unknown;
    public  String nearestBeaconId = "";
    public  Date updatedDate = new Date();
    public  Date activeDate = new Date();
    /**
     * Sliding window of the most recent beaconId readings, at most BEACON_BUFFER_SIZE entries;
     * created lazily on first check.
     */
    private List<String> bufBeaconId;

    private static final int BEACON_BUFFER_SIZE = 3;

    public SSBPRegionInfo() {
    }

    /***
     * 1. Save beaconId to Buffer
     * 2. Check Nearest Beacon from list Buffer filter by same beaconId
     * 3. Check Nearest Beacon must be most counted Beacon more than 1 times and
     *    Nearest Beacon must be difference with old Beacon
     * 4. Clear all old Beacon and seed the Buffer with the Nearest Beacon
     * @return true when the nearest beacon changed
     */
    public boolean checkNearestBeacon() {
        // Smooths scanning by majority vote: a beacon becomes nearest only after it appears at
        // least twice in the last three readings. Example: readings A, B, A give A a count of 2,
        // so A becomes nearest if it was not already.
        boolean isNewBeacon = false;

        // 1. Save beaconId to Buffer
        if (bufBeaconId == null)
            bufBeaconId = new ArrayList<String>();
        bufBeaconId.add(this.beaconId);

        // Check condition to using Buffer
        if (bufBeaconId.size() < 1)
            return isNewBeacon;
        // Keeps only the newest three readings, dropping the oldest first.
        if (bufBeaconId.size() > BEACON_BUFFER_SIZE) {
            bufBeaconId.remove(0); // remove first old element
        }

        // 2. Check Nearest Beacon from list Buffer filter by same beaconId
        Integer countMax = 0;
        List<SSBPStore> ssbpStores = new ArrayList<SSBPStore>();
        String nearestBeaconId = "";
        for (int i = 0; i < bufBeaconId.size(); i++) {
            boolean isNewKey = true;

            for(SSBPStore store: ssbpStores) {
                if (isNewKey && Objects.equals(store.getKey(), bufBeaconId.get(i)))
                {
                    // Counts are held as strings in SSBPStore, so they are parsed and written back
                    // on every hit.
                    Integer countingValue = Integer.parseInt(store.getValue());
                    countingValue++;
                    store.setValue(Integer.toString(countingValue));

                    // Track the most counted Beacon
                    if (countMax < countingValue) {
                        countMax = countingValue;
                        nearestBeaconId = bufBeaconId.get(i);
                    }

                    isNewKey = false;
                }
            }

            // Add new counter
            if (isNewKey) {
                SSBPStore store = new SSBPStore();
                store.setKey(bufBeaconId.get(i));
                store.setValue(Integer.toString(1));
                ssbpStores.add(store);
            }
        }

        // 3. Check Nearest Beacon must be most counted Beacon more than 1 times
        // and Nearest Beacon must be difference with old Beacon
        if (countMax > 1 && !Objects.equals(nearestBeaconId, this.nearestBeaconId)) {
            this.nearestBeaconId = nearestBeaconId;
            updatedDate = new Date();
            isNewBeacon = true;

            // 4. Clear all old Beacon and seed the Buffer with the Nearest Beacon
            bufBeaconId.clear();
            // After a switch the buffer restarts with one copy of the new beacon, so one more
            // sighting of it already reaches a count of 2, while a different beacon needs two
            // fresh readings.
            for (int i = 0; i < 1; i++)
                bufBeaconId.add(nearestBeaconId);
        }

        return isNewBeacon;
    }

    public SSBPRegionInfo copy() {
        SSBPRegionInfo info = new SSBPRegionInfo();
        info.activeDate = this.activeDate;
        info.identifier = this.identifier;
        info.updatedDate = this.updatedDate;
        info.beaconId = this.beaconId;
        info.proximity = this.proximity;
        info.nearestBeaconId = this.nearestBeaconId;
        info.uuid = this.uuid;
        info.major = this.major;
        info.minor = this.minor;
        // The buffer list is shared, not duplicated, so checks on the copy also change this
        // instance's window.
        info.bufBeaconId = this.bufBeaconId;
        return info;
    }
}
