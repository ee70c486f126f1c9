/*
 * Callback contract that receives the current region list and beacon list together when the
 * scanner reports a change.
 */
package jp.dormelix.ssbp.lite.listener;

import java.util.List;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;

/**
 * Invoked when SSBP scanner starts detect beacons
 */
public interface SSBPBeaconDetectListener {
    @SuppressWarnings("unused")
    void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regionArray, List<TSsbpBeacon> ssbpBeaconArray);
}
