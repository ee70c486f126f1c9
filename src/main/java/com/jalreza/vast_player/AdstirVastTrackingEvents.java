/*
 * Sorts a linear ad's tracking URLs, taken from its ad verifications and from its linear element,
 * into one list per player event, and sends a list when the matching track method is called.
 * Quartile, midpoint, complete and progress entries share a single list that updateCurrentPosition
 * fires by playback position, each entry once. Every request expands the URL's macros and goes out
 * with the user agent given at construction.
 */
package com.jalreza.vast_player;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.vast_player.vast.AdVerifications;
import com.jalreza.vast_player.vast.Tracking;
import com.jalreza.vast_player.vast.TrackingEvents;
import com.jalreza.vast_player.vast.Verification;

import java.util.ArrayList;
import java.util.List;

public class AdstirVastTrackingEvents implements VastMediaPlayerListener {

    private final List<Tracking> mute = new ArrayList<>();
    private final List<Tracking> unmute = new ArrayList<>();
    private final List<Tracking> pause = new ArrayList<>();
    private final List<Tracking> resume = new ArrayList<>();
    private final List<Tracking> skip = new ArrayList<>();
    private final List<Tracking> notUsed = new ArrayList<>();
    private final List<Tracking> loaded = new ArrayList<>();
    private final List<Tracking> start = new ArrayList<>();
    /**
     * Shrinks as entries fire and is emptied by trackSkip.
     */
    private final List<Tracking> progress = new ArrayList<>();
    private final List<Tracking> closeLinear = new ArrayList<>();
    private final List<Tracking> verificationNotExecute = new ArrayList<>();

    private final List<Tracking> rewind = new ArrayList<>();
    private final List<Tracking> playerExpand = new ArrayList<>();
    private final List<Tracking> playerCollapse = new ArrayList<>();
    private final List<Tracking> otherAdInteraction = new ArrayList<>();

    private final String trackUa;
    /**
     * Read once from the linear duration and passed to getOffsetMS on every position update.
     */
    private final int durationMs;

    public AdstirVastTrackingEvents(AdstirVastVideo vastVideo, final String ua) {
        this.trackUa = ua;

        durationMs = vastVideo.getLinear().getDuration().getDurationMS();

        // Verification tracking is added before the linear element's, and each list keeps
        // insertion order, so for the same event verification URLs are sent first.
        if (vastVideo.getAd().getInLine() != null) {
            AdVerifications adVerifications = vastVideo.getAd().getInLine().getAdVerifications();
            if (adVerifications != null) {
                for (Verification verification: adVerifications.getVerification()) {
                    build(verification.getTrackingEvents());
                }
            }
        }

        build(vastVideo.getLinear().getTrackingEvents());
    }

    private void build(TrackingEvents trackingEvents) {

        // A missing TrackingEvents element adds nothing.
        if (trackingEvents == null) {
            return;
        }

        List<Tracking> trackings = trackingEvents.getTrackings();

        for (Tracking tracking : trackings) {
            List<Tracking> trackingList;

            switch (tracking.getEventType()) {
                case MUTE : {
                    trackingList = mute;
                    break;
                }
                case UNMUTE : {
                    trackingList = unmute;
                    break;
                }
                case PAUSE : {
                    trackingList = pause;
                    break;
                }
                case RESUME : {
                    trackingList = resume;
                    break;
                }
                case REWIND : {
                    trackingList = rewind;
                    break;
                }
                case SKIP : {
                    trackingList = skip;
                    break;
                }
                case PLAYER_EXPAND : {
                    trackingList = playerExpand;
                    break;
                }
                case PLAYER_COLLAPSE : {
                    trackingList = playerCollapse;
                    break;
                }
                case NOT_USED : {
                    trackingList = notUsed;
                    break;
                }
                case LOADED : {
                    trackingList = loaded;
                    break;
                }
                case START : {
                    trackingList = start;
                    break;
                }
                case FIRST_QUARTILE :
                case MIDPOINT :
                case THIRD_QUARTILE :
                case COMPLETE :
                case PROGRESS : {
                    trackingList = progress;
                    break;
                }
                case OTHER_AD_INTERACTION : {
                    trackingList = otherAdInteraction;
                    break;
                }
                case CLOSE_LINEAR : {
                    trackingList = closeLinear;
                    break;
                }
                case VERIFICATION_NOT_EXECUTED : {
                    trackingList = verificationNotExecute;
                    break;
                }
                // Event types without a list here are dropped, so no track method can send them.
                default: {
                    // do nothing;
                    continue;
                }
            }
            trackingList.add(tracking);
        }
    }

    /**
     * Sends one request per entry; entries stay in the list, so calling the same track method
     * again sends them again.
     */
    private void track(List<Tracking> trackingList) {
        for (Tracking tracking: trackingList) {
            String trackingUrl = AdstirVastAdMacroConverter.ConvertVideoMacro(tracking.getContent());
            AdStirHttpClient.sendTrackingRequest(trackingUrl, trackUa, 5);
        }
    }

    /**
     * Same as above, but the macro converter also receives the error value.
     */
    private void track(List<Tracking> trackingList, int error) {
        for (Tracking tracking: trackingList) {
            String trackingUrl = AdstirVastAdMacroConverter.ConvertVideoMacro(tracking.getContent(), error);
            AdStirHttpClient.sendTrackingRequest(trackingUrl, trackUa, 5);
        }
    }

    public void trackCloseLiner() {
        track(closeLinear);
    }
    public void trackLoaded() {
        track(loaded);
    }
    public void trackMute() {
        track(mute);
    }
    public void trackNotUsed() {
        track(notUsed);
    }
    public void trackPause() {
        track(pause);
    }
    public void trackResume() {
        track(resume);
    }
    /**
     * Clearing progress means later position updates send no quartile or complete URLs after a
     * skip, and the skip URLs are sent only once.
     */
    public void trackSkip() {
        track(skip);
        // remove skip trackings
        skip.clear();
        //remove progress trackings
        progress.clear();
    }
    public void trackStart() {
        track(start);
    }
    public void trackUnMute() {
        track(unmute);
    }
    public void trackVerificationNotExecute() {
        track(verificationNotExecute, 2);
    }

    /**
     * Sends every progress entry whose offset is strictly below position; with duration 20000, an
     * entry whose getOffsetMS returns 5000 fires on the first update past 5000 and never again. A
     * jump in position can fire several entries in one call. Fired entries are removed only after
     * the loop, because removing inside the for-each would throw ConcurrentModificationException.
     */
    public void trackWithMediaPlayerPosition(int position, int duration) {
        ArrayList<Tracking> tracked = new ArrayList<>();

        for (Tracking pt: progress) {
            if (position > pt.getOffsetMS(duration)) {
                String trackingUrl = AdstirVastAdMacroConverter.ConvertVideoMacro(pt.getContent());
                AdStirHttpClient.sendTrackingRequest(trackingUrl, trackUa, 5);
                tracked.add(pt);
            }
        }

        progress.removeAll(tracked);
    }

    @Override
    public void updateCurrentPosition(int position) {
        // Uses the duration read at construction rather than one from the player.
        trackWithMediaPlayerPosition(position, durationMs);
    }
}
