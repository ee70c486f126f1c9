package jp.dormelix.ssbp.lite.listener;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;

/**
 * Define a listener for dispatch beacon event
 */
@SuppressWarnings("unused")
public class SSBPOfferMonitoring {
    /**
     * Single-method callback, so a lambda can implement it; it is given a beacon once its offer
     * handling is done.
     */
    public interface OnBeaconOfferProcessed {
        void dispatchBeacon(TSsbpBeacon ssbpBeacon);
    }
}
