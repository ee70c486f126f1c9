/*
 * Loads and shows one interstitial spot, choosing between a VAST video and a fullscreen MRAID view
 * by the spot type that initRequest stored in the shared static params. Start-up, ad requests and
 * each load's type check are queued on one single-thread executor, so they run in the order they
 * were submitted; results come back to the UI thread through runOnUiThread. PlayerEvents turns the
 * VAST player's callbacks into listener calls carrying the spot number, and records the loaded ad.
 * canShow, show, resume and destroy then work from the loaded flag, vastAd and fullscreenView.
 */
package com.jalreza.interstitial;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.AdstirErrorCode;
import com.jalreza.common.Log;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.InterstitialEndPoint;
import com.jalreza.fullscreen.AdstirFullscreenView;
import com.jalreza.vast_player.AdstirVastAd;
import com.jalreza.vast_player.AdstirVastDeserializer;
import com.jalreza.vast_player.AdstirVastPlayerListener;
import com.jalreza.vast_player.AdstirVastResolver;
import com.jalreza.vast_player.AdstirVastVideo;
import com.jalreza.vast_player.vast.VAST;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An interstitial for one spot. A video spot loads a VAST ad from the ad server, resolves it and
 * caches its media file, then plays it on AdstirVastActivity; a fullscreen spot shows an MRAID ad
 * (AdstirFullscreenView) over the app's screen. AdstirVideoAds.init must run first.
 */
public class AdstirInterstitial {
    /**
     * Sent as the User-Agent of start-up and ad requests; while it is null, headers() adds a null
     * entry, which AdStirHttpClient skips.
     */
    public static String userAgent;
    public static String initialMediaId;
    /**
     * Replaced by each initRequest call and read by every instance when it loads, so a later
     * start-up changes the spot types that all instances see.
     */
    private static AdstirInterstitialStaticParams staticParams = new AdstirInterstitialStaticParams();
    /** Start-up and ad requests run in order on this thread, so a load sees the start-up answer. */
    private static final ExecutorService requests = Executors.newSingleThreadExecutor();

    private final Activity activity;
    private final String mediaId;
    private final int spotNo;
    private AdstirInterstitialListener listener;
    private AdstirVastAd vastAd;
    /**
     * Set by the fullscreen branch of load and by onLoaded on the UI thread, and cleared by load
     * and resume; canShow refuses while it is false.
     */
    private boolean loaded = false;
    private AdstirFullscreenView fullscreenView;

    public AdstirInterstitial(Activity activity, String mediaId, int spotNo) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    /** Asks the ad server about the app's spots. */
    public static void initRequest(Activity activity, final String appId, final int[] spots, final AdstirInterstitialStaticParams params, final String mediaUserId, final String initUrl) {
        staticParams = params;
        final String packageName = activity.getPackageName();
        requests.execute(new Runnable() {
            @Override
            public void run() {
                // Joins the spot numbers with commas and no spaces: {1, 5, 12} gives "1,5,12", and
                // an empty array sends an empty spots parameter.
                StringBuilder spotList = new StringBuilder();
                for (int spot : spots) {
                    spotList.append(spotList.length() == 0 ? "" : ",").append(spot);
                }
                String url = Uri.parse(initUrl).buildUpon()
                        .appendQueryParameter("media", appId)
                        .appendQueryParameter("spots", spotList.toString())
                        .appendQueryParameter("uid", mediaUserId)
                        .appendQueryParameter("app", packageName)
                        .build().toString();
                AdStirHttpClient.AdStirHttpResponse response = new AdStirHttpClient(url, 30000, headers()).get();
                try {
                    // Only a 200 answer updates the params; any other status, no answer at all, or
                    // a body that isn't JSON is logged and leaves params without the server's
                    // update.
                    if (response != null && response.getResponseCode() == 200) {
                        params.update(new JSONObject(response.getResponseBody()));
                    } else {
                        Log.e("init failed: " + (response == null ? "no answer" : response.getResponseCode()));
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });
    }

    private static HashMap<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        return headers;
    }

    /** What requestVastAd hands back, on the UI thread. */
    public interface VastAdCallback {
        void onVastAd(AdstirVastAd vastAd);
        void onFailed();
    }

    /**
     * Fetches the VAST document for the spot, resolves it and hands back an AdstirVastAd ready to
     * load (or a failure when there is no ad, or none that can be played).
     */
    public static void requestVastAd(final Activity activity, final String mediaId, final int spotNo, final AdstirVastAd.AdType adType, final VastAdCallback callback) {
        requests.execute(new Runnable() {
            @Override
            public void run() {
                // The video end point honours the endpoint system property; type is "reward" only
                // for REWARD ads and "interstitial" for every other type.
                String url = Uri.parse(new InterstitialEndPoint().get(EndPointType.AD)).buildUpon()
                        .appendQueryParameter("media", mediaId)
                        .appendQueryParameter("spot", String.valueOf(spotNo))
                        .appendQueryParameter("type", adType == AdstirVastAd.AdType.REWARD ? "reward" : "interstitial")
                        .build().toString();
                AdStirHttpClient.AdStirHttpResponse response = new AdStirHttpClient(url, 30000, headers()).get();
                // A missing answer, a status other than 200, or a document the deserializer
                // returns null for all end in onFailed on the UI thread.
                VAST vast = response == null || response.getResponseCode() != 200 ? null
                        : new AdstirVastDeserializer().deserializeVast(response.getResponseBody());
                if (vast == null) {
                    failOnUi(activity, callback);
                    return;
                }
                // Both outcomes are posted to the UI thread, so the callback runs there whichever
                // thread the resolver reports on.
                new AdstirVastResolver().initAdstirVast(activity, vast, new AdstirVastResolver.AdstirVastResolverListener() {
                    @Override
                    public void OnCreateAdstirVastVideo(final AdstirVastVideo adstirVastVideo) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onVastAd(new AdstirVastAd(activity, adstirVastVideo, adType));
                            }
                        });
                    }

                    @Override
                    public void OnFailToCreateAdstirVastVideo() {
                        failOnUi(activity, callback);
                    }
                });
            }
        });
    }

    /**
     * Posts onFailed to the UI thread, so a failure reaches the callback on the same thread as a
     * success.
     */
    private static void failOnUi(Activity activity, final VastAdCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }

    public void setAdstirInterstitialListener(AdstirInterstitialListener listener) {
        this.listener = listener;
    }

    public AdstirInterstitialListener getAdstirInterstitialListener() {
        return listener;
    }

    public void load() {
        // Clearing loaded first keeps canShow false until this new load finishes, even when an
        // earlier ad was ready.
        loaded = false;
        // The spot's kind is read on the request thread, after the start-up answer.
        requests.execute(new Runnable() {
            @Override
            public void run() {
                // A fullscreen spot counts as loaded at once, with no request; any other or
                // unknown spot type takes the VAST path.
                if (AdstirInterstitialStaticParams.TYPE_FULLSCREEN.equals(staticParams.getSpotType(spotNo))) {
                    // The MRAID ad is fetched by the view itself when it is shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaded = true;
                            if (listener != null) listener.onLoad(spotNo);
                        }
                    });
                    return;
                }
                // requestVastAd queues a further task on the same executor, so the ad request runs
                // after any work already queued behind this load.
                requestVastAd(activity, mediaId, spotNo, AdstirVastAd.AdType.INTERSTITIAL, playerEvents());
            }
        });
    }

    /**
     * The anonymous subclass reads the instance's current listener on each event, so a listener
     * set or cleared after load still takes effect; it also stores the received ad and the loaded
     * state on this instance.
     */
    private PlayerEvents playerEvents() {
        return new PlayerEvents(spotNo) {
            protected AdstirInterstitialListener listener() {
                return listener;
            }
            protected void received(AdstirVastAd ad) {
                vastAd = ad;
            }
            protected void onLoaded() {
                loaded = true;
            }
        };
    }

    /**
     * Loads the VAST ad that requestVastAd hands back, then hands its player's events on to the ad's listener,
     * with its spot number.
     */
    public abstract static class PlayerEvents implements VastAdCallback, AdstirVastPlayerListener {
        private final int spotNo;

        protected PlayerEvents(int spotNo) {
            this.spotNo = spotNo;
        }
        protected abstract AdstirInterstitialListener listener();
        protected abstract void received(AdstirVastAd ad);
        protected abstract void onLoaded();
        /**
         * The ad is stored before it starts loading, so vastAd is set even when caching then
         * fails, while loaded stays false.
         */
        public void onVastAd(AdstirVastAd ad) {
            received(ad);
            ad.load(this);
        }
        public void onFailed() {
            if (listener() != null) listener().onFailed(spotNo);
        }
        /**
         * Only a finished video cache marks the ad loaded; onLoaded runs before onLoad, so canShow
         * already sees loaded set when it is called inside onLoad.
         */
        public void OnVideoCacheCompleted() {
            onLoaded();
            if (listener() != null) listener().onLoad(spotNo);
        }
        public void OnVideoCacheFailed(AdstirVastAd ad, AdstirErrorCode errorCode) {
            if (listener() != null) listener().onFailed(spotNo);
        }
        public void OnVastVideoFailToStart(AdstirVastAd ad, AdstirErrorCode errorCode) {
            if (listener() != null) listener().onStartFailed(spotNo);
        }
        public void OnVastVideoStart() {
            if (listener() != null) listener().onStart(spotNo);
        }
        /**
         * Pause, resume, skip and reward events are not passed on to the interstitial listener.
         */
        public void OnVastVideoPause() {
        }
        public void OnVastVideoResume() {
        }
        public void OnVastVideoSkip() {
        }
        public void OnReward(boolean incentivized) {
        }
        public void OnVastVideoShowEndCard() {
            if (listener() != null) listener().onFinished(spotNo);
        }
        public void OnVastVideoClose() {
            if (listener() != null) listener().onClose(spotNo);
        }
    }

    public boolean canShow() {
        if (!loaded) {
            return false;
        }
        // A loaded VAST ad decides for itself. Without one, a fullscreen spot can show only while
        // no fullscreen view exists, so a view that is already shown blocks a second show until
        // resume clears it.
        return vastAd == null ? fullscreenView == null : vastAd.canShow();
    }

    public void show() {
        if (!canShow()) {
            // A refused show is reported through onStartFailed rather than thrown.
            if (listener != null) listener.onStartFailed(spotNo);
            return;
        }
        if (vastAd != null) {
            vastAd.show();
            return;
        }
        // The fullscreen ad covers the app's screen; it starts loading once it is on the window.
        fullscreenView = new AdstirFullscreenView(activity, mediaId, spotNo);
        fullscreenView.setListener(new AdstirFullscreenView.AdstirFullscreenListener() {
            @Override
            public void init(AdstirFullscreenView adstirView) {
                if (listener != null) listener.onStart(spotNo);
            }

            @Override
            public void onDismissAdScreen(AdstirFullscreenView adstirView) {
                // Removal and onClose happen only while the view is still attached, so a repeated
                // dismiss reports the close just once.
                ViewGroup parent = (ViewGroup) adstirView.getParent();
                if (parent != null) {
                    parent.removeView(adstirView);
                    if (listener != null) listener.onClose(spotNo);
                }
            }
        });
        activity.addContentView(fullscreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Called when the app is back after the ad: the shown ad is let go, so a new load is needed. */
    public void resume() {
        if (vastAd != null && !vastAd.canShow()) {
            vastAd = null;
            loaded = false;
        }
        // A fullscreen view counts as finished once it has no parent, and onDismissAdScreen causes
        // that by removing it.
        if (fullscreenView != null && fullscreenView.getParent() == null) {
            fullscreenView = null;
            loaded = false;
        }
    }

    public void destroy() {
        // Clearing the listener first means any event that arrives during or after teardown finds
        // no listener, since PlayerEvents reads it on each event.
        listener = null;
        if (vastAd != null) {
            vastAd.destroy();
            vastAd = null;
        }
        if (fullscreenView != null && fullscreenView.getParent() != null) {
            ((ViewGroup) fullscreenView.getParent()).removeView(fullscreenView);
        }
        fullscreenView = null;
    }
}
