/*
 * Validates a parsed VAST tree using the visitor pattern: each node's accept calls back into the
 * matching visit method here, and container visits forward to their children. Results build up in
 * two shared fields. The first failing check sets valid to false and records a VASTErrorCode, and
 * no method here resets them, so one instance serves a single validation run. Most composite
 * visits stop descending once valid is false, but some loops keep going, so a later check can
 * replace the recorded code. Leaf visits are empty and accept any content; only the VAST root, Ad,
 * InLine, Creatives, Creative, MediaFiles, Duration and Expires visits can fail.
 */
package com.jalreza.vast_player;

import com.jalreza.common.Log;
import com.jalreza.vast_player.vast.Ad;
import com.jalreza.vast_player.vast.AdParameters;
import com.jalreza.vast_player.vast.AdServingId;
import com.jalreza.vast_player.vast.AdSystem;
import com.jalreza.vast_player.vast.AdTitle;
import com.jalreza.vast_player.vast.AdVerifications;
import com.jalreza.vast_player.vast.Advertiser;
import com.jalreza.vast_player.vast.BlockedAdCategories;
import com.jalreza.vast_player.vast.Category;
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
import com.jalreza.vast_player.vast.ExecutableResource;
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
import com.jalreza.vast_player.vast.JavaScriptResource;
import com.jalreza.vast_player.vast.Linear;
import com.jalreza.vast_player.vast.MediaFile;
import com.jalreza.vast_player.vast.MediaFiles;
import com.jalreza.vast_player.vast.Mezzanine;
import com.jalreza.vast_player.vast.NotViewable;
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
import com.jalreza.vast_player.vast.ViewUndetermined;
import com.jalreza.vast_player.vast.Viewable;
import com.jalreza.vast_player.vast.ViewableImpression;
import com.jalreza.vast_player.vast.Wrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdstirVastValidateVisitor extends VastVisitor {

    /**
     * Starts true and is only ever set to false; callers read it through isValid after the walk.
     */
    private boolean valid = true;
    /**
     * Holds NO_ERROR until a check fails; when several checks fail, it keeps the code written by
     * whichever ran last.
     */
    private VASTErrorCode errorCode = VASTErrorCode.NO_ERROR;
    /**
     * Set from v.getVersion() only after the root's version string passes the supported-version
     * switch.
     */
    private float vastVersion;


    public VASTErrorCode getErrorCode() {
        return errorCode;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Requires exactly one of InLine and Wrapper: neither or both fail with a schema error. An
     * InLine ad is validated in depth, while a Wrapper ad goes to visit(Wrapper), which checks
     * nothing, so it passes as is.
     */
    @Override
    public void visit(Ad ad) {
        if (ad.getInLine() == null) {
            if (ad.getWrapper() != null) {
                // wrapper : not support
                ad.getWrapper().accept(this);
            }else{
                Log.d("InLine not found");
                valid = false;
                errorCode = VASTErrorCode.VAST_SCHEMA_VALIDATION_ERROR;
            }
        }else if(ad.getWrapper() == null){
            ad.getInLine().accept(this);
        }else{
            Log.d("InLine and Wrapper found");
            valid = false;
            errorCode = VASTErrorCode.VAST_SCHEMA_VALIDATION_ERROR;
        }
    }

    /**
     * PlayerAdParameters is checked before the companion template, and a failure there skips the
     * template.
     */
    @Override
    public void visit(AdParameters adParameters) {
        if (adParameters.getPlayerAdParameters() != null) {
            adParameters.getPlayerAdParameters().accept(this);
            if (!valid) {
                return;
            }
        }
        if (adParameters.getCompanionTemplate() != null) {
            adParameters.getCompanionTemplate().accept(this);
        }
    }

    @Override
    public void visit(AdServingId adServingId) {

    }

    @Override
    public void visit(AdSystem adSystem) {

    }

    @Override
    public void visit(AdTitle adTitle) {
    }

    @Override
    public void visit(AdVerifications adVerifications) {
        for (Verification v : adVerifications.getVerification()) {
            v.accept(this);
        }
    }

    @Override
    public void visit(Advertiser advertiser) {

    }

    @Override
    public void visit(BlockedAdCategories blockedAdCategories) {
    }

    @Override
    public void visit(ClickThrough clickThrough) {
    }

    @Override
    public void visit(ClickTracking clickTracking) {
    }

    @Override
    public void visit(ClosedCaptionFile closedCaptionFile) {
    }

    @Override
    public void visit(ClosedCaptionFiles closedCaptionFiles) {
        for (ClosedCaptionFile ccf : closedCaptionFiles.getClosedCaptionFiles()) {
            ccf.accept(this);
        }
    }

    /**
     * Visits each present resource, parameter, click and tracking child in a fixed order, without
     * checking valid between them.
     */
    @Override
    public void visit(Companion companion) {
        if (companion.getStaticResource() != null) {
            companion.getStaticResource().accept(this);
        }
        if (companion.getiFrameResource() != null) {
            companion.getiFrameResource().accept(this);
        }
        if (companion.getHtmlResource() != null) {
            companion.getHtmlResource().accept(this);
        }
        if (companion.getAdParameters() != null) {
            companion.getAdParameters().accept(this);
        }
        if (companion.getAltText() != null) {
            companion.getAltText().accept(this);
        }
        if (companion.getCompanionClickThrough() != null) {
            companion.getCompanionClickThrough().accept(this);
        }
        for (CompanionClickTracking cct : companion.getCompanionClickTracking()) {
            cct.accept(this);
        }
        if (companion.getTrackingEvents() != null) {
            companion.getTrackingEvents().accept(this);
        }
    }

    @Override
    public void visit(CompanionAds companionAds) {
        for (Companion c : companionAds.getCompanion()) {
            c.accept(this);
        }
    }

    @Override
    public void visit(CompanionClickThrough companionClickThrough) {
    }

    @Override
    public void visit(CompanionClickTracking companionClickTracking) {
    }

    /**
     * A creative carrying NonLinearAds but no Linear is rejected at once with a linearity error.
     * Otherwise children are visited in the order ids, extensions, Linear, companions, non-linear
     * ads, returning at the first one that leaves valid false.
     */
    @Override
    public void visit(Creative creative) {
        if (creative.getNonLinearAds() != null && creative.getLinear() == null) {
            valid = false;
            errorCode = VASTErrorCode.MEDIA_PLAYER_LINEARITY_ERROR;
            return;
        }
        for (UniversalAdId uaid : creative.getUniversalAdIds()) {
            uaid.accept(this);
            if (!valid) {
                return;
            }
        }
        if (creative.getCreativeExtensions() != null) {
            creative.getCreativeExtensions().accept(this);
            if (!valid) {
                return;
            }
        }
        if (creative.getLinear() != null) {
            creative.getLinear().accept(this);
            if (!valid) {
                return;
            }
        }
        if (creative.getCompanionAds() != null) {
            creative.getCompanionAds().accept(this);
            if (!valid) {
                return;
            }
        }
        if (creative.getNonLinearAds() != null) {
            creative.getNonLinearAds().accept(this);
        }
    }

    @Override
    public void visit(CreativeExtension creativeExtension) {
        if (creativeExtension.getCompanionAdsExtension() != null) {
            creativeExtension.getCompanionAdsExtension().accept(this);
        }
        if (creativeExtension.getLinearExtension() != null) {
            creativeExtension.getLinearExtension().accept(this);
        }
    }

    @Override
    public void visit(CreativeExtensions creativeExtensions) {
        for (CreativeExtension ce : creativeExtensions.getCreativeExtensions()) {
            ce.accept(this);
            if (!valid) {
                return;
            }
        }
    }

    @Override
    public void visit(Creatives creatives) {
        if (creatives.getCreatives() == null) {
            return;
        }
        // Sorts creatives by the parts they carry; a creative with both Linear and NonLinearAds
        // goes into both lists.
        List<Creative> linearCreatives = new ArrayList();
        List<Creative> nonLinearCreatives = new ArrayList();
        for (Creative creative : creatives.getCreatives()) {
            if (creative.getLinear() != null) {
                linearCreatives.add(creative);
            }
            if (creative.getNonLinearAds() != null) {
                nonLinearCreatives.add(creative);
            }
        }
        // At least one linear creative is required; for example, a list holding only non-linear
        // creatives fails here with MEDIA_PLAYER_LINEARITY_ERROR before any creative is visited.
        if (linearCreatives.size() == 0) {
            valid = false;
            errorCode = VASTErrorCode.MEDIA_PLAYER_LINEARITY_ERROR;
            return;
        }
        // Only linear creatives are visited, and the loop does not stop on failure, so each
        // remaining creative is still checked after an earlier one fails.
        for (Creative creative : linearCreatives) {
            creative.accept(this);
        }
    }

    @Override
    public void visit(CustomClick customClick) {
    }

    @Override
    public void visit(Description description) {
    }

    /**
     * Bounds this duration by every MaxDuration and MinDuration found in the Extensions of the
     * nearest enclosing InLine. The bounds are inclusive: with MaxDuration 30000 ms, a 30000 ms
     * duration passes and 31000 ms fails; with MinDuration 5000 ms, 4999 ms fails. A duration
     * outside any InLine, or inside an InLine without Extensions, passes.
     */
    @Override
    public void visit(Duration duration) {

        // check MaxDuration/MinDuration
        InLine inline = (InLine) duration.findParent(InLine.class);
        if (inline == null) {
            return;
        }

        if (inline.getExtensions() == null) {
            return;
        }

        // The first extension whose bound is broken records MEDIA_PLAYER_DURATION_ERROR and ends
        // the scan.
        for (Extension extension : inline.getExtensions().getExtensions()) {
            if ((extension.getMaxDuration() != null && extension.getMaxDuration().getDurationMS() < duration.getDurationMS())
                    || (extension.getMinDuration() != null && extension.getMinDuration().getDurationMS() > duration.getDurationMS()) ) {
                valid = false;
                errorCode = VASTErrorCode.MEDIA_PLAYER_DURATION_ERROR;
                return;
            }
        }
    }

    @Override
    public void visit(com.jalreza.vast_player.vast.Error error) {

    }

    /**
     * Only a negative expires value fails, with GENERAL_LINEAR_ERROR: -1 fails, while 0 or any
     * positive value passes.
     */
    @Override
    public void visit(Expires expires) {
        // Check Expires
        if(expires.getExpires() < 0){
            valid = false;
            errorCode = VASTErrorCode.GENERAL_LINEAR_ERROR;
            return;
        }
    }

    /**
     * Forwards to each present child with no valid check between them, so every child is visited
     * even after one fails.
     */
    @Override
    public void visit(Extension extension) {
        if (extension.getExpires() != null) {
            extension.getExpires().accept(this);
        }
        if (extension.getMaxDuration() != null) {
            extension.getMaxDuration().accept(this);
        }
        if (extension.getMinDuration() != null) {
            extension.getMinDuration().accept(this);
        }
        if (extension.getLinearExtension() != null) {
            extension.getLinearExtension().accept(this);
        }
        if (extension.getCompanionAdsExtension() != null) {
            extension.getCompanionAdsExtension().accept(this);
        }
        if (extension.getScreenOrientation() != null) {
            extension.getScreenOrientation().accept(this);
        }
    }

    @Override
    public void visit(Extensions extensions) {
        for (Extension ex : extensions.getExtensions()) {
            ex.accept(this);
        }
    }

    @Override
    public void visit(HTMLResource hTMLResource) {
    }

    @Override
    public void visit(IFrameResource iFrameResource) {
    }

    @Override
    public void visit(Icon icon) {
        for (StaticResource sr : icon.getStaticResources()) {
            sr.accept(this);
        }
        for (IFrameResource iFrame : icon.getiFrameResources()) {
            iFrame.accept(this);
        }
        for (HTMLResource html : icon.getHtmlResources()) {
            html.accept(this);
        }
        if (icon.getIconClicks() != null) {
            icon.getIconClicks().accept(this);
        }
        for (IconViewTracking ivt : icon.getIconViewTrackings()) {
            ivt.accept(this);
        }

    }

    @Override
    public void visit(IconClickFallbackImage iconClickFallbackImage) {
    }

    @Override
    public void visit(IconClickFallbackImages iconClickFallbackImages) {
        for (IconClickFallbackImage i : iconClickFallbackImages.getIconClickFallbackImages()) {
            i.accept(this);
        }
    }

    @Override
    public void visit(IconClickThrough iconClickThrough) {
    }

    @Override
    public void visit(IconClickTracking iconClickTracking) {
    }

    @Override
    public void visit(IconClicks iconClicks) {
        if (iconClicks.getIconClickThrough() != null) {
            iconClicks.getIconClickThrough().accept(this);
        }
        for (IconClickTracking ict : iconClicks.getIconClickTrackings()) {
            ict.accept(this);
        }
        if (iconClicks.getIconClickFallbackImages() != null) {
            iconClicks.getIconClickFallbackImages().accept(this);
        }
    }

    @Override
    public void visit(IconViewTracking iconViewTracking) {
    }

    @Override
    public void visit(Icons icons) {
        for (Icon i : icons.getIcon()) {
            i.accept(this);
        }
    }

    @Override
    public void visit(Impression impression) {

    }

    /**
     * Creatives and at least one Impression are required; missing either is a schema error, and
     * nothing else in the InLine is visited.
     */
    @Override
    public void visit(InLine inLine) {
        //required
        if (inLine.getCreatives() == null || inLine.getImpression().size() == 0) {
            Log.d("InLine : not contains required element");
            valid = false;
            errorCode = VASTErrorCode.VAST_SCHEMA_VALIDATION_ERROR;
            return;
        }

        // have condition
        inLine.getAdSystem().accept(this);
        // AdTitle, like AdSystem just before it, is called with no null check, so an InLine
        // missing either throws NullPointerException instead of recording an error code.
        inLine.getAdTitle().accept(this);

        // Optional elements follow in a fixed order, and each one ends the visit early if it left
        // valid false.
        for (Impression imp : inLine.getImpression()) {
            imp.accept(this);
            if (!valid) {
                return;
            }
        }

        for (Category category : inLine.getCategory()) {
            category.accept(this);
            if (!valid) {
                return;
            }
        }

        if (inLine.getDescription() != null) {
            inLine.getDescription().accept(this);
            if (!valid) {
                return;
            }
        }

        if (inLine.getAdvertiser() != null) {
            inLine.getAdvertiser().accept(this);
            if (!valid) {
                return;
            }
        }

        if (inLine.getPricing() != null) {
            inLine.getPricing().accept(this);
            if (!valid) {
                return;
            }
        }

        for (com.jalreza.vast_player.vast.Error e : inLine.getError()) {
            e.accept(this);
            if (!valid) {
                return;
            }
        }

        if (inLine.getExpires() != null) {
            inLine.getExpires().accept(this);
            if (!valid) {
                return;
            }
        }

        if (inLine.getViewableImpression() != null) {
            inLine.getViewableImpression().accept(this);
            if (!valid) {
                return;
            }
        }

        if (inLine.getAdVerifications() != null) {
            inLine.getAdVerifications().accept(this);
            if (!valid) {
                return;
            }
        }

        // Creatives are validated after all metadata. Extensions are still visited if this fails,
        // because valid is not checked between the two.
        inLine.getCreatives().accept(this);

        if (inLine.getExtensions() != null) {
            inLine.getExtensions().accept(this);
        }
    }

    @Override
    public void visit(InteractiveCreativeFile interactiveCreativeFile) {

    }

    /**
     * Duration and MediaFiles are called without null checks, so a Linear must have both. Duration
     * goes first, so a duration outside the extension bounds stops the walk before any media file
     * is examined.
     */
    @Override
    public void visit(Linear linear) {
        linear.getDuration().accept(this);
        if (!valid) {
            return;
        }

        // required
        linear.getMediaFiles().accept(this);
        if (!valid) {
            return;
        }

        // have condition
        if (linear.getAdParameters() != null) {
            linear.getAdParameters().accept(this);
            if (!valid) {
                return;
            }
        }
        // have condition
        if (linear.getTrackingEvents() != null) {
            linear.getTrackingEvents().accept(this);
            if (!valid) {
                return;
            }
        }
        if (linear.getVideoClicks() != null) {
            linear.getVideoClicks().accept(this);
            if (!valid) {
                return;
            }
        }
        if (linear.getIcons() != null) {
            linear.getIcons().accept(this);
        }
    }

    @Override
    public void visit(MediaFile mediaFile) {

    }

    @Override
    public void visit(MediaFiles mediaFiles) {
        // Both flags count only files whose type is in MediaFile.allowTypes; a progressive file of
        // any other type sets neither flag.
        boolean hasMediaFile = false;
        boolean hasProgressive = false;
        for (MediaFile mf : mediaFiles.getMediaFile()) {
            mf.accept(this);
            if (!valid) {
                return;
            }
            if (MediaFile.allowTypes.contains(mf.getType())) {
                hasMediaFile = true;
                if (mf.isProgressive()) {
                    hasProgressive = true;
                }
            }
        }
        // Worked case: a file of type A (allowed, not progressive) plus a file of type B (not
        // allowed, progressive) gives hasMediaFile true and hasProgressive false, so the result is
        // GENERAL_LINEAR_ERROR. An empty list, or one with no allowed type, gives
        // MEDIAFILE_NOT_SUPPORT_ERROR.
        if (!hasMediaFile) {
            valid = false;
            errorCode = VASTErrorCode.MEDIAFILE_NOT_SUPPORT_ERROR;
            return;
        }
        if (!hasProgressive) {
            valid = false;
            errorCode = VASTErrorCode.GENERAL_LINEAR_ERROR;
            return;
        }

        // Mezzanine, caption and interactive files are visited only once an allowed progressive
        // file has been found.
        for (Mezzanine mmm : mediaFiles.getMezzanine()) {
            mmm.accept(this);
        }
        if (mediaFiles.getClosedCaptionFiles() != null) {
            mediaFiles.getClosedCaptionFiles().accept(this);
        }
        for (InteractiveCreativeFile icf : mediaFiles.getInteractiveCreativeFiles()) {
            icf.accept(this);
        }

    }

    @Override
    public void visit(PlayerAdParameters playerAdParameters) {
        if (playerAdParameters.getCtaButton() != null) {
            playerAdParameters.getCtaButton().accept(this);
        }
        if (playerAdParameters.getAdTitle() != null) {
            playerAdParameters.getAdTitle().accept(this);
        }
        if (playerAdParameters.getDescription() != null) {
            playerAdParameters.getDescription().accept(this);
        }
        if (playerAdParameters.getIconImage() != null) {
            playerAdParameters.getIconImage().accept(this);
        }
    }

    @Override
    public void visit(ScreenOrientation screenOrientation) {
    }

    @Override
    public void visit(StaticResource staticResource) {
    }

    @Override
    public void visit(Tracking tracking) {
    }

    @Override
    public void visit(TrackingEvents trackingEvents) {
        for (Tracking t : trackingEvents.getTrackings()) {
            t.accept(this);
        }
    }

    @Override
    public void visit(UniversalAdId universalAdId) {
    }

    /**
     * The root is the entry point, and a null tree is reported as a parsing error. The tree must
     * hold ads or errors but not both: 1 ad with 0 errors passes, while 0 of each, or 2 ads with 1
     * error, fails with a schema error.
     */
    @Override
    public void visit(VAST v) {
        if(v == null){
            valid = false;
            errorCode = VASTErrorCode.XML_PARSING_ERROR;
            return;
        }
        if((v.getAd().size() == 0 && v.getError().size() == 0)
                || (v.getAd().size() > 0 && v.getError().size() > 0) ){
            Log.d("VAST_SCHEMA_VALIDATION_ERROR");
            valid = false;
            errorCode = VASTErrorCode.VAST_SCHEMA_VALIDATION_ERROR;
            return;
        }
        // Only the exact version strings listed are accepted; anything else, such as "3" without
        // the decimal, is rejected before any Ad is visited.
        switch (v.getVersionStr()) {
            // supported versions
            case "2.0":
            case "3.0":
            case "4.0":
            case "4.1":
            case "4.2":
                vastVersion = v.getVersion();
                break;
            default:
                // Not supported.
                Log.d("not support vast version");
                valid = false;
                errorCode = VASTErrorCode.VAST_VERSION_NOT_SUPPORTED_ERROR;
                return;
        }
        // Every ad is visited whether or not an earlier one failed, so the recorded error code
        // comes from the last failing ad.
        for (Ad a : v.getAd()) {
            a.accept(this);
        }
        for (com.jalreza.vast_player.vast.Error e : v.getError()) {
            e.accept(this);
        }
    }

    @Override
    public void visit(VASTAdTagURI vASTAdTagURI) {
    }

    @Override
    public void visit(VastElement vastElement) {
    }

    @Override
    public void visit(Verification verification) {
        if (verification.getTrackingEvents() != null) {
            verification.getTrackingEvents().accept(this);
        }
        if (verification.getVerificationParameters() != null) {
            verification.getVerificationParameters().accept(this);
        }
        for (ExecutableResource er : verification.getExecutableResources()) {
            er.accept(this);
        }
        for (JavaScriptResource jr : verification.getJavaScriptResource()) {
            jr.accept(this);
        }
    }

    @Override
    public void visit(VideoClicks videoClicks) {
        if (videoClicks.getClickThrough() != null) {
            videoClicks.getClickThrough().accept(this);
        }
        for (ClickTracking ct : videoClicks.getClickTrackings()) {
            ct.accept(this);
        }
        for (CustomClick cc : videoClicks.getCustomClicks()) {
            cc.accept(this);
        }
    }

    @Override
    public void visit(Viewable viewable) {
    }

    @Override
    public void visit(ViewableImpression viewableImpression) {
        for (Viewable v : viewableImpression.getViewable()) {
            v.accept(this);
        }
        for (NotViewable v : viewableImpression.getNotViewable()) {
            v.accept(this);
        }
        for (ViewUndetermined v : viewableImpression.getViewUndetermined()) {
            v.accept(this);
        }
    }

    @Override
    public void visit(Wrapper wrapper) {
    }

}
