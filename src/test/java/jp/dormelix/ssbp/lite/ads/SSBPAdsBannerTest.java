/*
 * Runs SSBP's banner and popup ad views against the server that SsbpStandIn opens and starts the
 * SDK on; each test closes it through try-with-resources. The banner test loads an ad, checks the
 * HTML put into its single WebView child, and checks that a touch on the view posts a tap log. The
 * popup test checks the request's adType and the extras of the interstitial intent it starts. Both
 * wait through SsbpStandIn for the bodies the server records and idle the main looper meanwhile.
 */
package jp.dormelix.ssbp.lite.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.dormelix.ssbp.lite.SsbpStandIn;

@RunWith(RobolectricTestRunner.class)
public class SSBPAdsBannerTest {

    /** The banner asks the server for an ad, shows it in its web view, and logs the first tap on it. */
    @Test
    public void showsTheServersAdAndLogsATap() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
            SSBPAdsBanner banner = new SSBPAdsBanner(host);
            host.setContentView(banner);
            banner.setAdsBannerEnable(true);
            banner.initAds(SSBPAdsBanner.AdsSize.SMALL, SSBPAdsBanner.AdsType.BANNER);
            banner.onReloadAds();
            standIn.awaitRecorded("getAdvertisement", 1);
            // The WebView is added only after the server's answer is handled on the main looper,
            // so the test waits for exactly one child before reading it.
            SsbpStandIn.await(() -> banner.getChildCount() == 1);
            SsbpStandIn.dump(banner);
            WebView web = (WebView) banner.getChildAt(0);
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            // The image URL comes from the server's stub data, on the port that SsbpStandIn
            // listens on.
            assertTrue(html, html.contains("http://127.0.0.1:18765/ad/1.png"));
            // Finding "max-width:100% ;" with no "%%" anywhere shows that the percent signs in the
            // template came out as single characters in the final HTML.
            assertTrue(html, html.contains("max-width:100% ;") && !html.contains("%%"));

            long now = SystemClock.uptimeMillis();
            // A single ACTION_UP at (5,5), with down time and event time both set to now, is the
            // only event sent; no ACTION_DOWN precedes it.
            web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            assertTrue(standIn.awaitRecorded("addAdTapLogs", 1).get(0).toString().contains("ad-1"));
        }
    }

    /**
     * The popup asks the server for a popup ad and opens the interstitial on it. The interstitial stops in its
     * onCreate: its background colour and extras' keys are hidden strings (StringConstantsTen, null).
     */
    @Test
    public void popupOpensTheInterstitialOnTheServersAd() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
            SSBPAdsPopup popup = new SSBPAdsPopup(host);
            popup.initAds(SSBPAdsPopup.AdsSize.SMALL);
            popup.onReloadAds();
            // The first request body for getAdvertisement must ask for the popup type.
            assertEquals("popup", standIn.awaitRecorded("getAdvertisement", 1).get(0).get("adType").getAsString());
            SsbpStandIn.await(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent shown = shadowOf(host).getNextStartedActivity();
            assertEquals(SSBPAdsInterstitial.class.getName(), shown.getComponent().getClassName());
            assertTrue(shown.getStringExtra("html").contains(
                    "<a href=\"http://127.0.0.1:18765/ad/2\"> <img src=\"http://127.0.0.1:18765/ad/2.png\"/></a>"));
            assertEquals("ad-2", shown.getStringExtra("ads_id"));
            // The default of 0 is passed, so reading 1 shows the popup set the type extra itself.
            assertEquals(1, shown.getIntExtra("type", 0));

            assertThrows(NullPointerException.class,
                    () -> org.robolectric.Robolectric.buildActivity(SSBPAdsInterstitial.class, shown).setup());
        }
    }
}
