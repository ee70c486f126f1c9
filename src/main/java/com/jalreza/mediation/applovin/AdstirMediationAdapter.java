/*
 * Connects the AppLovin MAX mediation SDK to the Adstir ad SDK for banner, interstitial, rewarded
 * video and native ads. Each load method turns the MAX response parameters into
 * AdstirMediationParams, fails with INVALID_CONFIGURATION if that throws, then builds the matching
 * Adstir object and attaches a listener that turns Adstir callbacks into MAX listener calls. An
 * instance keeps its latest ad object of each kind, the last spot number and a hidden flag; the
 * show methods and onDestroy read these, so a show only works after a load on the same instance. A
 * static flag limits AdstirVideoAds.init to the first interstitial or rewarded load across all
 * instances.
 */
package com.jalreza.mediation.applovin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalreza.interstitial.AdstirInterstitial;
import com.jalreza.interstitial.AdstirInterstitialListener;
import com.jalreza.interstitial.AdstirVideoAds;
import com.jalreza.mediation.applovin.common.AdstirMediationParams;
import com.jalreza.nativead.AdstirNativeAd;
import com.jalreza.nativead.AdstirNativeAdListener;
import com.jalreza.nativead.AdstirNativeAdResponse;
import com.jalreza.videoreward.AdstirVideoReward;
import com.jalreza.videoreward.AdstirVideoRewardListener;
import com.jalreza.webview.AdstirMraidView;
import com.jalreza.webview.AppLovinMaxBannerView;
import com.jalreza.webview.MraidWebView;
import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AdstirMediationAdapter
        extends MediationAdapterBase
        implements MaxRewardedAdapter, MaxInterstitialAdapter, MaxAdViewAdapter {

    /**
     * Latest ad objects, one per format; each load replaces the previous one, and onDestroy
     * detaches, destroys and clears them.
     */
    private AdstirVideoReward adstirVideoReward;
    private AdstirInterstitial adstirInterstitial;
    private AdstirNativeAd adstirNativeAd;
    /**
     * Set by the native listener's onReceive and read by
     * MaxAdstirNativeAd.prepareViewForInteraction, so a view is always bound to the most recently
     * received native response.
     */
    private AdstirNativeAdResponse adstirNativeAdResponse;
    /**
     * Spot of the most recent load of any format; onDestroy passes it to the forced onClose calls.
     */
    private int spot;
    /**
     * One flag shared by the interstitial and rewarded listeners; either onClose sets it, and
     * onDestroy skips its forced onClose calls once it is true.
     */
    private boolean isCalledHidden = false;
    /**
     * Static, so it spans every adapter instance; only initAdstirSDK reads and sets it.
     */
    private static boolean isAdstirInited = false;
    private AppLovinMaxBannerView adstirBannerAd;
    /**
     * Fallback used when the server parameters carry no "image_task_timeout_seconds" value.
     */
    private static final int DEFAULT_IMAGE_TASK_TIMEOUT_SECONDS = 10;


    public AdstirMediationAdapter(AppLovinSdk sdk)
    {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() { return "2.15.39"; }
    @Override
    public String getSdkVersion() { return MraidWebView.getSDKVersion(); }

    /**
     * Reports DOES_NOT_APPLY at once; the Adstir video SDK is set up lazily by initAdstirSDK
     * during the first interstitial or rewarded load.
     */
    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, null);
    }

    /**
     * Only four MAX sizes map to an Adstir size: 320x50, 320x100, 300x100 and 300x250. For
     * example, a standard MAX banner (320x50) becomes Size320x50, while a 728x90 leader stays null
     * and the load fails with INVALID_CONFIGURATION before any view is made.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        final AdstirMediationParams adstirParams;
        try {
            adstirParams = new AdstirMediationParams(parameters);
        } catch (Exception exception) {
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        int width = adFormat.getSize().getWidth();
        int height = adFormat.getSize().getHeight();
        AdstirMraidView.AdSize finalAdstirAdSize = null;
        if (width == 320) {
            if (height == 50) {
                finalAdstirAdSize = AdstirMraidView.AdSize.Size320x50;
            } else if (height == 100){
                finalAdstirAdSize = AdstirMraidView.AdSize.Size320x100;
            }
        } else if (width == 300) {
            if (height == 100) {
                finalAdstirAdSize = AdstirMraidView.AdSize.Size300x100;
            } else if (height == 250){
                finalAdstirAdSize = AdstirMraidView.AdSize.Size300x250;
            }
        }
        if (finalAdstirAdSize == null) {
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Recorded on the calling thread, before the UI-thread work is posted, so onDestroy sees
        // it even if the view is never built.
        this.spot = adstirParams.getSpotNo();
        // Copied into a final local so the anonymous Runnable below can capture it.
        final AdstirMraidView.AdSize adstirAdSize = finalAdstirAdSize;

        // The banner view is created and started on the UI thread, and this method returns before
        // that happens; any exception there is reported as INTERNAL_ERROR rather than thrown to
        // MAX.
        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adstirBannerAd = new AppLovinMaxBannerView(activity, adstirParams.getMediaId(), adstirParams.getSpotNo(), adstirAdSize, 0L);
                    adstirBannerAd.setUseApi(adstirParams.is_filler());
                    // The bridge listener reports fill, no-fill and leave-application events
                    // straight to MAX.
                    adstirBannerAd.setAppLovinMaxBannerViewListener(getAppLovinMaxBannerView(maxAdViewAdapterListener));
                    adstirBannerAd.start();
                }
                catch (Exception e) {
                    log("fail to load : " + e);
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * Same shape as the rewarded load: parse parameters, then on the UI thread initialize the
     * video SDK once, record the spot, create the interstitial, attach the bridge listener and
     * start loading; the MAX load result arrives later through onLoad or onFailed.
     */
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        final AdstirMediationParams adstirParams;
        try {
            adstirParams = new AdstirMediationParams(parameters);
        } catch (Exception exception) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("Loading interstitial ad for mediaId: " + adstirParams.getMediaId() + " and spot id: " + adstirParams.getSpotNo() + "...");
                    // Runs inside the UI-thread Runnable because the Adstir init must happen on
                    // the main thread, and it must come before the interstitial is constructed.
                    initAdstirSDK(activity, adstirParams.getMediaId(), adstirParams.getSpotNos());
                    spot = adstirParams.getSpotNo();
                    adstirInterstitial = new AdstirInterstitial(activity, adstirParams.getMediaId(), adstirParams.getSpotNo());
                    adstirInterstitial.setAdstirInterstitialListener(getAdstirInterstitialListener(listener));
                    adstirInterstitial.load();
                }
                catch (Exception e) {
                    log("fail to load : " + e);
                    listener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * Translates Adstir interstitial events to MAX; the int argument of each callback is ignored.
     */
    private AdstirInterstitialListener getAdstirInterstitialListener(final MaxInterstitialAdapterListener listener) {
        return new AdstirInterstitialListener() {
            // インタースティシャルが閉じられたときにコールされます。
            @Override
            public void onClose(int i) {
                // Set first so that a later onDestroy does not send a second hidden event.
                isCalledHidden = true;

                log("Interstitial video load close");

                // The field can be null here if it was cleared, so resume is guarded.
                if (adstirInterstitial != null) {
                    // resume
                    adstirInterstitial.resume();
                }

                listener.onInterstitialAdHidden();
            }

            // インタースティシャルの動画ファイルのロードに失敗したときにコールされます。
            @Override
            public void onFailed(int i) {
                log("Interstitial video load failed");
                // Every Adstir load failure reaches MAX as NO_FILL, whatever the int argument
                // holds.
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            }

            // インタースティシャルの動画再生が完了したときにコールされます。
            @Override
            public void onFinished(int i) {
                // Logged only; the MAX interstitial listener is not told about video completion.
                log("Interstitial video completed");
            }

            // インタースティシャルの動画ファイルのロードが完了したときにコールされます。
            @Override
            public void onLoad(int i) {
                log("Interstitial video loaded");
                listener.onInterstitialAdLoaded();
            }

            // インタースティシャルの動画再生が開始されたときにコールされます。
            @Override
            public void onStart(int i) {
                log("Interstitial video show");
                // Playback start is the point MAX treats as displayed.
                listener.onInterstitialAdDisplayed();
            }

            // インタースティシャルの動画再生の開始に失敗したときにコールされます。
            @Override
            public void onStartFailed(int i) {
                log("Interstitial video display failed");
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        };
    }

    /**
     * Unlike the other formats, the native ad is created and requested on the caller's thread; the
     * result arrives in NativeAdViewListener, which keeps the server parameters for the image
     * timeout.
     */
    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener maxNativeAdAdapterListener) {
        final AdstirMediationParams adstirParams;
        try {
            adstirParams = new AdstirMediationParams(parameters);
        } catch (Exception exception) {
            maxNativeAdAdapterListener.onNativeAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Recorded before the request, so onDestroy can use it even if no response comes.
        this.spot = adstirParams.getSpotNo();

        adstirNativeAd = new AdstirNativeAd(activity, adstirParams.getMediaId(), adstirParams.getSpotNo());
        adstirNativeAd.setListener(new NativeAdViewListener(activity, parameters, maxNativeAdAdapterListener));
        adstirNativeAd.getAd();
    }

    /**
     * Receives the Adstir native response, fetches its icon and main image off the UI thread, and
     * then builds and delivers a MaxAdstirNativeAd on the UI thread.
     */
    public class NativeAdViewListener implements AdstirNativeAdListener {

        /**
         * Held weakly so a pending load does not keep the activity alive; get() can return null
         * once it is collected.
         */
        public final WeakReference<Activity> activityRef;
        public final Bundle serverParameters;
        public final MaxNativeAdAdapterListener listener;

        public NativeAdViewListener(Activity activity, MaxAdapterResponseParameters parameters, MaxNativeAdAdapterListener listener){
            this.serverParameters = parameters.getServerParameters();
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onReceive(final AdstirNativeAdResponse adstirNativeAdResponse) {
            // Stored on the outer adapter, replacing any earlier response, because
            // prepareViewForInteraction reads it from there later.
            AdstirMediationAdapter.this.adstirNativeAdResponse = adstirNativeAdResponse;

            // Image fetches block on Future.get, so they run on the caching executor instead of
            // the thread that delivered the response.
            final Executor cachingExecutorService = AdstirMediationAdapter.this.getCachingExecutorService();
            cachingExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable iconDrawable = null;
                    Drawable mainDrawable = null;
                    final MaxNativeAd.MaxNativeAdImage iconMaxNativeAdImage;
                    final MaxNativeAd.MaxNativeAdImage mainMaxNativeAdImage;

                    // Fetch icon image
                    log("Adding native ad icon (" + adstirNativeAdResponse.getIcon() + ") to queue to be fetched");
                    Future<Drawable> iconFuture = AdstirMediationAdapter.this.createDrawableFuture(adstirNativeAdResponse.getIcon(), AdstirMediationAdapter.this.getApplicationContext().getResources());
                    // One timeout applies to each fetch in turn, so the worst case adds up: with
                    // the default of 10, the icon and main image can wait up to 10 seconds each,
                    // about 20 seconds before the ad is delivered.
                    final long imageTaskTimeoutSeconds = BundleUtils.getInt( "image_task_timeout_seconds", DEFAULT_IMAGE_TASK_TIMEOUT_SECONDS,  NativeAdViewListener.this.serverParameters );
                    // A timeout or fetch error is logged and leaves the drawable null; the ad is
                    // still delivered.
                    try {
                        iconDrawable = iconFuture.get(imageTaskTimeoutSeconds, TimeUnit.SECONDS);
                    } catch ( Throwable th ) {
                        e( "Failed to fetch icon image", th );
                    }

                    // Fetch main image
                    log("Adding native ad main image (" + adstirNativeAdResponse.getImage() + ") to queue to be fetched");
                    // Started only after the icon wait has finished, so the two images are fetched
                    // one after the other rather than in parallel.
                    Future<Drawable> mainFuture = AdstirMediationAdapter.this.createDrawableFuture(adstirNativeAdResponse.getImage(), AdstirMediationAdapter.this.getApplicationContext().getResources());
                    try {
                        mainDrawable = mainFuture.get(imageTaskTimeoutSeconds, TimeUnit.SECONDS);
                    } catch ( Throwable th ) {
                        e( "Failed to fetch main image", th );
                    }

                    // Both images are wrapped even when their drawable is null, so getIcon and
                    // getMainImage on the built ad are non-null.
                    iconMaxNativeAdImage = new MaxNativeAd.MaxNativeAdImage(iconDrawable);
                    mainMaxNativeAdImage = new MaxNativeAd.MaxNativeAdImage(mainDrawable);

                    handleNativeAdLoaded(adstirNativeAdResponse, iconMaxNativeAdImage, mainMaxNativeAdImage);
                }
            });
        }

        /**
         * Builds the MAX ad on the UI thread from the response text fields and the two wrapped
         * images, then reports it as loaded.
         */
        private void handleNativeAdLoaded(final AdstirNativeAdResponse adstirNativeAdResponse, final MaxNativeAd.MaxNativeAdImage iconMaxNativeAdImage, final MaxNativeAd.MaxNativeAdImage mainMaxNativeAdImage) {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Create native ad
                    MaxNativeAd.Builder builder = new MaxNativeAd.Builder();
                    builder.setBody(adstirNativeAdResponse.getDescription());
                    builder.setTitle(adstirNativeAdResponse.getTitle());
                    builder.setCallToAction(adstirNativeAdResponse.getCta());
                    builder.setIcon(iconMaxNativeAdImage);
                    builder.setMainImage(mainMaxNativeAdImage);
                    // activityRef.get() may be null here if the activity was collected during the
                    // image fetch.
                    MaxNativeAd ad = new MaxAdstirNativeAd(builder, activityRef.get(), listener);

                    // No prebuilt ad view is passed; the app's MaxNativeAdView is later wired up
                    // through prepareViewForInteraction.
                    listener.onNativeAdLoaded(ad, null);
                }
            });
        }

        @Override
        public void onFailed() {
            // Any Adstir native failure reaches MAX as NO_FILL.
            listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
        }
    }

    /**
     * MAX native ad that binds the Adstir response to the app's views and routes clicks and
     * impressions back to Adstir.
     */
    public class MaxAdstirNativeAd extends MaxNativeAd {
        private final MaxNativeAdAdapterListener listener;
        public final WeakReference<Activity> activityRef;

        public MaxAdstirNativeAd(MaxNativeAd.Builder builder, Activity activity, MaxNativeAdAdapterListener listener) {
            super(builder);
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void prepareViewForInteraction(final MaxNativeAdView maxNativeAdView) {

            // Read from the adapter field, so this binds whichever response was received last, not
            // necessarily the one this ad was built from.
            final AdstirNativeAdResponse ad = AdstirMediationAdapter.this.adstirNativeAdResponse;
            if (ad == null) {
                e("Failed to register native ad views: native ad is null.");
                return;
            }

            // Set each asset view to have a click listener.
            // Clicking on particular asset view will pass on this click to the underlying SDK to handle.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    log( "Native ad clicked from click listener");
                    // Click is forwarded to the Adstir SDK first, then reported to MAX.
                    ad.click();
                    listener.onNativeAdClicked();
                }
            };

            // Title
            if ( AppLovinSdkUtils.isValidString( getTitle()) && maxNativeAdView.getTitleTextView() != null ) {
                // Title, body and call-to-action views only become clickable when the matching
                // text is non-empty and the view exists.
                maxNativeAdView.getTitleTextView().setOnClickListener(clickListener);
            }

            // Body
            if ( AppLovinSdkUtils.isValidString( getBody() ) && maxNativeAdView.getBodyTextView() != null ) {
                maxNativeAdView.getBodyTextView().setOnClickListener( clickListener );
            }

            // Call to action
            if ( AppLovinSdkUtils.isValidString( getCallToAction() ) && maxNativeAdView.getCallToActionButton() != null ) {
                maxNativeAdView.getCallToActionButton().setOnClickListener( clickListener );
            }

            // Icon
            final ImageView iconImageView = maxNativeAdView.getIconImageView();
            if ( getIcon() != null && iconImageView != null ) {
                // The icon is drawn by the Adstir response itself, not from the drawable fetched
                // in onReceive; that drawable only makes getIcon non-null.
                ad.bindIconToImageView(activityRef.get(), iconImageView);
                iconImageView.setOnClickListener(clickListener);
            }

            // Main image
            final ViewGroup mediaViewContainer = maxNativeAdView.getMediaContentViewGroup();
            if ( getMainImage() != null && mediaViewContainer != null ) {
                // Each call makes a fresh ImageView and adds it to the media container, which
                // Adstir then fills with the main image.
                ImageView mainAdImageView = new ImageView(activityRef.get());
                ad.bindImageToImageView(activityRef.get(), mainAdImageView);
                maxNativeAdView.getMediaContentViewGroup().addView(mainAdImageView);
                mainAdImageView.setOnClickListener(clickListener);
            }

            // Display is reported to MAX and the impression to Adstir once per call of this
            // method, after all the views are wired.
            listener.onNativeAdDisplayed(null);
            ad.impression();
        }
    }

    /**
     * Parses parameters, then on the UI thread initializes the video SDK once, records the spot,
     * creates the reward object, attaches the bridge listener and loads; MAX learns the result
     * later through onLoad or onFailed.
     */
    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final AdstirMediationParams adstirParams;
        try {
            adstirParams = new AdstirMediationParams(parameters);
        } catch (Exception exception) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("Loading reward ad for mediaId: " + adstirParams.getMediaId() + " and spot id: " + adstirParams.getSpotNo() + "...");
                    // Must come before AdstirVideoReward is constructed; it is a no-op after the
                    // first interstitial or rewarded load.
                    initAdstirSDK(activity, adstirParams.getMediaId(), adstirParams.getSpotNos());
                    spot = adstirParams.getSpotNo();
                    adstirVideoReward = new AdstirVideoReward(activity, adstirParams.getMediaId(), adstirParams.getSpotNo());
                    adstirVideoReward.setAdstirVideoRewardListener(getAdstirVideoRewardListener(listener));
                    adstirVideoReward.load();
                }
                catch (Exception e) {
                    log("fail to load : " + e);
                    listener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
                }
            }
        });
    }


    /**
     * Each listener tracks its own reward state: onReward sets getRewarded and onRewardCanceled
     * clears it, and onClose reads it. For example, onReward then onRewardCanceled then onClose
     * grants nothing unless shouldAlwaysRewardUser() is true.
     */
    private AdstirVideoRewardListener getAdstirVideoRewardListener(final MaxRewardedAdapterListener listener) {
        return new AdstirVideoRewardListener() {
            // Starts false for every new listener, so reward state never carries over between
            // loads.
            public boolean getRewarded = false;

            @Override
            public void onLoad(int spotNo) {
                listener.onRewardedAdLoaded();
            }
            @Override
            public void onStart(int spotNo) {
                log("Rewarded video shown");
                listener.onRewardedAdDisplayed();
                // Adstir has one start event, so it produces both the MAX displayed and
                // video-started events.
                listener.onRewardedAdVideoStarted();
            }
            @Override
            public void onFailed(int spotNo) {
                log("Rewarded video failed to load with error code: " + spotNo);

                // Map error to No Fill
                listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            }
            @Override
            public void onStartFailed(int spotNo) {
                log("Rewarded video failed to play");
                // A playback start failure reaches MAX as UNSPECIFIED.
                listener.onRewardedAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
            }
            @Override
            public void onFinished(int spotNo) {
                log("Rewarded video completed");
                listener.onRewardedAdVideoCompleted();
            }
            @Override
            public void onClose(int spotNo) {
                isCalledHidden = true;

                // Check we should always reward the user
                if (getRewarded || shouldAlwaysRewardUser()) {
                    // getReward() returns what configureReward set in showRewardedAd; the reward
                    // is sent before the hidden event.
                    MaxReward reward = getReward();
                    listener.onUserRewarded(reward);
                }

                log("Rewarded video closed");

                if (adstirVideoReward != null) {
                    // resume
                    adstirVideoReward.resume();
                }

                // Hidden is reported last, after the reward decision and the resume call.
                listener.onRewardedAdHidden();
            }
            @Override
            public void onReward(int spotNo){
                getRewarded = true;
            }
            @Override
            public void onRewardCanceled(int spotNo){
                getRewarded = false;
            }
        };
    }

    /**
     * Tears down every format. For rewarded and interstitial ads whose listener is still attached
     * and whose close was not seen, onClose(spot) is fired first so MAX still gets the hidden
     * event (and a reward if one was earned). Each listener is detached before destroy so no
     * callback arrives afterwards.
     */
    @Override
    public void onDestroy() {
        if (adstirVideoReward != null) {
            // If onClose() has not been called, call onClose() forcefully.
            if (adstirVideoReward.getAdstirVideoRewardListener() != null && isCalledHidden == false) {
                // Uses the last recorded spot, which can come from a load of another format.
                adstirVideoReward.getAdstirVideoRewardListener().onClose(spot);
            }

            // Detached after the forced onClose, since that call needs the listener still in
            // place.
            adstirVideoReward.setAdstirVideoRewardListener(null);
            adstirVideoReward.destroy();
            adstirVideoReward = null;
        }

        if (adstirInterstitial != null) {
            // If onClose() has not been called, call onClose() forcefully.
            if (adstirInterstitial.getAdstirInterstitialListener() != null && isCalledHidden == false) {
                adstirInterstitial.getAdstirInterstitialListener().onClose(spot);
            }

            adstirInterstitial.setAdstirInterstitialListener(null);
            adstirInterstitial.destroy();
            adstirInterstitial = null;
        }

        if (adstirNativeAd != null) {
            adstirNativeAd.setListener(null);
            adstirNativeAd.destroy();
            adstirNativeAd = null;

            // Nested inside the native check, so the stored response is destroyed only while a
            // native ad object is also held.
            if (adstirNativeAdResponse != null) {
                adstirNativeAdResponse.destroy();
                adstirNativeAdResponse = null;
            }
        }

        // The banner view has both of its listeners cleared and the reference dropped; no destroy
        // call is made on it.
        if (adstirBannerAd != null) {
            adstirBannerAd.setListener(null);
            adstirBannerAd.setAppLovinMaxBannerViewListener(null);
            adstirBannerAd = null;
        }
    }

    /**
     * Shows only if the latest interstitial exists and canShow() is true; otherwise MAX gets
     * UNSPECIFIED at once, and a successful show reports through onStart.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        log("Showing interstitial ad...");

        if ( adstirInterstitial != null && adstirInterstitial.canShow() ){
            adstirInterstitial.show();
        }
        else {
            log("Interstitial ad not ready");
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        log("Showing rewarded ad...");

        if( adstirVideoReward != null && adstirVideoReward.canShow() ) {
            // Configure reward before showing the ad
            configureReward(parameters);
            adstirVideoReward.showRewardVideo( );
        } else {
            log("Rewarded ad not ready");
            listener.onRewardedAdDisplayFailed(MaxAdapterError.UNSPECIFIED);
        }
    }

    /**
     * Banner events map one to one: fill marks the view loaded and displayed together, and leaving
     * the application counts as a click.
     */
    private AppLovinMaxBannerView.ALMBannerViewListener getAppLovinMaxBannerView(final MaxAdViewAdapterListener listener) {
        return new AppLovinMaxBannerView.ALMBannerViewListener() {
            @Override
            public void fillCallback(AppLovinMaxBannerView view) {
                // The Adstir view itself is handed to MAX as the ad view to place in the layout.
                listener.onAdViewAdLoaded(view);
                listener.onAdViewAdDisplayed();
            }

            @Override
            public void nofillCallback(AppLovinMaxBannerView view) {
                listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            }

            @Override
            public void onLeaveApplication(AppLovinMaxBannerView view) {
                listener.onAdViewAdClicked();
            }
        };
    }

    /**
     * Only the first call initializes the SDK; later calls are ignored even if they carry a
     * different mediaId or spot list. For example, a first load with media A sets up A, and a
     * later load with media B skips init. Both callers run it on the UI thread, so their
     * check-then-set steps do not overlap.
     */
    private void initAdstirSDK(Activity activity, String mediaId, int[] spotNos){
        if (isAdstirInited==false) {
            AdstirVideoAds.init(activity, mediaId,  spotNos); // メインスレッド上で行ってください。
            isAdstirInited = true;
        }
    }
}
