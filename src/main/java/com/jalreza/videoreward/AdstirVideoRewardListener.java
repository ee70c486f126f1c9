package com.jalreza.videoreward;

/**
 * What a rewarded video reports, each with its spot number. onReward comes when the video was
 * watched to the end, onRewardCanceled when it was skipped.
 */
public interface AdstirVideoRewardListener {
    void onLoad(int spotNo);
    void onFailed(int spotNo);
    void onStart(int spotNo);
    void onStartFailed(int spotNo);
    void onFinished(int spotNo);
    void onReward(int spotNo);
    void onRewardCanceled(int spotNo);
    void onClose(int spotNo);
}
