/*
 * Behaviour for one player state; VastPlayerContext delegates each action to its current state.
 */
package com.jalreza.vast_player.state;

interface VastPlayerState {
    void prepare(VastPlayerContext vastPlayerContext);

    void doPlay(VastPlayerContext vastPlayerContext);

    void doPause(VastPlayerContext vastPlayerContext);

    void endPlay(VastPlayerContext vastPlayerContext);
}
