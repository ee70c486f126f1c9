package com.jalreza.nativead.video;

/** A tracking URL sent once when playback passes its offset (in milliseconds). */
class AdstirProgressEvent extends AdstirMediaEvent {
    /**
     * Compared with the player's current position in fireProgress.
     */
    final int offset;

    AdstirProgressEvent(String type, String url, int offset) {
        super(type, url);
        this.offset = offset;
    }
}
