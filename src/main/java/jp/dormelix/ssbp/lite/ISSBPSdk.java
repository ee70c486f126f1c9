package jp.dormelix.ssbp.lite;

import android.app.Activity;

import java.util.ArrayList;

import jp.dormelix.ssbp.core.listener.AdsListener;
import jp.dormelix.ssbp.core.model.SSBPCustomerId;
import jp.dormelix.ssbp.lite.listener.SSBPBeaconDetectListener;
import jp.dormelix.ssbp.lite.listener.SSBPCheckInOutListener;
import jp.dormelix.ssbp.lite.listener.SSBPOfferMonitoring;
import jp.dormelix.ssbp.lite.listener.SSBPResponseListener;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFListener;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFScannerListener;

/**
 * Package-private contract that the lifecycle adapter calls back into for permission handling.
 */
interface ISSBPSdk {
    /**
     * This method should be invoked in MainActivity
     *
     */
    void setListener(SSBPSdkIFListener listener);

    /**
     * This method should be invoked in MainActivity
     */
    void setBeaconDetectListener(SSBPBeaconDetectListener listener);

    /**
     * This method use for awaiting time interval
     */
    void setWaitTime(int time);

    /**
     * This method which declared before scanner start and call SSBPSDK show Popup or not
     * Satus : show
     * Sound : play notification
     * Vibration: vibrate
     */
    void enablePopup(boolean status, boolean sound, boolean moterVibration);

    /**
     * This method use for enable debug
     */
    void enableDebug();

    /**
     * Use setting method Detect beacon
     */
    void setDetectBeacon(boolean enable);

    /**
     * Push notification to status bar
     */
    void setUseNotification(boolean isUseNoti);

    /**
     * Setting Notification Channel By self
     *  As are new device (Android 8 level API 26) requested Notification Channel
     */
    void setOfferNotificationChannel(String channelId, String channelName);

    /**
     * Checking isAlive Scanner
     * @return true/false
     */
    boolean isScanning();

    /**
     * This method should call from MainActivity
     * Use this method when activity call restart
     */
    void restart();

    /**
     * This method use for scan directly
     */
    void scanStart();

    /**
     * This method use for Stop scanner, but entity of Scanner will be exist
     */
    void scanStop();

    /**
     * Setting check-in and check-out listener
     */
    void setCheckInOutListener(SSBPCheckInOutListener listener);

    /**
     * Call enable functions to check in or check out for the beacon
     *
     * @see SSBPSdkIF.CheckInProximity
     * call setCheckInOutListener(SSBPCheckInOutListener listener) before call enableCheckInOut()
     */
    void enableCheckInOut(SSBPSdkIF.CheckInProximity checkInProximity, int expiredInSeconds);

    /**
     * Call disable functions to check in or check out for the beacon.
     *
     */
    void disableCheckInOut();

    /**
     * Setting variable timer counter to handle Offer Foreground with beacon OnSight
     */
    void setOfferHandlingInterval(int s);

    /**
     * Setting variable timer counter to handle Offer at background with beacon OnSight
     */
    void setBeaconOfferInterval(int s);

    /**
     * Return offer with specific identify to handling data
     */
    void setOfferBeaconMonitoring(SSBPOfferMonitoring.OnBeaconOfferProcessed monitoring);

    /**
     * Setting timer counter to handling global offer foreground and background
     */
    void setGlobalOfferHandlingInterval(int s);


    /**
     * Invoked by SSBPActivityLifecycleAdapter.requestPermission, which only delegates.
     */
    void requestPermission(Activity activity);

    /**
     * Invoked by SSBPActivityLifecycleAdapter.requirePermission whenever a needed permission is
     * still missing.
     */
    void requirePermission(Activity activity);

    /**
     * Takes the same arguments as the Activity permission result callback, plus the activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity);

    void addLaunchLogs();

    void loadIDFA(SSBPSdkIF.LoadIDFACallBack callback);

    /**
     * Reports completion through OnSDKInitialized instead of a return value.
     */
    void authorized(SSBPSdkIF.OnSDKInitialized callback);

    boolean isUseNotification();

    /**
     * Getter and setter pair for the same mode.
     */
    SSBPSdkIF.OfferBeaconSelectMode getOfferBeaconSelectMode();

    void setOfferBeaconSelectMode(SSBPSdkIF.OfferBeaconSelectMode offerBeaconSelectMode);

    String getDeviceId();

    /**
     * Receives log lines tagged with a LogOfferProcess value.
     */
    void setLogDebuggerListener(LogDebugger.LogcatListener listener);

    void setCustomerIds(ArrayList<SSBPCustomerId> customerIds, SSBPResponseListener<Boolean> listener);

    void setScannerListener(SSBPSdkIFScannerListener listener);

    void setAdsListener(AdsListener listener);

    /**
     * Takes the locale identifier as a plain string.
     */
    void setLocaleId(String localeID);
}
