package jp.dormelix.ssbp.lite.listener;

import jp.dormelix.ssbp.core.db.TSsbpOffer;

/**
 * The deprecated offer callbacks remain part of the interface, so every implementer must still
 * define them.
 */
@SuppressWarnings("unused")
public interface SSBPSdkIFListener {

    /**
     * Invoked when SSBPSdkIF notify SDK has finished initial
     */
    void ssbpOnSDKReady(boolean finish);

    /**
     * Invoked when receive push event
     */
    void ssbpOnOfferReceive(boolean success, TSsbpOffer tSsbpOffer);

    /**
     * Invoked when receive campaign event
     */
    @Deprecated
    void ssbpSdkIFAddOffer(TSsbpOffer tSsbpOffer);

    /**
     * The three boolean flags say whether sound, vibration and light were requested for this offer
     * notification.
     */
    @Deprecated
    void ssbpSdkIFAddOfferNotification(TSsbpOffer tSsbpOffer, boolean soundSound, boolean vibrateSound, boolean lightSound);

}
