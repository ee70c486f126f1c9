/*
 * Location loader backed by the Play Services fused provider, with one LocationRequest built from
 * the LocationOptions at construction. getLastLocation and loadLastLocation each ask once for the
 * last known fix and pass the listener on (getNext or nextLoadLast) when none is available.
 * loadLastLocation also suppresses repeats by comparing against mLastLocation with isDiff.
 * requestCallback registers one LocationCallback per listener in mCallbacks, which the remove
 * methods and stop use to unregister.
 */
package jp.dormelix.ssbp.core.location.loader;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;

import jp.dormelix.ssbp.core.location.LocationOptions;
import jp.dormelix.ssbp.core.location.OnLocationUpdateListener;

class FusedLoader extends LocationLoader {
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Keyed by listener object, so each listener has at most one active callback and the same
     * object must be passed to remove it.
     */
    private final HashMap<OnLocationUpdateListener, LocationCallback> mCallbacks = new HashMap<>();
    /**
     * Last fix delivered by loadLastLocation; isDiff compares new fixes against it to suppress
     * repeats.
     */
    private Location mLastLocation;


    public FusedLoader(Context context, LocationOptions options, LocationLoader locationLoader) {
        super(context,options, locationLoader);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.getContext());
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(options.getInterval());
        mLocationRequest.setSmallestDisplacement(options.getMinDistance());
        mLocationRequest.setPriority(options.getPriority());

    }


    /***
     * 座標被りチェック
     * @param from from location
     * @param to to location
     * @return boolean
     */
    private boolean isDiff(Location from, Location to) {

        // A fix at exactly 0,0 counts as unchanged even when from is null, as with the
        // LocationOptions placeholder.
        if (to.getLatitude() == 0 && to.getLongitude() == 0) {
            return false;
        }
        if (from == null) {
            return true;
        }
        // Exact comparison: (35.0, 139.0) against (35.0, 139.0) gives false, while a latitude of
        // 35.0001 gives true.
        return from.getLatitude() != to.getLatitude() || from.getLongitude() != to.getLongitude();
    }

    @Override
    public void getLastLocation(OnLocationUpdateListener onLocationUpdateListener) {
        mFusedLocationProviderClient
                .getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        onLocationUpdateListener.onLocationUpdated(location);
                    } else {
                        // A null fix means the provider has no cached location, so the next loader
                        // is asked instead.
                        getNext().getLastLocation(onLocationUpdateListener);
                    }
                });
    }


    @Override
    public void loadLastLocation(OnLocationUpdateListener onLocationUpdateListener) {

        // When canReuseLastLocation returns true, no provider query is made.
        if (this.canReuseLastLocation(onLocationUpdateListener)) {
            return;
        }
        // Cancellation and failure go to nextLoadLast, the same fallback as a null fix.
        mFusedLocationProviderClient
                .getLastLocation()
                .addOnSuccessListener(location -> {
                    // A non-null fix equal to mLastLocation falls through both branches, so the
                    // listener is not called and no fallback runs.
                    if (location != null && this.isDiff(this.mLastLocation, location)) {

                        mLastLocation = location;
                        onLocationUpdateListener.onLocationUpdated(location);
                    } else if (location == null) {
                        nextLoadLast(onLocationUpdateListener);
                    }
                })
                .addOnCanceledListener(() -> nextLoadLast(onLocationUpdateListener))
                .addOnFailureListener(e -> nextLoadLast(onLocationUpdateListener));

    }

    @Override
    public void removeAllCallback() {
        // Updates are unregistered and the map is cleared, so requestCallback can register these
        // listeners again.
        for (Map.Entry<OnLocationUpdateListener, LocationCallback> entry : mCallbacks.entrySet()) {
            mFusedLocationProviderClient.removeLocationUpdates(entry.getValue());
        }
        mCallbacks.clear();
    }

    @Override
    public boolean removeCallback(OnLocationUpdateListener listener) {
        LocationCallback callback = mCallbacks.get(listener);
        if (callback == null) {
            return false;
        }
        // The entry is removed from mCallbacks, so the same listener can be requested again.
        mCallbacks.remove(listener);
        mFusedLocationProviderClient.removeLocationUpdates(callback);
        return true;
    }

    @Override
    public void requestCallback(OnLocationUpdateListener onLocationUpdateListener) {
        // Without this guard, a second request for the same listener would replace its map entry
        // and leave the first callback registered where removeCallback cannot reach it.
        if (mCallbacks.containsKey(onLocationUpdateListener)){
            return;
        }
        //do request
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    nextRequest(onLocationUpdateListener);
                } else {
                    // An empty batch falls back to the result's last location; otherwise the first
                    // location in the batch is delivered.
                    if (locationResult.getLocations().isEmpty()) {
                        notifyLocationUpdated(locationResult.getLastLocation(),onLocationUpdateListener);
                    }
                    else{
                        notifyLocationUpdated(locationResult.getLocations().get(0),onLocationUpdateListener);
                    }
                }
            }
        };

        mCallbacks.put(onLocationUpdateListener, callback);

        //request update

        mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, callback, null);
    }

    @Override
    public void stop() {
        // Updates are unregistered and the next loader is stopped too, as HardwareLoader does.
        removeAllCallback();
        if (getNext() != null) {
            getNext().stop();
        }
        // With the client nulled, any later call on this loader throws NullPointerException, so
        // stop must be the final call.
        mLastLocation = null;
        mLocationRequest = null;
        mFusedLocationProviderClient = null;
    }

}
