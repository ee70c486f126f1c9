/*
 * Declares a visitor over the parsed VAST element tree, with one abstract visit overload per
 * element type. The types run from the root VAST document through Ad, InLine and Wrapper down to
 * creatives, media files, companions, icons, extensions and tracking leaves. Because every
 * overload is abstract, a concrete visitor has to supply a body for all of them, even where it
 * does nothing. Java picks among these overloads by the static type of the argument, so passing an
 * element typed only as VastElement reaches visit(VastElement), not the overload for its runtime
 * class.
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

/**
 * Silences unused-member warnings for this class; each concrete subclass must still implement
 * every overload below.
 */
@SuppressWarnings("unused")
public abstract class VastVisitor{
    /**
     * Catch-all overload taking the common element type; it is the one selected whenever the
     * argument's compile-time type is VastElement, whatever its runtime class.
     */
    public abstract void visit(VastElement element);

    /**
     * Overload for the root VAST document element, which in the VAST standard contains the Ad
     * elements or, when no ad is returned, Error elements.
     */
    public abstract void visit(VAST vast);

    /**
     * Error is written fully qualified because an unqualified Error in this file would resolve to
     * java.lang.Error, which every Java source imports implicitly.
     */
    public abstract void visit(com.jalreza.vast_player.vast.Error error);

    /**
     * In VAST an Ad holds either an InLine or a Wrapper, and each of the two has its own overload
     * below.
     */
    public abstract void visit(Ad ad);

    public abstract void visit(InLine inLine);

    public abstract void visit(AdSystem adSystem);

    public abstract void visit(AdTitle adTitle);

    public abstract void visit(Description description);

    public abstract void visit(Advertiser advertiser);

    /**
     * A Wrapper points to another VAST response through its VASTAdTagURI child, which is visited
     * by the overload that follows.
     */
    public abstract void visit(Wrapper wrapper);

    public abstract void visit(VASTAdTagURI vastAdTagURI);

    /**
     * AdVerifications is the container and Verification each entry; the same container-then-item
     * pairing recurs for Creatives, MediaFiles, CompanionAds, Icons, Extensions and the other
     * plural names.
     */
    public abstract void visit(AdVerifications adVerifications);

    public abstract void visit(Verification verification);

    public abstract void visit(Impression impression);

    public abstract void visit(Creatives creatives);

    public abstract void visit(Creative creative);

    /**
     * Linear is the video creative; its children Duration, TrackingEvents, VideoClicks,
     * AdParameters and MediaFiles each get an overload below.
     */
    public abstract void visit(Linear linear);

    public abstract void visit(Duration duration);

    public abstract void visit(TrackingEvents trackingEvents);

    public abstract void visit(Tracking tracking);

    public abstract void visit(VideoClicks videoClicks);

    public abstract void visit(ClickThrough clickThrough);

    public abstract void visit(ClickTracking clickTracking);

    public abstract void visit(CustomClick customClick);

    public abstract void visit(AdParameters adParameters);

    public abstract void visit(MediaFiles mediaFiles);

    public abstract void visit(MediaFile mediaFile);

    public abstract void visit(InteractiveCreativeFile interactiveCreativeFile);

    public abstract void visit(CompanionAds companionAds);

    public abstract void visit(Companion companion);

    /**
     * StaticResource, HTMLResource and IFrameResource are the three resource kinds a Companion or
     * an Icon can carry in VAST.
     */
    public abstract void visit(StaticResource staticResource);

    public abstract void visit(HTMLResource htmlResource);

    public abstract void visit(IFrameResource iFrameResource);

    public abstract void visit(CompanionClickThrough companionClickThrough);

    public abstract void visit(CompanionClickTracking companionClickTracking);

    public abstract void visit(Viewable viewable);

    public abstract void visit(Expires expires);

    public abstract void visit(ViewableImpression viewableImpression);

    public abstract void visit(AdServingId adServingId);

    public abstract void visit(UniversalAdId universalAdId);

    public abstract void visit(CreativeExtensions creativeExtensions);

    public abstract void visit(CreativeExtension creativeExtension);

    public abstract void visit(BlockedAdCategories blockedAdCategories);

    public abstract void visit(ScreenOrientation screenOrientation);

    public abstract void visit(Extensions extensions);

    public abstract void visit(Extension extension);

    public abstract void visit(PlayerAdParameters playerAdParameters);

    public abstract void visit(ClosedCaptionFiles closedCaptionFiles);

    public abstract void visit(ClosedCaptionFile closedCaptionFile);

    public abstract void visit(Icons icons);

    /**
     * Icon and its view-tracking, click and fallback-image children complete the set; in the VAST
     * schema Icons sits under Linear.
     */
    public abstract void visit(Icon icon);

    public abstract void visit(IconViewTracking iconViewTracking);

    public abstract void visit(IconClicks iconClicks);

    public abstract void visit(IconClickFallbackImages iconClickFallbackImages);

    public abstract void visit(IconClickFallbackImage iconClickFallbackImage);

    public abstract void visit(IconClickTracking iconClickTracking);

    public abstract void visit(IconClickThrough iconClickThrough);
}
