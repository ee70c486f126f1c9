/*
 * Gives empty implementations of the scanner, SDK, beacon-detect and offer-processed listener
 * callbacks. A subclass therefore overrides only the events it cares about, and every other event
 * is ignored. The constructors also write global settings: each one passes the offer beacon select
 * mode to SwitchSmile, and the deprecated one also passes a wait time. Creating any adapter
 * therefore changes that shared configuration as a side effect, and the last adapter created wins.
 */
package jp.dormelix.ssbp.lite;

import java.util.List;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;
import jp.dormelix.ssbp.lite.listener.SSBPBeaconDetectListener;
import jp.dormelix.ssbp.lite.listener.SSBPOfferMonitoring;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFListener;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFScannerListener;

public abstract class SSBPSdkListenerAdapter implements SSBPSdkIFScannerListener,
        SSBPSdkIFListener, SSBPBeaconDetectListener, SSBPOfferMonitoring.OnBeaconOfferProcessed {

    /**
     * Empty bodies: a beacon dispatched to an adapter that does not override this is dropped.
     */
    @Override
    public void dispatchBeacon(TSsbpBeacon beacon) {

    }

    @Override
    public void ssbpScannerPushCampaign(List<SSBPOffer> ssbpOfferEntities) {

    }

    /**
     * The mode is stored through SwitchSmile's static setter rather than in this object.
     */
    public SSBPSdkListenerAdapter(SSBPSdkIF.OfferBeaconSelectMode offerBeaconSelectMode) {
        SwitchSmile.setOfferBeaconSelectMode(offerBeaconSelectMode);
    }

    @Deprecated
    public SSBPSdkListenerAdapter(SSBPSdkIF.OfferBeaconSelectMode offerBeaconSelectMode, int waitTimeMin) {
        SwitchSmile.setOfferBeaconSelectMode(offerBeaconSelectMode);
        SwitchSmile.setWaitTime(waitTimeMin);
    }

    @Override
    public void ssbpScannerDidPermissionGranted() {

    }

    @Override
    public void ssbpScannerDidPermissionRejected() {

    }

    @Override
    public void ssbpScannerDidNotBLE() {

    }

    @Override
    public void ssbpScannerDidNotEnabled() {

    }

    @Override
    public void ssbpScannerConfirmSettingGPS() {

    }

    @Override
    public void ssbpScannerConfirmUserRecoverGPS(Integer resolutionRequestCode) {

    }

    @Override
    public void ssbpScannerNeedRequestPermissionRationale() {

    }

    @Override
    public void ssbpScannerNeedPermissionBackgroundRequest() {

    }

    @Override
    public void ssbpScannerNeedPermissionRequest(String[] permissions) {

    }

    @Override
    public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regions, final List<TSsbpBeacon> beacons) {

    }

    @Override
    public void ssbpOnSDKReady(boolean isRegister) {

    }

    @Deprecated
    @Override
    public void ssbpSdkIFAddOffer(TSsbpOffer offer) {

    }

    @Deprecated
    @Override
    public void ssbpSdkIFAddOfferNotification(TSsbpOffer offer, boolean isMessage, boolean isPush, boolean isPopup) {

    }

    @Override
    public void ssbpOnOfferReceive(boolean featureExisted, TSsbpOffer offerEntity) {

    }
}
