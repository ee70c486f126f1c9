package com.jalreza.nativead.video;

import com.jalreza.common.AdStirHttpClient;

import java.util.ArrayList;

/** A native video's tracking events. */
class AdstirMediaEventList extends ArrayList<AdstirMediaEvent> {

    /** Marks each event as this list's. */
    void updateBelongs() {
        for (AdstirMediaEvent event : this) {
            event.belongs = this;
        }
    }

    /** Sends the not yet sent events of the type. */
    void fire(String type, String ua) {
        for (AdstirMediaEvent event : this) {
            // Progress events are left to fireProgress, even when their type matches.
            if (!(event instanceof AdstirProgressEvent) && !event.sent && event.type.equals(type)) {
                send(event, ua);
            }
        }
    }

    /** Sends the not yet sent progress events (impressions included) whose offset is passed. */
    void fireProgress(int position, String ua) {
        for (AdstirMediaEvent event : this) {
            // Position and offset are both in milliseconds. A position of Integer.MAX_VALUE sends
            // every remaining progress event.
            if (event instanceof AdstirProgressEvent && !event.sent && position >= ((AdstirProgressEvent) event).offset) {
                send(event, ua);
            }
        }
    }

    private static void send(AdstirMediaEvent event, String ua) {
        // Marked first, so a repeated fire or tick never sends it twice.
        event.sent = true;
        AdStirHttpClient.sendTrackingRequest(event.url, ua, 5);
    }
}
