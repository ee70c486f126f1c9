/*
 * Drives the mediation adapter through one interstitial's whole life against the local ad server:
 * load, show, page load, visibility report and close. Before each test the server is started and
 * the SDK's endpoint setting points at it; after each test the setting is cleared and the server
 * stopped, so every test gets a new server. The test takes the shown view off the activity's
 * content root and waits for its MRAID web view to load the page. It then plays the page's side of
 * the bridge through alert messages and checks the listener's recorded calls in order.
 */
package com.jalreza.fullscreen;

import static com.jalreza.AdTestSupport.await;
import static com.jalreza.AdTestSupport.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.sdk.AppLovinSdk;
import com.jalreza.AdTestSupport;
import com.jalreza.mediation.applovin.AdstirMediationAdapter;
import com.jalreza.webview.MraidWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.jalreza.AdServer;

/** A fullscreen spot's interstitial, as MAX loads and shows it: the MRAID ad over the app's screen. */
@RunWith(RobolectricTestRunner.class)
public class AdstirFullscreenViewTest {
    /**
     * Set in setUp and stopped in tearDown; the test reads its base URL to check the address of
     * the page's script.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AdTestSupport.stopServer(server);
    }

    @Test
    public void fullscreenAdLoadsItsPageReportsVisibilityAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdstirMediationAdapter adapter = new AdstirMediationAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()));
        List<String> calls = new ArrayList<>();
        MaxInterstitialAdapterListener listener = recorder(MaxInterstitialAdapterListener.class, calls);
        AdTestSupport.Params params = new AdTestSupport.Params(10);
        // Params already puts app_id in the server bundle; spotNos goes into the custom bundle,
        // which starts empty.
        params.getCustomParameters().putString("spotNos", "7,8");

        adapter.loadInterstitialAd(params, activity, listener);
        // Showing needs a finished load; await idles the main looper and polls the recorded names
        // until the load callback arrives or 15 seconds pass.
        await(() -> calls.contains("onInterstitialAdLoaded"));
        adapter.showInterstitialAd(params, activity, listener);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad view is taken as the last child of the content root, so it must be added on top
        // of the app's own views.
        AdstirFullscreenView view = (AdstirFullscreenView) content.getChildAt(content.getChildCount() - 1);
        // Robolectric's window stays GONE to a view added later; a device's window tells it it shows.
        view.dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
        // The web view is created and its page is loaded asynchronously, so the wait covers both
        // its presence as first child and a recorded loadDataWithBaseURL.
        await(() -> view.getChildCount() > 0 && shadowOf((MraidWebView) view.getChildAt(0)).getLastLoadDataWithBaseURL() != null);
        MraidWebView webView = (MraidWebView) view.getChildAt(0);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The page must carry the media id from the server parameters, placement 10 as ad_spot,
        // and a script tag for the server's fullscreen script; the page is the assertion message,
        // so a failure prints it.
        assertTrue(page, page.contains("\"app_id\":\"" + AdTestSupport.MEDIA_ID + "\"") && page.contains("\"ad_spot\":10")
                && page.contains("src=\"" + server.base() + "/fullscreen/ad.js\""));

        // The visible share of the ad goes to the page once it has loaded.
        AdTestSupport.pageCalls(webView, "onLoad", "[]");
        // idleFor moves the main looper's clock 300 ms ahead, which also runs posts delayed into
        // that window; a plain idle runs only tasks that are already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        // The exact script text is compared, so the ratio must be formatted as 1.0 with no extra
        // arguments.
        assertEquals("setInViewRatio(1.0)", shadowOf(webView).getLastEvaluatedJavascript());

        // After init and close, the recorder must hold exactly loaded, displayed and hidden in
        // that order, with no other listener call such as a failure.
        AdTestSupport.pageCalls(webView, "init", "[]");
        AdTestSupport.pageCalls(webView, "close", "[]");
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden"), calls);
        // Closing must take the view off its parent.
        assertTrue(view.getParent() == null);
        // Releases the adapter's resources once the checks pass.
        adapter.onDestroy();
    }
}
