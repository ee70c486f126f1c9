package jp.dormelix.ssbp.core.location.loader;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import jp.dormelix.ssbp.core.location.LocationOptions;
import jp.dormelix.ssbp.core.location.OnLocationUpdateListener;

/**
 * One loader of the location chain: Fused, then Network, then GPS. A loader that gets no location
 * hands the request to its next loader.
 */
public abstract class LocationLoader {

    private final Context mContext;
    private final LocationOptions mOptions;
    private final LocationLoader mNext;
    /**
     * Last location this loader delivered and its wall-clock time in ms, read by
     * canReuseLastLocation.
     */
    private Location mLastLocation;
    private long mLastLocationAt;

    public LocationLoader(Context context, LocationOptions options, LocationLoader next) {
        mContext = context;
        mOptions = options;
        mNext = next;
    }

    /**
     * The chain Fused, then Network, then GPS; without Google Play services it starts at Network.
     */
    public static LocationLoader getDefault(Context context, LocationOptions options) {
        // Network then GPS is built first, so both chains end in the same hardware loaders.
        LocationLoader hardware = new NetworkLoader(context, options, new GPSLoader(context, options));
        // Any result but SUCCESS, such as missing or disabled services, leaves the Fused loader
        // out.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return hardware;
        }
        return new FusedLoader(context, options, hardware);
    }

    protected Context getContext() {
        return mContext;
    }

    protected LocationOptions getOptions() {
        return mOptions;
    }

    public LocationLoader getNext() {
        return mNext;
    }

    public abstract void getLastLocation(OnLocationUpdateListener listener);

    public abstract void loadLastLocation(OnLocationUpdateListener listener);

    public abstract void requestCallback(OnLocationUpdateListener listener);

    public abstract boolean removeCallback(OnLocationUpdateListener listener);

    public abstract void removeAllCallback();

    public abstract void stop();

    public void requestUpdate(OnLocationUpdateListener listener) {
        // Only this loader is asked. It passes the listener down the chain itself when it can't
        // serve it.
        requestCallback(listener);
    }

    /**
     * Removes the updates of this loader and of every loader after it.
     */
    public void removeAllUpdate() {
        removeAllCallback();
        if (mNext != null) {
            mNext.removeAllUpdate();
        }
    }

    /**
     * Answers with the last location this loader delivered while it is newer than the fastest interval.
     */
    protected boolean canReuseLastLocation(OnLocationUpdateListener listener) {
        // For example, with a fastest interval of 5000 ms a location 3 s old is reused and one 6 s
        // old is not. The age uses the wall clock.
        if (mLastLocation != null && System.currentTimeMillis() - mLastLocationAt < mOptions.getFastestInterval()) {
            listener.onLocationUpdated(mLastLocation);
            return true;
        }
        return false;
    }

    /**
     * Loads the last location from the next loader; at the end of the chain the options' default location.
     */
    protected void nextLoadLast(OnLocationUpdateListener listener) {
        if (mNext != null) {
            mNext.loadLastLocation(listener);
        } else if (mOptions.getDefaultLocation() != null) {
            listener.onLocationUpdated(mOptions.getDefaultLocation());
        }
    }

    protected void nextRequest(OnLocationUpdateListener listener) {
        // At the end of the chain the request is dropped without a callback.
        if (mNext != null) {
            mNext.requestCallback(listener);
        }
    }

    protected void notifyLocationUpdated(Location location, OnLocationUpdateListener listener) {
        // A null location is ignored and doesn't replace the last one.
        if (location == null) {
            return;
        }
        mLastLocation = location;
        mLastLocationAt = System.currentTimeMillis();
        listener.onLocationUpdated(location);
    }
}
