package com.jalreza.nativead.video;

/** A tracking URL sent once when its event happens. */
class AdstirMediaEvent {
    final String type;
    final String url;
    /**
     * Set by AdstirMediaEventList.updateBelongs().
     */
    AdstirMediaEventList belongs;
    boolean sent = false;

    AdstirMediaEvent(String type, String url) {
        this.type = type;
        this.url = url;
    }
}
