/*
 * Coordinates beacon scanning, location tracking, Wi-Fi sync tasks, permission prompting and
 * server-driven settings, held as one process-wide singleton built on the application context.
 * Scanner callbacks arrive through the inner adapter, which filters ranged beacons by the cached
 * UUID list, merges them into the local beacon database through checkBeaconRegion and addBeacon,
 * and reports changes to the registered scanner listener. scanStart and scanStop bracket a
 * session: they build or clear the UUID filter, start or dispose the scanner, and start or cancel
 * the location engine and the TimerTasks that share one lazily created Timer. Optional
 * check-in/out tracking keeps a map of checked-in beacons that ranging fills and a Handler loop
 * drains once a beacon goes unseen for the check-out interval. Many tuning values are read from
 * system parameters that checkSystemParamConfig refreshes from the server.
 */
package jp.dormelix.ssbp.lite;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import jp.dormelix.ssbp.core.SSBPNetUtility;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.ads.SSBPAdsManager;
import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.cache.SharePrefCache;
import jp.dormelix.ssbp.core.config.SSBPSystemParamValue;
import jp.dormelix.ssbp.core.db.SsbpBeaconActionDbHelper;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpBeaconAction;
import jp.dormelix.ssbp.core.event.SSBPEvent;
import jp.dormelix.ssbp.core.event.SSBPEventListener;
import jp.dormelix.ssbp.core.event.SSBPEventType;
import jp.dormelix.ssbp.core.listener.OffersListener;
import jp.dormelix.ssbp.core.listener.SSBPListener;
import jp.dormelix.ssbp.core.listener.SSBPScannerListener;
import jp.dormelix.ssbp.core.location.LocationEngineManager;
import jp.dormelix.ssbp.core.location.LocationOptions;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPAdTag;
import jp.dormelix.ssbp.core.model.SSBPAds;
import jp.dormelix.ssbp.core.model.SSBPBeacon;
import jp.dormelix.ssbp.core.model.SSBPBeaconColumn;
import jp.dormelix.ssbp.core.model.SSBPBeaconDebugLog;
import jp.dormelix.ssbp.core.model.SSBPGPSInfo;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;
import jp.dormelix.ssbp.core.model.SSBPStore;
import jp.dormelix.ssbp.core.model.SSBPSysParam;
import jp.dormelix.ssbp.core.network.SSBPHttpManager;
import jp.dormelix.ssbp.core.scan.SSBPBeaconScan;
import jp.dormelix.ssbp.lite.db.SsbpBeaconDbHelper;
import jp.dormelix.ssbp.lite.listener.SSBPCheckInOutListener;
import jp.dormelix.ssbp.lite.work.SyncGPSLocationTask;
import jp.dormelix.ssbp.lite.work.SyncNetworkInfoTask;

import util001.framework.init.StringConstantsEight;

/**
 * Implements SensorEventListener so it can receive accelerometer and magnetic-field events; the
 * heading math in calcHeadingMagAcc runs only when isHeading is true.
 */
public class SSBPScannerManager implements SensorEventListener {

    private static final String TAG = "SSBPScannerManager";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed object from
     * any thread.
     */
    private volatile static SSBPScannerManager instance = null;
    public boolean useLaunchLog;
    public boolean usePublicBeacon;
    /**
     * Wait in seconds between allowed actions for one beacon; the constructor and getMaster both
     * raise values below 60 to 60, so it never drops under one minute.
     */
    public Integer waitTime;
    /**
     * Read from the cache key shown in the constructor; zero or negative cached values fall back
     * to 20.
     */
    public Integer limitHistoryWaitTime;
    /**
     * Shorter wait in seconds that checkInterval applies instead of waitTime when a beacon's
     * actions include nonInterval.
     */
    public Integer minInterval;
    public boolean useAdsLog;
    /**
     * These three flags are set by the matching setters; when one is false, checkSystemParamConfig
     * skips the server value for that key so the locally set interval survives a refresh.
     */
    private boolean sysParamOfferHandlingInterval = true;
    private boolean sysParamBeaconOfferHandlingInterval = true;
    private boolean sysParamGlobalOfferHandlingInterval = true;
    /**
     * Final and fixed in the constructor; onSensorChanged branches on it to either compute
     * headings or reset both to zero.
     */
    private final Boolean isHeading;
    /**
     * Low-pass filtered sensor vectors; they start as zero arrays, so lowPass always blends into
     * an existing array rather than taking the first reading as is.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];
    /**
     * Filled by SensorManager.getOrientation with azimuth, pitch and roll in radians, in that
     * order.
     */
    private final float[] orientationValues = new float[3];
    private double magneticHeading;
    private double trueHeading;
    /**
     * Magnetic declination in degrees, refreshed on each location fix and added to the magnetic
     * heading only when GPS is enabled.
     */
    private double declination;
    /**
     * Null until the first location fix arrives, which is why the string getters return null
     * before then.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float accuracy;

    /**
     * TimerTasks cannot be rescheduled once cancelled, so these tasks are replaced with new
     * instances each time they are cancelled (see renewGPSSyncTask and renewSSIDSyncTask).
     */
    private SyncGPSLocationTask mSyncGPSLocationTask;
    private SyncNetworkInfoTask mSelfTriggerNetworkInfoTask;
    private SyncNetworkInfoTask mGetNetworkInfoTask;
    private SyncNetworkInfoTask mPostNetworkInfoTask;

    /**
     * Checked-in beacons keyed by uuid_major_minor; filled by didRangeBeacon and drained by the
     * check-out runnable, with both sides also locking on the map itself.
     */
    private final ConcurrentHashMap<String, TSsbpBeacon> mCheckedInBeaconListMap = new ConcurrentHashMap<>();
    private SSBPSdkIF.CheckInProximity mCheckInProximity;
    /**
     * Check-out interval in seconds; the default 600 is replaced by enableCheckInOut.
     */
    private int mCheckOutInterval = 600;
    private boolean mbCheckInOutEnabled = false;
    private SSBPCheckInOutListener mCheckInOutListener;
    /**
     * True while a check-out runnable is pending, so didRangeBeacon does not start a second loop.
     */
    private boolean mbStartCheckOutTimer = false;
    private Handler mCheckOutHandler;
    /**
     * Created lazily by getSyncTimer and shared by the GPS and network sync tasks, so they all run
     * on the one Timer thread.
     */
    private Timer mSyncTimer;

    private final SSBPWifiScanReceiver ssbpWifiScanReceiver;
    private final Context mContext;
    private boolean mIsScanning = false;
    private final ISSBPManager mSSBPManager;
    private final SSBPBeaconScan mSSBPBeaconScanner;
    private final SharePrefCache mSSBPCache;
    private SSBPScannerListener mListener;
    /**
     * Lower-cased allowed UUIDs; null before the first scanStart with a cached list, and emptied
     * rather than nulled by scanStop.
     */
    private HashMap<String, String> mUuidMap;

    /**
     * Guards the nearby-devices prompt so requestPermission asks for it at most once per instance.
     */
    private boolean mRequestedNearbyPermission = false;

    /**
     * Keeps only the application context so the singleton does not hold an Activity; wires the
     * scanner to the inner adapter and creates the sync tasks before any scanning starts.
     */
    private SSBPScannerManager(Context context, ISSBPManager manager, SSBPBeaconScan scanner, SharePrefCache cache) {
        LogUtil.v("[ProcessId =" + android.os.Process.myPid() + "] Init SSBPScannerManager");
        mContext = context.getApplicationContext();
        mSSBPManager = manager;
        this.mSSBPBeaconScanner = scanner;
        mSSBPBeaconScanner.setListener(new SSBPActionRegionAdapter());
        mSSBPCache = cache;
        renewGPSSyncTask();
        renewSSIDSyncTask();
        usePublicBeacon = false;

        // Offer wait time comes from system parameters and is clamped to at least 60 seconds; for
        // example a stored 30 becomes 60.
        waitTime = (int) SSBPSystemParamValue.get(":offer_wait_time").getValue(context);
        if (waitTime < 60) {
            waitTime = 60;
        }

        // A non-positive cached size such as 0 or -5 is replaced with the default 20.
        limitHistoryWaitTime = mSSBPCache.getInt("sys_config:limit_history_queue_size", 20);
        if (limitHistoryWaitTime <= 0) {
            limitHistoryWaitTime = 20;
        }

        minInterval = 10;

        isHeading = false;
        ssbpWifiScanReceiver = new SSBPWifiScanReceiver();
    }

    /**
     * Fuses filtered accelerometer and magnetometer readings into a rotation matrix, remaps it for
     * the current screen rotation, and derives magnetic and true heading in degrees in the range 0
     * to 360.
     */
    private void calcHeadingMagAcc(SensorEvent event) {
        int type = event.sensor.getType();
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                // The event array is cloned because the framework may reuse it between events.
                accelerometerValues = lowPass(event.values.clone(), accelerometerValues);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = lowPass(event.values.clone(), magneticValues);
                break;
            default:
                break;
        }

        // getRotationMatrix needs both vectors; it returns false, leaving headings unchanged, when
        // the device is in free fall or the field is unusable.
        if (magneticValues != null && accelerometerValues != null) {
            float[] R = new float[16];
            float[] I = new float[16];
            boolean success = android.hardware.SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);
            if (success) {
                float[] remappedR = new float[16];
                final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                final int rotation = windowManager.getDefaultDisplay().getRotation();

                // Remapping keeps the azimuth relative to the top of the screen as displayed, so a
                // landscape device does not report a heading 90 degrees off.
                switch (rotation) {
                    case Surface.ROTATION_0: {
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedR);
                        break;
                    }
                    case Surface.ROTATION_90: {
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedR);
                        break;
                    }
                    case Surface.ROTATION_180: {
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedR);
                        break;
                    }
                    case Surface.ROTATION_270: {
                        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedR);
                        break;
                    }
                }

                android.hardware.SensorManager.getOrientation(remappedR, orientationValues);
                double pitch = Math.toDegrees(orientationValues[1]);
                double roll = Math.toDegrees(orientationValues[2]);
                // Azimuth is in -180..180 degrees after conversion, so % 360 keeps the sign; for
                // example -90 stays -90 here and becomes 270 below.
                magneticHeading = (float) (Math.toDegrees(orientationValues[0])) % 360;

                if (magneticHeading < 0) {
                    magneticHeading = magneticHeading + 360.0;
                }

                // Declination is only meaningful once GPS fixes are being received, so without GPS
                // true heading simply equals magnetic heading.
                if (isEnableGPS()) {
                    trueHeading = magneticHeading + declination;
                } else {
                    trueHeading = magneticHeading;
                }
                // Wraps the sum back into range; for example magnetic 350 plus declination 15
                // gives 365, which becomes 5.
                trueHeading = trueHeading % 360;
                if (trueHeading < 0) {
                    trueHeading = trueHeading + 360.0;
                }
            }
        }
    }

    @Deprecated
    private void checkBeacon(TSsbpBeacon act, SSBPBeaconColumn beacon) {
        if (act == null) {
            return;
        }

        Date now = new Date();
        String strDate = SSBPUtility.makeLocaleDateTimeToString(now);
        String msg = String.format(Locale.getDefault(), "hit Beacon(%s) - %s", act.beaconId, strDate);
    }

    /**
     * Merges a scanned beacon into its stored record and the scanner's region list, saving the
     * record when it is new or its proximity changed, notifying nearest and change listeners, and
     * appending a region snapshot to changes; returns null when no regions are known.
     */
    private TSsbpBeacon checkBeaconRegion(SSBPBeaconColumn beacon, List<SSBPRegionInfo> changes, boolean isChangeProxmity) {
        TSsbpBeacon act = getTSsbpBeacon(beacon);
        boolean isSaveBeacon = false;
        List<SSBPRegionInfo> regionInfos = mSSBPBeaconScanner.getRegionInfos();

        if (act == null) {
            act = new TSsbpBeacon();
            if (regionInfos != null) {
                // New records take the current region count as their local id; with no region list
                // the id stays at its default.
                act._id = regionInfos.size();
            }
            act.uuid = beacon.uuid;
            act.major = beacon.major;
            act.minor = beacon.minor;
            act.rssi = (int) beacon.rssi;
            act.proximity = beacon.getProximity();
            act.beaconName = beacon.localName;
            // Battery-level packets carry a real level; otherwise the battery status value is also
            // used as the level.
            if (beacon.isBatteryLevelPacket) {
                act.batteryLevel = beacon.batteryLevel;
            } else {
                act.batteryLevel = beacon.batteryStatus;
            }

            act.batteryStatus = beacon.batteryStatus;
            act.distance = beacon.distance;
            act.txPower = beacon.power;
            isSaveBeacon = true;

        } else {
            if (beacon.isBatteryLevelPacket) {
                act.batteryLevel = beacon.batteryLevel;
            }
            act.txPower = beacon.power;
        }

        // Only callers that pass true, such as didExit, refresh the last-detected time here;
        // ranging passes false and check-in sets the time itself.
        if (isChangeProxmity) {
            act.lastDetected = System.currentTimeMillis();
        }
        // With no regions the record built or updated above is neither saved nor returned.
        if (regionInfos == null || regionInfos.isEmpty()) {
            return null;
        }

        for (SSBPRegionInfo info : regionInfos) {
            // Regions are matched by exact, case-sensitive equality between their identifier and
            // the scanned UUID; several matching regions are each updated.
            if (!TextUtils.isEmpty(info.identifier) && TextUtils.equals(info.identifier, beacon.uuid)) {
                // UUIDs outside the allowed list are renamed here, and addBeacon later refuses to
                // store them.
                if (mUuidMap != null && beacon.uuid != null && !mUuidMap.containsKey(beacon.uuid.toLowerCase())) {
                    act.beaconName = "Excluded beacon";
                }

                // A proximity change copies the rest of the live telemetry and marks the record
                // for saving, even for an already stored beacon.
                if (act.proximity != beacon.getProximity()) {
                    act.proximity = beacon.getProximity();
                    act.distance = beacon.distance;
                    if (beacon.isBatteryLevelPacket) {
                        act.batteryLevel = beacon.batteryLevel;
                    }
                    act.batteryStatus = beacon.batteryStatus;
                    act.txPower = beacon.power;
                    isSaveBeacon = true;
                    act.proximityChange = true;
                }

                // The region info is mutated in place, so the scanner's own list reflects the
                // latest beacon seen for that region.
                info.beaconId = act.beaconId;
                info.proximity = beacon.proximity;
                info.uuid = beacon.uuid;
                info.major = beacon.major;
                info.minor = beacon.minor;
                // checkNearestBeacon decides on the region info whether the nearest beacon
                // changed; only then is the listener told the new nearest id.
                if (info.checkNearestBeacon()) {
                    if (mListener != null) {
                        mListener.ssbpScannerChangeNearest(info.nearestBeaconId);
                    }
                }

                if (isSaveBeacon) {
                    addBeacon(act);
                    // The single-beacon change callback fires only for saves that came with
                    // isChangeProxmity true.
                    if (mListener != null && isChangeProxmity) {
                        mListener.ssbpScannerChangeBeacon(info);
                    }
                }

                // A copy is added so later mutations of the shared region info do not alter the
                // snapshot handed to listeners.
                if (changes != null) {
                    changes.add(info.copy());
                }
            }
        }
        return act;
    }

    /**
     * Decides whether a beacon's action may run now, using a per-beacon record of last use: the
     * first call creates the record and allows it, later calls allow it only once the wait has
     * elapsed and then stamp the new use time.
     */
    @Deprecated
    private boolean checkInterval(TSsbpBeacon act) {
        if (act == null) {
            return false;
        }

        // Actions are a comma-separated string; the nonInterval token switches the wait from
        // waitTime to minInterval.
        List<String> actions = Arrays.asList(act.actions.split(","));
        boolean isNonInterval = actions.contains("nonInterval");

        TSsbpBeaconAction ssbpBeaconAction = SsbpBeaconActionDbHelper.getInstance(mContext).findByBeaconID(act.beaconId);
        Date now = new Date();
        String currentDateStr = SSBPUtility.makeUTCDateTimeToString(now);

        if (ssbpBeaconAction == null) {
            TSsbpBeaconAction ba = new TSsbpBeaconAction();
            ba.beaconId = act.beaconId;
            ba.used = currentDateStr;

            if (isNonInterval) {
                // New records are marked -1 for nonInterval beacons and 0 otherwise.
                ba.status = -1;
            } else {
                ba.status = 0;
            }

            SsbpBeaconActionDbHelper.getInstance(mContext).add(ba);
            return true;
        }

        Date used = SSBPUtility.makeUTCDateTimeFromString(ssbpBeaconAction.used);
        // An unparseable stored time leaves the allowed time at now, so the action is allowed
        // immediately.
        long timeAllowAction = now.getTime();
        if (used != null) {
            timeAllowAction = used.getTime() + waitTime * 1000;
            // Example: last use at t with waitTime 60 allows the action from t + 60000 ms; with
            // nonInterval and minInterval 10 it is allowed from t + 10000 ms.
            if (isNonInterval) {
                timeAllowAction = used.getTime() + minInterval * 1000;
            }
        }

        // The stored time is updated only when the action is allowed, so refused calls do not push
        // the next allowed time further out.
        if (timeAllowAction <= now.getTime()) {
            ssbpBeaconAction.used = currentDateStr;
            SsbpBeaconActionDbHelper.getInstance(mContext).update(ssbpBeaconAction);
            return true;
        }
        return false;
    }

    /**
     * Formats with the default locale, so the decimal separator follows the device's locale
     * settings.
     */
    private String format(double value) {
        return String.format(Locale.getDefault(), StringConstantsEight.NUMBER_FORMAT, value);
    }

    /**
     * Check-out polling runs every quarter of the check-out interval, with a 10 second floor; for
     * example 600 s gives 150000 ms, 40 s or less gives 10000 ms, and 41 s gives 41 * 0.25 =
     * 10.25, truncated to 10000 ms.
     */
    private long getCheckOutRepeatInterval() {
        if (mCheckOutInterval <= 40) {
            return 10 * 1000;
        }
        return ((long) (mCheckOutInterval * 0.25)) * 1000;
    }

    /**
     * Lazily builds the singleton under a class lock; the context of the first caller is the one
     * used, as later calls ignore their argument.
     */
    public static SSBPScannerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SSBPScannerManager.class) {
                if (instance == null) {
                    instance = new SSBPScannerManager(context,
                            SSBPManager.getInstance(context),
                            SSBPBeaconScan.getInstance(context),
                            SSBPCache.getInstance(context));
                }
            }
        }
        return instance;
    }

    /**
     * Reloads master data after system parameters change: re-clamps waitTime, refreshes the UUID
     * list, loads all coupons only while the app is in the foreground, and always calls
     * getCouponF.
     */
    private void getMaster() {

        waitTime = (int) SSBPSystemParamValue.get(":offer_wait_time").getValue(mContext);
        if (waitTime < 60) {
            waitTime = 60;
        }

        getUuIds();

        LogUtil.rawW("DEBUG: ", "" + checkForeground());
        if (checkForeground()) {
            SSBPSdkIF.getInstance().loadAllCoupon();
        }
        SSBPSdkIF.getInstance().getCouponF();
    }

    /**
     * Looks up the stored record by uuid, major and minor; a null beacon yields null without
     * touching the database.
     */
    private TSsbpBeacon getTSsbpBeacon(SSBPBeaconColumn beacon) {
        if (beacon == null) {
            return null;
        }
        return SsbpBeaconDbHelper.getInstance(mContext).findByBeacon(beacon.uuid, beacon.major, beacon.minor);
    }

    /**
     * Exponential low-pass filter that writes into output in place with factor 0.25; for example
     * an output of 4 and an input of 8 become 4 + 0.25 * (8 - 4) = 5.
     */
    private float[] lowPass(float[] input, float[] output) {
        // With no previous output the raw input is used as the starting value.
        if (output == null) {
            return input;
        }

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + 0.25f * (input[i] - output[i]);
        }

        return output;
    }

    /**
     * Registers the Wi-Fi scan receiver against the application context;
     * unregisterWifiScanReceiver undoes this.
     */
    private void registerWifiScanReceiver() {
        LogUtil.rawI(TAG, ":: register wifi scan receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(ssbpWifiScanReceiver, intentFilter);
    }

    /**
     * Replaces the GPS sync task with a fresh instance so it can be scheduled again after a
     * cancel.
     */
    private void renewGPSSyncTask() {
        mSyncGPSLocationTask = new SyncGPSLocationTask(mContext, mSSBPCache, SSBPHttpManager.getInstance(mContext));
    }

    /**
     * Creates the three network-info tasks, one per mode string, as fresh instances that the Timer
     * will accept.
     */
    private void renewSSIDSyncTask() {
        mSelfTriggerNetworkInfoTask = new SyncNetworkInfoTask(mContext, mSSBPCache, SSBPHttpManager.getInstance(mContext), "type:self_trigger");
        mGetNetworkInfoTask = new SyncNetworkInfoTask(mContext, mSSBPCache, SSBPHttpManager.getInstance(mContext), "type:get");
        mPostNetworkInfoTask = new SyncNetworkInfoTask(mContext, mSSBPCache, SSBPHttpManager.getInstance(mContext), "type:post");
    }

    /**
     * Schedules the GPS log sync to run immediately and then every GpsLogSendIntervalMin minutes;
     * for example 15 minutes gives a period of 900000 ms.
     */
    private void schedulePeriodicGpsTracking() {
        int minutes = (int) SSBPSystemParamValue.get("GpsLogSendIntervalMin").getValue(mContext);
        long period = minutes * 60 * 1000;
        try {
            // Timer throws IllegalStateException for a task that is already scheduled or
            // cancelled, which a repeated start would cause; it is logged rather than propagated.
            getSyncTimer().scheduleAtFixedRate(mSyncGPSLocationTask, 0, period);
            LogUtil.rawI(TAG, "Schedule SyncGPS Location Task :: [Period= %s]", period);
        } catch (IllegalStateException e) {
            LogUtil.rawW(TAG, "SyncGPSLocationTask error :: [error= %s]", e.getMessage());
        }
    }

    /**
     * Starts a self-rescheduling check-out loop when check-in/out is enabled and at least one
     * beacon is checked in; the first check runs after the full check-out interval, later ones
     * every getCheckOutRepeatInterval.
     */
    private void startCheckOutTimer() {
        if (mbCheckInOutEnabled && !mCheckedInBeaconListMap.isEmpty()) {
            mbStartCheckOutTimer = true;
            // The no-argument Handler binds to the calling thread's Looper, so the runnable runs
            // on whichever thread called this method.
            mCheckOutHandler = new Handler();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "Check-Out: startCheckOutTimer : Starting timer task!!!");
                    if (!mCheckedInBeaconListMap.isEmpty()) {
                        Iterator<Map.Entry<String, TSsbpBeacon>> iterator = mCheckedInBeaconListMap.entrySet().iterator();
                        synchronized (mCheckedInBeaconListMap) {
                            while (iterator.hasNext()) {
                                TSsbpBeacon beacon = iterator.next().getValue();
                                // Example: with a 600 s interval, a beacon last seen 601000 ms ago
                                // gives 601 >= 600 and is checked out; one seen 599000 ms ago
                                // stays.
                                long lastScannedTime = System.currentTimeMillis() - beacon.lastDetected; // MilliSecond
                                if (mCheckOutInterval <= (lastScannedTime / 1000)) {
                                    LogUtil.i(TAG, "Check-Out: startCheckOutTimer : Beacon not found in scanning for checkout interval. Check-out beacon " + beacon.uuid + "_" + beacon.major + "_" + beacon.minor); // uuid_major_minor
                                    // Removing through the iterator keeps the traversal valid
                                    // while entries are dropped.
                                    iterator.remove();
                                    if (mCheckInOutListener != null) {
                                        mCheckInOutListener.ssbpBeaconCheckOut(beacon);
                                    }
                                }
                            }
                        }
                    }
                    // The loop ends, and clears the running flag so ranging can start a new one,
                    // once check-in/out is disabled or no beacons remain.
                    if (!mbCheckInOutEnabled || mCheckedInBeaconListMap.isEmpty()) {
                        mbStartCheckOutTimer = false;
                        return;
                    }
                    // Each pass re-posts itself with the current repeat interval, so a changed
                    // check-out interval takes effect on the next pass.
                    mCheckOutHandler.postDelayed(this, getCheckOutRepeatInterval()); // reschedule the same runnable
                }
            };

            // first run after the full check-out interval
            mCheckOutHandler.postDelayed(runnable, mCheckOutInterval * 1000);
        }
    }

    /**
     * When SSID collection is enabled, fetches the SSID list first and only on success registers
     * the scan receiver and schedules the GET task; when disabled, tears all network tasks down.
     */
    private void startTimerTaskAnalyticNetworkConnection() {
        if (isEnableSSID()) {
            mSSBPManager.getSSIDs(success -> {
                if (success) {
                    registerWifiScanReceiver();

                    int period;
                    // GetSsidInterval is in minutes; for example 30 gives a period of 1800000 ms,
                    // with the first run immediate.
                    period = ((int) SSBPSystemParamValue.get("GetSsidInterval").getValue(mContext)) * 60 * 1000;

                    try {
                        getSyncTimer().scheduleAtFixedRate(mGetNetworkInfoTask, 0, period);
                        LogUtil.rawI(TAG, "SSID Schedule sync network [GET] task :: [Period= %s]", period);
                    } catch (IllegalStateException e) {
                        LogUtil.rawW(TAG, "SSID Sync network connection error :: [error= %s]", e.getMessage());
                    }
                }
            });
        } else {
            stopTimerTaskAnalyticNetworkConnection();
        }
    }

    /**
     * Cancels all three network tasks, resets the receiver's scheduling flag, replaces the tasks
     * with fresh ones so they can be scheduled again, and unregisters the receiver.
     */
    private void stopTimerTaskAnalyticNetworkConnection() {
        mSelfTriggerNetworkInfoTask.cancel();
        mGetNetworkInfoTask.cancel();
        mPostNetworkInfoTask.cancel();
        ssbpWifiScanReceiver.hasStartScheduleSyncNetwork = false;
        renewSSIDSyncTask();
        unregisterWifiScanReceiver();
    }

    /**
     * Appends a formatted fix with the current UTC date to the cached GPS log list, persists the
     * list as JSON, and triggers a sync once the list reaches GpsLogSendIntervalCount entries or
     * the task reports its minute interval has passed.
     */
    private void storeGPSTracking(Location location) {
        if (location == null) {
            return;
        }
        String strDate = SSBPUtility.makeUTCDateToString(new Date());
        SSBPGPSInfo gpsInfo = new SSBPGPSInfo(format(location.getLatitude()), format(location.getLongitude()), format(location.getAccuracy()), strDate);
        // A missing cache entry starts a new list, so the first stored fix gives a size of 1.
        List<SSBPGPSInfo> gpsInfos = (List<SSBPGPSInfo>) mSSBPCache.get("ssbp:gps_location_logs");
        if (gpsInfos == null) {
            gpsInfos = new ArrayList<>();
        }
        gpsInfos.add(gpsInfo);

        mSSBPCache.storeJson("ssbp:gps_location_logs", gpsInfos);
        LogUtil.rawI(TAG, "SendGPSLog: add gps record. current size: " + gpsInfos.size());

        int gpsLogThresholdCount = (int) SSBPSystemParamValue.get("GpsLogSendIntervalCount").getValue(mContext);
        LogUtil.rawI(TAG, "GPS Tracking :: [gpsLogThresholdCount = %s], [size = %s]", gpsLogThresholdCount, gpsInfos.size());
        if (gpsInfos.size() >= gpsLogThresholdCount || mSyncGPSLocationTask.checkGpsLogsIntervalMin()) {
            mSyncGPSLocationTask.sync();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * as when SSID collection was never started; it is logged and ignored.
     */
    private void unregisterWifiScanReceiver() {
        LogUtil.rawI(TAG, ":: unregister wifi scan receiver");
        try {
            mContext.unregisterReceiver(ssbpWifiScanReceiver);
        } catch (IllegalArgumentException exception) {
            LogUtil.rawI(TAG, exception.getMessage());
        }
    }

    /**
     * Sends an ad tap log only when useAdsLog is set, reporting true to the listener for a RESULT
     * event and false for any other event; when the flag is off the listener is never called.
     */
    public void addAdTapLogs(String adId, int status, final SSBPListener<Boolean> listener) {
        if (useAdsLog) {
            mSSBPManager.addAdTapLogs(adId, status, new SSBPEventListener() {
                @Override
                public void result(SSBPEvent event) {
                    if (SSBPEventType.RESULT == event.getType()) {
                        if (listener != null) {
                            listener.onMyListener(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.onMyListener(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Inserts a beacon record or updates the stored one field by field, writing to the database
     * only if something differed; beacons whose UUID is not in the allowed list are skipped.
     */
    public void addBeacon(TSsbpBeacon beacon) {
        if (beacon == null) {
            return;
        }

        // With no UUID map loaded every beacon is accepted; once a map exists, only its
        // lower-cased UUIDs pass.
        if (mUuidMap != null && beacon.uuid != null && !mUuidMap.containsKey(beacon.uuid.toLowerCase())) {
            LogUtil.rawW(TAG, "Excluded beacon. Not saving to local database.");
            return;
        }

        // Stored records are matched by uuid, major and minor, so the same triple is never
        // inserted twice through this method.
        TSsbpBeacon oldBeacon = SsbpBeaconDbHelper.getInstance(mContext).findByBeacon(beacon.uuid, beacon.major, beacon.minor);

        if (oldBeacon == null) {
            SsbpBeaconDbHelper.getInstance(mContext).add(beacon);

        } else {
            boolean isChange = false;

            if (!TextUtils.equals(oldBeacon.beaconId, beacon.beaconId)) {
                oldBeacon.beaconId = beacon.beaconId;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.beaconName, beacon.beaconName)) {
                oldBeacon.beaconName = beacon.beaconName;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.uuid, beacon.uuid)) {
                oldBeacon.uuid = beacon.uuid;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.major, beacon.major)) {
                oldBeacon.major = beacon.major;
                isChange = true;
            }
            if (!TextUtils.equals(oldBeacon.minor, beacon.minor)) {
                oldBeacon.minor = beacon.minor;
                isChange = true;
            }

            // Numeric fields are compared with intValue, so both the stored and incoming values
            // must be non-null here.
            if (oldBeacon.proximity.intValue() != beacon.proximity.intValue()) {
                oldBeacon.proximity = beacon.proximity;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.localName, beacon.localName)) {
                oldBeacon.localName = beacon.localName;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.moduleId, beacon.moduleId)) {
                oldBeacon.moduleId = beacon.moduleId;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.latitude, beacon.latitude)) {
                oldBeacon.latitude = beacon.latitude;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.longitude, beacon.longitude)) {
                oldBeacon.longitude = beacon.longitude;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.altitude, beacon.altitude)) {
                oldBeacon.altitude = beacon.altitude;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.facilityId, beacon.facilityId)) {
                oldBeacon.facilityId = beacon.facilityId;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.floorId, beacon.floorId)) {
                oldBeacon.floorId = beacon.floorId;
                isChange = true;
            }

            if (oldBeacon.relativeX.intValue() != beacon.relativeX.intValue()) {
                oldBeacon.relativeX = beacon.relativeX;
                isChange = true;
            }

            if (oldBeacon.relativeY.intValue() != beacon.relativeY.intValue()) {
                oldBeacon.relativeY = beacon.relativeY;
                isChange = true;
            }

            if (!TextUtils.equals(oldBeacon.actions, beacon.actions)) {
                oldBeacon.actions = beacon.actions;
                isChange = true;
            }

            if (oldBeacon.batteryLevel.intValue() != beacon.batteryLevel.intValue()) {
                oldBeacon.batteryLevel = beacon.batteryLevel;
                isChange = true;
            }

            if (oldBeacon.batteryStatus.intValue() != beacon.batteryStatus.intValue()) {
                oldBeacon.batteryStatus = beacon.batteryStatus;
                isChange = true;
            }

            if (oldBeacon.rssi.intValue() != beacon.rssi.intValue()) {
                oldBeacon.rssi = beacon.rssi;
                isChange = true;
            }

            // Distance is copied but does not count as a change on its own, so it is only written
            // when another field also differed.
            oldBeacon.distance = beacon.distance;

            if (oldBeacon.txPower != beacon.txPower) {
                oldBeacon.txPower = beacon.txPower;
                isChange = true;
            }

            if (isChange) {
                SsbpBeaconDbHelper.getInstance(mContext).update(oldBeacon);
            }
        }
    }

    /**
     * Sends an app launch log when useLaunchLog is set; the result event is ignored.
     */
    public void addLaunchLogs() {
        if (useLaunchLog) {
            mSSBPManager.addAppLaunchLogs(new SSBPEventListener() {
                @Override
                public void result(SSBPEvent event) {
                }
            });
        }
    }

    /**
     * Reports true only if a running process named after this package has foreground importance; a
     * null process list or any exception gives false.
     */
    public boolean checkForeground() {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> taskInfo = am.getRunningAppProcesses();

            if (taskInfo != null) {
                for (ActivityManager.RunningAppProcessInfo task : taskInfo) {
                    if (task != null && task.processName.equalsIgnoreCase(mContext.getPackageName())) {
                        if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only coarse location; startLocationService depends on this before starting the
     * engine.
     */
    public boolean checkPermission() {
        if (mContext == null) {
            return false;
        }

        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches system parameters from the server and applies each one, then fills defaults for
     * absent keys, reloads master data, and updates device info if the battery setting changed
     * across the refresh.
     */
    public void checkSystemParamConfig() {
        LogUtil.v("checkSystemParamConfig");
        // The battery setting is captured before the request so it can be compared with the value
        // after all parameters are applied.
        final boolean before_battery_enable = (boolean) SSBPSystemParamValue.get("GetBatteryEnable").getValue(mContext);
        mSSBPManager.getSystemParams(response -> {

            // Both stored paths are reset before applying parameters; offer link prefixing
            // elsewhere only happens when the offer path is non-empty.
            SSBPUtility.storeString(mContext, "", "ssbp_offerPath");
            SSBPUtility.storeString(mContext, "", "ssbp_mapPath");

            LogUtil.rawI("getSystemParams", response.getSysParams().toString());

            for (SSBPSysParam sysParam : response.getSysParams()) {
                String key = sysParam.getSysKey();
                String value = sysParam.getSysValue();

                try {
                    // These three keys are skipped when a local setter was called with
                    // changeFromMaster false, keeping the local value.
                    if (!sysParamOfferHandlingInterval && "OfferHandlingInterval".equals(key)) {
                        continue;
                    }

                    if (!sysParamBeaconOfferHandlingInterval && "OfferRequestInterval".equals(key)) {
                        continue;
                    }

                    if (!sysParamGlobalOfferHandlingInterval && "OfferHandlingGlobalInterval".equals(key)) {
                        continue;
                    }

                    // Each parameter is applied inside its own try, so one bad value is logged and
                    // the rest still apply.
                    SSBPSystemParamValue.get(key).apply(mContext, value);

                } catch (Exception e) {
                    LogUtil.e("[Error=" + e.getMessage() + "] getSysParams consume response");
                }
            }

            // Keys missing from the response are forced back to their defaults, so a setting
            // removed on the server does not keep its previous value.
            if (response.getSysParams().stream().noneMatch(p -> "SendBeaconDebugLog".equals(p.getSysKey()))) {
                SSBPSystemParamValue.get("SendBeaconDebugLog").apply(mContext, "0");
            }

            if (response.getSysParams().stream().noneMatch(p -> "wi2Enable".equals(p.getSysKey()))) {
                SSBPSystemParamValue.get("wi2Enable").apply(mContext, "0");
            }

            if (response.getSysParams().stream().noneMatch(p -> "wi2_lo_cd".equals(p.getSysKey()))) {
                SSBPSystemParamValue.get("wi2_lo_cd").apply(mContext, "");
            }

            if (response.getSysParams().stream().noneMatch(p -> "wi2_lo_password".equals(p.getSysKey()))) {
                SSBPSystemParamValue.get("wi2_lo_password").apply(mContext, "");
            }

            if (response.getSysParams().stream().noneMatch(p -> "wi2_ssid_name".equals(p.getSysKey()))) {
                SSBPSystemParamValue.get("wi2_ssid_name").apply(mContext, "");
            }

            getMaster();

            boolean latest_battery_enabled = (boolean) SSBPSystemParamValue.get("GetBatteryEnable").getValue(mContext);
            // Device info is re-sent only on an actual change of the battery setting, not on every
            // refresh.
            if (before_battery_enable != latest_battery_enabled) {
                mSSBPManager.updateDeviceInfo();
            }
        });
    }

    /**
     * Drops the whole local beacon database; addBeacon and setBeaconList repopulate it.
     */
    public void clearAllBeacon() {
        SsbpBeaconDbHelper.getInstance(mContext).dropDatabase(mContext);
    }

    public void clearAllBeaconAction() {
        SsbpBeaconActionDbHelper.getInstance(mContext).dropDatabase(mContext);
    }

    public void clearBeaconAction(String beaconId) {
        SsbpBeaconActionDbHelper.getInstance(mContext).remove(beaconId);
    }

    /**
     * Turns off check-in/out, forgets the listener and all checked-in beacons, and removes every
     * pending check-out callback so the loop stops at once.
     */
    public void disableCheckInOut() {
        LogUtil.rawV(TAG, "disableCheckInOut");
        mbCheckInOutEnabled = false;
        mbStartCheckOutTimer = false;
        mCheckInOutListener = null;
        synchronized (mCheckedInBeaconListMap) {
            mCheckedInBeaconListMap.clear();
        }
        if (mCheckOutHandler != null) {
            mCheckOutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only records settings and enables the mode; the check-out loop starts later, from
     * didRangeBeacon, once a beacon is checked in.
     */
    public void enableCheckInOut(SSBPSdkIF.CheckInProximity scanProximity, int checkOutInterval, SSBPCheckInOutListener checkInOutListener) {
        LogUtil.rawV(TAG, "enableCheckInOut");
        mCheckInProximity = scanProximity;
        mCheckOutInterval = checkOutInterval;
        mCheckInOutListener = checkInOutListener;
        mbCheckInOutEnabled = true;
    }

    /**
     * Returns null before the first location fix; otherwise the accuracy formatted with
     * NUMBER_FORMAT and the default locale.
     */
    public String getAccuracy() {
        if (accuracy == null) {
            return null;
        }
        return String.format(Locale.getDefault(), StringConstantsEight.NUMBER_FORMAT, accuracy);
    }

    /**
     * Requests an ad for the given beacon and forwards exactly one of ad list, template or JS tag
     * to the response, always passing the beacon back; a failure or non-RESULT event yields an
     * all-null callback.
     */
    public void getAdvertisement(TSsbpBeacon beaconObj, String adsType, String size, final SSBPAdsManager.SSBPAdsResponse response) {
        String beaconId = null;
        String uuid = null;
        String major = null;
        String minor = null;
        // With no beacon, ids are sent as null and proximity as -1.
        int proximity = -1;

        if (beaconObj != null) {
            beaconId = beaconObj.beaconId;
            uuid = beaconObj.uuid;
            major = beaconObj.major;
            minor = beaconObj.minor;
            proximity = beaconObj.proximity;
        }

        mSSBPManager.getAdvertisement(beaconId, uuid, major, minor, proximity, adsType, size, new SSBPEventListener() {
            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        if (event.getObject() instanceof SSBPAdTag) {
                            SSBPAdTag template = (SSBPAdTag) event.getObject();
                            if (response != null) {
                                response.onAds(null, template, null, beaconObj);
                            }
                        } else if (event.getObject() instanceof String) {
                            String jsTag = (String) event.getObject();
                            if (response != null) {
                                response.onAds(null, null, jsTag, beaconObj);
                            }
                        } else {
                            // Any result that is neither an ad tag nor a string is cast to a list
                            // of ads; a bad cast lands in the catch and yields the all-null
                            // callback.
                            List<SSBPAds> images = (List<SSBPAds>) event.getObject();
                            if (response != null) {
                                response.onAds(images, null, null, beaconObj);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (response != null) {
                            response.onAds(null, null, null, beaconObj);
                        }
                    }

                } else {
                    if (response != null) {
                        response.onAds(null, null, null, beaconObj);
                    }
                }
            }
        });
    }

    /**
     * These interval getters read the current system parameter on each call, so values applied by
     * checkSystemParamConfig or the setters show up immediately.
     */
    public int getBeaconOfferHandlingGlobalInterval() {
        return (int) SSBPSystemParamValue.get("OfferHandlingGlobalInterval").getValue(mContext);

    }

    public int getBeaconOfferHandlingInterval() {
        return (int) SSBPSystemParamValue.get("OfferHandlingInterval").getValue(mContext);
    }

    /**
     * Clamped to at least 1; for example a stored 0 or -3 returns 1.
     */
    public int getBeaconOfferRequestGlobalInterval() {
        int interval = (int) SSBPSystemParamValue.get("OfferRequestGlobalInterval").getValue(mContext);
        if (interval < 1) {
            return 1;
        }
        return interval;
    }

    public int getBeaconOfferRequestInterval() {
        return (int) SSBPSystemParamValue.get("OfferRequestInterval").getValue(mContext);
    }

    /**
     * Requests offers for a beacon's id, UUID, major, minor and proximity, prefixes every offer
     * link with the stored offer path when one is set, and passes the offers together with the
     * beacon to the scanner listener.
     */
    @Deprecated
    public void getBeaconOffers(final TSsbpBeacon act) {
        LogUtil.i("getBeaconOffers - beaconId=" + act.beaconId
                + " - uuId=" + act.uuid
                + " - major=" + act.major
                + " - minor=" + act.minor
                + " - proximity=" + act.proximity);

        mSSBPManager.getBeaconOffers(act.beaconId, act.uuid, act.major, act.minor, act.proximity, offers -> {
            String offerBaseUrl = SSBPUtility.storeString(mContext, "ssbp_offerPath");
            if (!TextUtils.isEmpty(offerBaseUrl)) {
                for (SSBPOffer offer : offers) {
                    List<SSBPStore> links = offer.getOfferLinks();
                    for (SSBPStore link : links) {
                        try {
                            // The base path and link are concatenated before percent-escaping; a
                            // link that fails to encode is left unchanged and the loop continues.
                            String url = SSBPNetUtility.stringByAddingPercentEscapesUsingEncoding(offerBaseUrl + link.getValue(), "UTF-8");
                            link.setValue(url);

                        } catch (Exception ex) {

                        }
                    }
                }
            }

            if (mListener != null) {
                mListener.ssbpScannerHitBeaconOffers(offers, act);
            }
        });
    }

    public int getCouponRequestEnable() {
        return (int) SSBPSystemParamValue.get("CouponPocketEnable").getValue(mContext);
    }

    public int getCouponRequestInterval() {
        int interval = (int) SSBPSystemParamValue.get("CouponRequestInterval").getValue(mContext);
        return interval;
    }

    /**
     * Defaults to true when never set; scanStart does nothing further when this is false.
     */
    public boolean getDetectBeacon() {
        return mSSBPCache.getBoolean("_config:detect_beacon", true);
    }

    public int getGPSInterval() {
        return (int) SSBPSystemParamValue.get("GetGpsInterval").getValue(mContext);
    }

    public int getGpsOfferHandlingGlobalInterval() {
        return (int) SSBPSystemParamValue.get("GpsOfferHandlingGlobalInterval").getValue(mContext);
    }

    public int getGpsOfferHandlingInterval() {
        return (int) SSBPSystemParamValue.get("GpsOfferHandlingInterval").getValue(mContext);
    }

    public int getGpsOfferRequestGlobalInterval() {
        return (int) SSBPSystemParamValue.get("GpsOfferRequestGlobalInterval").getValue(mContext);
    }

    public int getGpsOfferRequestInterval() {
        return (int) SSBPSystemParamValue.get("GpsOfferRequestInterval").getValue(mContext);
    }

    /**
     * Looks up a stored beacon by its server id rather than by uuid, major and minor.
     */
    public TSsbpBeacon getInnerBeacon(String beaconId) {
        return SsbpBeaconDbHelper.getInstance(mContext).findByBeaconID(beaconId);
    }

    /**
     * Looks up the stored beacon matching the region's current uuid, major and minor.
     */
    public TSsbpBeacon getInnerBeacon(SSBPRegionInfo regionInfo) {
        return SsbpBeaconDbHelper.getInstance(mContext).findByBeacon(regionInfo.uuid, regionInfo.major, regionInfo.minor);
    }

    /**
     * Null before the first fix; otherwise formatted like getAccuracy.
     */
    public String getLatitude() {
        if (latitude == null) {
            return null;
        }
        return String.format(Locale.getDefault(), StringConstantsEight.NUMBER_FORMAT, latitude);
    }

    public String getLongitude() {
        if (longitude == null) {
            return null;
        }
        return String.format(Locale.getDefault(), StringConstantsEight.NUMBER_FORMAT, longitude);
    }

    /**
     * Fetches offers, prefixes their links like getBeaconOffers, and passes the list to the
     * listener; a non-RESULT event or any exception, including a result of the wrong type, yields
     * a null list.
     */
    @Deprecated
    public void getOffers(final OffersListener listener) {
        LogUtil.e(TAG, "getOffers");
        mSSBPManager.getOffers(new SSBPEventListener() {
            @Override
            public void result(SSBPEvent event) {

                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        List<SSBPOffer> offers = (List<SSBPOffer>) event.getObject();
                        String offerBaseUrl = SSBPUtility.storeString(mContext, "ssbp_offerPath");

                        if (!TextUtils.isEmpty(offerBaseUrl)) {
                            for (SSBPOffer offer : offers) {
                                List<SSBPStore> links = offer.getOfferLinks();
                                for (SSBPStore link : links) {
                                    try {
                                        String url = SSBPNetUtility.stringByAddingPercentEscapesUsingEncoding(offerBaseUrl + link.getValue(), "UTF-8");
                                        link.setValue(url);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onOffers(offers);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onOffers(null);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onOffers(null);
                    }
                }
            }
        });
    }

    /**
     * Same dispatch as getAdvertisement for a push ad, passing null for the beacon in every
     * callback.
     */
    public void getPushAd(String adId, String adsType, String size, final SSBPAdsManager.SSBPAdsResponse response) {
        LogUtil.e(TAG, "getPushAd - adsType=" + adsType
                + " - size=" + size);

        mSSBPManager.getPushAd(adId, adsType, size, new SSBPEventListener() {
            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        if (event.getObject() instanceof SSBPAdTag) {
                            SSBPAdTag template = (SSBPAdTag) event.getObject();
                            if (response != null) {
                                response.onAds(null, template, null, null);
                            }
                        } else if (event.getObject() instanceof String) {
                            String jsTag = (String) event.getObject();
                            if (response != null) {
                                response.onAds(null, null, jsTag, null);
                            }
                        } else {
                            List<SSBPAds> images = (List<SSBPAds>) event.getObject();
                            if (response != null) {
                                response.onAds(images, null, null, null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (response != null) {
                            response.onAds(null, null, null, null);
                        }
                    }

                } else {
                    if (response != null) {
                        response.onAds(null, null, null, null);
                    }
                }
            }
        });
    }

    /**
     * Fetches a campaign's offers, prefixes links with the stored offer path, and hands them to
     * the scanner listener; failures are only printed and no callback is made.
     */
    public void getPushCampaign(String campaignId) {
        LogUtil.e(TAG, "getPushCampaign");
        mSSBPManager.getPushCampaign(campaignId, new SSBPEventListener() {
            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        List<SSBPOffer> offers = (List<SSBPOffer>) event.getObject();
                        String offerBaseUrl = SSBPUtility.storeString(mContext, "ssbp_offerPath");

                        if (!TextUtils.isEmpty(offerBaseUrl)) {
                            for (SSBPOffer offer : offers) {
                                List<SSBPStore> links = offer.getOfferLinks();
                                for (SSBPStore link : links) {
                                    try {
                                        String url = SSBPNetUtility.stringByAddingPercentEscapesUsingEncoding(offerBaseUrl + link.getValue(), "UTF-8");
                                        link.setValue(url);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }

                        if (mListener != null) {
                            mListener.ssbpScannerPushCampaign(offers);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public int getSSIDOfferHandlingGlobalInterval() {
        return (int) SSBPSystemParamValue.get("SsidOfferHandlingGlobalInterval").getValue(mContext);
    }

    public int getSSIDOfferHandlingInterval() {
        return (int) SSBPSystemParamValue.get("SsidOfferHandlingInterval").getValue(mContext);
    }

    public int getSSIDOfferRequestGlobalInterval() {
        return (int) SSBPSystemParamValue.get("SsidOfferRequestGlobalInterval").getValue(mContext);
    }

    public int getSSIDOfferRequestInterval() {
        return (int) SSBPSystemParamValue.get("SsidOfferRequestInterval").getValue(mContext);
    }

    /**
     * Creates the shared Timer on first use; every sync task in this class is scheduled on it.
     */
    public Timer getSyncTimer() {
        if (mSyncTimer == null) {
            mSyncTimer = new Timer();
        }
        return mSyncTimer;
    }

    /**
     * Sends the cached UUID list version so the server can tell whether the list changed, then
     * reports SDK initialization as succeeded when a response arrives and as failed when it is
     * null.
     */
    public void getUuIds() {
        String lastVer = (String) mSSBPCache.get("ssbp:uuid_list_version");
        mSSBPManager.getUUIDs(lastVer, response -> {
            if (response != null) {
                if (mListener != null) {
                    mListener.onSSBPSdkInitialized(true);
                }
            } else {
                if (mListener != null) {
                    mListener.onSSBPSdkInitialized(false);
                    LogUtil.rawW(TAG, "[onSSBPSdkInitialized] has failed ::: getUuIds was null");
                }
            }
        });
    }

    /**
     * GPS and SSID switches are read from system parameters on every call, so they follow the
     * latest server refresh.
     */
    public boolean isEnableGPS() {
        return (boolean) SSBPSystemParamValue.get("GetGpsEnable").getValue(mContext);
    }

    public boolean isEnableSSID() {
        return (boolean) SSBPSystemParamValue.get("GetSsidEnable").getValue(mContext);
    }

    /**
     * Set by scanStart before the detect-beacon check, so it stays true even when scanning was
     * skipped for that reason, until scanStop runs.
     */
    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * Sensor accuracy changes need no handling; unreliable readings are filtered in
     * onSensorChanged instead.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Forwards the result of a permission request: on Android 11 and later any of the four request
     * codes re-runs requirePermission to report the next missing permission, while older versions
     * report grant or rejection from the first result only.
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults, final Activity activity) {
        // Device info is refreshed before anything else, so the server learns of the new
        // permission state regardless of the outcome.
        SSBPManager.getInstance(mContext).updateDeviceInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (requestCode == PermissionUtils.ACCESS_BLE_REQUEST_CODE
                    || requestCode == PermissionUtils.ACCESS_FG_LOCATION_REQUEST_CODE
                    || requestCode == PermissionUtils.ACCESS_BG_LOCATION_REQUEST_CODE
                    || requestCode == PermissionUtils.POST_NOTIFICATIONS_REQUEST_CODE) {

                requirePermission(activity);
            }
        } else {
            if (PermissionUtils.ACCESS_LOCATION_REQUEST_CODE == requestCode) {
                if (mListener != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mListener.ssbpScannerDidPermissionGranted();
                    } else {
                        mListener.ssbpScannerDidPermissionRejected();
                    }
                }
            }
        }
    }

    /**
     * Drops readings the sensor marks unreliable, then either updates headings or resets both to
     * zero depending on isHeading.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // if ACCURACY_UNRELIABLE should not be used for calculation
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return;
        }

        if (isHeading) {
            calcHeadingMagAcc(event);
        } else {
            magneticHeading = 0;
            trueHeading = 0;
        }
    }

    public void requestBGLocationPermission(Activity activity) {
        LogUtil.rawV(TAG, "RPF: SSBP request ACCESS_BG_LOCATION_REQUEST_CODE");
        PermissionUtils.firstTimeAskingPermissions(activity, PermissionUtils.BG_LOCATION_PERMISSION_R);
        ActivityCompat.requestPermissions(activity, PermissionUtils.BG_LOCATION_PERMISSION_R, PermissionUtils.ACCESS_BG_LOCATION_REQUEST_CODE);
    }

    public void requestFGLocationPermission(Activity activity) {
        LogUtil.rawV(TAG, "RPF: SSBP request ACCESS_FG_LOCATION_REQUEST_CODE");
        PermissionUtils.firstTimeAskingPermissions(activity, PermissionUtils.FG_LOCATION_PERMISSION_R);
        ActivityCompat.requestPermissions(activity, PermissionUtils.FG_LOCATION_PERMISSION_R, PermissionUtils.ACCESS_FG_LOCATION_REQUEST_CODE);
    }

    /**
     * Requests the location permission set, using the set for Android 10 and later when running
     * there.
     */
    public void requestLocationPermission(Activity activity) {
        String[] permissions = PermissionUtils.LOCATION_PERMISSION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = PermissionUtils.LOCATION_PERMISSION_Q;
        }
        LogUtil.rawV(TAG, "RPF: SSBP request ACCESS_LOCATION_REQUEST_CODE");
        ActivityCompat.requestPermissions(activity, permissions, PermissionUtils.ACCESS_LOCATION_REQUEST_CODE);
    }

    public void requestNearByPermission(Activity activity) {
        LogUtil.rawV(TAG, "RPF: SSBP request ACCESS_BLE_REQUEST_CODE");
        PermissionUtils.firstTimeAskingPermissions(activity, PermissionUtils.NEARBY_PERMISSION);
        ActivityCompat.requestPermissions(activity, PermissionUtils.NEARBY_PERMISSION, PermissionUtils.ACCESS_BLE_REQUEST_CODE);
    }

    /**
     * Asks for at most one missing permission group per call, in a fixed order: foreground
     * location, then background location, then nearby devices on Android 12 and later, then
     * notifications on Android 13 and later; each result comes back through
     * onRequestPermissionsResult, which leads to the next step.
     */
    public void requestPermission(final Activity activity) {
        LogUtil.rawV(TAG, "RPF: call requestPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A group is requested only if none of its permissions are granted and it has not been
            // asked before, so a denied group is not asked again here.
            if (!PermissionUtils.isAnyAllow(mContext, PermissionUtils.FG_LOCATION_PERMISSION_R) && !PermissionUtils.alreadyRequestPermissions(activity, PermissionUtils.FG_LOCATION_PERMISSION_R)) {
                requestFGLocationPermission(activity);
            } else if (!PermissionUtils.isAnyAllow(mContext, PermissionUtils.BG_LOCATION_PERMISSION_R) && !PermissionUtils.alreadyRequestPermissions(activity, PermissionUtils.BG_LOCATION_PERMISSION_R)) {
                requestBGLocationPermission(activity);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && !PermissionUtils.isAllAllow(mContext, PermissionUtils.NEARBY_PERMISSION)
                    && !mRequestedNearbyPermission) {
                // Set before asking so the nearby-devices prompt is shown at most once per
                // instance, whatever the user answers.
                mRequestedNearbyPermission = true;
                requestNearByPermission(activity);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !PermissionUtils.isAllAllow(mContext, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)
                    && !PermissionUtils.alreadyRequestPermissions(activity, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
                requestPostNotificationsPermission(activity);
            }

        } else {
            //request location
            requestLocationPermission(activity);
        }
    }

    public void requestPostNotificationsPermission(Activity activity) {
        LogUtil.rawV(TAG, "RPF: SSBP request POST_NOTIFICATIONS_PERMISSION");
        PermissionUtils.firstTimeAskingPermissions(activity, PermissionUtils.POST_NOTIFICATIONS_PERMISSION);
        ActivityCompat.requestPermissions(activity, PermissionUtils.POST_NOTIFICATIONS_PERMISSION, PermissionUtils.POST_NOTIFICATIONS_REQUEST_CODE);
    }

    /**
     * Reports to the listener the first missing permission group in the same order as
     * requestPermission, or that all are granted; on Android 11 and later it returns silently
     * without a listener.
     */
    public void requirePermission(Activity activity) {
        LogUtil.rawV(TAG, "RPF: call requirePermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mListener == null) {
                return;
            }

            // Location groups need any one permission granted, while nearby and notification
            // groups need all of theirs.
            if (!PermissionUtils.isAnyAllow(mContext, PermissionUtils.FG_LOCATION_PERMISSION_R)) {
                LogUtil.rawV(TAG, "RPF: requirePermission check missing FG_LOCATION_PERMISSION_R");
                mListener.ssbpScannerNeedRequestPermission(PermissionUtils.FG_LOCATION_PERMISSION_R);
            } else if (!PermissionUtils.isAnyAllow(mContext, PermissionUtils.BG_LOCATION_PERMISSION_R)) {
                LogUtil.rawV(TAG, "RPF: requirePermission check missing BG_LOCATION_PERMISSION_R");
                mListener.ssbpScannerNeedRequestPermission(PermissionUtils.BG_LOCATION_PERMISSION_R);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && !PermissionUtils.isAllAllow(mContext, PermissionUtils.NEARBY_PERMISSION)) {
                LogUtil.rawV(TAG, "RPF: requirePermission check missing NEARBY_PERMISSION");
                mListener.ssbpScannerNeedRequestPermission(PermissionUtils.NEARBY_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !PermissionUtils.isAllAllow(mContext, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)
                    && !PermissionUtils.alreadyRequestPermissions(activity, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
                LogUtil.rawV(TAG, "RPF: requirePermission check missing POST_NOTIFICATIONS_PERMISSION");
                mListener.ssbpScannerNeedRequestPermission(PermissionUtils.POST_NOTIFICATIONS_PERMISSION);
            } else {
                LogUtil.rawV(TAG, "RPF: requirePermission check All permission granted");
                mListener.ssbpScannerDidPermissionGranted();
            }

        } else {
            String[] permissions = PermissionUtils.LOCATION_PERMISSION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = PermissionUtils.LOCATION_PERMISSION_Q;
            }
            // Below Android 11 the decision is delegated to PermissionUtils.access, whose four
            // outcomes map onto the listener callbacks.
            PermissionUtils.access(activity, permissions, new PermissionUtils.PermissionAskListener() {

                @Override
                public void onNeedPermission(String[] permissions) {
                    if (mListener != null) {
                        mListener.ssbpScannerNeedRequestPermission(permissions);
                    }
                }

                @Override
                public void onPermissionDisabled() {
                    if (mListener != null) {
                        mListener.ssbpScannerDidPermissionRejected();
                    }
                }

                @Override
                public void onPermissionGranted() {
                    if (mListener != null) {
                        mListener.ssbpScannerDidPermissionGranted();
                    }
                }

                @Override
                public void onPermissionPreviouslyDenied() {
                    if (mListener != null) {
                        // A previous denial with some location already granted means only
                        // background access is lacking, so the listener is asked for that instead
                        // of a rationale.
                        if (PermissionUtils.isAnyAllow(activity, PermissionUtils.LOCATION_PERMISSION)) {
                            mListener.ssbpScannerNeedRequestPermissionBackground();
                        } else {
                            mListener.ssbpScannerNeedRequestPermissionRationale();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts one scan session; a second call while scanning is ignored, and the method is
     * synchronized so concurrent calls cannot start the scanner twice.
     */
    public synchronized void scanStart() {
        if (mIsScanning) {
            LogUtil.rawI(TAG, "Scanner was started");
            return;
        }
        LogUtil.rawI(TAG, "Start scan");

        // Set before the detect-beacon check, so a disabled detector still leaves the manager
        // marked as scanning.
        mIsScanning = true;
        if (!getDetectBeacon()) {
            LogUtil.w(TAG, "scanStart failed ::: Detect beacon was disable.", null);
            return;
        }

        // The UUID filter is rebuilt from the cached list; if the cache has no list, any previous
        // map is kept as is.
        List<String> uuids = (List<String>) mSSBPCache.get("ssbp:uuid_list");
        if (uuids != null) {
            mUuidMap = new HashMap<>();
            for (String uuid : uuids) {
                if (uuid != null) {
                    // Keys are lower-cased so membership checks elsewhere, which also lower-case,
                    // ignore case.
                    uuid = uuid.toLowerCase();
                    mUuidMap.put(uuid, uuid);
                }
            }
        }

        // The scanner receives the cached list as stored, not the lower-cased copies.
        mSSBPBeaconScanner.setUUIDs(uuids);
        mSSBPBeaconScanner.startBeaconScan();
        // Persists that scanning was started.
        mSSBPCache.store("_config:is_started", true);

        startTimerTaskAnalyticNetworkConnection();

        // The location engine runs only while GPS is enabled; otherwise any running engine and GPS
        // sync task are stopped.
        if (isEnableGPS()) {
            startLocationService();
        } else {
            LogUtil.w(TAG, ":: stopLocationService when gps=false");
            stopLocationService();
        }
    }

    /**
     * Ends the session: clears the started flag, tears down network tasks, disposes the scanner
     * and stops location; it is not synchronized with scanStart.
     */
    public void scanStop() {
        LogUtil.rawI(TAG, "Stop scan");

        mSSBPCache.store("_config:is_started", false);

        stopTimerTaskAnalyticNetworkConnection();
        mIsScanning = false;
        // The map is emptied rather than set to null, so until the next scanStart addBeacon
        // rejects every UUID and ranging skips every beacon.
        if (mUuidMap != null) {
            mUuidMap.clear();
        }
        mSSBPBeaconScanner.dispose();
        mSSBPBeaconScanner.setUUIDs(null);
        stopLocationService();
    }

    /**
     * Replaces the whole local beacon table with the given list, then clears the stored public
     * beacon date and stores the given beacon date.
     */
    @Deprecated
    public void setBeaconList(List<SSBPBeacon> beaconList, String publicBeaconDate) {
        clearAllBeacon();
        if (beaconList != null) {
            for (SSBPBeacon ssbpBeacon : beaconList) {
                TSsbpBeacon tSsbpBeacon = new TSsbpBeacon();
                tSsbpBeacon.beaconId = ssbpBeacon.getBeaconId();
                tSsbpBeacon.beaconName = ssbpBeacon.getBeaconName();
                tSsbpBeacon.major = ssbpBeacon.getMajor();
                tSsbpBeacon.minor = ssbpBeacon.getMinor();
                tSsbpBeacon.proximity = ssbpBeacon.getProximity();
                tSsbpBeacon.localName = ssbpBeacon.getLocalName();
                tSsbpBeacon.moduleId = ssbpBeacon.getModuleId();
                tSsbpBeacon.latitude = ssbpBeacon.getLatitude();
                tSsbpBeacon.longitude = ssbpBeacon.getLongitude();
                tSsbpBeacon.altitude = ssbpBeacon.getAltitude();
                tSsbpBeacon.facilityId = ssbpBeacon.getFacilityId();
                tSsbpBeacon.floorId = ssbpBeacon.getFloorId();
                tSsbpBeacon.relativeX = ssbpBeacon.getRelativeX();
                tSsbpBeacon.relativeY = ssbpBeacon.getRelativeY();
                tSsbpBeacon.actions = ssbpBeacon.getActions();
                SsbpBeaconDbHelper.getInstance(mContext).add(tSsbpBeacon);
            }
        }
        SSBPUtility.storeString(mContext, "", "ssbp_publicBeaconDate");
        SSBPUtility.storeString(mContext, publicBeaconDate, "ssbp_beaconDate");
    }

    /**
     * changeFromMaster false marks the interval as locally owned, so checkSystemParamConfig will
     * not overwrite it; true lets server values apply again.
     */
    public void setBeaconOfferHandlingInterval(int newOfferInterval, boolean changeFromMaster) {
        sysParamOfferHandlingInterval = changeFromMaster;

        SSBPSystemParamValue.get("OfferHandlingInterval").apply(mContext, newOfferInterval + "");
    }

    public void setBeaconOfferInterval(int newOfferInterval, boolean changeFromMaster) {
        sysParamBeaconOfferHandlingInterval = changeFromMaster;

        SSBPSystemParamValue.get("OfferRequestInterval").apply(mContext, newOfferInterval + "");
    }

    /**
     * Persisted, so the choice survives process restarts and is read by scanStart.
     */
    public void setDetectBeacon(boolean detectBeacon) {
        mSSBPCache.store("_config:detect_beacon", detectBeacon);
    }

    public void setGlobalOfferHandlingInterval(int newOfferInterval, boolean changeFromMaster) {
        sysParamGlobalOfferHandlingInterval = changeFromMaster;

        SSBPSystemParamValue.get("OfferHandlingGlobalInterval").apply(mContext, newOfferInterval + "");
    }

    /**
     * Synchronized with scanStart, so the listener is not swapped while a scan is being started.
     */
    public synchronized void setListener(SSBPScannerListener listener) {
        mListener = listener;
    }

    /**
     * With coarse location granted, restarts the location engine at the GetGpsInterval rate,
     * caches each fix, updates declination, notifies the listener, logs the fix for sync, and
     * schedules the periodic GPS sync.
     */
    public void startLocationService() {
        if (checkPermission()) {
            // GetGpsInterval is in minutes; for example 5 gives 300000 ms, used as both the normal
            // and the fastest interval.
            long gpsInterval = getGPSInterval() * 60000;
            LocationOptions locationOptions = new LocationOptions.Builder()
                    .setInterval(gpsInterval)
                    .setFastestInterval(gpsInterval)
                    .build();
            // Earlier location requests are removed first, so repeated starts leave one active
            // request.
            LocationEngineManager.getInstance(mContext)
                    .removeLAllRequest()
                    .setLocationOptions(mContext, locationOptions)
                    .startRealTimeLocation(location -> {
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            altitude = location.getAltitude();
                            accuracy = location.getAccuracy();

                            // Declination needs latitude, longitude, altitude and the current time
                            // in milliseconds; it feeds the true-heading correction in
                            // calcHeadingMagAcc.
                            GeomagneticField geomagneticField = new GeomagneticField(latitude.floatValue(), longitude.floatValue(), altitude.floatValue(), new Date().getTime());
                            declination = geomagneticField.getDeclination();

                            if (mListener != null) {
                                mListener.ssbpScannerLocation(true);
                                mListener.onGPSLocationUpdated(location);
                            }

                            storeGPSTracking(location);
                            LogUtil.rawI(TAG, "[ProcessId= %s]:[Location updated= %s]", android.os.Process.myPid(), location.toString());
                        } else {
                            LogUtil.rawW(TAG, "Location updated null");
                        }
                    });

            // A second start while the GPS task is still scheduled makes the Timer reject it,
            // which schedulePeriodicGpsTracking logs.
            schedulePeriodicGpsTracking();
        }
    }

    /**
     * Schedules the self-trigger and POST network tasks to start after one second.
     */
    public void startScheduleSyncSsids() {
        int ssidLogSendIntervalMin = (int) SSBPSystemParamValue.get("SsidLogSendIntervalMin").getValue(mContext);
        try {
            // The self-trigger period uses the per-SSID request interval unless the global
            // handling interval is positive; for example request 5 and global 0 give 300000 ms,
            // while global 10 gives 600000 ms.
            long period_self_trigger = getSSIDOfferRequestInterval() * 60 * 1000;
            if (getSSIDOfferHandlingGlobalInterval() > 0) {
                period_self_trigger = getSSIDOfferHandlingGlobalInterval() * 60 * 1000;
            }
            getSyncTimer().scheduleAtFixedRate(mSelfTriggerNetworkInfoTask, 1_000, period_self_trigger);
            LogUtil.rawI(TAG, "SSID Schedule sync network [SELF_TRIGGER] task :: [Period= %s]", period_self_trigger);

            // SsidLogSendIntervalMin is in minutes; for example 60 gives a POST period of 3600000
            // ms.
            long period = ssidLogSendIntervalMin * 60 * 1000;
            getSyncTimer().scheduleAtFixedRate(mPostNetworkInfoTask, 1_000, period);
            LogUtil.rawI(TAG, "SSID Schedule sync network [POST] task :: [Period= %s]", period);

        } catch (IllegalStateException e) {
            LogUtil.rawW(TAG, "SSID Sync network 2 connection error :: [error= %s]", e.getMessage());
        }
    }

    /**
     * Stops the location engine and replaces the cancelled GPS task so a later start can schedule
     * it again.
     */
    public void stopLocationService() {
        if (LocationEngineManager.getInstance(mContext) != null) {
            LocationEngineManager.getInstance(mContext).stop();
        }
        mSyncGPSLocationTask.cancel();
        renewGPSSyncTask();
    }

    /**
     * Receives the scanner's callbacks: region entry switches to ranging, region exit records an
     * unknown proximity and may return to monitoring, ranging merges beacons and drives check-in,
     * and failures or missing Bluetooth are passed to the scanner listener.
     */
    public class SSBPActionRegionAdapter implements SSBPBeaconScan.SSBPBeaconScanListener {
        @Override
        public void didEnter(String uuid, String identifier) {
            // The message carries the region identifier and the local time for the log only.
            String msg = String.format(Locale.getDefault(), "%sのエリアに入りました - %s", identifier, SSBPUtility.makeLocaleDateTimeToString(new Date()));

            LogUtil.rawI(TAG, "Did enter::[proximityUUID= %s]:[identifier= %s]:[Message= %s]", uuid, identifier, msg);
            // Entering a region switches the scanner to ranging so individual beacons and their
            // proximity are reported.
            mSSBPBeaconScanner.setScanType(SSBPBeaconScan.SSBPBeaconScanType.Ranging);
        }

        @Override
        public void didExit(String uuid, String identifier) {
            String msg = String.format(Locale.getDefault(), "%sのエリアを出ました - %s", identifier, SSBPUtility.makeLocaleDateTimeToString(new Date()));

            LogUtil.rawI(TAG, "Did exit::[proximityUUID= %s]:[identifier= %s]:[Message= %s]", uuid, identifier, msg);

            // Exit has no concrete beacon, so one is built with major and minor -1 and Unknown
            // proximity to mark the region's beacon as gone.
            SSBPBeaconColumn beacon = new SSBPBeaconColumn();
            beacon.uuid = uuid;
            beacon.major = "-1";
            beacon.minor = "-1";
            beacon.proximity = SSBPBeaconColumn.Proximity.Unknown;
            // Passing true refreshes the last-detected time and fires the single-beacon change
            // callback if the proximity changed.
            checkBeaconRegion(beacon, null, true);
            mSSBPBeaconScanner.stopRanging(uuid);

            // In the background the scanner returns to monitoring at once; in the foreground it
            // does so only once no regions remain.
            if (!checkForeground()) {
                mSSBPBeaconScanner.setScanType(SSBPBeaconScan.SSBPBeaconScanType.Monitoring);
            } else {
                List<SSBPRegionInfo> regionInfos = mSSBPBeaconScanner.getRegionInfos();

                if (regionInfos == null || regionInfos.size() == 0) {
                    mSSBPBeaconScanner.setScanType(SSBPBeaconScan.SSBPBeaconScanType.Monitoring);
                }
            }
        }

        @Override
        public void didNotBLE() {
            if (mListener != null) {
                mListener.ssbpScannerDidNotBLE();
            }
        }

        @Override
        public void didNotEnabled() {
            if (mListener != null) {
                mListener.ssbpScannerDidNotEnabled();
            }
        }

        /**
         * Merges each ranged beacon whose UUID is allowed into the database and region state,
         * reports the batch to the listener, checks in beacons close enough when check-in/out is
         * on, and finally sends the collected debug logs.
         */
        @Override
        public void didRangeBeacon(List<SSBPBeaconColumn> beacons) {
            List<SSBPBeaconDebugLog> beaconDebugLogs = new ArrayList<>();
            LogUtil.rawI(TAG, "Range beacon :: [Number of beacon in range= %s]", beacons.size());
            beaconDebugLogs.add(new SSBPBeaconDebugLog("didRangeBeacon", "Ranging beacon", "Number of beacon in range= " + beacons.size(), "", "", ""));

            // Both beacon lists receive the same entries; they are passed to two different
            // listener callbacks.
            List<TSsbpBeacon> actBeacons = Collections.synchronizedList(new ArrayList<>());
            List<TSsbpBeacon> allActBeacons = Collections.synchronizedList(new ArrayList<>());
            List<SSBPRegionInfo> changes = Collections.synchronizedList(new ArrayList<>());

            for (SSBPBeaconColumn beacon : beacons) {
                // Without a UUID map nothing is processed, so ranging before the first scanStart
                // with a cached list yields empty callbacks.
                if (mUuidMap != null && mUuidMap.containsKey(beacon.uuid.toLowerCase())) {
                    TSsbpBeacon act = SsbpBeaconDbHelper.getInstance(mContext).findByBeacon(beacon.uuid, beacon.major, beacon.minor);

                    // Live telemetry is written to the stored record first; checkBeaconRegion then
                    // reloads that record and handles proximity changes.
                    if (act != null) {
                        if (beacon.isBatteryLevelPacket) {
                            act.batteryLevel = beacon.batteryLevel;
                        }
                        act.batteryStatus = beacon.batteryStatus;
                        act.rssi = (int) beacon.rssi;
                        act.distance = beacon.distance;
                        act.txPower = beacon.power;
                        SsbpBeaconDbHelper.getInstance(mContext).update(act);
                    }

                    LogUtil.rawV(TAG, "Did range beacon :: [uuid= %s]:[major= %s]:[minor= %s]:[batteryStatus= %s]", beacon.uuid, beacon.major, beacon.minor, beacon.batteryStatus);
                    beaconDebugLogs.add(new SSBPBeaconDebugLog("didRangeBeacon", "Ranging beacon", "Number of beacon in range= " + beacons.size(), beacon.uuid, beacon.major, beacon.minor));

                    TSsbpBeacon changedBeacon = checkBeaconRegion(beacon, changes, false);
                    if (changedBeacon != null) {
                        allActBeacons.add(changedBeacon);
                        actBeacons.add(changedBeacon);
                    }
                }
            }

            // Listeners are called once per ranging batch, even when no beacon passed the filter.
            if (mListener != null) {
                mListener.ssbpScannerChangeBeacons(changes, allActBeacons);
                mListener.ssbpScannerHitBeacons(actBeacons);
            }

            // Check in detected beacons when check-in/out mode is enabled
            if (mbCheckInOutEnabled && mCheckInOutListener != null) {
                for (TSsbpBeacon act : allActBeacons) {
                    // Unknown proximity is excluded explicitly; otherwise a beacon qualifies when
                    // its proximity value is at most the configured check-in proximity's value.
                    if ((act.proximity != SSBPBeaconColumn.Proximity.Unknown.ordinal()) && (act.proximity <= mCheckInProximity.getProximity())) {
                        synchronized (mCheckedInBeaconListMap) {
                            // The uuid_major_minor key matches the one used when checking out, so
                            // each beacon is checked in at most once until it is checked out.
                            String beaconLocator = act.uuid + "_" + act.major + "_" + act.minor;
                            TSsbpBeacon beaconStatus = mCheckedInBeaconListMap.get(beaconLocator);
                            if (beaconStatus == null) {
                                LogUtil.d(TAG, "Check-In : New Beacon CheckIn : " + act.uuid + "_" + act.major + "_" + act.minor);
                                beaconDebugLogs.add(new SSBPBeaconDebugLog("didRangeBeacon", "Check-In : New Beacon CheckIn", "UUID/Major/Minor", act.uuid, act.major, act.minor));
                                act.lastDetected = System.currentTimeMillis();
                                // New beacon candidate. Add to list and initiate checkin
                                mCheckedInBeaconListMap.put(beaconLocator, act);

                                mCheckInOutListener.ssbpBeaconCheckIn(act);
                            } else {
                                LogUtil.d(TAG, "Check-In: Beacon is already in checked in status. Ignoring.. : " + act.uuid + "_" + act.major + "_" + act.minor);
                                beaconDebugLogs.add(new SSBPBeaconDebugLog("didRangeBeacon", "Check-In: Beacon is already in checked in status. Ignoring...", "UUID/Major/Minor", act.uuid, act.major, act.minor));
                                // Already checked-in beacons only get their last-seen time
                                // refreshed, which postpones their check-out.
                                beaconStatus.lastDetected = System.currentTimeMillis();
                            }
                        }
                    }
                }

                // The check-out loop is started only when none is pending and at least one beacon
                // is checked in.
                if (!mbStartCheckOutTimer && !mCheckedInBeaconListMap.isEmpty()) {
                    startCheckOutTimer();
                }
            }
            // The debug log list always holds at least the batch summary entry, so something is
            // sent on every ranging callback.
            SSBPManager.getInstance(mContext).addBeaconDebugLogs(beaconDebugLogs);
        }

        /**
         * A scanner start failure ends the whole session through scanStop, so scanStart can be
         * called again afterwards.
         */
        @Override
        public void didStartFailure(String s) {
            scanStop();
        }
    }
}
