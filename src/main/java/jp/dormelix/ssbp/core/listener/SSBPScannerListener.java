package jp.dormelix.ssbp.core.listener;

import android.location.Location;

import java.util.List;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;

/**
 * SSBPScannerからのイベントを受け取るリスナーインタフェース。
 * 各イベントを受け取るために必要なメソッドをオーバーライドする。
 */
public interface SSBPScannerListener {

    /**
     * BLEの権限が許諾されている場合に呼び出される。
     */
    void ssbpScannerDidPermissionGranted();

    /**
     * BLEの権限が拒否されている場合に呼び出される。
     */
    void ssbpScannerDidPermissionRejected();

    /**
     * 必要な権限が付与されていない場合に呼び出される。
     * @param requestPermissionPermits 要求する権限
     */
    void ssbpScannerNeedRequestPermission(String[] requestPermissionPermits);

    /***
     * 位置情報権限が常に許可(バックグラウンド)されていない場合に呼び出される。
     */
    void ssbpScannerNeedRequestPermissionBackground();

    /**
     * BLEの権限の付与を求める根拠を提示する必要がある場合に呼び出される。
     */
    void ssbpScannerNeedRequestPermissionRationale();

    /**
     * SSBP-SDKの初期化確認
     * @param successful 成功:true
     */
    void onSSBPSdkInitialized(boolean successful);

    /**
     * SSIDの変化確認
     * @param regionId リージョンID
     * @param isIn 入る:true 出る:false
     */
    void onSSIDStateChanged(String regionId, boolean isIn);

    /**
     * BLEが使用できない場合に呼び出される。
     */
    void ssbpScannerDidNotBLE();

    /**
     * キャンペーンのオファーリストを通知する。
     * @param offers リスト
     */
    void ssbpScannerPushCampaign(List<SSBPOffer> offers);

    /**
     * BLEが有効でない場合に呼び出される。
     */
    void ssbpScannerDidNotEnabled();

    /**
     * オファーを検出したときに呼び出される。
     */
    @Deprecated
    void ssbpScannerHitOffers(List<SSBPOffer> offers);

    /**
     * ビーコンのオファーを検出したときに呼び出される。
     * @param offers オファー
     * @param beaconInfo ビーコン情報
     */
    @Deprecated
    void ssbpScannerHitBeaconOffers(List<SSBPOffer> offers, TSsbpBeacon beaconInfo);

    /**
     * ビーコンを検出したときに呼び出される。
     * @param beaconInfo ビーコン情報
     */
    @Deprecated
    void ssbpScannerHitBeacon(TSsbpBeacon beaconInfo);

    /**
     * ビーコンを発見時に呼び出される。
     * @param beaconInfos ビーコン情報のリスト
     */
    void ssbpScannerHitBeacons(List<TSsbpBeacon> beaconInfos);

    /**
     * ビーコンの状態が変化した時に呼び出される。
     * @param regions SSBPRegionInfoのリスト
     * @param geofences TSsbpBeaconのリスト
     */
    void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regions, List<TSsbpBeacon> geofences);

    /**
     * ビーコンの状態が変化した時に呼び出される。
     * @param region SSBPRegionInfo
     */
    void ssbpScannerChangeBeacon(SSBPRegionInfo region);

    /**
     * 最寄りのビーコンが変化した時に呼び出される。
     * @param beaconId ビーコンID
     */
    void ssbpScannerChangeNearest(String beaconId);

    /**
     * 位置判定の結果を通知する。
     * @param inScope 判定結果
     */
    void ssbpScannerLocation(boolean inScope);

    /**
     * GPS last location
     * @param location GPS location
     */
    void onGPSLocationUpdated(Location location);

    /**
     * GPSの復帰確認時に呼び出される。
     */
    void ssbpScannerConfirmUserRecoverGPS(Integer signal);

    /**
     * GPS設定の確認時に呼び出される。
     */
    void ssbpScannerConfirmSettingGPS();
}
