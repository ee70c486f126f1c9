package jp.dormelix.ssbp.lite.view;

import static jp.dormelix.ssbp.lite.SsbpStandIn.dump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.lite.SSBPOfferManager;
import jp.dormelix.ssbp.lite.SsbpStandIn;
import jp.dormelix.ssbp.lite.analytics.SSBPNotificationReceiver;
import jp.dormelix.ssbp.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class OfferPresentationTest {

    /** A beacon offer as the server gives it: texts and links as JSON. */
    private static TSsbpOffer offer(String id, String texts) {
        TSsbpOffer offer = new TSsbpOffer();
        offer.offerId = id;
        offer.offerAction = "url";
        offer.offerTexts = texts;
        offer.offerLinks = "{}";
        return offer;
    }

    private static void foreground(Context app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** The offer an analytics event names (the popup's action names are hidden strings, so null and left out). */
    private static String offerOf(JsonObject event) {
        return event.get("messageId").getAsString();
    }

    /** In the foreground: the popup shows the offer, a tap opens its page in the web view, close ends it; each step is logged. */
    @Test
    public void popupThenWebPage() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            foreground(standIn.app, true);
            assertTrue(SSBPOfferManager.getInstance(standIn.app).processBeaconOffer(null, offer("beacon-offer-1",
                    "{\"title\":\"Welcome\",\"desc\":\"10% off today\",\"design\":\"2\",\"type\":\"url\",\"url\":\"http://127.0.0.1:18765/offer/1\"}"), false));
            Intent popup = shadowOf(standIn.app).getNextStartedActivity();
            assertEquals(SSBPOfferPopupActivity.class.getName(), popup.getComponent().getClassName());

            SSBPOfferPopupActivity popupScreen = Robolectric.buildActivity(SSBPOfferPopupActivity.class, popup).setup().get();
            dump(popupScreen.getWindow().getDecorView());
            assertEquals("Welcome", ((TextView) popupScreen.findViewById(R.id.sdk_tv_title)).getText().toString());
            assertEquals("beacon-offer-1", offerOf(standIn.awaitRecorded("addAppActivityLogs", 1).get(0)));

            popupScreen.findViewById(R.id.sdk_rlt_main_view).performClick();
            assertEquals("beacon-offer-1", offerOf(standIn.awaitRecorded("addAppActivityLogs", 2).get(1)));
            Intent page = shadowOf(popupScreen).getNextStartedActivity();
            assertEquals(SSBPWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(popupScreen.isFinishing());

        }
    }

    /**
     * In the background: the offer becomes a notification; swiping it away and tapping it (the launcher hands the
     * tap to the SDK) reach SSBPNotificationReceiver, which logs both and opens the offer over the app.
     */
    @Test
    public void notificationSwipeAndTap() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            foreground(standIn.app, false);
            ComponentName launcher = new ComponentName(standIn.app, "jp.co.calralio.milemobile.MainActivity");
            shadowOf(standIn.app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(standIn.app.getPackageManager()).addIntentFilterForActivity(launcher, main);

            assertTrue(SSBPOfferManager.getInstance(standIn.app).processBeaconOffer(null, offer("beacon-offer-1",
                    "{\"title\":\"Welcome\",\"desc\":\"10% off today\",\"design\":\"2\",\"type\":\"url\",\"url\":\"http://127.0.0.1:18765/offer/1\"}"), false));
            NotificationManager nm = (NotificationManager) standIn.app.getSystemService(Context.NOTIFICATION_SERVICE);
            SsbpStandIn.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("beacon-offer-1", standIn.awaitRecorded("addAppActivityLogs", 1).get(0).get("messageId").getAsString());

            n.deleteIntent.send();
            assertEquals("swipeout", standIn.awaitRecorded("addAppActivityLogs", 2).get(1).get("action").getAsString());

            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(launcher, tap.getComponent());
            assertEquals(SSBPNotificationReceiver.TAB_NOTIFICATION_ACTION, tap.getAction());
            // the launcher activity hands the intent it was started with to the SDK
            jp.dormelix.ssbp.lite.SwitchSmile.setNotificationIntent(tap);
            assertEquals("tap", standIn.awaitRecorded("addAppActivityLogs", 3).get(2).get("action").getAsString());
            assertEquals(SSBPWebViewActivity.class.getName(), shadowOf(standIn.app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(launcher, shadowOf(standIn.app).getNextStartedActivity().getComponent());
        }
    }
}
