/*
 * Location loader for one platform provider, named by a subclass through getProvider. It answers
 * last-location requests from LocationManager's cached fix and registers one platform
 * LocationListener per OnLocationUpdateListener for live updates. When the provider is off, not
 * permitted or has nothing, the request goes to the next loader of the chain. The
 * listener-to-callback map is the state that requestCallback and the remove methods share.
 */
package jp.dormelix.ssbp.core.location.loader;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.dormelix.ssbp.core.location.LocationOptions;
import jp.dormelix.ssbp.core.location.OnLocationUpdateListener;

/**
 * Loader over one LocationManager provider (getProvider). A provider that is off, not permitted or
 * without a last location hands the request to the next loader.
 */
abstract class HardwareLoader extends LocationLoader {

    private final LocationManager mLocationManager;
    /**
     * Each caller's listener maps to the platform callback registered for it, so removal can hand
     * that same object back to removeUpdates.
     */
    private final Map<OnLocationUpdateListener, LocationListener> mCallbacks = new HashMap<>();

    public HardwareLoader(Context context, LocationOptions options, LocationLoader locationLoader) {
        super(context, options, locationLoader);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public abstract String getProvider();

    private boolean isEnabled() {
        try {
            // Any failure, such as an unknown provider name, counts as disabled.
            return mLocationManager != null && mLocationManager.isProviderEnabled(getProvider());
        } catch (Exception e) {
            return false;
        }
    }

    private Location lastKnown() {
        try {
            // A missing location permission makes the lookup throw SecurityException, which reads
            // as no location.
            return isEnabled() ? mLocationManager.getLastKnownLocation(getProvider()) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void getLastLocation(OnLocationUpdateListener listener) {
        // Unlike loadLastLocation, this path neither uses nor updates the remembered location, and
        // when no loader in the chain has a fix the listener is never called.
        Location location = lastKnown();
        if (location != null) {
            listener.onLocationUpdated(location);
        } else if (getNext() != null) {
            getNext().getLastLocation(listener);
        }
    }

    @Override
    public void loadLastLocation(OnLocationUpdateListener listener) {
        // Returning here skips the provider, because canReuseLastLocation has already called the
        // listener.
        if (canReuseLastLocation(listener)) {
            return;
        }
        Location location = lastKnown();
        if (location != null) {
            // notifyLocationUpdated records the fix, so a later loadLastLocation within the
            // fastest interval can reuse it.
            notifyLocationUpdated(location, listener);
        } else {
            nextLoadLast(listener);
        }
    }

    @Override
    public void requestCallback(OnLocationUpdateListener listener) {
        // A listener already registered with this loader is not registered a second time.
        if (mCallbacks.containsKey(listener)) {
            return;
        }
        if (!isEnabled()) {
            nextRequest(listener);
            return;
        }
        LocationListener callback = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update also refreshes this loader's remembered location.
                notifyLocationUpdated(location, listener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Updates are delivered on the main thread, with the interval and minimum distance
            // from the options. The listener goes into the map only after registration succeeds,
            // so a failed request leaves no entry and is handed to the next loader.
            mLocationManager.requestLocationUpdates(getProvider(), getOptions().getInterval(),
                    getOptions().getMinDistance(), callback, Looper.getMainLooper());
            mCallbacks.put(listener, callback);
        } catch (SecurityException | IllegalArgumentException e) {
            nextRequest(listener);
        }
    }

    @Override
    public boolean removeCallback(OnLocationUpdateListener listener) {
        // Only this loader's map is searched; a listener that was handed on to a later loader is
        // not removed here and gives false.
        LocationListener callback = mCallbacks.remove(listener);
        if (callback == null) {
            return false;
        }
        mLocationManager.removeUpdates(callback);
        return true;
    }

    @Override
    public void removeAllCallback() {
        for (LocationListener callback : mCallbacks.values()) {
            mLocationManager.removeUpdates(callback);
        }
        // Clearing after the loop lets the same listeners register again through requestCallback.
        mCallbacks.clear();
    }

    @Override
    public void stop() {
        // Stopping walks down the chain, removing the callbacks of this loader and of every later
        // one.
        removeAllCallback();
        if (getNext() != null) {
            getNext().stop();
        }
    }
}
