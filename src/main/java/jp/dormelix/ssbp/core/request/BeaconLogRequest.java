package jp.dormelix.ssbp.core.request;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconLog;

/**
 * Beacon log batch carried with the device fields.
 */
public class BeaconLogRequest extends DeviceRequest {

    private static final long serialVersionUID = 7418861956246953406L;
    private List<SSBPBeaconLog> beacons;

    public BeaconLogRequest() {
    }

    /**
     * Creates and keeps an empty list on first access, so callers can add to the returned list and
     * never get null.
     */
    public List<SSBPBeaconLog> getBeacons() {
        if (beacons == null) {
            beacons = new ArrayList<>();
        }
        return beacons;
    }

    public void setBeacons(List<SSBPBeaconLog> beacons) {
        this.beacons = beacons;
    }
}
