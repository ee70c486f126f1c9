package jp.dormelix.ssbp.lite.view;

import static jp.dormelix.ssbp.lite.SsbpStandIn.dump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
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
        // An empty JSON object, so the offer has no links.
        offer.offerLinks = "{}";
        return offer;
    }

    /**
     * IMPORTANCE_CACHED counts as background. In these tests a foreground offer starts an
     * activity, while a background one posts a notification.
     */
    private static void foreground(Context app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** The offer an analytics event names (the popup's action names are hidden strings, so null and left out). */
    private static String offerOf(JsonObject event) {
        // Gson returns null for a missing key, so an event without "messageId" fails here with a
        // NullPointerException.
        return event.get("messageId").getAsString();
    }

    /** In the foreground: the popup shows the offer, a tap opens its page in the web view, close ends it; each step is logged. */
    @Test
    public void popupThenWebPage() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            foreground(standIn.app, true);
            // Design "2" opens SSBPOfferPopupActivity. Design "0", in the next test, opens the
            // dialog activity instead.
            assertTrue(SSBPOfferManager.getInstance(standIn.app).processBeaconOffer(null, offer("beacon-offer-1",
                    "{\"title\":\"Welcome\",\"desc\":\"10% off today\",\"design\":\"2\",\"type\":\"url\",\"url\":\"http://127.0.0.1:18765/offer/1\"}"), false));
            // getNextStartedActivity removes the intent it returns, so each call sees the next
            // activity started.
            Intent popup = shadowOf(standIn.app).getNextStartedActivity();
            assertEquals(SSBPOfferPopupActivity.class.getName(), popup.getComponent().getClassName());

            SSBPOfferPopupActivity popupScreen = Robolectric.buildActivity(SSBPOfferPopupActivity.class, popup).setup().get();
            dump(popupScreen.getWindow().getDecorView());
            assertEquals("Welcome", ((TextView) popupScreen.findViewById(R.id.sdk_tv_title)).getText().toString());
            // Showing the offer writes the first log, and the click below writes the second; both
            // name the offer.
            assertEquals("beacon-offer-1", offerOf(standIn.awaitRecorded("addAppActivityLogs", 1).get(0)));

            // The tap target is the whole main view, not a button.
            popupScreen.findViewById(R.id.sdk_rlt_main_view).performClick();
            assertEquals("beacon-offer-1", offerOf(standIn.awaitRecorded("addAppActivityLogs", 2).get(1)));
            Intent page = shadowOf(popupScreen).getNextStartedActivity();
            assertEquals(SSBPWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(popupScreen.isFinishing());

        }
    }

    /**
     * Any design but the popup's opens the dialog with the offer's title and text, logged as shown; while it is on
     * screen the next offer waits, and comes up when it goes. (Its button words are hidden strings, null, so the
     * builder leaves both buttons out: confirm and cancel can't be pressed.)
     */
    @Test
    public void dialogShowsOfferThenQueued() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            foreground(standIn.app, true);
            SSBPOfferManager manager = SSBPOfferManager.getInstance(standIn.app);
            assertTrue(manager.processBeaconOffer(null, offer("beacon-offer-1",
                    "{\"title\":\"Welcome\",\"desc\":\"10% off today\",\"design\":\"0\",\"type\":\"url\",\"url\":\"http://127.0.0.1:18765/offer/1\"}"), false));
            Intent intent = shadowOf(standIn.app).getNextStartedActivity();
            assertEquals(SSBPOfferDialogActivity.class.getName(), intent.getComponent().getClassName());

            ActivityController<SSBPOfferDialogActivity> screen =
                    Robolectric.buildActivity(SSBPOfferDialogActivity.class, intent).setup();
            // The activity shows its content in an AlertDialog, so the test reads the latest
            // dialog rather than the activity's views.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dump(dialog.getWindow().getDecorView());
            assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
            assertEquals("10% off today", shadowOf(dialog).getMessage().toString());
            assertEquals("beacon-offer-1", offerOf(standIn.awaitRecorded("addAppActivityLogs", 1).get(0)));

            // The second offer, with only a title and a type, is still accepted (true). It is held
            // back rather than started.
            assertTrue(manager.processBeaconOffer(null, offer("beacon-offer-2", "{\"title\":\"Next\",\"type\":\"url\"}"), false));
            assertNull(shadowOf(standIn.app).getNextStartedActivity());
            // Destroying the first dialog's activity is what lets the held offer start.
            screen.pause().stop().destroy();
            Intent next = shadowOf(standIn.app).getNextStartedActivity();
            assertEquals(SSBPOfferDialogActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(SSBPOfferDialogActivity.class, next).setup();
            assertEquals("Next", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        }
    }

    /**
     * A YouTube video offer: the intent the SDK builds for it (the popup's and the notification's taps build it, then
     * stop at a hidden key) opens the video screen with the YouTube player in place of Brightcove's; close logs and
     * ends it. The link has no scheme: a full link (and any Brightcove one) stops at hidden strings in onCreate.
     */
    @Test
    public void videoOfferScreenAndClose() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            SSBPOfferData data = new SSBPOfferData();
            data.parseFromOffer(offer("video-offer-1", "{\"title\":\"Trailer\",\"design\":\"2\",\"type\":\"url\","
                    + "\"url\":\"http://127.0.0.1:18765/offer/1\",\"video\":\"2\",\"video_url\":\"www.youtube.com/watch?v=vid1\"}"));
            // getOfferIntent picks the video screen because the texts set "video". The same JSON
            // would otherwise go to the popup.
            Intent video = data.getOfferIntent(standIn.app);
            assertEquals(OfferVideoPlayView.class.getName(), video.getComponent().getClassName());

            OfferVideoPlayView screen = Robolectric.buildActivity(OfferVideoPlayView.class, video).setup().get();
            dump(screen.getWindow().getDecorView());
            // The main view is the display width less 20 pixels, for example 300 on a
            // 320-pixel-wide display.
            assertEquals(screen.getResources().getDisplayMetrics().widthPixels - 20,
                    screen.findViewById(R.id.sdk_cl_main_view).getLayoutParams().width);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.view_youtube_player).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.sdk_brightcove_video_view).getVisibility());
            // Close writes one log and finishes the screen.
            screen.findViewById(R.id.sdk_ll_close).performClick();
            assertEquals("video-offer-1", offerOf(standIn.awaitRecorded("addAppActivityLogs", 1).get(0)));
            assertTrue(screen.isFinishing());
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
            // The tap opens the app's launcher activity, so one is registered with a MAIN/LAUNCHER
            // filter for the SDK to find.
            ComponentName launcher = new ComponentName(standIn.app, "jp.co.calralio.milemobile.MainActivity");
            shadowOf(standIn.app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(standIn.app.getPackageManager()).addIntentFilterForActivity(launcher, main);

            assertTrue(SSBPOfferManager.getInstance(standIn.app).processBeaconOffer(null, offer("beacon-offer-1",
                    "{\"title\":\"Welcome\",\"desc\":\"10% off today\",\"design\":\"2\",\"type\":\"url\",\"url\":\"http://127.0.0.1:18765/offer/1\"}"), false));
            NotificationManager nm = (NotificationManager) standIn.app.getSystemService(Context.NOTIFICATION_SERVICE);
            // In the background the notification is posted asynchronously, so the test waits for
            // it before reading.
            SsbpStandIn.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("beacon-offer-1", standIn.awaitRecorded("addAppActivityLogs", 1).get(0).get("messageId").getAsString());

            // deleteIntent is what the system fires when the notification is swiped away; it is
            // logged as "swipeout".
            n.deleteIntent.send();
            assertEquals("swipeout", standIn.awaitRecorded("addAppActivityLogs", 2).get(1).get("action").getAsString());

            // The content intent does not open the offer itself. It starts the launcher with
            // TAB_NOTIFICATION_ACTION.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(launcher, tap.getComponent());
            assertEquals(SSBPNotificationReceiver.TAB_NOTIFICATION_ACTION, tap.getAction());
            // the launcher activity hands the intent it was started with to the SDK
            jp.dormelix.ssbp.lite.SwitchSmile.setNotificationIntent(tap);
            assertEquals("tap", standIn.awaitRecorded("addAppActivityLogs", 3).get(2).get("action").getAsString());
            // The web page is started first, then the launcher, and each getNextStartedActivity
            // call takes one of them.
            assertEquals(SSBPWebViewActivity.class.getName(), shadowOf(standIn.app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(launcher, shadowOf(standIn.app).getNextStartedActivity().getComponent());
        }
    }
}
