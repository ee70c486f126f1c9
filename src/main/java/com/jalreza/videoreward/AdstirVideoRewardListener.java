package com.jalreza.videoreward;

import com.jalreza.interstitial.AdstirInterstitialListener;

/**
 * What a rewarded video reports, each with its spot number: an interstitial's events, and onReward comes when the video was
 * watched to the end, onRewardCanceled when it was skipped.
 */
public interface AdstirVideoRewardListener extends AdstirInterstitialListener {
    /**
     * Both come from the player's OnReward, with true and false respectively.
     */
    void onReward(int spotNo);
    void onRewardCanceled(int spotNo);
}
