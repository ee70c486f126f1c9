/*
 * Process-wide singleton that fronts a LocationLoader and delegates each location call to it.
 * getInstance builds the manager with default options, and setLocationOptions swaps in a loader
 * built from new options. loadLastLocation also caches the delivered location so getLastLocation
 * can return it without a new query. stop clears the singleton and stops the loader, so the next
 * getInstance creates a fresh manager and loader.
 */
package jp.dormelix.ssbp.core.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.dormelix.ssbp.core.location.loader.LocationLoader;
import jp.dormelix.ssbp.core.logger.LogUtil;

public class LocationEngineManager implements LocationEngine {
    private static final String TAG = "LocationEngineManager";
    public static long UPDATE_INTERVAL = 2 * 1000;
    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mConditionLock = mLock.newCondition();
    private Location mLastLocation;
    private long mUpdatedAt;
    private LocationLoader mLoader;
    private static LocationEngineManager instance;


    @Override
    public LocationEngineManager getLocationEngineManager() {
        return instance;
    }

    /**
     * Creates the instance lazily on first call; later calls ignore their context and return the
     * same object until stop clears it.
     */
    public static LocationEngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationEngineManager(context, LocationLoader.getDefault(context, LocationOptions.getDefault()));
        }
        return instance;
    }


    private LocationEngineManager(Context context, LocationLoader loader) {
        WeakReference<Context> weakContext = new WeakReference<>(context);
        this.mLoader = loader;

    }

    /**
     * Returns only what loadLastLocation last cached, and null until that has delivered a
     * location.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    public void getLoadLocation(OnLocationUpdateListener listener) {
        mLoader.getLastLocation(listener);
    }

    /**
     * Later calls on this manager go to the loader built from these options.
     */
    public LocationEngineManager setLocationOptions(Context context, LocationOptions options) {
        this.mLoader = LocationLoader.getDefault(context, options);
        return this;
    }

    public void startRealTimeLocation(OnLocationUpdateListener listener) {
        mLoader.requestUpdate(listener);
    }

    public LocationEngineManager removeLAllRequest() {
        mLoader.removeAllUpdate();
        return this;
    }

    /**
     * Requires both coarse and fine location; with only coarse granted, the loop returns false on
     * the fine check.
     */
    @Override
    public boolean isAllowed(Context context) {
        final String[] permits = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        };
        for (String permit : permits) {
            int ret = ContextCompat.checkSelfPermission(context, permit);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cache and timestamp are set before the listener runs, so getLastLocation already returns
     * this location inside the listener.
     */
    public void loadLastLocation(OnLocationUpdateListener listener) {

        mLoader.loadLastLocation(lastLocation -> {
            mLastLocation = lastLocation;
            mUpdatedAt = System.currentTimeMillis();
            listener.onLocationUpdated(lastLocation);
        });
    }


    public void stop() {
        LogUtil.rawI(TAG, "Stop");
        instance = null;
        if (mLoader != null) {
            mLoader.stop();
        }
    }
}
