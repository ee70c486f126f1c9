/*
 * Single callback that receives the playback position in milliseconds.
 */
package com.jalreza.vast_player;

public interface VastMediaPlayerListener {
    void updateCurrentPosition(int currentPosition);
}
