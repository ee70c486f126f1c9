package jp.dormelix.ssbp.lite.listener;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;

/**
 * Callback pair for a beacon entering and leaving check-in state; each call carries one beacon.
 */
public interface SSBPCheckInOutListener {

    /**
     * Invoked when SSBP filter beacons and notify beacon check in
     */
    @SuppressWarnings("unused")
    void ssbpBeaconCheckIn(TSsbpBeacon ssbpBeacon);

    /**
     * Invoked when SSBPScanngerManager notify beacon check out
     */
    @SuppressWarnings("unused")
    void ssbpBeaconCheckOut(TSsbpBeacon ssbpBeacon);

}
