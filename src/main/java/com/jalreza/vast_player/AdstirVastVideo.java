/*
 * Bundles what playback needs from one validated VAST ad: the Ad, the chosen media file, its
 * interactive creative files and the screen orientation, plus the Linear that encloses the media
 * file. Because it implements Serializable, every object it holds must also be serializable for an
 * instance to be written out.
 */
package com.jalreza.vast_player;

import com.jalreza.vast_player.vast.Ad;
import com.jalreza.vast_player.vast.InteractiveCreativeFile;
import com.jalreza.vast_player.vast.Linear;
import com.jalreza.vast_player.vast.MediaFile;
import com.jalreza.vast_player.vast.ScreenOrientation;

import java.io.Serializable;
import java.util.List;

public class AdstirVastVideo implements Serializable {
    public static final String ADSTIR_VAST_VIDEO = "ADSTIR_VAST_VIDEO";

    private final Ad ad;
    private final MediaFile selectedMediaFile;
    private final List<InteractiveCreativeFile> interactiveCreativeFiles;
    private final ScreenOrientation mScreenOrientation;
    private final Linear mLinear;

    /**
     * selectedMediaFile must not be null, because its nearest Linear ancestor is looked up here
     * once and cached.
     */
    public AdstirVastVideo(Ad ad, MediaFile selectedMediaFile, List<InteractiveCreativeFile> interactiveCreativeFiles, ScreenOrientation screenOrientation) {
        this.ad = ad;
        this.selectedMediaFile = selectedMediaFile;
        this.interactiveCreativeFiles = interactiveCreativeFiles;
        mScreenOrientation = screenOrientation;
        mLinear = (Linear) selectedMediaFile.findParent(Linear.class);
    }

    public Ad getAd() {
        return ad;
    }

    public List<InteractiveCreativeFile> getInteractiveCreativeFiles() {
        return interactiveCreativeFiles;
    }

    public Linear getLinear() {
        return mLinear;
    }

    public ScreenOrientation getScreenOrientation() {
        return mScreenOrientation;
    }

    public MediaFile getSelectedMediaFile() {
        return selectedMediaFile;
    }

    /**
     * Returns false when the ad, its InLine or its Expires is absent; otherwise the Expires
     * element decides.
     */
    public boolean isExpire() {
        if (this.ad != null && this.ad.getInLine() != null && this.ad.getInLine().getExpires() != null) {
            return this.ad.getInLine().getExpires().isExpire();
        }
        return false;
    }

    /**
     * Writes through to the held MediaFile, so the object returned by getSelectedMediaFile carries
     * the new path.
     */
    public void setMediaFileCachePath(String path) {
        selectedMediaFile.setCachePath(path);
    }

}
