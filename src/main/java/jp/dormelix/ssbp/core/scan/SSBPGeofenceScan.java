/*
 * An IntentService that receives geofence events through the PendingIntent built in SSBPLocation
 * and passes them on to the SSBPLocation singleton. Each intent is turned into a GeofencingEvent;
 * events that carry an error are logged and dropped. For enter, exit and dwell transitions it
 * collects the request ids of the triggering geofences and calls enterGeofence, exitGeofence or
 * enteredGeofence with the triggering location. That call stores the position and notifies the
 * listener. Any other transition type is only logged.
 */
package jp.dormelix.ssbp.core.scan;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.dormelix.ssbp.core.logger.LogUtil;

public class SSBPGeofenceScan extends IntentService {
    private static final String TAG = SSBPGeofenceScan.class.getSimpleName() + " - ";

    /**
     * A service needs a public no-argument constructor so the platform can create it from an
     * Intent; this one names the worker thread.
     */
    public SSBPGeofenceScan() {
        super("SSBPGeofenceScan");
        LogUtil.rawE(TAG, "SSBPGeofenceScan", null);
    }

    public SSBPGeofenceScan(String name) {
        super(name);
        LogUtil.rawE(TAG, "SSBPGeofenceScan:" + name, null);
    }

    /**
     * Turns the three known GeofenceStatusCodes into log text; any other code falls to the default
     * message.
     */
    private String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Your app has registered too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return "Unknown error: the Geofence service is not available now";
        }
    }

    private List<String> getGeofenceTransitionDetails(List<Geofence> triggeringGeofences) {
        // Reduces each triggering Geofence to its request id, keeping their order, so listeners
        // receive plain strings.
        List<String> result = new ArrayList<>();
        for (Geofence g : triggeringGeofences) {
            result.add(g.getRequestId());
        }
        return result;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            LogUtil.rawE(TAG, errorMessage, null);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        LogUtil.rawE(TAG, "onHandleIntent:" + geofenceTransition, null);

        // Get the location that triggered the event.
        Location location = geofencingEvent.getTriggeringLocation();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<String> triggeredGeofences = getGeofenceTransitionDetails(geofencingEvent.getTriggeringGeofences());
            SSBPLocation.getInstance().enterGeofence(triggeredGeofences, location);
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List<String> triggeredGeofences = getGeofenceTransitionDetails(geofencingEvent.getTriggeringGeofences());
            SSBPLocation.getInstance().exitGeofence(triggeredGeofences, location);
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            List<String> triggeredGeofences = getGeofenceTransitionDetails(geofencingEvent.getTriggeringGeofences());
            SSBPLocation.getInstance().enteredGeofence(triggeredGeofences, location);
        } else {
            // The default locale only affects how the logged transition code is formatted.
            String msg = String.format(Locale.getDefault(), "Geofence transition error: invalid transition type %d", geofenceTransition);
            LogUtil.rawE(TAG, msg, null);
        }
    }
}
