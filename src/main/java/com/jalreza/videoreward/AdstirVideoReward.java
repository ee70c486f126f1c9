package com.jalreza.videoreward;

import android.app.Activity;

import com.jalreza.interstitial.AdstirInterstitial;
import com.jalreza.vast_player.AdstirVastAd;

/**
 * A rewarded video for one spot: a VAST ad loaded and played like a video interstitial, whose
 * skip asks first and which reports whether the reward was earned. AdstirVideoAds.init must run
 * first.
 */
public class AdstirVideoReward {
    private final Activity activity;
    private final String mediaId;
    private final int spotNo;
    private AdstirVideoRewardListener listener;
    private AdstirVastAd vastAd;
    private boolean loaded = false;

    public AdstirVideoReward(Activity activity, String mediaId, int spotNo) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        this.listener = listener;
    }

    public AdstirVideoRewardListener getAdstirVideoRewardListener() {
        return listener;
    }

    public void load() {
        // Cleared first, so canShow stays false until the new ad reports that it has loaded.
        loaded = false;
        AdstirInterstitial.requestVastAd(activity, mediaId, spotNo, AdstirVastAd.AdType.REWARD, playerEvents());
    }

    private AdstirInterstitial.PlayerEvents playerEvents() {
        return new AdstirInterstitial.PlayerEvents(spotNo) {
            protected AdstirVideoRewardListener listener() {
                return listener;
            }
            // The ad is kept as soon as it arrives, before it has loaded, and showRewardVideo will
            // already try to show it.
            protected void received(AdstirVastAd ad) {
                vastAd = ad;
            }
            protected void onLoaded() {
                loaded = true;
            }
            @Override
            public void OnReward(boolean incentivized) {
                // Reward events that arrive after destroy are dropped.
                if (listener == null) return;
                if (incentivized) {
                    listener.onReward(spotNo);
                } else {
                    listener.onRewardCanceled(spotNo);
                }
            }
        };
    }

    public boolean canShow() {
        // All three must hold: the load finished, an ad is kept, and the ad itself can still show.
        return loaded && vastAd != null && vastAd.canShow();
    }

    public void showRewardVideo() {
        if (vastAd == null) {
            if (listener != null) listener.onStartFailed(spotNo);
            return;
        }
        vastAd.show();
    }

    /** Called when the app is back after the ad: the shown ad is let go, so a new load is needed. */
    public void resume() {
        // Only an ad that can no longer show is dropped. An ad that is still showable survives the
        // resume.
        if (vastAd != null && !vastAd.canShow()) {
            vastAd = null;
            loaded = false;
        }
    }

    public void destroy() {
        // The listener is cleared first, so nothing reaches the app while the ad is torn down.
        listener = null;
        if (vastAd != null) {
            vastAd.destroy();
            vastAd = null;
        }
    }
}
