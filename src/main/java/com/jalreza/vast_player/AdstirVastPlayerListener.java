package com.jalreza.vast_player;

import com.jalreza.common.AdstirErrorCode;

/**
 * What one VAST ad reports while it is cached and played.
 */
public interface AdstirVastPlayerListener {
    void OnVideoCacheCompleted();
    /**
     * Only the failure callbacks carry the ad and an error code.
     */
    void OnVideoCacheFailed(AdstirVastAd ad, AdstirErrorCode errorCode);
    void OnVastVideoFailToStart(AdstirVastAd ad, AdstirErrorCode errorCode);
    void OnVastVideoStart();
    void OnVastVideoPause();
    void OnVastVideoResume();
    void OnVastVideoSkip();
    /**
     * incentivized is true when the reward was earned and false when it was not.
     */
    void OnReward(boolean incentivized);
    void OnVastVideoShowEndCard();
    void OnVastVideoClose();
}
