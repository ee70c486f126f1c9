/*
 * Parses a Linear node's skipoffset attribute and its single-occurrence children, and later folds
 * in data from a wrapper's Linear and from an adstir LinearExtension. The constructor rejects
 * unknown or repeated children, then applies rules based on where the Linear sits: under an InLine
 * found three levels up, check runs, and anywhere else Duration and MediaFiles are forbidden.
 * mergeWrapperLinear adopts or merges tracking events, video clicks and icons, and mergeExtension
 * can overwrite skipoffset and supply player ad parameters, which is why skipoffset and
 * adParameters are not final. getSkipoffsetMM turns the current skipoffset into an int.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Linear Element
 */
public class Linear extends VastElement {

    /**
     * Holds the raw attribute text; mergeExtension may replace it, and getSkipoffsetMM parses it
     * on every call.
     */
    @VastElement.VastXmlAttribute(name = "skipoffset", optional = {"3.0", "4.0", "4.1", "4.2"})
    private String skipoffset;

    @VastElement.VastXmlElement(name = "AdParameters", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ZERO_OR_ONE)
    private AdParameters adParameters;


    /**
     * Duration and MediaFiles are required only for a Linear under an InLine; elsewhere the
     * constructor throws if either is present.
     */
    @VastXmlElement(name = "Duration", required = {"2.0", "3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ONE)
    private Duration duration;

    @VastElement.VastXmlElement(name = "Icons", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ZERO_OR_ONE)
    private Icons icons;

    @VastElement.VastXmlElement(name = "MediaFiles", required = {"2.0", "3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ONE)
    private MediaFiles mediaFiles;


    @VastElement.VastXmlElement(name = "TrackingEvents", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ZERO_OR_ONE)
    private TrackingEvents trackingEvents;

    @VastElement.VastXmlElement(name = "VideoClicks", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ZERO_OR_ONE)
    private VideoClicks videoClicks;

    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public Linear(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);

        Element element = (Element) node;

        skipoffset = element.getAttribute("skipoffset");
        duration = null;
        mediaFiles = null;

        // Every raw DOM child must match a case, so whitespace text or comment nodes (named #text
        // or #comment) would throw; a repeated child also throws, e.g. two Duration children give
        // "Linear does not allow multiple Duration element."
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node childNode = node.getChildNodes().item(i);
            String childNodeName = childNode.getNodeName();

            switch (childNodeName) {
                case "Duration":
                    if (duration != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    duration = new Duration(this, childNode);
                    break;
                case "MediaFiles":
                    if (mediaFiles != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    mediaFiles = new MediaFiles(this, childNode);
                    break;
                case "TrackingEvents":
                    if (trackingEvents != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    trackingEvents = new TrackingEvents(this, childNode);
                    break;
                case "VideoClicks":
                    if (videoClicks != null) {
                        String errorMessage = getClass().getSimpleName()
                                + " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    videoClicks = new VideoClicks(this, childNode);
                    break;
                case "AdParameters":
                    if (adParameters != null) {
                        String errorMessage = getClass().getSimpleName()
                                + " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    adParameters = new AdParameters(this, childNode);
                    break;
                case "Icons":
                    if (icons != null) {
                        String errorMessage = getClass().getSimpleName()
                                + " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    icons = new Icons(this, childNode);
                    break;
                default:
                    throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + childNode.getNodeName());
            }
        }

        // The parent-chain test runs after the children are parsed, so a bad child is reported
        // first; the constructor's parent argument must have a parent and a grandparent, or
        // parsing fails.
        if (parent.getParent() == null || parent.getParent().getParent() == null) {
            throw new AdstirVastElementException(getClass().getSimpleName() + " can not find parents");
        }

        // The element three levels above this Linear decides the rules: for an InLine, check runs
        // on the full element; for any other element, check is skipped and only the presence of
        // Duration or MediaFiles is rejected.
        if (parent.getParent().getParent() instanceof InLine) {
            check(this, element);
        } else if (duration != null || mediaFiles != null) {
            throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : Duration or MediaFiles");
        }
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * get AdParameters
     * @return AdParameters
     */
    public AdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * get Duration
     * @return Duration
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * get Icons
     * @return Icons
     */
    public Icons getIcons() {
        return icons;
    }

    /**
     * get MediaFiles
     * @return MediaFiles
     */
    public MediaFiles getMediaFiles() {
        return mediaFiles;
    }

    /**
     * get Skipoffset
     * @return parsed skipoffset, or -1 if not set
     */
    public int getSkipoffsetMM() {
        // TextUtils.isEmpty treats both null and an empty string as unset, so a Linear whose node
        // had no skipoffset attribute, which getAttribute reads as an empty string, returns -1.
        if (!TextUtils.isEmpty(skipoffset)) {
            // The conversion itself is done by AdstirTimeUtils.parseHhmmssToInt, so that method's
            // rules for the text format apply.
            return AdstirTimeUtils.parseHhmmssToInt(skipoffset);
        } else {
            return -1;
        }
    }

    /**
     * get TrackingEvents
     * @return TrackingEvents
     */
    public TrackingEvents getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * get VideoClicks
     * @return VideoClicks
     */
    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    /**
     * merge Extension
     * @param adstirLinearExtension LinearExtension
     */
    public void mergeExtension(LinearExtension adstirLinearExtension) {
        // InLine.resolveExtensions calls this only with a non-null extension. An empty or absent
        // extension skipoffset leaves the current one in place; any non-empty value overwrites it,
        // even one parsed from this Linear's own node.
        String adstirSkipoffset = adstirLinearExtension.getSkipoffset();
        if (!TextUtils.isEmpty(adstirSkipoffset)) {
            skipoffset = adstirSkipoffset;
        }
        // PlayerAdParametersを取得(Player独自拡張)
        PlayerAdParameters adstirPlayerAdParameters = adstirLinearExtension.getPlayerAdParameters();

        // Player ad parameters are only ever added, never replaced: with no AdParameters a new one
        // is built around them, and with an AdParameters that already has player parameters, the
        // extension's are ignored.
        if (adstirPlayerAdParameters != null) {
            if (adParameters == null) {
                adParameters = new AdParameters(this, adstirPlayerAdParameters);
            } else {
                if (adParameters.getPlayerAdParameters() == null) {
                    // Merged only into an AdParameters that has no player parameters yet, after
                    // which the extension's object is reparented to this Linear.
                    adParameters.mergePlayerAdParameters(adstirPlayerAdParameters);
                    adstirPlayerAdParameters.setParent(this);
                }
            }
        }
    }

    /**
     * merge LinearWrapper
     * @param wrapper Linear
     */
    public void mergeWrapperLinear(Linear wrapper) {
        // Tracking events, video clicks and icons follow the same rule: absent in the wrapper,
        // nothing changes; absent here, the wrapper's object is adopted and reparented to this
        // Linear; present in both, the wrapper's contents are merged into this Linear's object.
        TrackingEvents wrapperTrackingEvents = wrapper.getTrackingEvents();
        if (wrapperTrackingEvents != null) {
            if (trackingEvents == null) {
                trackingEvents = wrapperTrackingEvents;
                trackingEvents.setParent(this);
            } else {
                trackingEvents.mergeWrapperTrackingEvents(wrapperTrackingEvents);
            }
        }

        VideoClicks wrapperVideoClicks = wrapper.getVideoClicks();
        Icons wrapperIcons = wrapper.getIcons();

        if (wrapperVideoClicks != null) {
            if (videoClicks == null) {
                videoClicks = wrapperVideoClicks;
                videoClicks.setParent(this);
            } else {
                videoClicks.mergeVideoClicks(wrapperVideoClicks);
            }
        }
        if (wrapperIcons != null) {
            if (icons == null) {
                icons = wrapperIcons;
                icons.setParent(this);
            } else {
                // Icons.mergeIcons appends the wrapper's icons to this list and reparents each,
                // e.g. two own icons plus one wrapper icon gives three.
                icons.mergeIcons(wrapperIcons);
            }
        }
    }
}
