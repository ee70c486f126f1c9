/*
 * Parses an InLine node into its child elements, keeping repeatable children in lists and single
 * ones in fields, then merges data in from elsewhere. The constructor walks every child and
 * dispatches on its name. It rejects duplicates of single-occurrence children and any unknown
 * name, adds a node-less Impression if none was found, and only then calls check. Afterwards,
 * mergeWrapper folds a Wrapper's impressions, errors, viewable impressions, verifications,
 * creatives and extensions into this tree, and resolveExtensions applies adstir Extension data to
 * Expires, each Linear and each Companion. The getters return the live fields and lists, so merges
 * are visible to anyone already holding them.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * InLine Element
 */
public class InLine extends VastElement {

    /**
     * Declared ONE_OR_MORE, and the constructor ensures at least one entry before check runs by
     * adding a node-less Impression; mergeWrapper later appends a wrapper's impressions here.
     */
    @VastElement.VastXmlElement(bounded = Bounded.ONE_OR_MORE,
            name = "Impression", required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<Impression> impression = new ArrayList<>();

    @VastElement.VastXmlElement(bounded = Bounded.ZERO_OR_MORE,
            name = "Category", optional = {"4.0", "4.1", "4.2"})
    private final List<Category> category = new ArrayList<>();

    /**
     * Still parsed into this list when present, although the annotation lists Survey only up to
     * version 4.0.
     */
    @VastElement.VastXmlElement(bounded = Bounded.ZERO_OR_MORE,
            name = "Survey", optional = {"2.0", "3.0", "4.0"})
    @Deprecated
    private final List<Survey> survey = new ArrayList<>();

    /**
     * Appended to by both mergeWrapper and mergeWrapperError after construction.
     */
    @VastElement.VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "Error",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<Error> error = new ArrayList<>();


    /**
     * AdSystem, AdTitle and Creatives are bounded ONE and required in every listed version; the
     * constructor enforces the upper bound itself by throwing on a second occurrence.
     */
    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ONE,
            name = "AdSystem", required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private AdSystem adSystem;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ONE,
            name = "AdTitle", required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private AdTitle adTitle;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "Advertiser", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Advertiser advertiser;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "Pricing", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Pricing pricing;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "ViewableImpression", optional = {"4.0", "4.1", "4.2"})
    private ViewableImpression viewableImpression;

    /**
     * Set here by parsing, and possibly replaced later by resolveExtensions with an adstir
     * extension's Expires.
     */
    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "Expires", optional = {"4.1", "4.2"})
    private Expires expires;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "Extensions", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Extensions extensions;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "Description", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Description description;

    /**
     * Bounded ONE but listed as required only for 4.1 and 4.2; the constructor leaves it null when
     * no AdServingId child exists.
     */
    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ONE,
            name = "AdServingId", required = {"4.1", "4.2"})
    private AdServingId adServingId;


    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ONE,
            name = "Creatives", required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Creatives creatives;

    @VastElement.VastXmlElement(bounded = VastElement.Bounded.ZERO_OR_ONE,
            name = "AdVerifications", optional = {"4.0", "4.1", "4.2"})
    private AdVerifications adVerifications;


    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public InLine(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);

        Element element = (Element) node;

        adSystem = null;
        adTitle = null;

        // Iterates over raw DOM child nodes rather than elements, so every child, including
        // whitespace text and comments (DOM names such as #text), reaches the switch and must
        // match a case; the node must therefore come from a parse that drops those nodes.
        for (int i = 0; i < element.getChildNodes().getLength(); i++) {
            Node childNode = element.getChildNodes().item(i);
            String childNodeName = childNode.getNodeName();

            switch (childNodeName) {
                case "Impression":
                    impression.add(new Impression(this, childNode));
                    break;
                case "Category":
                    category.add(new Category(this, childNode));
                    break;
                case "Survey":
                    survey.add(new Survey(this, childNode));
                    break;
                case "Error":
                    error.add(new Error(this, childNode));
                    break;
                case "AdSystem":
                    // Each single-occurrence child follows this pattern: a second occurrence finds
                    // the field already set and throws, e.g. two AdTitle children give "InLine
                    // does not allow multiple AdTitle element.", while the first occurrence is
                    // parsed and stored.
                    if (adSystem != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    adSystem = new AdSystem(this, childNode);
                    break;
                case "AdTitle":
                    if (adTitle != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    adTitle = new AdTitle(this, childNode);
                    break;
                case "Advertiser":
                    if (advertiser != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    advertiser = new Advertiser(this, childNode);
                    break;
                case "Pricing":
                    if (pricing != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    pricing = new Pricing(this, childNode);
                    break;
                case "ViewableImpression":
                    if (viewableImpression != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    viewableImpression = new ViewableImpression(this, childNode);
                    break;
                case "Expires":
                    if (expires != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    expires = new Expires(this, childNode);
                    break;
                case "Extensions":
                    if (extensions != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    extensions = new Extensions(this, childNode);
                    break;
                case "Description":
                    if (description != null) {
                        String errorMessage = getClass().getSimpleName()
                                + " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    description = new Description(this, childNode);
                    break;
                case "AdServingId":
                    if (adServingId != null) {
                        String errorMessage = getClass().getSimpleName()
                                + " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    adServingId = new AdServingId(this, childNode);
                    break;
                case "Creatives":
                    if (creatives != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    creatives = new Creatives(this, childNode);
                    break;
                case "AdVerifications":
                    if (adVerifications != null) {
                        String errorMessage = getClass().getSimpleName() +
                                " does not allow multiple " + childNodeName + " element.";
                        throw new AdstirVastElementException(errorMessage);
                    }
                    adVerifications = new AdVerifications(this, childNode);
                    break;
                // Any other child name throws, so one unrecognized element aborts the whole
                // InLine; exceptions from a child's own constructor propagate the same way.
                default:
                    throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + childNode.getNodeName());
            }
        }

        // Runs before check so a non-empty list reaches it: an InLine with zero Impression
        // children ends with one Impression whose getId() is "blank".
        if (impression.size() == 0) {
            impression.add(new Impression(this));
        }

        // Validation comes last, after every child is parsed and the default Impression added, so
        // check sees the complete element.
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return AdServingId
     */
    public AdServingId getAdServingId() {
        return adServingId;
    }

    /**
     * @return AdSystem
     */
    public AdSystem getAdSystem() {
        return adSystem;
    }

    /**
     * @return AdTitle
     */
    public AdTitle getAdTitle() {
        return adTitle;
    }

    /**
     * @return AdVerifications
     */
    public AdVerifications getAdVerifications() {
        return adVerifications;
    }

    /**
     * @return Advertiser
     */
    public Advertiser getAdvertiser() {
        return advertiser;
    }

    /**
     * @return Category
     */
    public List<Category> getCategory() {
        return category;
    }

    /**
     * @return Creatives
     */
    public Creatives getCreatives() {
        return creatives;
    }

    /**
     * @return Description
     */
    public Description getDescription() {
        return description;
    }

    /**
     * @return Error
     */
    public List<Error> getError() {
        return error;
    }

    /**
     * @return Expires
     */
    public Expires getExpires() {
        return expires;
    }

    /**
     * @return Extensions
     */
    public Extensions getExtensions() {
        return extensions;
    }

    /**
     * @return Impression
     */
    public List<Impression> getImpression() {
        // Returns the live list, which mergeWrapper and mergeWrapperError append to.
        return impression;
    }

    /**
     * @return Pricing
     */
    public Pricing getPricing() {
        return pricing;
    }

    /**
     * @return ViewableImpression
     */
    public ViewableImpression getViewableImpression() {
        return viewableImpression;
    }

    /**
     * Merge Wrapper
     *
     * @param wrapper Wrapper
     */
    public void mergeWrapper(Wrapper wrapper) {
        // Wrapper impressions and errors are appended after this InLine's own, e.g. one own
        // Impression plus two from the wrapper gives a list of three.
        impression.addAll(wrapper.getImpression());
        error.addAll(wrapper.getError());

        // ViewableImpression, AdVerifications and Extensions share one rule: if the wrapper has
        // none nothing changes, if this InLine has none the wrapper's object is adopted as is,
        // otherwise the wrapper's data is merged into the existing object by that object's own
        // merge method.
        ViewableImpression wrapperViewableImpression = wrapper.getViewableImpression();
        if (wrapperViewableImpression != null) {
            if (viewableImpression == null) {
                this.viewableImpression = wrapperViewableImpression;
            } else {
                this.viewableImpression.mergeWrapperViewableImpression(wrapperViewableImpression);
            }
        }

        AdVerifications wrapperAdVerifications = wrapper.getAdVerifications();
        if (wrapperAdVerifications != null) {
            if (adVerifications == null) {
                this.adVerifications = wrapperAdVerifications;
            } else {
                this.adVerifications.mergeWrapperAdVerification(wrapperAdVerifications);
            }
        }

        // Creatives is merged only into an existing Creatives, so this relies on the constructor
        // having stored the required Creatives child.
        Creatives wrapperCreatives = wrapper.getCreatives();
        if (wrapperCreatives != null) {
            creatives.mergeWrapperCreatives(wrapperCreatives);
        }

        Extensions wrapperExtensions = wrapper.getExtensions();
        if (wrapperExtensions != null) {
            if (extensions == null) {
                this.extensions = wrapperExtensions;
            } else {
                this.extensions.mergeWrapperExtensions(wrapperExtensions);
            }
        }
    }

    /**
     * Merge Wrapper Error
     *
     * @param errors Error
     */
    @Deprecated
    public void mergeWrapperError(List<Error> errors) {
        // A null list means nothing to add; otherwise each Error is reparented to this InLine and
        // appended, so the same objects are shared with whoever passed the list.
        if (errors == null) {
            return;
        }
        for (Error child : errors) {
            child.setParent(this);
            error.add(child);
        }
    }

    /**
     * Resolve adstir Extension
     */
    public void resolveExtensions() {
        // Does nothing without Extensions; with several Extension entries of type adstir, each is
        // applied in list order, so a later one can override what an earlier one set.
        if (extensions != null) {
            for (Extension extensionOBJ : extensions.getExtensions()) {
                // Calls equals on the value getType() returns, so each Extension must report a
                // non-null type here.
                if (extensionOBJ.getType().equals("adstir")) {
                    Expires adstirExpires = extensionOBJ.getExpires();
                    // With an existing Expires and an adstir Expires whose priority is false, the
                    // existing one is kept; with priority true the adstir one replaces it and is
                    // reparented to this InLine.
                    if (adstirExpires != null) {
                        // expiresが無い、もしくは優先の場合置き換え
                        if (this.expires == null || adstirExpires.getPriority()) {
                            this.expires = adstirExpires;
                            adstirExpires.setParent(this);
                        }
                    }

                    LinearExtension adstirLinearExtension = extensionOBJ.getLinearExtension();
                    // Both extension parts are read once per adstir Extension and reused for every
                    // creative below.
                    CompanionAdsExtension adstirCompanionAdsExtension = extensionOBJ.getCompanionAdsExtension();
                    // Each creative is checked separately: the Linear and CompanionAds branches
                    // are independent, so a creative with both receives both extensions, and a
                    // null extension leaves that kind untouched.
                    if (creatives != null) {
                        for (Creative creative : creatives.getCreatives()) {
                            // LinearExtensionがあればLinearとマージする
                            if (creative.getLinear() != null) {
                                if (adstirLinearExtension != null) {
                                    creative.getLinear().mergeExtension(adstirLinearExtension);
                                }
                            }
                            // CompanionAdsExtensionがあればCompanionAdsとマージする
                            if (creative.getCompanionAds() != null) {
                                if (adstirCompanionAdsExtension != null) {
                                    // The same CompanionAdsExtension object is merged into every
                                    // Companion of every creative, not just the first.
                                    for (Companion companion : creative.getCompanionAds().getCompanion()) {
                                        companion.mergeExtension(adstirCompanionAdsExtension);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
