/*
 * Holds the state of one native video ad. This includes the candidate media files, which one is
 * chosen for the screen and network, playback settings, tracking URLs and a lifecycle State. The
 * visibility logic compares each new in-view ratio with the previous one to decide when auto-play
 * should start or stop. The player and view code read and write this object through the
 * package-private accessors. A response that carries an image is treated as an image ad: the
 * fallback view is built from that image and is not a video.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.jalreza.common.Log;
import com.jalreza.common.Network;
import com.jalreza.common.StringUtil;
import com.jalreza.common.view.ImageViewAsync;
import com.jalreza.nativead.AdstirNativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AdstirNativeVideo {
    private final String mediaId;
    private final int spotNo;

    private AdstirNativeAdResponse nativeAdResponse;
    private String altImage;

    private AdstirNativeMedia media;
    private AdstirNativeMedia[] medias;
    private MediaPlayer mediaPlayer;
    private String mediaFile;
    private AdstirMediaEventList mediaEvents;
    private int duration;
    private ReplaceImage replaceImage;
    private Endcard endcard;
    private String clickThroughUrl;
    private String[] clickTrackingUrls;
    private ArrayList<Icon> icons = new ArrayList<>();
    private String errorUrl;
    private boolean isAutoRepeat = true;
    private int repeatWait = 5;
    private boolean soundSetting = false;
    private float volumeRatio = 1.0f;
    private boolean autoPlay = true;
    private float inviewRatio = 0.5f;
    private float outviewRatio = 0.0f;
    private float currentInviewRatio = 0.0f;
    private float previousInviewRatio = 0.0f;
    private State currentState = State.INIT;

    /**
     * Lifecycle of the ad view. The in-view checks below only look at whether the state is
     * PLAYING.
     */
    enum State {
        INIT, 
        IDLE, 
        PREPARING, 
        PREPARED, 
        PLAYING, 
        PAUSED, 
        REPLACEIMAGE, 
        ENDCARD
    }

    AdstirNativeVideo(String mediaId, int spotNo) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public AdstirNativeVideo(String mediaId, int spotNo, AdstirNativeAdResponse nativeAdResponse) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.nativeAdResponse = nativeAdResponse;
        this.altImage = nativeAdResponse.getImage();
    }

    /**
     * Sorted map from a key to every value put under it. Here the key is a pixel area and the
     * values are indexes into medias, so media of equal area share one group in ascending index
     * order. firstKey and lastKey give the smallest and largest area.
     */
    private static class Size extends TreeMap<Integer, ArrayList<Integer>> {
        public ArrayList<Integer> put(Integer key, Integer value) {
            ArrayList<Integer> arrayList = get(key) == null ? new ArrayList<Integer>() : get(key);
            arrayList.add(value);
            return super.put(key, arrayList);
        }
    }

    /**
     * Returns the value whose key is numerically closest to target. floor or ceiling returns null
     * when no key lies on that side; unboxing that null throws, and the catch falls back to the
     * extreme key. On a tie the floor key wins. For example, keys {-5753641, 0} and target
     * -3000000 give distances 2753641 and 3000000, so -5753641 is chosen.
     */
    private static int valueOfNearestKey(HashMap<Integer,Integer> rate, int target) {
        Set<Integer>  s = rate.keySet();
        TreeSet<Integer>  t = new TreeSet<>(s);
        int floor;
        try{
            floor = t.floor(target);
        } catch (java.lang.NullPointerException e) {
            floor = t.first();
        }
        int ceiling;
        try {
            ceiling = t.ceiling(target);
        } catch (java.lang.NullPointerException e) {
            ceiling = t.last();
        }
        int key = Math.abs(floor - target) > Math.abs(ceiling - target) ? ceiling : floor;
        return rate.get(key);
    }

    /**
     * Returns null when there is no fallback image. Otherwise it builds a view of that image, and
     * clicks on it are forwarded to the response's click().
     */
    ImageViewAsync createImageView(Context context) {
        if (StringUtil.isEmpty(this.altImage))
            return null;
        ImageViewAsync imageView = new ImageViewAsync(context, this.altImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                if (nativeAdResponse!=null) {
                    nativeAdResponse.click();
                }
            }
        });
        return imageView;
    }

    String getClickThroughUrl() {
        return this.clickThroughUrl;
    }

    String[] getClickTrackingUrl() {
        return this.clickTrackingUrls;
    }

    float getCurrentInviewRatio() {
        return this.currentInviewRatio;
    }

    State getCurrentState() {
        return this.currentState;
    }

    int getDuration() {
        return this.duration;
    }

    Endcard getEndcard() {
        return this.endcard;
    }

    String getErrorUrl() {
        return this.errorUrl;
    }

    ArrayList<Icon> getIcons() {
        return this.icons;
    }

    AdstirNativeMedia getMedia() {
        return this.media;
    }

    AdstirMediaEventList getMediaEvents() {
        return this.mediaEvents;
    }

    String getMediaFile() {
        return this.mediaFile;
    }

    String getMediaId() {
        return this.mediaId;
    }

    MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    AdstirNativeMedia[] getMedias() {
        return this.medias;
    }

    int getRepeatWait() {
        return this.repeatWait;
    }

    ReplaceImage getReplaceImage() {
        return this.replaceImage;
    }

    int getSpotNo() {
        return this.spotNo;
    }

    float getVolumeRatio() {
        return this.volumeRatio;
    }

    boolean isAutoPlay() {
        return this.autoPlay;
    }

    boolean isAutoRepeat() {
        return this.isAutoRepeat;
    }

    boolean isSoundSetting() {
        return this.soundSetting;
    }

    /**
     * True only when no alternative image is set. The response constructor copies the response's
     * image into altImage, so a response with an image is not a video ad.
     */
    public boolean isVideoAd() {
        return StringUtil.isEmpty(this.altImage);
    }

    /**
     * Zeroing the previous ratio lets the next ratio update count as a rise from fully hidden.
     */
    void resetPreviousInviewRatio() {
        this.previousInviewRatio = 0.0f;
    }

    // Groups the media by pixel count, takes the largest group on wifi and the smallest otherwise,
    // then picks the one whose aspect ratio is closest to screenRatio.
    AdstirNativeMedia selectVideo(Context context, double screenRatio) {
        // A single candidate is chosen directly. With no candidates the selection is null.
        if (this.medias.length == 1) {
            media = medias[0];
        } else if (medias.length > 1) {
            Size size = new Size();
            for (int i = 0; i < medias.length; i++) {
                // Group key is width times height, so media with identical pixel counts fall into
                // one group.
                size.put( medias[i].getWidth() * medias[i].getHeight(), i);
            }
            // On a network reported as "wifi" the group with the largest area is used; on any
            // other network the smallest.
            ArrayList<Integer> arrayList = size.get(Network.getNetworkEnvName(context).equals("wifi") ? size.lastKey() : size.firstKey() );
            AdstirNativeMedia[] selected = new AdstirNativeMedia[ arrayList.size() ];
            for (int i = 0; i < arrayList.size(); i++) {
                selected[i] = medias[arrayList.get(i)];
            }
            HashMap<Integer,Integer> diff = new HashMap<>();
            // The keys are ln(height/width) scaled by 10^7 and cut to int, so close ratios stay
            // distinct. A 640x360 (width x height) file gives ln(0.5625) ≈ -0.5754, or -5753641.
            // Media with equal keys overwrite one another, and the later index wins.
            int shift = 7;
            for (int i = 0; i < selected.length; i++) {
                diff.put( (int)(Math.log((float)selected[i].getHeight()/selected[i].getWidth()) * Math.pow(10, shift)), i);
            }
            // The target is screenRatio scaled by the same 10^7 with no logarithm applied. The
            // nearest key's index picks the media from the selected group.
            media = selected[ valueOfNearestKey( diff, (int)(screenRatio*Math.pow(10, shift)) ) ];
        } else {
            media = null;
        }
        return media;
    }

    // MARK: - setter

    void setAutoPlay(boolean b) {
        this.autoPlay = b;
    }

    void setAutoRepeat(boolean b) {
        this.isAutoRepeat = b;
    }

    void setClickThroughUrl(String s) {
        this.clickThroughUrl = s;
    }

    void setClickTrackingUrls(String[] s) {
        clickTrackingUrls = s;
    }

    /**
     * Values outside 0..1 are ignored and both ratios stay unchanged. Otherwise the old current
     * value moves to previous, and that pair is what shouldInviewPlay and shouldInviewStop
     * compare.
     */
    void setCurrentInviewRatio(float f) {
        if (0.0f <= f && f <= 1.0f) {
            this.previousInviewRatio = this.currentInviewRatio;
            this.currentInviewRatio = f;
        }
    }

    void setCurrentState(State s) {
        this.currentState = s;
    }

    void setDuration(int i) {
        if (i >= 0) {
            this.duration = i;
        }
    }

    void setEndcard(Endcard endcard) {
        this.endcard = endcard;
    }

    void setErrorUrl(String s) {
        this.errorUrl = s;
    }

    void setIcons(ArrayList<Icon> icons) {
        this.icons = icons;
    }

    /**
     * Out-of-range values are silently ignored, keeping the previous threshold (default 0.5).
     */
    void setInviewRatio(float f) {
        if (!(f > 1.0f) && !(f < 0.0f)) {
            inviewRatio = f;
        }
    }

    void setMediaEvents(AdstirMediaEventList events) {
        mediaEvents = events;
        // updateBelongs is called on the new list right away, so a null list throws here.
        mediaEvents.updateBelongs();
    }

    void setMediaFile(String file) {
        this.mediaFile = file;
    }

    /**
     * Only a null argument releases the held player. Passing a non-null player just stores it.
     */
    void setMediaPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null && this.mediaPlayer != null)
            this.mediaPlayer.release();
        this.mediaPlayer = mediaPlayer;
    }

    void setMedias(AdstirNativeMedia[] _medias) {
        this.medias = _medias; 
    }

    void setOutviewRatio(float f) {
        if(!(f > 1.0f) && !(f < 0.0f)) {
            outviewRatio = f;
        }
    }

    void setRepeatWait(int i) {
        if(i >= 0) {
            this.repeatWait = i;
        }
    }

    void setReplaceImage(ReplaceImage _replaceImage) {
        this.replaceImage = _replaceImage;
    }

    void setSoundSetting(boolean b) {
        this.soundSetting = b;
    }

    /**
     * Values outside 0..1 are logged and the previous ratio stays (default 1.0).
     */
    void setVolumeRatio(float _volumeRatio) {
        if (_volumeRatio >= 0.0 && _volumeRatio <= 1.0) {
            this.volumeRatio = _volumeRatio;
        } else {
            Log.e("volumeRatio is invalid : " + _volumeRatio + ". using default value.");
        }
    }

    /**
     * Plays only with auto-play on, when not already playing and when visibility rose. Full
     * visibility always plays. Otherwise the rise must cross inviewRatio (inclusive) or
     * outviewRatio. With inviewRatio 0.5, a move from 0.3 to 0.6 plays, but 0.6 to 0.8 does not.
     */
    boolean shouldInviewPlay() {
        boolean b = false;
        if (!this.autoPlay) {
            return false;
        }
        if (currentState == State.PLAYING) {
            return false;
        }
        if (previousInviewRatio >= currentInviewRatio) {
            return false;
        }
        if (currentInviewRatio >= 1.0f) {
            return true;
        }
        if (previousInviewRatio <= inviewRatio && inviewRatio <= currentInviewRatio) {
            b = true;
        }
        if (previousInviewRatio < outviewRatio && outviewRatio <= currentInviewRatio) {
            b = true;
        }
        return b;
    }

    /**
     * Mirror of shouldInviewPlay: this acts only on a drop in visibility while PLAYING with
     * auto-play on. Becoming fully hidden always stops. Otherwise the drop must cross inviewRatio
     * or outviewRatio; with inviewRatio 0.5, going from 0.6 to 0.4 stops.
     */
    boolean shouldInviewStop() {
        if (currentInviewRatio >= previousInviewRatio || !autoPlay) {
            return false;
        }
        if (currentState != State.PLAYING) {
            return false;
        }
        if (currentInviewRatio <= 0)
            return true;
        if (previousInviewRatio >= inviewRatio && inviewRatio >= currentInviewRatio)
            return true;
        if (previousInviewRatio >= outviewRatio && outviewRatio >= currentInviewRatio)
            return true;
        return false;
    }
}
