/*
 * Wraps one parsed VAST video ad through loading, caching and playback. load() builds tracking
 * events and asks AdstirVideoCache for the selected media file, and the cache callbacks store the
 * cached path and notify the listener. show() registers a broadcast receiver, then starts
 * AdstirVastActivity with the video, this object's toString() as an id and the ad type. The
 * activity reports playback back through ADSTIR_VAST_AD_ACTION broadcasts, which the receiver
 * filters by id and forwards to the listener, unregistering on CLOSE. The expected order is
 * load(listener), a cache callback, then show().
 */
package com.jalreza.vast_player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.jalreza.common.AdstirErrorCode;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirInterstitialErrorCode;
import com.jalreza.vast_player.vast.MediaFile;
import com.jalreza.videoincentive.AdstirVideoCache;
import com.jalreza.videoincentive.AdstirVideoCacheListener;
import com.jalreza.videoincentive.AdstirVideoIncentivizedError;
import com.jalreza.videoreward.AdstirVideoRewardErrorCode;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class AdstirVastAd implements AdstirVideoCacheListener {
    public enum AdType {
        INTERSTITIAL,
        REWARD
    }

    /**
     * Intent extra key for the ActivityInfo screen orientation that show() picks from the current
     * display rotation.
     */
    static final String ADSTIR_VAST_AD_ORIENTATION          = "ADSTIR_VAST_AD_ORIENTATION";
    protected static final String INCENTIVIZED_VIDEO_ACTION_RESULT = "INCENTIVIZED_VIDEO_ACTION_RESULT";
    /**
     * Used both as the broadcast action and as the extra key that holds the VastVideoAction.
     */
    protected static final String ADSTIR_VAST_AD_ACTION     = "ADSTIR_VAST_AD_ACTION";
    /**
     * Extra key for this instance's toString(), which the receiver compares so that each broadcast
     * reaches only the ad that started the activity.
     */
    protected static final String THIS_CLASS_ID             = "THIS_CLASS_ID";
    protected static final String THIS_AD_TYPE              = "THIS_AD_TYPE";

    /**
     * Playback events carried by broadcasts; the receiver maps each one to a single listener
     * callback.
     */
    protected enum VastVideoAction {
        START_FAILED,
        STARTED,
        COMPLETED,
        PAUSE,
        RESUME,
        INCENTIVIZED,
        NOT_INCENTIVIZED,
        SKIP,
        CLOSE
    }

    private final Activity activity;
    private final AdstirVastVideo mAdstirVastVideo;
    private final AdType adType;
    /**
     * True while broadcastReceiver is registered on the application context; it stops show() from
     * registering twice and CLOSE from unregistering twice.
     */
    private boolean isRegistered = false;
    /**
     * Set by show() just before starting the activity; afterwards canShow() returns false and
     * destroy() skips the not-used report.
     */
    private boolean isPlayed = false;
    /**
     * Created in load() only when the ad has an InLine, and null before that, which is why
     * cacheFailed and destroy check it.
     */
    private AdstirVastTrackingEvents adstirVastTrackingEvents;
    private AdstirVastPlayerListener adstirVastPlayerListener;
    /**
     * Registered on the application context, so it receives ADSTIR_VAST_AD_ACTION broadcasts meant
     * for every instance; the class-id check narrows them to this one.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ADSTIR_VAST_AD_ACTION)) {
                String classId = intent.getStringExtra(THIS_CLASS_ID);
                // All instances share the same action, so a broadcast with a different id is
                // ignored.
                if(AdstirVastAd.this.toString().equals(classId)) {
                    VastVideoAction action = (VastVideoAction) intent.getSerializableExtra(ADSTIR_VAST_AD_ACTION);
                    // With no listener set, nothing is forwarded, and the CLOSE branch that
                    // unregisters is not reached.
                    if (adstirVastPlayerListener != null) {
                        switch (action) {
                            case START_FAILED:
                                // The error family follows the ad type: interstitial ads get the
                                // interstitial Internal code, and reward ads get the video-reward
                                // Internal code.
                                AdstirErrorCode error = adType == AdType.INTERSTITIAL? AdstirInterstitialErrorCode.Internal : AdstirVideoRewardErrorCode.Internal;
                                adstirVastPlayerListener.OnVastVideoFailToStart(AdstirVastAd.this, error);
                                break;
                            case STARTED:
                                adstirVastPlayerListener.OnVastVideoStart();
                                break;
                            case COMPLETED:
                                adstirVastPlayerListener.OnVastVideoShowEndCard();
                                break;
                            case SKIP:
                                adstirVastPlayerListener.OnVastVideoSkip();
                                break;
                            case RESUME:
                                adstirVastPlayerListener.OnVastVideoResume();
                                break;
                            case PAUSE:
                                adstirVastPlayerListener.OnVastVideoPause();
                                break;
                            // INCENTIVIZED and NOT_INCENTIVIZED both go to OnReward, with true or
                            // false as the outcome.
                            case INCENTIVIZED:
                                adstirVastPlayerListener.OnReward(true);
                                break;
                            case NOT_INCENTIVIZED:
                                adstirVastPlayerListener.OnReward(false);
                                break;
                            case CLOSE:
                                adstirVastPlayerListener.OnVastVideoClose();
                                //クローズイベント発生時の処理
                                if (isRegistered) {
                                    // Unregistering here ends broadcast handling for this
                                    // instance.
                                    activity.getApplicationContext().unregisterReceiver(broadcastReceiver);
                                    isRegistered = false;
                                }
                                break;
                            default:
                                throw new IllegalStateException("Unexpected value: " + action);
                        }
                    }

                }
            }
        }
    };

    /**
     * ctor
     * @param activity アプリのActivityを渡します。
     * @param mAdstirVastVideo SSPで受け取ったAdstirVastVideoを渡します。
     */
    public AdstirVastAd(Activity activity, AdstirVastVideo mAdstirVastVideo, AdType adType) {
        this.activity = activity;
        this.mAdstirVastVideo = mAdstirVastVideo;
        this.adType = adType;
    }

    /**
     * Logs the call and returns on a null intent; otherwise it hands the intent to
     * BrandSafetyUtils.detectAdClick and then starts it from the given Activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity,Intent intent){ Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");if(intent==null) return;BrandSafetyUtils.detectAdClick(intent,"com.jalreza");activity.startActivity(intent);}

     @Override
    public void cacheCompleted(String cachePath) {
         // Non-null here because load() creates the tracking events before it requests the cache.
         adstirVastTrackingEvents.trackLoaded();
        mAdstirVastVideo.setMediaFileCachePath(cachePath);
        if(adstirVastPlayerListener != null) {
            adstirVastPlayerListener.OnVideoCacheCompleted();
        }
    }

    @Override
    public void cacheFailed(AdstirVideoIncentivizedError error) {
        // Maps the cache error to a VAST code: FILE_NOT_FOUND_ERROR becomes
        // MEDIAFILE_NOT_FOUND_ERROR, and any other error becomes MEDIAFILE_TIMEOUT_ERROR.
        VASTErrorCode vastErrorCode = VASTErrorCode.MEDIAFILE_TIMEOUT_ERROR;
        if(error == AdstirVideoIncentivizedError.FILE_NOT_FOUND_ERROR){
            vastErrorCode = VASTErrorCode.MEDIAFILE_NOT_FOUND_ERROR;
        }
        // Without an InLine there are no error URLs to report to; this is the path load() takes
        // for an ad that has no InLine.
        if(mAdstirVastVideo.getAd().getInLine() != null) {
            AdstirVastErrorTracker.trackError(mAdstirVastVideo.getAd().getInLine().getError(), vastErrorCode);
        }
        // load()でInLineが無い場合はトラッキングイベントが未作成のまま呼ばれる
        if(adstirVastTrackingEvents != null) {
            adstirVastTrackingEvents.trackNotUsed();
        }

        if(adstirVastPlayerListener != null) {
            // The listener gets Internal whatever the cache error was; the VAST code goes only to
            // the error tracker.
            adstirVastPlayerListener.OnVideoCacheFailed(this, AdstirVideoRewardErrorCode.Internal);
        }
    }

    public boolean canShow() {
        // Showable only if not yet played and AdstirVastVideo does not report itself expired.
        return !isPlayed && !mAdstirVastVideo.isExpire();
    }

    /**
     * Reports a not-used tracking event only when the ad was never shown and load() created the
     * tracking events.
     */
    public void destroy() {
        if(!isPlayed && adstirVastTrackingEvents != null) {
            adstirVastTrackingEvents.trackNotUsed();
        }
    }

    public void load() {
        MediaFile selectedMediaFile = mAdstirVastVideo.getSelectedMediaFile();
        // An ad without an InLine is reported through cacheFailed as file-not-found and returns
        // before any tracking events exist.
        if(mAdstirVastVideo.getAd().getInLine() == null) {
            cacheFailed(AdstirVideoIncentivizedError.FILE_NOT_FOUND_ERROR);
            return;
        }

        // The presence of interactive creative files is reported as not executed, but loading
        // still continues.
        if(mAdstirVastVideo.getInteractiveCreativeFiles().size() > 0) {
            AdstirVastErrorTracker.trackError(mAdstirVastVideo.getAd().getInLine().getError(), VASTErrorCode.INTERACTIVE_CREATIVE_FILE_NOT_EXECUTED);
        }

        String ua = Http.getUA(activity);
        adstirVastTrackingEvents = new AdstirVastTrackingEvents(mAdstirVastVideo, ua);
        // The cache request is posted to the UI thread, and its result arrives later through
        // cacheCompleted or cacheFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdstirVideoCache.cache(activity, selectedMediaFile.getContent(), AdstirVastAd.this);
            }
        });
    }

    public void load(AdstirVastPlayerListener adstirVastPlayerListener) {
        // The listener is stored before loading so that it receives every cache callback,
        // including the immediate cacheFailed for a missing InLine.
        this.adstirVastPlayerListener = adstirVastPlayerListener;
        load();
    }

    /**
     * Returns true once the activity start has been issued. Returns false when canShow() fails,
     * after telling the listener, or when AdstirVastActivity is not found.
     */
    public boolean show() {
        if(!canShow()) {
            if(adstirVastPlayerListener != null) {
                adstirVastPlayerListener.OnVastVideoFailToStart(this, AdstirVideoRewardErrorCode.FailedToPlayback);
            }
            return false;
        }
        try {
            // The receiver is registered before the activity starts, so the activity's first
            // broadcasts have a receiver waiting for them.
            if (!isRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ADSTIR_VAST_AD_ACTION);
                // On API 33 and above, registration uses RECEIVER_NOT_EXPORTED, so only broadcasts
                // from this app are delivered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.getApplicationContext().registerReceiver(
                            broadcastReceiver, // BroadcastReceiver
                            intentFilter, // IntentFilter
                            Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    activity.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
                }
                isRegistered = true;
            }

            Intent intent = new Intent(activity.getApplicationContext(), AdstirVastActivity.class);

            intent.putExtra("ADSTIR_VAST_VIDEO", mAdstirVastVideo);
            // This id is echoed back in every broadcast and must match the receiver's own
            // toString() comparison.
            intent.putExtra(THIS_CLASS_ID, this.toString());
            intent.putExtra(THIS_AD_TYPE, adType);

            //　表示する向きを端末の回転に合わせて設定
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            // Fixes the ad to the current rotation. For example, ROTATION_90 maps to LANDSCAPE and
            // ROTATION_180 to REVERSE_PORTRAIT; any other value leaves it UNSPECIFIED.
            int rotation = wm.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    intent.putExtra(ADSTIR_VAST_AD_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    intent.putExtra(ADSTIR_VAST_AD_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    intent.putExtra(ADSTIR_VAST_AD_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    intent.putExtra(ADSTIR_VAST_AD_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    intent.putExtra(ADSTIR_VAST_AD_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // Set before the start call, so canShow() returns false from here on whether or not
            // the start succeeds.
            isPlayed = true;
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            return true;
        }catch (ActivityNotFoundException activityNotFoundException){
            // Reached when the manifest does not declare AdstirVastActivity; the method then
            // returns false.
            Log.e("There has no definition of AdstirVastActivity. Please update the AndroidManifest.xml.");
        }
        return false;
    }
}
