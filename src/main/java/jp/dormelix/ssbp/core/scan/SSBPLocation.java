/*
 * A lazily created singleton that tracks the device position through the fused location provider
 * and registers geofences, reporting to one SSBPLocationListener. checkLocationSetting is the
 * entry point: it reads which providers are enabled, picks a request priority, and then either
 * starts location updates or asks the listener to prompt the user. Every fix, whether from the
 * last known location, periodic updates or a geofence event routed from SSBPGeofenceScan, passes
 * through setLocationInfo. That method fills the public coordinate fields and calls
 * didSuccessLocationUpdate. The listener should be set first, because callbacks that arrive while
 * it is null are dropped.
 */
package jp.dormelix.ssbp.core.scan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;

@Deprecated
public class SSBPLocation {

    private static final String TAG = SSBPLocation.class.getSimpleName() + " - ";
    /**
     * Created on the first getInstance call and then shared by every caller, including
     * SSBPGeofenceScan.
     */
    private static SSBPLocation instance;
    private FusedLocationProviderClient mFusedLocationProviderClient = null;
    private GeofencingClient mGeofencingClient = null;
    private LocationCallback mLocationCallbacks = null;

    private SSBPLocationListener mListener;
    /**
     * Becomes true once a fix has been stored; only clear, called from the constructor, sets it
     * back to false.
     */
    private boolean bLocation = false;
    /**
     * The last stored fix. These are public and read directly by callers, and stay null until
     * setLocationInfo receives a location.
     */
    public Double latitude = null, longitude = null, altitude = null;
    public Float accuracy = null;
    public String loc = "";
    /**
     * Starts at high accuracy; checkLocationSetting calls setMode to rewrite it before starting
     * the service.
     */
    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;

    private SSBPLocation() {
        clear();
    }

    // 現在ネットワークに接続しているか
    private int checkNetwork(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? 1 : 0;
    }

    private int checkProvider(Context c) {
        // Adds 1 when the network provider is enabled and 2 when GPS is, so 0 means neither, 1
        // network only, 2 GPS only and 3 both. For example, GPS alone gives 2. It returns -1 when
        // there is no LocationManager.
        int mode = 0;
        LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return -1;
        } else {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                mode += 1;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                mode += 2;
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            }
        }
        return mode;
    }

    /**
     * Forgets the stored fix, so hasLocation reports false until the next location arrives.
     */
    private void clear() {
        latitude = null;
        longitude = null;
        altitude = null;
        accuracy = null;
        bLocation = false;
    }

    /**
     * From Android S onward this builds a service PendingIntent marked FLAG_MUTABLE so the
     * geofencing service can fill in the event extras. Earlier versions use a service intent.
     */
    private PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, SSBPGeofenceScan.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest getGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With a dwell initial trigger, fences the device is already inside report dwell
        // transitions, not enter, which SSBPGeofenceScan routes to enteredGeofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(geofences);
        return builder.build();
    }

    static public SSBPLocation getInstance() {
        if (instance == null) {
            instance = new SSBPLocation();
        }
        return instance;
    }

    private LocationCallback getLocationCallbacks() {
        // Created once and reused, so stopLocationService can unregister the exact object passed
        // to requestLocationUpdates.
        if (mLocationCallbacks == null) {
            mLocationCallbacks = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null) {
                        // Uses the first location in the batch; when the batch is empty it falls
                        // back to getLastLocation.
                        if (locationResult.getLocations().isEmpty())
                            setLocationInfo(locationResult.getLastLocation());
                        else
                            setLocationInfo(locationResult.getLocations().get(0));
                        LogUtil.i(locationResult.toString());
                    } else {
                        LogUtil.i("LocationResult null");
                    }
                    super.onLocationResult(locationResult);
                }
            };
        }
        return mLocationCallbacks;
    }

    private void requestLocation() {
        // Does nothing until startLocationService has created the client. It hands over the last
        // known location as soon as it is available, then requests ongoing updates delivered
        // through the calling thread's Looper.
        if (mFusedLocationProviderClient != null) {
            LocationRequest mLocationRequest = LocationRequest.create();
            //時間間隔を設定　ミリ秒単位です。
            mLocationRequest.setInterval(32);
            //早い時間間隔を設定　ミリ秒単位です。
            mLocationRequest.setFastestInterval(2000);
            //どのくらいの精度が必要か
            mLocationRequest.setPriority(priority);
            mLocationRequest.setSmallestDisplacement(0);
            LogUtil.i("Location Request setPriority = " + priority);
            try {
                //最後の位置をだす
                mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                    if (location != null) {
                        LogUtil.i(String.format(Locale.getDefault(), "Last = %s,%s:(%s)", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy())));
                        setLocationInfo(location);
                    } else {
                        LogUtil.w("Location null");
                    }
                });
                // 位置情報の更新を要求
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, getLocationCallbacks(), Looper.myLooper());
            } catch (SecurityException e) {
                // Thrown when location permission is missing; it is logged as a warning and no
                // updates start.
                LogUtil.rawW(TAG, "Error while fetching location info : ");
            }
        }
    }

    private void setLocationInfo(Location location) {
        // A null location is ignored, so the previous coordinates and the bLocation flag stay as
        // they were.
        if (location == null) return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        bLocation = true;
        if (mListener != null) {
            mListener.didSuccessLocationUpdate();
        }
    }

    private void setMode(int mode) {
        // Maps a mode to a priority: 1 gives balanced power, 2 low power and 3 no power, and any
        // other value gives high accuracy. checkLocationSetting passes only 0 or 1.
        if (mode == 1) {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            return;
        }
        if (mode == 2) {
            priority = LocationRequest.PRIORITY_LOW_POWER;
            return;
        }
        if (mode == 3) {
            priority = LocationRequest.PRIORITY_NO_POWER;
            return;
        }
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    }

    private void startLocationService(Context context) {
        // Creates the fused client on first use and starts updates only when Google Play services
        // is available. A user-resolvable failure goes to confirmUserRecoverGPS with its status
        // code, and any other failure goes to didFailCheck. Exceptions are printed, not rethrown.
        try {
            if (mFusedLocationProviderClient == null)
                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (status == ConnectionResult.SUCCESS) {
                requestLocation();
                return;
            }
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                if (mListener != null)
                    mListener.confirmUserRecoverGPS(status);
                return;
            }
            if (mListener != null)
                mListener.didFailCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocationService() {
        LogUtil.rawI(TAG, "Stop location service");
        // Updates can only be removed through the cached callback; if updates were never
        // requested, the call is skipped.
        if (mFusedLocationProviderClient != null && mLocationCallbacks != null) {
            try {
                //位置情報更新をキャンセル
                mFusedLocationProviderClient.removeLocationUpdates(mLocationCallbacks);
            } catch (Exception e) {
                LogUtil.rawE(TAG, "Stop location service failed", e);
            }
        }
    }

    /**
     * Stops location updates only; registered geofences stay until removeGeofences is called.
     */
    public void Dispose() {
        stopLocationService();
    }

    public void addGeofences(Context context, List<Geofence> list) {
        // The geofencing client is created once and reused by removeGeofences; a missing
        // permission makes registration quietly do nothing.
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(context);
        }
        try {
            mGeofencingClient.addGeofences(getGeofencingRequest(list), getGeofencePendingIntent(context));
        } catch (SecurityException e) {
            // do nothing
        }
    }

    public void checkLocationSetting(Context context) {
        int mode = checkProvider(context);
        // Worked cases: GPS enabled (mode 2 or 3) selects high accuracy, network only (1) selects
        // balanced power, and no providers (0) or no LocationManager (-1) starts nothing.
        if (mode > 1) {
            setMode(0);
        } else {
            if (mode <= 0) {
                if (mListener != null) {
                    // When storeInteger(context, "LocOne") returns 0, the code stores 1 under
                    // LocOne and calls confirmSettingGPS; any other value leads to didFailCheck
                    // instead. Without a listener, the method returns before reading or storing
                    // anything.
                    int count = SSBPUtility.storeInteger(context, "LocOne");
                    if (count == 0) {
                        try {
                            count = 1;
                            SSBPUtility.storeInteger(context, count, "LocOne");
                        } catch (Exception ee) {
                        }
                        mListener.confirmSettingGPS();
                    } else {
                        mListener.didFailCheck();
                    }
                    return;
                }
                return;
            }
            setMode(1);
        }
        checkNetwork(context);
        // Reached only when at least one provider is enabled and the priority has been set.
        startLocationService(context);
    }

    public void enterGeofence(List<String> triggeredGeofences, Location location) {
        // The triggering location is stored before the listener is notified, so hasLocation and
        // the coordinate fields are current inside the callback.
        setLocationInfo(location);
        if (mListener != null)
            mListener.enterGeofences(triggeredGeofences);
    }

    public void enteredGeofence(List<String> triggeredGeofences, Location location) {
        // Reached for dwell transitions, including the initial trigger for fences the device is
        // already inside.
        setLocationInfo(location);
        if (mListener != null)
            mListener.enteredGeofences(triggeredGeofences);
    }

    public void exitGeofence(List<String> triggeredGeofences, Location location) {
        // Like the enter path, this stores the location first and then passes the exited fence ids
        // on.
        setLocationInfo(location);
        if (mListener != null)
            mListener.exitGeofences(triggeredGeofences);
    }

    public boolean hasLocation() {
        return bLocation;
    }

    public void removeGeofences(Context context) {
        // There is nothing to remove if addGeofences never ran. Otherwise removal goes by the
        // shared PendingIntent, so every fence added through it is dropped at once.
        if (mGeofencingClient == null)
            return;// do nothing
        try {
            mGeofencingClient.removeGeofences(getGeofencePendingIntent(context));
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setListener(SSBPLocationListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null silences every
        // callback.
        mListener = listener;
    }

    /**
     * Callbacks for settings prompts, failures, fix updates and geofence transitions; the three
     * geofence methods receive the request ids of the fences involved.
     */
    public interface SSBPLocationListener {
        public void confirmSettingGPS();

        public void confirmUserRecoverGPS(int errorCode);

        public void didFailCheck();

        public void didSuccessLocationUpdate();

        public void enterGeofences(List<String> triggeredGeofences);

        public void enteredGeofences(List<String> triggeredGeofences);

        public void exitGeofences(List<String> triggeredGeofences);
    }

}
