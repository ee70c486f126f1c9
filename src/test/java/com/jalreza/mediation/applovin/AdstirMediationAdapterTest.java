/*
 * Drives AdstirMediationAdapter through AppLovin MAX's adapter interfaces under Robolectric, with
 * a local AdServer that serves ads and records requests. setUp gives each test a fresh adapter and
 * host FragmentActivity. Listener calls are recorded as strings in calls through
 * AdTestSupport.recorder, and await polls for the ones that arrive asynchronously. Video tests go
 * through playVideo, which builds the AdstirVastActivity the adapter starts and runs it through a
 * real lifecycle, so its broadcasts turn into listener calls. Main-looper time is advanced
 * explicitly, so ten-second videos reach their end card quickly.
 */
package com.jalreza.mediation.applovin;

import static com.jalreza.AdTestSupport.await;
import static com.jalreza.AdTestSupport.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.jalreza.AdTestSupport;
import com.jalreza.develop.adstirwebviewsdk.R;
import com.jalreza.vast_player.AdstirVastActivity;
import com.jalreza.vast_player.VastAdDisplayFragment;
import com.jalreza.vast_player.VastCompanionFragment;
import com.jalreza.webview.MraidWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.jalreza.AdServer;

/**
 * AppLovin MAX's part, as its SDK plays it once its server names the adapter: the adapter is
 * created with the AppLovinSdk and called for each format, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdstirMediationAdapterTest {
    private AdServer server;
    private FragmentActivity activity;
    private AdstirMediationAdapter adapter;
    /**
     * Callback names in arrival order, with an argument appended after a colon for calls that
     * carry one (as in onInterstitialAdDisplayFailed:AD_DISPLAY_FAILED). Assertions compare it
     * with expected sequences.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
        // The eleven-second idles in the video tests are sized to pass this length.
        AdTestSupport.videosLastTenSeconds();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each test gets a new adapter bound to the application's AppLovinSdk instance.
        adapter = new AdstirMediationAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // Runs even when a test already destroyed the adapter.
        // destroyingTheAdapterBeforeTheAdClosesStillTellsMaxItIsHidden shows that a second call
        // adds no callbacks.
        adapter.onDestroy();
        AdTestSupport.stopServer(server);
    }

    private boolean called(String call) {
        synchronized (calls) {
            return calls.contains(call);
        }
    }

    @Test
    public void initializeCompletesAtOnce() {
        // The assertion follows with no waiting, so initialize must report its status
        // synchronously.
        MaxAdapter.OnCompletionListener done = (status, message) -> calls.add(status.name());
        adapter.initialize(new AdTestSupport.Params(7), activity, done);
        assertEquals(List.of("DOES_NOT_APPLY"), calls);
        assertEquals("2.15.39", adapter.getSdkVersion());
    }

    @Test
    public void bannerOfSupportedSizeLoadsWhenThePageFillsAndUnsupportedSizeIsRefused() throws Exception {
        MaxAdViewAdapterListener listener = recorder(MaxAdViewAdapterListener.class, calls);
        // LEADER is refused without any looper idling, so the failure is the first recorded call.
        adapter.loadAdViewAd(new AdTestSupport.Params(30), MaxAdFormat.LEADER, activity, listener);
        assertTrue(calls.toString(), calls.get(0).startsWith("onAdViewAdLoadFailed"));
        calls.clear();

        adapter.loadAdViewAd(new AdTestSupport.Params(30), MaxAdFormat.BANNER, activity, listener);
        // Idling lets the banner's WebView load its page before the private field is read by
        // reflection.
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = AdstirMediationAdapter.class.getDeclaredField("adstirBannerAd");
        field.setAccessible(true);
        // Relies on the field name adstirBannerAd and on the WebView being the container's first
        // child.
        FrameLayout banner = (FrameLayout) field.get(adapter);
        MraidWebView webView = (MraidWebView) banner.getChildAt(0);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The page embeds the spot id from Params(30) and the server's script URL.
        assertTrue(page, page.contains("\"ad_spot\":30") && page.contains(server.base() + "/banner/ad.js"));

        // The page's fill call produces loaded and displayed, and its open call produces the
        // click, in that order.
        AdTestSupport.pageCalls(webView, "fill", "[]");
        AdTestSupport.pageCalls(webView, "open", "['" + server.base() + "/track/banner-click']");
        assertEquals(List.of("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked"), calls);
    }

    /** Loads and shows a video ad (interstitial or rewarded), returning its running screen. */
    private ActivityController<AdstirVastActivity> playVideo(Runnable show) {
        show.run();
        // The adapter only starts the activity by intent; the test builds it from that intent and
        // runs create, start and resume through setup.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdstirVastActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AdstirVastActivity> screen = Robolectric.buildActivity(AdstirVastActivity.class, started).setup();
        // 100 ms of looper time lets the player's first callbacks run before the caller inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    private static Fragment shown(ActivityController<AdstirVastActivity> screen) {
        // Returns whatever fragment occupies the container, or null if none is attached.
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void interstitialVideoLoadsPlaysToItsEndCardAndCloses() {
        MaxInterstitialAdapterListener listener = recorder(MaxInterstitialAdapterListener.class, calls);
        AdTestSupport.Params params = new AdTestSupport.Params(7);
        adapter.loadInterstitialAd(params, activity, listener);
        // The video file is fetched while loading, so the server has seen the mp4 request by the
        // time load is reported.
        await(() -> called("onInterstitialAdLoaded"));
        assertTrue(server.requests().toString(), server.requests().contains("/media/ad_small.mp4"));

        ActivityController<AdstirVastActivity> screen = playVideo(() -> adapter.showInterstitialAd(params, activity, listener));
        await(() -> called("onInterstitialAdDisplayed"));
        assertTrue(shown(screen) instanceof VastAdDisplayFragment);

        // Eleven seconds carries playback past the video's end. The screen then swaps to the
        // companion fragment, which requests its image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> shown(screen) instanceof VastCompanionFragment);
        await(() -> server.requests().contains("/img/image.png"));

        // Destroying the screen broadcasts CLOSE, which surfaces as onInterstitialAdHidden.
        screen.pause().stop().destroy();
        await(() -> called("onInterstitialAdHidden"));
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden"), calls);
        // The screen's reports: a start is not also a resume.
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(String.valueOf(broadcast.getSerializableExtra("ADSTIR_VAST_AD_ACTION")));
        }
        // onResume's play produces no RESUME and the closing pause produces no PAUSE. The
        // interstitial still receives INCENTIVIZED before COMPLETED.
        assertEquals(List.of("STARTED", "INCENTIVIZED", "COMPLETED", "CLOSE"), actions);
    }

    @Test
    public void aVideoThatCannotBePreparedFailsToShowAndClosesItsScreen() throws Exception {
        // The cached file never prepares: the player reports an unsupported file instead.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10_000, -1));
        MaxInterstitialAdapterListener listener = recorder(MaxInterstitialAdapterListener.class, calls);
        AdTestSupport.Params params = new AdTestSupport.Params(7);
        adapter.loadInterstitialAd(params, activity, listener);
        await(() -> called("onInterstitialAdLoaded"));
        ActivityController<AdstirVastActivity> screen = playVideo(() -> adapter.showInterstitialAd(params, activity, listener));

        // The activity's private player and its mediaPlayer field are reached by reflection so the
        // error listener can be fired directly; renaming either field breaks this test.
        java.lang.reflect.Field field = AdstirVastActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        Object player = field.get(screen.get());
        field = player.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        shadowOf((MediaPlayer) field.get(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        shadowOf(Looper.getMainLooper()).idle();
        // An error after the screen opened is reported as a display failure, and the screen
        // finishes itself.
        await(() -> called("onInterstitialAdDisplayFailed:" + com.applovin.mediation.adapter.MaxAdapterError.AD_DISPLAY_FAILED));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void spotsWithoutAnAdFailToLoadAndNothingShowsBeforeALoad() {
        // The server has no ad for spot 99, so both loads report NO_FILL. Showing a rewarded ad
        // that was never loaded fails with UNSPECIFIED. The three calls are checked with contains
        // because they arrive in no fixed order.
        AdTestSupport.Params params = new AdTestSupport.Params(99);
        adapter.loadInterstitialAd(params, activity, recorder(MaxInterstitialAdapterListener.class, calls));
        adapter.showRewardedAd(params, activity, recorder(MaxRewardedAdapterListener.class, calls));
        adapter.loadNativeAd(params, activity, recorder(MaxNativeAdAdapterListener.class, calls));
        await(() -> calls.size() == 3);
        assertTrue(calls.toString(), calls.contains("onRewardedAdDisplayFailed:" + com.applovin.mediation.adapter.MaxAdapterError.UNSPECIFIED)
                && calls.contains("onInterstitialAdLoadFailed:" + com.applovin.mediation.adapter.MaxAdapterError.NO_FILL)
                && calls.contains("onNativeAdLoadFailed:" + com.applovin.mediation.adapter.MaxAdapterError.NO_FILL));
    }

    @Test
    public void rewardedVideoWatchedToTheEndRewardsTheUser() {
        MaxRewardedAdapterListener listener = recorder(MaxRewardedAdapterListener.class, calls);
        AdTestSupport.Params params = new AdTestSupport.Params(8);
        adapter.loadRewardedAd(params, activity, listener);
        await(() -> called("onRewardedAdLoaded"));

        ActivityController<AdstirVastActivity> screen = playVideo(() -> adapter.showRewardedAd(params, activity, listener));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> called("onRewardedAdVideoCompleted"));
        screen.pause().stop().destroy();
        await(() -> called("onRewardedAdHidden"));

        List<String> names = new ArrayList<>();
        for (String call : calls) {
            // Only names are compared, since some recorded calls carry arguments after a colon.
            names.add(call.split(":")[0]);
        }
        // The reward comes after the completion report and before hidden.
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdVideoStarted",
                "onRewardedAdVideoCompleted", "onUserRewarded", "onRewardedAdHidden"), names);
    }

    @Test
    public void skippingARewardedVideoAsksFirstAndThenGivesNoReward() throws Exception {
        MaxRewardedAdapterListener listener = recorder(MaxRewardedAdapterListener.class, calls);
        AdTestSupport.Params params = new AdTestSupport.Params(8);
        // MAX's server setting: reward only a watched video.
        params.getServerParameters().putBoolean("always_reward_user", false);
        adapter.loadRewardedAd(params, activity, listener);
        await(() -> called("onRewardedAdLoaded"));
        ActivityController<AdstirVastActivity> screen = playVideo(() -> adapter.showRewardedAd(params, activity, listener));

        // The skip button shows once playback passes the skip offset (5 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Button skip = screen.get().findViewById(R.id.adstir_vast_ad_display_skip_button);
        await(() -> skip.getVisibility() == View.VISIBLE);
        // Skipping asks for confirmation first, with the reward warning as the dialog's message.
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.skip_dialog_reward_message), message.getText().toString());
        // Confirming jumps to the end card. Because always_reward_user is false, no onUserRewarded
        // appears even after the screen closes.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shown(screen) instanceof VastCompanionFragment);

        screen.pause().stop().destroy();
        await(() -> called("onRewardedAdHidden"));
        assertTrue(calls.toString(), !calls.toString().contains("onUserRewarded"));
    }

    @Test
    public void destroyingTheAdapterBeforeTheAdClosesStillTellsMaxItIsHidden() {
        MaxInterstitialAdapterListener listener = recorder(MaxInterstitialAdapterListener.class, calls);
        adapter.loadInterstitialAd(new AdTestSupport.Params(7), activity, listener);
        await(() -> called("onInterstitialAdLoaded"));

        // Destroying a loaded but unshown interstitial reports hidden synchronously, and the
        // second destroy reports nothing more.
        adapter.onDestroy();
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdHidden"), calls);
        adapter.onDestroy();
        assertEquals(2, calls.size());
    }

    @Test
    public void nativeAdLoadsItsAssetsAndReportsImpressionAndClick() {
        MaxNativeAdAdapterListener listener = new MaxNativeAdAdapterListener() {
            public void onNativeAdLoaded(MaxNativeAd ad, android.os.Bundle extras) {
                nativeAd = ad;
                calls.add("onNativeAdLoaded");
            }
            public void onNativeAdLoadFailed(com.applovin.mediation.adapter.MaxAdapterError error) {
                calls.add("onNativeAdLoadFailed");
            }
            public void onNativeAdDisplayed(android.os.Bundle extras) {
                calls.add("onNativeAdDisplayed");
            }
            public void onNativeAdClicked() {
                calls.add("onNativeAdClicked");
            }
        };
        // Spot 20 serves a native ad whose title and call to action come from the server's data.
        adapter.loadNativeAd(new AdTestSupport.Params(20), activity, listener);
        await(() -> nativeAd != null);
        assertEquals("Stand-in native ad", nativeAd.getTitle());
        assertEquals("Install", nativeAd.getCallToAction());

        // A minimal MAX view with only a title and an icon, bound by generated ids, is enough to
        // wire the ad's tracking.
        android.widget.LinearLayout main = new android.widget.LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(View.generateViewId());
        ImageView icon = new ImageView(activity);
        icon.setId(View.generateViewId());
        main.addView(title);
        main.addView(icon);
        MaxNativeAdView view = new MaxNativeAdView(new MaxNativeAdViewBinder.Builder(main)
                .setTitleTextViewId(title.getId()).setIconImageViewId(icon.getId()).build(), activity);
        // Preparing the view sends the impression request, and clicking the bound title sends the
        // click request.
        nativeAd.prepareViewForInteraction(view);
        await(() -> server.requests().contains("/track/native-impression"));
        view.getTitleTextView().performClick();
        await(() -> server.requests().contains("/track/native-click"));
        // Each tracking request is matched by exactly one listener call.
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdDisplayed", "onNativeAdClicked"), calls);
    }

    /**
     * Set by the listener's load callback, which await polls. It starts null in each test
     * instance.
     */
    private MaxNativeAd nativeAd;
}
