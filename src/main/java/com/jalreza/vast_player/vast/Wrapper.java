/*
 * Parses a Wrapper ad node: three boolean attributes are read first, then each direct child is
 * dispatched by name either into a list, for Impression, Error and BlockedAdCategories, or into a
 * single field that rejects a second occurrence. If no Impression was found, one is created with
 * the parent-only constructor so the list is never empty, and only then is check run on the
 * complete instance. Getters expose the parsed parts, the list getters returning the live internal
 * lists, and accept passes this instance to a VastVisitor.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<h4>2.0 - 4.2</h4>
 * <p>Wrapperタグを保持する要素。</p>
 *
 */
public class Wrapper extends VastElement {
    /**
     * <p>Impression要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ONE_OR_MORE,name = "Impressions",required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<Impression> impression = new ArrayList<>();

    /**
     * <p>Error要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE,name = "Error",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<Error> error = new ArrayList<>();

    /**
     * <p>ブラックリスト要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_MORE,name = "BlockedAdCategories",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<BlockedAdCategories> blockedAdCategories = new ArrayList<>();

    /**<h4>4.0 - 4.2</h4>
     * <p>Node内のfollowAdditionalWrapperに関する属性情報。</p>
     */
    @VastXmlAttribute(name = "followAdditionalWrappers",optional = {"4.0", "4.1", "4.2"})
    private final boolean followAdditionalWrappers;

    /**<h4>4.0 - 4.2</h4>
     * <p>Node内のallowMultipleAdsに関する属性情報。</p>
     */
    @VastXmlAttribute(name = "allowMultipleAds",optional = {"4.0", "4.1", "4.2"})
    private final boolean allowMultipleAds;

    /**<h4>4.0 - 4.2</h4>
     * <p>Node内のfallbackOnNoAdに関する属性情報。</p>
     */
    @VastXmlAttribute(name = "fallbackOnNoAd",optional = {"4.0", "4.1", "4.2"})
    private final boolean fallbackOnNoAd;

    /**<h4>2.0 - 4.2</h4>
     * <p>{@link Pricing}要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ONE,name = "Pricing",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Pricing pricing;

    /**
     * <p>{@link ViewableImpression}要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE,name = "ViewableImpression",optional = {"4.0", "4.1", "4.2"})
    private ViewableImpression viewableImpression;

    /**
     * <p>Extensions要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE,name = "Extensions",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Extensions extensions;

    /**<h4>2.0 - 4.2</h4>
     * <p>{@link VASTAdTagURI}要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ONE,name = "VASTAdTagURI",required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private VASTAdTagURI vastAdTagURI;

    /**
     * <p>{@link AdSystem}要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ONE,name = "AdSystem",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private AdSystem adSystem;

    /**
     * <p>{@link Creatives}要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE,name = "Creatives",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private Creatives creatives;

    /**<h4>4.0 - 4.2</h4>
     * <p>{@link AdVerifications}要素。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE,name = "AdVerifications",optional = {"4.0", "4.1", "4.2"})
    private AdVerifications adVerifications;

    /**
     * <p>Nodeを解析して新しいインスタンスを生成する。</p>
     *
     * <p>Impression要素が無い場合は、空のImpressionを一つ生成する。</p>
     *
     * @param parent 親要素。
     */
    public Wrapper(final VastElement parent, final Node node) throws AdstirVastElementException {
        super(parent, node);
        // The cast requires the node to be an Element; the same Element serves the attribute reads
        // and the final check.
        final Element e = (Element) node;
        // getAttribute returns an empty string when the attribute is absent;
        // followAdditionalWrappers passes true and allowMultipleAds passes false as the second
        // argument to the inherited parseAttributeToBoolean, while fallbackOnNoAd uses the
        // one-argument form.
        followAdditionalWrappers = parseAttributeToBoolean(e.getAttribute("followAdditionalWrappers"), true);
        allowMultipleAds = parseAttributeToBoolean(e.getAttribute("allowMultipleAds"), false);
        fallbackOnNoAd = parseAttributeToBoolean(e.getAttribute("fallbackOnNoAd"));
        // Only direct child nodes are scanned; their order does not matter for single-valued
        // fields, but list fields keep document order.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            final Node n = node.getChildNodes().item(i);
            final String name = n.getNodeName();
            switch (name) {
                // List-backed children accept any number of occurrences, so two Error nodes, for
                // example, produce a list of two.
                case "Impression":
                    impression.add(new Impression(this, n));
                    break;
                case "Error":
                    error.add(new Error(this, n));
                    break;
                case "BlockedAdCategories":
                    blockedAdCategories.add(new BlockedAdCategories(this, n));
                    break;
                case "AdVerifications":
                    // Every single-valued child follows the same pattern: the first occurrence is
                    // parsed into the field and a second one throws an exception naming this class
                    // and the element.
                    if (adVerifications == null) {
                        adVerifications = new AdVerifications(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "Creatives":
                    if (creatives == null) {
                        creatives = new Creatives(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "AdSystem":
                    if (adSystem == null) {
                        adSystem = new AdSystem(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "VASTAdTagURI":
                    if (vastAdTagURI == null) {
                        vastAdTagURI = new VASTAdTagURI(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "Extensions":
                    if (extensions == null) {
                        extensions = new Extensions(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "Pricing":
                    if (pricing == null) {
                        pricing = new Pricing(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "ViewableImpression":
                    if (viewableImpression == null) {
                        viewableImpression = new ViewableImpression(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                // Any unexpected name aborts construction, and this also covers DOM text and
                // comment nodes named "#text" and "#comment", so the node passed in must not
                // contain whitespace between its child tags.
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + n.getNodeName());
            }
        }
        //Impressionは一つ以上必要
        if (impression.size() == 0) {
            impression.add(new Impression(this));
        }
        // Validation sees the final state, including any Impression added above.
        check(this, e);
    }

    @Override
    public void accept(final VastVisitor visitor) {
        // Passes this instance to the visit overload for Wrapper, letting the visitor act on the
        // concrete type.
        visitor.visit(this);
    }

    /**
     * Single-valued getters return null when the matching child was absent, since those fields
     * start null and are only set on a match.
     */
    public AdVerifications getAdVerifications() {
        return adVerifications;
    }

    /**
     * This and the other list getters return the internal lists themselves, so callers changing
     * them change this Wrapper.
     */
    public List<BlockedAdCategories> getBlockedAdCategories() {
        return blockedAdCategories;
    }

    public Creatives getCreatives() {
        return creatives;
    }

    public List<Error> getError() {
        return error;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public List<Impression> getImpression() {
        return impression;
    }

    public VASTAdTagURI getVastAdTagURI() {
        return vastAdTagURI;
    }

    public ViewableImpression getViewableImpression() {
        return viewableImpression;
    }

    /**
     * Returns the value fixed in the constructor; the field is final, so it never changes after
     * parsing.
     */
    public boolean isFollowAdditionalWrappers() {
        return followAdditionalWrappers;
    }

}
