/*
 * Drives SSBPNotification with the app marked as in the foreground through a stubbed list of
 * running processes, then checks the single notification it posts. The intent saved in that
 * notification's tap PendingIntent is passed back to SSBPSdkIF.applicationUpdateActive. A
 * getPushCampaign request carrying the same pushId must then reach the server that SsbpStandIn
 * runs.
 */
package jp.dormelix.ssbp.lite.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.dormelix.ssbp.lite.SSBPSdkIF;
import jp.dormelix.ssbp.lite.SsbpStandIn;
import jp.dormelix.ssbp.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class SSBPNotificationTest {

    /**
     * A push offer from FCM while the app is in the foreground: shown as a notification whose tap brings the
     * payload back to the SDK, which asks the server for the push campaign.
     */
    @Test
    public void pushOfferShownThenCampaignLoaded() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            Context app = standIn.app;
            // One process entry for the app's own package, given IMPORTANCE_FOREGROUND, makes the
            // ActivityManager shadow report the app as in the foreground.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
            // Push is turned on before the message arrives, so that onMessageReceived handles it.
            SSBPSdkIF.getInstance().setPush(true);

            Map<String, String> data = new HashMap<>();
            data.put("pushId", "push-1");
            // Takes the title and body, the payload, the activity class the tap should open, the
            // icons and the app-name string resource.
            SSBPNotification.getInstance().onMessageReceived(app, "Sale", "Today only", data, android.app.Activity.class,
                    R.drawable.sdk_ic_local_notifications, jp.co.calralio.milemobile.R.string.app_name,
                    R.drawable.sdk_ic_local_notifications, 0);

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification must exist after this single message.
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(shadowOf(n.contentIntent).isActivity());
            // The bitwise AND is nonzero only when the PendingIntent was created with
            // FLAG_IMMUTABLE.
            assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

            // The saved intent is what a tap would deliver, payload included, so handing it over
            // stands in for the user tapping the notification.
            Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
            SSBPSdkIF.getInstance().applicationUpdateActive(app, tapped);
            assertEquals("push-1", standIn.awaitRecorded("getPushCampaign", 1).get(0).get("pushId").getAsString());
        }
    }
}
