package jp.dormelix.ssbp.lite.listener;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOffer;

/**
 * Scanner status callbacks covering BLE availability, location and GPS settings, runtime
 * permissions and campaign matches.
 */
public interface SSBPSdkIFScannerListener {

    /**
     * Invoked when SSBPManager cannot use BLE
     */
    void ssbpScannerDidNotBLE();

    /**
     * Invoked when SSBPManager need authorization of Location Service
     */
    void ssbpScannerDidNotEnabled();

    /**
     * Invoked when SSBPManager confirm and brings user on to setting GPS screen
     */
    void ssbpScannerConfirmSettingGPS();

    /**
     * Invoked when SSBPManager respond with user for setting GPS
     */
    void ssbpScannerConfirmUserRecoverGPS(Integer requestCode);

    /**
     * Invoked when SSBPManager respond with SSBP-Campaign after user action to enters the campaign's region
     * @param offerList 一致するオファー配列
     */
    void ssbpScannerPushCampaign(List<SSBPOffer> offerList);

    // Android 6.0 or upper need permission
    // SSBPSdkIFScannerListener for pass event
    void ssbpScannerNeedRequestPermissionRationale();
    /**
     * Hands the permissions to request to the host app, which is expected to carry out the runtime
     * request.
     */
    void ssbpScannerNeedPermissionRequest(String[] permissions);
    void ssbpScannerDidPermissionGranted();
    void ssbpScannerDidPermissionRejected();
    /**
     * Separate signal for requesting the background location permission.
     */
    void ssbpScannerNeedPermissionBackgroundRequest();
}
