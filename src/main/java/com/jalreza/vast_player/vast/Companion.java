/*
 * Builds one Companion from a DOM element. The constructor always parses width and height. It
 * copies each optional attribute only when present, so the field initialisers otherwise stay in
 * place. It then walks the children and builds one child object per recognised tag, passing itself
 * as their parent. Most child tags may appear once, and a repeat throws
 * AdstirVastElementException, while CompanionClickTracking entries collect into a list.
 * VastElement.check runs last on the finished object. After parsing, mergeExtension can fill in
 * AdParameters from a CompanionAdsExtension without overwriting what the element already had, and
 * accept hands the object to a VastVisitor.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * VAST Companion 요소. Companion 요소에는 필수 width 와 height 속성이 있습니다.
 */
public class Companion extends VastElement {
    /**
     * renderingMode 속성 값의 종류. "end-card", "concurrent" 외의 값은 DEFAULT 로 취급합니다.
     */
    public enum RenderingModeType {
        END_CARD,
        CONCURRENT,
        DEFAULT
    }

    /**
     * Each field's annotation records its XML element or attribute name, its allowed count and the
     * VAST versions in which it is optional or required. The constructor below still assigns every
     * field by hand.
     */
    @VastXmlElement(
            name = "CompanionClickTracking",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0",
                    "3.0", "4.0", "4.1", "4.2"}
    )
    private final List<CompanionClickTracking> companionClickTracking = new ArrayList();
    /**
     * Starts as "default", so getRenderingModeType yields DEFAULT when the attribute is absent;
     * any unrecognised value also maps to DEFAULT.
     */
    @VastXmlAttribute(
            name = "renderingMode",
            optional = {"4.1", "4.2"}
    )
    private String renderingMode = "default";
    /**
     * Width and height are final and are parsed in the constructor with no presence check.
     */
    @VastXmlAttribute(
            name = "width",
            required = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final int width;
    @VastXmlAttribute(
            name = "height",
            required = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final int height;
    @VastXmlAttribute(
            name = "id",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private String id;
    /**
     * The asset and expanded sizes stay 0 when their attribute is missing, so a 0 from the getters
     * cannot be told apart from an explicit 0 in the XML.
     */
    @VastXmlAttribute(
            name = "assetWidth",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private int assetWidth = 0;
    @VastXmlAttribute(
            name = "assetHeight",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private int assetHeight = 0;
    @VastXmlAttribute(
            name = "expandedWidth",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private int expandedWidth = 0;
    @VastXmlAttribute(
            name = "expandedHeight",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private int expandedHeight = 0;
    @VastXmlAttribute(
            name = "apiFramework",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private String apiFramework;
    @VastXmlAttribute(
            name = "adSlotId",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private String adSlotId;
    /**
     * Creative target pixel-ratio
     */
    @VastXmlAttribute(
            name = "pxratio",
            optional = {"4.0", "4.1", "4.2"}
    )
    private int pxratio;
    @VastXmlElement(
            name = "HTMLResource",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private HTMLResource htmlResource;
    @VastXmlElement(
            name = "AltText",
            bounded = Bounded.ZERO_OR_ONE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private AltText altText;
    @VastXmlElement(
            name = "StaticResource",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private StaticResource staticResource;
    @VastXmlElement(
            name = "TrackingEvents",
            bounded = Bounded.ZERO_OR_ONE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private TrackingEvents trackingEvents;
    @VastXmlElement(
            name = "CompanionClickThrough",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private CompanionClickThrough companionClickThrough;
    @VastXmlElement(
            name = "IFrameResource",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private IFrameResource iFrameResource;
    @VastXmlElement(
            name = "AdParameters",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private AdParameters adParameters;

    /**
     * The node is cast to Element without a check, so any other node type throws
     * ClassCastException here.
     */
    public Companion(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element e = (Element) node;
        // A missing or non-numeric width or height makes Integer.parseInt throw
        // NumberFormatException, which escapes before check can run; for example width="300px"
        // fails here.
        this.width = Integer.parseInt(e.getAttribute("width"));
        this.height = Integer.parseInt(e.getAttribute("height"));
        // Optional attributes are read only when present, so an absent one leaves the field
        // initialiser in place: null for the strings, 0 for the sizes.
        if (e.hasAttribute("id")) {
            this.id = e.getAttribute("id");
        }

        if (e.hasAttribute("assetWidth")) {
            // A present but non-integer size such as "1.5" still throws NumberFormatException;
            // only pxratio accepts decimals.
            this.assetWidth = Integer.parseInt(e.getAttribute("assetWidth"));
        }

        if (e.hasAttribute("assetHeight")) {
            this.assetHeight = Integer.parseInt(e.getAttribute("assetHeight"));
        }

        if (e.hasAttribute("expandedWidth")) {
            this.expandedWidth = Integer.parseInt(e.getAttribute("expandedWidth"));
        }

        if (e.hasAttribute("expandedHeight")) {
            this.expandedHeight = Integer.parseInt(e.getAttribute("expandedHeight"));
        }

        if (e.hasAttribute("apiFramework")) {
            this.apiFramework = e.getAttribute("apiFramework");
        }

        if (e.hasAttribute("adSlotId")) {
            this.adSlotId = e.getAttribute("adSlotId");
        }

        if (e.hasAttribute("pxratio")) {
            // pxratio is parsed as a double and rounded to the nearest int, so "1.5" becomes 2 and
            // "2.4" becomes 2; Math.round returns a long, hence the cast.
            this.pxratio = (int) Math.round(Double.parseDouble(e.getAttribute("pxratio")));
        }

        if (e.hasAttribute("renderingMode")) {
            this.renderingMode = e.getAttribute("renderingMode");
        }

        // Children are visited in document order. Only comment nodes are skipped, and any node
        // name not listed below, including the DOM's "#text" for text content, reaches the default
        // branch and throws.
        for (int i = 0; i < node.getChildNodes().getLength(); ++i) {
            Node child = node.getChildNodes().item(i);
            String tagName = child.getNodeName();
            switch (tagName) {
                case "#comment":
                    break;
                case "HTMLResource":
                    // A second HTMLResource throws rather than replacing the first; the same guard
                    // protects each of the other single-valued children below.
                    if (this.htmlResource != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.htmlResource = new HTMLResource(this, child);
                    break;
                case "IFrameResource":
                    if (this.iFrameResource != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.iFrameResource = new IFrameResource(this, child);
                    break;
                case "StaticResource":
                    if (this.staticResource != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.staticResource = new StaticResource(this, child);
                    break;
                case "CompanionClickTracking":
                    // CompanionClickTracking is the only child kept as a list, so any number are
                    // accepted and kept in document order.
                    this.companionClickTracking.add(new CompanionClickTracking(this, child));
                    break;
                case "CompanionClickThrough":
                    if (this.companionClickThrough != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.companionClickThrough = new CompanionClickThrough(this, child);
                    break;
                case "AltText":
                    if (this.altText != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.altText = new AltText(this, child);
                    break;
                case "TrackingEvents":
                    if (this.trackingEvents != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.trackingEvents = new TrackingEvents(this, child);
                    break;
                case "AdParameters":
                    if (this.adParameters != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple "
                                + tagName + " element.");
                    }

                    this.adParameters = new AdParameters(this, child);
                    break;
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + child.getNodeName());
            }
        }

        // Runs after every attribute and child has been set, so it sees the fully parsed
        // Companion.
        VastElement.check(this, e);
    }

    public AdParameters getAdParameters() {
        return this.adParameters;
    }

    public String getAdSlotId() {
        return this.adSlotId;
    }

    public AltText getAltText() {
        return this.altText;
    }

    public String getApiFramework() {
        return this.apiFramework;
    }

    public int getAssetHeight() {
        return this.assetHeight;
    }

    public int getAssetWidth() {
        return this.assetWidth;
    }

    public CompanionClickThrough getCompanionClickThrough() {
        return this.companionClickThrough;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this
     * Companion.
     */
    public List<CompanionClickTracking> getCompanionClickTracking() {
        return this.companionClickTracking;
    }

    public int getExpandedHeight() {
        return this.expandedHeight;
    }

    public int getExpandedWidth() {
        return this.expandedWidth;
    }

    public int getHeight() {
        return this.height;
    }

    public HTMLResource getHtmlResource() {
        return this.htmlResource;
    }

    public String getId() {
        return this.id;
    }

    public int getPxratio() {
        return this.pxratio;
    }

    public String getRenderingMode() {
        return this.renderingMode;
    }

    /**
     * Matching is exact and case-sensitive: "end-card" gives END_CARD and "concurrent" gives
     * CONCURRENT, while "End-Card" or the initial "default" fall to DEFAULT.
     */
    public RenderingModeType getRenderingModeType() {
        switch (this.renderingMode) {
            case "end-card":
                return RenderingModeType.END_CARD;
            case "concurrent":
                return RenderingModeType.CONCURRENT;
            default:
                return RenderingModeType.DEFAULT;
        }
    }

    public StaticResource getStaticResource() {
        return this.staticResource;
    }

    public TrackingEvents getTrackingEvents() {
        return this.trackingEvents;
    }

    public int getWidth() {
        return this.width;
    }

    public IFrameResource getiFrameResource() {
        return this.iFrameResource;
    }

    /**
     * Fills AdParameters from the extension without overwriting, so values already on this
     * Companion win. Player parameters are handled before the template. When both exist and
     * adParameters starts null, the first branch creates AdParameters from the player parameters.
     * The second branch then finds it non-null and merges the template into it if it has none.
     */
    public void mergeExtension(CompanionAdsExtension companionAdsExtension) {
        if (companionAdsExtension.getPlayerAdParameters() != null) {
            if (this.adParameters == null) {
                this.adParameters = new AdParameters(this, companionAdsExtension.getPlayerAdParameters());
            } else if (this.adParameters.getPlayerAdParameters() == null) {
                this.adParameters.mergePlayerAdParameters(companionAdsExtension.getPlayerAdParameters());
            }
        }

        CompanionTemplate companionTemplate = companionAdsExtension.getCompanionTemplate();
        if (companionTemplate != null) {
            if (this.adParameters == null) {
                this.adParameters = new AdParameters(this, companionTemplate);
            } else if (this.adParameters.getCompanionTemplate() == null) {
                this.adParameters.mergeCompanionTemplate(companionTemplate);
            }
        }
    }

    /**
     * Passing this to visit selects the VastVisitor overload for Companion.
     */
    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
