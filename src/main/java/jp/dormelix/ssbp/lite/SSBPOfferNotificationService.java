/*
 * An IntentService whose onHandleIntent does nothing, so every intent it receives is consumed
 * without effect.
 */
package jp.dormelix.ssbp.lite;

import android.app.IntentService;
import android.content.Intent;

public class SSBPOfferNotificationService extends IntentService {
    private static final String TAG = "SSBPOfferNotificationService";

    public SSBPOfferNotificationService() {
        super("NotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }
}
