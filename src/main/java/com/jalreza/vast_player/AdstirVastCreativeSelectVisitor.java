/*
 * Walks a parsed VAST tree as a visitor to choose one media file to play. The root visits its ads
 * in order and stops once a file has been chosen. Each inline ad descends through Extensions, then
 * Creatives, down to the MediaFile elements of its linear creatives; every other element is
 * ignored. Selection state lives in fields across visits: currentAd marks the ad being walked, and
 * visit(MediaFiles) copies it into ad, together with that list's interactive creative files, when
 * one of its files became the pick. Fields are never reset, so each document needs a new instance,
 * with the getters read after the walk.
 */
package com.jalreza.vast_player;

import com.jalreza.vast_player.vast.Ad;
import com.jalreza.vast_player.vast.AdParameters;
import com.jalreza.vast_player.vast.AdServingId;
import com.jalreza.vast_player.vast.AdSystem;
import com.jalreza.vast_player.vast.AdTitle;
import com.jalreza.vast_player.vast.AdVerifications;
import com.jalreza.vast_player.vast.Advertiser;
import com.jalreza.vast_player.vast.BlockedAdCategories;
import com.jalreza.vast_player.vast.ClickThrough;
import com.jalreza.vast_player.vast.ClickTracking;
import com.jalreza.vast_player.vast.ClosedCaptionFile;
import com.jalreza.vast_player.vast.ClosedCaptionFiles;
import com.jalreza.vast_player.vast.Companion;
import com.jalreza.vast_player.vast.CompanionAds;
import com.jalreza.vast_player.vast.CompanionClickThrough;
import com.jalreza.vast_player.vast.CompanionClickTracking;
import com.jalreza.vast_player.vast.Creative;
import com.jalreza.vast_player.vast.CreativeExtension;
import com.jalreza.vast_player.vast.CreativeExtensions;
import com.jalreza.vast_player.vast.Creatives;
import com.jalreza.vast_player.vast.CustomClick;
import com.jalreza.vast_player.vast.Description;
import com.jalreza.vast_player.vast.Duration;
import com.jalreza.vast_player.vast.Expires;
import com.jalreza.vast_player.vast.Extension;
import com.jalreza.vast_player.vast.Extensions;
import com.jalreza.vast_player.vast.HTMLResource;
import com.jalreza.vast_player.vast.IFrameResource;
import com.jalreza.vast_player.vast.Icon;
import com.jalreza.vast_player.vast.IconClickFallbackImage;
import com.jalreza.vast_player.vast.IconClickFallbackImages;
import com.jalreza.vast_player.vast.IconClickThrough;
import com.jalreza.vast_player.vast.IconClickTracking;
import com.jalreza.vast_player.vast.IconClicks;
import com.jalreza.vast_player.vast.IconViewTracking;
import com.jalreza.vast_player.vast.Icons;
import com.jalreza.vast_player.vast.Impression;
import com.jalreza.vast_player.vast.InLine;
import com.jalreza.vast_player.vast.InteractiveCreativeFile;
import com.jalreza.vast_player.vast.Linear;
import com.jalreza.vast_player.vast.MediaFile;
import com.jalreza.vast_player.vast.MediaFiles;
import com.jalreza.vast_player.vast.PlayerAdParameters;
import com.jalreza.vast_player.vast.ScreenOrientation;
import com.jalreza.vast_player.vast.StaticResource;
import com.jalreza.vast_player.vast.Tracking;
import com.jalreza.vast_player.vast.TrackingEvents;
import com.jalreza.vast_player.vast.UniversalAdId;
import com.jalreza.vast_player.vast.VAST;
import com.jalreza.vast_player.vast.VASTAdTagURI;
import com.jalreza.vast_player.vast.VastElement;
import com.jalreza.vast_player.vast.Verification;
import com.jalreza.vast_player.vast.VideoClicks;
import com.jalreza.vast_player.vast.Viewable;
import com.jalreza.vast_player.vast.ViewableImpression;
import com.jalreza.vast_player.vast.Wrapper;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks what a VAST document will play: among the linear creatives of its inline ads, the
 * progressive media file of a supported type whose width is closest to the screen's, with the ad
 * it belongs to, that file's interactive creative files and the ad's screen orientation.
 */
public class AdstirVastCreativeSelectVisitor extends VastVisitor {
    /**
     * Screen width in pixels, read once at construction. A later rotation does not change the
     * choice.
     */
    private final int screenWidth;
    /**
     * Best file so far. It stays null until a progressive file of an allowed type is seen, and
     * remains null if none is.
     */
    private MediaFile mediaFile;
    private Ad ad;
    /**
     * The inline ad being walked, so that visit(MediaFiles) can tell which ad a new pick belongs
     * to.
     */
    private Ad currentAd;
    /**
     * Starts empty, so the getter returns an empty list rather than null when nothing is chosen.
     */
    private List<InteractiveCreativeFile> interactiveCreativeFiles = new ArrayList<>();
    /**
     * Overwritten by each visited inline ad whose extensions carry an orientation. It therefore
     * comes from the chosen ad when that ad has one, otherwise from an earlier ad that yielded no
     * file, and is null if no ad has one.
     */
    private ScreenOrientation screenOrientation;

    public AdstirVastCreativeSelectVisitor(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Null when no visited ad offered a progressive file of an allowed type.
     */
    public MediaFile getMediaFile() {
        return mediaFile;
    }

    /**
     * When the walk starts from the VAST root, this is non-null exactly when getMediaFile() is,
     * because both are set in the same step.
     */
    public Ad getAd() {
        return ad;
    }

    public List<InteractiveCreativeFile> getInteractiveCreativeFiles() {
        return interactiveCreativeFiles;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void visit(VastElement element) {
    }

    @Override
    public void visit(VAST vast) {
        // The check runs before each ad, so the first ad that yields any acceptable file wins,
        // even if a later ad's file would fit the screen better. For example, if ad A has no
        // acceptable file and ad B has a 640-wide one, B is chosen and ad C is never visited.
        for (Ad ad : vast.getAd()) {
            if (mediaFile != null) {
                return;
            }
            ad.accept(this);
        }
    }

    @Override
    public void visit(com.jalreza.vast_player.vast.Error error) {
    }

    @Override
    public void visit(Ad ad) {
        // Wrapper ads are skipped without following their tag URI, and currentAd changes only for
        // inline ads.
        if (ad.getInLine() != null) {
            currentAd = ad;
            ad.getInLine().accept(this);
        }
    }

    @Override
    public void visit(InLine inLine) {
        if (inLine.getExtensions() != null) {
            inLine.getExtensions().accept(this);
        }
        if (inLine.getCreatives() != null) {
            inLine.getCreatives().accept(this);
        }
    }

    @Override
    public void visit(AdSystem adSystem) {
    }

    @Override
    public void visit(AdTitle adTitle) {
    }

    @Override
    public void visit(Description description) {
    }

    @Override
    public void visit(Advertiser advertiser) {
    }

    @Override
    public void visit(Wrapper wrapper) {
    }

    @Override
    public void visit(VASTAdTagURI vastAdTagURI) {
    }

    @Override
    public void visit(AdVerifications adVerifications) {
    }

    @Override
    public void visit(Verification verification) {
    }

    @Override
    public void visit(Impression impression) {
    }

    @Override
    public void visit(Creatives creatives) {
        // A Creatives element with no list is treated as empty.
        if (creatives.getCreatives() == null) {
            return;
        }
        for (Creative creative : creatives.getCreatives()) {
            creative.accept(this);
        }
    }

    @Override
    public void visit(Creative creative) {
        // Only linear creatives supply media files; companion content in the creative is not
        // visited.
        if (creative.getLinear() != null) {
            creative.getLinear().accept(this);
        }
    }

    @Override
    public void visit(Linear linear) {
        if (linear.getMediaFiles() != null) {
            linear.getMediaFiles().accept(this);
        }
    }

    @Override
    public void visit(Duration duration) {
    }

    @Override
    public void visit(TrackingEvents trackingEvents) {
    }

    @Override
    public void visit(Tracking tracking) {
    }

    @Override
    public void visit(VideoClicks videoClicks) {
    }

    @Override
    public void visit(ClickThrough clickThrough) {
    }

    @Override
    public void visit(ClickTracking clickTracking) {
    }

    @Override
    public void visit(CustomClick customClick) {
    }

    @Override
    public void visit(AdParameters adParameters) {
    }

    @Override
    public void visit(MediaFiles mediaFiles) {
        // The reference comparison against the pick held before this list shows whether one of
        // these files won. Within one ad, several MediaFiles lists can compete, and a later list
        // takes over ad and the interactive files only when it improves the pick.
        MediaFile before = mediaFile;
        for (MediaFile file : mediaFiles.getMediaFile()) {
            file.accept(this);
        }
        // The ad whose file was chosen is the one reported, with that file's interactive files.
        if (mediaFile != before) {
            ad = currentAd;
            // Copied into a new list, so the result keeps its contents even if the parsed list
            // changes later.
            interactiveCreativeFiles = new ArrayList<>(mediaFiles.getInteractiveCreativeFiles());
        }
    }

    @Override
    public void visit(MediaFile mediaFile) {
        // Files whose type is outside MediaFile.allowTypes, or that are not progressive, are never
        // candidates.
        if (!MediaFile.allowTypes.contains(mediaFile.getType()) || !mediaFile.isProgressive()) {
            return;
        }
        // The file whose width is closest to the screen's wins; a tie goes to the higher bitrate.
        if (this.mediaFile == null || Math.abs(mediaFile.getWidth() - screenWidth) < Math.abs(this.mediaFile.getWidth() - screenWidth)
                || (mediaFile.getWidth() == this.mediaFile.getWidth() && mediaFile.getBitrate() > this.mediaFile.getBitrate())) {
            // Example on a 1080-wide screen: a 1280-wide file (distance 200) replaces a 720-wide
            // one (distance 360). A second 1280-wide file at a higher bitrate replaces the first
            // one. An 880-wide file, also at distance 200, does not replace the 1280-wide file,
            // because the bitrate tie-break applies only to equal widths, not equal distances.
            this.mediaFile = mediaFile;
        }
    }

    @Override
    public void visit(InteractiveCreativeFile interactiveCreativeFile) {
    }

    @Override
    public void visit(CompanionAds companionAds) {
    }

    @Override
    public void visit(Companion companion) {
    }

    @Override
    public void visit(StaticResource staticResource) {
    }

    @Override
    public void visit(HTMLResource htmlResource) {
    }

    @Override
    public void visit(IFrameResource iFrameResource) {
    }

    @Override
    public void visit(CompanionClickThrough companionClickThrough) {
    }

    @Override
    public void visit(CompanionClickTracking companionClickTracking) {
    }

    @Override
    public void visit(Viewable viewable) {
    }

    @Override
    public void visit(Expires expires) {
    }

    @Override
    public void visit(ViewableImpression viewableImpression) {
    }

    @Override
    public void visit(AdServingId adServingId) {
    }

    @Override
    public void visit(UniversalAdId universalAdId) {
    }

    @Override
    public void visit(CreativeExtensions creativeExtensions) {
    }

    @Override
    public void visit(CreativeExtension creativeExtension) {
    }

    @Override
    public void visit(BlockedAdCategories blockedAdCategories) {
    }

    /**
     * Overwrites any earlier value, so the last orientation visited wins.
     */
    @Override
    public void visit(ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @Override
    public void visit(Extensions extensions) {
        // Extensions are checked in order, so a later extension's orientation replaces an earlier
        // one's within the same ad.
        for (Extension extension : extensions.getExtensions()) {
            extension.accept(this);
        }
    }

    @Override
    public void visit(Extension extension) {
        if (extension.getScreenOrientation() != null) {
            extension.getScreenOrientation().accept(this);
        }
    }

    @Override
    public void visit(PlayerAdParameters playerAdParameters) {
    }

    @Override
    public void visit(ClosedCaptionFiles closedCaptionFiles) {
    }

    @Override
    public void visit(ClosedCaptionFile closedCaptionFile) {
    }

    @Override
    public void visit(Icons icons) {
    }

    @Override
    public void visit(Icon icon) {
    }

    @Override
    public void visit(IconViewTracking iconViewTracking) {
    }

    @Override
    public void visit(IconClicks iconClicks) {
    }

    @Override
    public void visit(IconClickFallbackImages iconClickFallbackImages) {
    }

    @Override
    public void visit(IconClickFallbackImage iconClickFallbackImage) {
    }

    @Override
    public void visit(IconClickTracking iconClickTracking) {
    }

    @Override
    public void visit(IconClickThrough iconClickThrough) {
    }
}
