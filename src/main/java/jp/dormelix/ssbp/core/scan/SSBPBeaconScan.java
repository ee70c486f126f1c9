/*
 * Singleton BLE scanner behind the SDK's beacon events. startBeaconScan starts one unfiltered
 * platform scan and a main-thread tick; each scan result is parsed, filtered by the configured
 * UUIDs and recorded in three places: the region list, the last time each UUID was heard, and the
 * beacons heard since the last tick. onBeacon raises didEnter, while tick turns the recorded state
 * into didExit and didRangeBeacon. A non-null mScanner marks a running scan; the shared state is
 * guarded by the instance lock, and onBeacon and tick call the listener outside that lock.
 */
package jp.dormelix.ssbp.core.scan;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPBeaconColumn;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;
import jp.dormelix.ssbp.core.model.SSBPServiceData;

/**
 * The BLE beacon scanner driven by SSBPScannerManager. It parses iBeacon packets (Apple
 * manufacturer data) and service-data packets with SSBPBeaconColumn, keeps one region per beacon
 * UUID (identifier = UUID), reports didEnter on a region's first packet, the beacons heard in each
 * ranging period through didRangeBeacon, and didExit when a region is silent for EXIT_TIMEOUT_MS.
 */
public class SSBPBeaconScan {

    private static final String TAG = SSBPBeaconScan.class.getSimpleName();
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final ParcelUuid KONTAKT_SERVICE = ParcelUuid.fromString("0000d00d-0000-1000-8000-00805f9b34fb");
    static final long RANGING_PERIOD_MS = 1000;
    /**
     * A region exits at the first tick at least this long after its last packet; e.g. last heard
     * at 0 ms, a tick at 9500 ms keeps it and one at 10500 ms removes it.
     */
    static final long EXIT_TIMEOUT_MS = 10000;

    public enum PermissionType {
        ALLOW_ALWAYS,
        ALLOW_WHILE_USING_APP,
        NOT_ALLOWED
    }

    public enum SSBPBeaconScanType {
        Ranging,
        Monitoring
    }

    public interface SSBPBeaconScanListener {
        void didEnter(String uuid, String identifier);

        void didExit(String uuid, String identifier);

        void didNotBLE();

        void didNotEnabled();

        void didRangeBeacon(List<SSBPBeaconColumn> beacons);

        void didStartFailure(String message);
    }

    private static SSBPBeaconScan instance;

    private final Context mContext;
    /**
     * Main-looper handler that runs tick; startBeaconScan and stopScan add and remove its
     * callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so stopRanging and findRegion can iterate it while entries are removed.
     */
    private final List<SSBPRegionInfo> mRegionInfos = new CopyOnWriteArrayList<>();
    /**
     * UUID to the wall-clock time of its latest packet; tick compares it with EXIT_TIMEOUT_MS.
     */
    private final Map<String, Long> mLastSeen = new HashMap<>();
    /**
     * Beacons heard since the last tick, one per uuid_major_minor key; a later packet from the
     * same beacon replaces the earlier one but keeps its place in insertion order.
     */
    private final Map<String, SSBPBeaconColumn> mRanged = new LinkedHashMap<>();
    private SSBPBeaconScanListener mListener;
    private SSBPBeaconScanType mScanType = SSBPBeaconScanType.Monitoring;
    private List<String> mUUIDs;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The scan is torn down first, so mScanner is null and a later startBeaconScan can try
            // again.
            stopScan();
            if (mListener != null) {
                mListener.didStartFailure("BLE scan failed: " + errorCode);
            }
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            // Reposts itself, so the tick keeps running until stopScan removes it.
            mHandler.postDelayed(this, RANGING_PERIOD_MS);
        }
    };

    private SSBPBeaconScan(Context context) {
        // Holding the application context keeps the static singleton from holding on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SSBPBeaconScan getInstance(Context context) {
        // Only the first call's context is used; later calls return the same scanner.
        if (instance == null) {
            instance = new SSBPBeaconScan(context);
        }
        return instance;
    }

    public void setListener(SSBPBeaconScanListener listener) {
        mListener = listener;
    }

    public List<SSBPRegionInfo> getRegionInfos() {
        return mRegionInfos;
    }

    /**
     * Only beacons of these UUIDs are reported; null reports every beacon.
     */
    public synchronized void setUUIDs(List<String> uuids) {
        if (uuids == null) {
            mUUIDs = null;
            return;
        }
        mUUIDs = new ArrayList<>();
        for (String uuid : uuids) {
            if (uuid != null) {
                // Stored lowercase and compared with the beacon's UUID lowercased, so case doesn't
                // matter; null entries are dropped, and an empty list lets no beacon through.
                mUUIDs.add(uuid.toLowerCase());
            }
        }
    }

    public PermissionType getPermissionType() {
        // NOT_ALLOWED only when neither fine nor coarse location is granted.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return PermissionType.NOT_ALLOWED;
        }
        // Background location is a separate permission only from API level Q; below that, a
        // foreground grant counts as ALLOW_ALWAYS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return PermissionType.ALLOW_WHILE_USING_APP;
        }
        return PermissionType.ALLOW_ALWAYS;
    }

    /**
     * Ranging scans at low latency, monitoring at low power; a running scan restarts in the new mode.
     */
    public void setScanType(SSBPBeaconScanType scanType) {
        if (mScanType == scanType) {
            return;
        }
        mScanType = scanType;
        // A non-null mScanner means a scan is running; when stopped, only the new type is recorded
        // for the next start.
        if (mScanner != null) {
            stopScan();
            startBeaconScan();
        }
    }

    public void startBeaconScan() {
        // A second start while running is ignored, also after a type change, which setScanType
        // handles by restarting.
        if (mScanner != null) {
            return;
        }
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (mListener != null) mListener.didNotBLE();
            return;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // A missing Bluetooth service or adapter and a disabled adapter all give no scanner and
        // are reported as didNotEnabled.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            if (mListener != null) mListener.didNotEnabled();
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(mScanType == SSBPBeaconScanType.Ranging ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        try {
            // A null filter list delivers every advertisement; filtering by UUID happens in
            // onBeacon.
            scanner.startScan(null, settings, mScanCallback);
        } catch (SecurityException e) {
            // mScanner stays null on failure, so the next start tries again.
            if (mListener != null) mListener.didStartFailure(e.getMessage());
            return;
        }
        mScanner = scanner;
        // Removing first keeps a single tick chain; the first tick comes one period after the
        // start.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, RANGING_PERIOD_MS);
        LogUtil.rawI(TAG, "Start BLE scan :: [type= %s]", mScanType);
    }

    private void stopScan() {
        // The tick is removed even when no scanner is set, so no period runs after a stop.
        mHandler.removeCallbacks(mTick);
        if (mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException | IllegalStateException e) {
                LogUtil.rawW(TAG, "Stop BLE scan :: [error= %s]", e.getMessage());
            }
            // Cleared even when stopScan threw, so the scanner counts as stopped either way.
            mScanner = null;
        }
    }

    /**
     * Stops scanning and forgets every region and ranged beacon.
     */
    public synchronized void dispose() {
        // No didExit is sent for the regions cleared here.
        stopScan();
        mRegionInfos.clear();
        mLastSeen.clear();
        mRanged.clear();
    }

    public synchronized void stopRanging(String uuid) {
        for (SSBPRegionInfo info : mRegionInfos) {
            // Removing inside the loop is allowed on the copy-on-write list, whose iterator sees
            // the list as it was when the loop began; no didExit is sent here, tick sends it after
            // this call.
            if (info.identifier.equals(uuid)) {
                mRegionInfos.remove(info);
            }
        }
        mLastSeen.remove(uuid);
        // Buffered beacons of the UUID are dropped too, so the next ranging period doesn't report
        // them.
        mRanged.values().removeIf(beacon -> beacon.uuid.equals(uuid));
    }

    private void onResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        SSBPBeaconColumn beacon = new SSBPBeaconColumn();
        // Manufacturer data under APPLE_COMPANY_ID is tried first; service data is tried only when
        // that fails.
        boolean parsed = beacon.setSpecificData(record.getManufacturerSpecificData(APPLE_COMPANY_ID));
        Map<ParcelUuid, byte[]> serviceData = record.getServiceData();
        if (!parsed && serviceData != null) {
            for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
                // Service data under KONTAKT_SERVICE is skipped, and the first other entry that
                // parses wins.
                if (!KONTAKT_SERVICE.equals(entry.getKey()) && beacon.setSpecificDataFromServicePacket(entry.getValue())) {
                    parsed = true;
                    break;
                }
            }
        }
        if (!parsed) {
            return;
        }
        SSBPServiceData data = new SSBPServiceData();
        if (data.analysisDataBle(record)) {
            beacon.moduleId = data.moduleId;
            beacon.firmwareVersion = data.firmwareVersion;
            // A negative battery level leaves the beacon's own value in place.
            if (data.batteryLevel >= 0) {
                beacon.batteryLevel = data.batteryLevel;
            }
        }
        beacon.rssi = result.getRssi();
        // A missing address or name becomes an empty string.
        beacon.bleAddress = result.getDevice() != null ? result.getDevice().getAddress() : "";
        beacon.localName = record.getDeviceName() != null ? record.getDeviceName() : "";
        beacon.calculateDistance();
        onBeacon(beacon);
    }

    private void onBeacon(SSBPBeaconColumn beacon) {
        boolean entered = false;
        synchronized (this) {
            if (mUUIDs != null && !mUUIDs.contains(beacon.uuid.toLowerCase())) {
                return;
            }
            // The time is stored before the region check, so a newly added region always has a
            // last-seen time when the next tick checks it.
            mLastSeen.put(beacon.uuid, System.currentTimeMillis());
            if (findRegion(beacon.uuid) == null) {
                SSBPRegionInfo info = new SSBPRegionInfo();
                info.identifier = beacon.uuid;
                info.uuid = beacon.uuid;
                mRegionInfos.add(info);
                entered = true;
            }
            // The beacon is buffered in both scan types; tick throws the buffer away unless
            // ranging.
            mRanged.put(beacon.uuid + "_" + beacon.major + "_" + beacon.minor, beacon);
        }
        // didEnter is called after the lock is released, with the UUID as both uuid and
        // identifier.
        if (entered && mListener != null) {
            mListener.didEnter(beacon.uuid, beacon.uuid);
        }
    }

    private SSBPRegionInfo findRegion(String identifier) {
        for (SSBPRegionInfo info : mRegionInfos) {
            if (info.identifier.equals(identifier)) {
                return info;
            }
        }
        return null;
    }

    /**
     * One ranging period: regions silent for EXIT_TIMEOUT_MS exit, then the beacons heard (ranging only).
     */
    private void tick() {
        List<SSBPRegionInfo> exited = new ArrayList<>();
        List<SSBPBeaconColumn> ranged;
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (SSBPRegionInfo info : mRegionInfos) {
                Long seen = mLastSeen.get(info.identifier);
                // A region with no last-seen time exits at once; the >= makes a gap of exactly
                // EXIT_TIMEOUT_MS an exit.
                if (seen == null || now - seen >= EXIT_TIMEOUT_MS) {
                    exited.add(info);
                }
            }
            // Snapshot, then clear, so each didRangeBeacon holds only beacons heard in the period
            // just ended.
            ranged = new ArrayList<>(mRanged.values());
            mRanged.clear();
        }
        for (SSBPRegionInfo info : exited) {
            // stopRanging removes the region before didExit, so a packet arriving later starts a
            // new region and a new didEnter.
            stopRanging(info.identifier);
            if (mListener != null) mListener.didExit(info.uuid, info.identifier);
        }
        // In monitoring mode the period's beacons are dropped; an empty period sends no
        // didRangeBeacon.
        if (mScanType == SSBPBeaconScanType.Ranging && !ranged.isEmpty() && mListener != null) {
            mListener.didRangeBeacon(ranged);
        }
    }
}
