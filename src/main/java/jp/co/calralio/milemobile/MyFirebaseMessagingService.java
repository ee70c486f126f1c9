/*
 * Forwards each refreshed Firebase Cloud Messaging token to Repro through setPushRegistrationID;
 * incoming message payloads get no handling in this class.
 */
package jp.co.calralio.milemobile;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.repro.android.Repro;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        // Only the event is logged, not the token value.
        Log.d(TAG, "Refreshed token");
        Repro.setPushRegistrationID(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Incoming messages are not handled here.
    }
}
