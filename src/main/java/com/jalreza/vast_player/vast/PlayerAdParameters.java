/*
 * Parses a player ad parameters element into five boolean display flags plus at most one each of
 * the AdTitle, CtaButton, Description and IconImage children. The constructor reads the flags from
 * attributes first, then walks the children once, rejecting repeats and unknown nodes, and calls
 * check last. LinearExtension creates this object and may pass it to another LinearExtension
 * through mergeExtension, which changes its parent.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlayerAdParameters extends VastElement {

    @VastElement.VastXmlAttribute(name = "enableViewClick", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean enableViewClick;
    @VastElement.VastXmlAttribute(name = "showCtaButton", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean showCtaButton ;
    @VastElement.VastXmlAttribute(name = "showIconImage", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean showIconImage ;
    @VastElement.VastXmlAttribute(name = "showAdTitle", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean showAdTitle;
    @VastElement.VastXmlAttribute(name = "showDescription", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean showDescription;

    @VastElement.VastXmlElement(name = "CtaButton", bounded = VastElement.Bounded.ZERO_OR_ONE, optional = {"2.0","3.0","4.0","4.1","4.2"})
    private CtaButton ctaButton;
    @VastElement.VastXmlElement(name = "IconImage", bounded = VastElement.Bounded.ZERO_OR_ONE, optional = {"2.0","3.0","4.0","4.1","4.2"})
    private IconImage iconImage;
    @VastElement.VastXmlElement(name = "AdTitle", bounded = VastElement.Bounded.ZERO_OR_ONE, optional = {"2.0","3.0","4.0","4.1","4.2"})
    private AdTitle adTitle;
    @VastElement.VastXmlElement(name = "Description", bounded = VastElement.Bounded.ZERO_OR_ONE, optional = {"2.0","3.0","4.0","4.1","4.2"})
    private Description description;


    public PlayerAdParameters(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element ele = (Element)node;
        // All five flags are read the same way, each with false passed as the extra argument to
        // parseAttributeToBoolean.
        enableViewClick = parseAttributeToBoolean(ele.getAttribute("enableViewClick"),false);
        showCtaButton = parseAttributeToBoolean(ele.getAttribute("showCtaButton"),false);
        showIconImage = parseAttributeToBoolean(ele.getAttribute("showIconImage"),false);
        showAdTitle = parseAttributeToBoolean(ele.getAttribute("showAdTitle"),false);
        showDescription = parseAttributeToBoolean(ele.getAttribute("showDescription"),false);

        // Any child name other than the four cases below throws, including "#text" for text nodes,
        // so the element may hold only these children.
        for(int i = 0; i < ele.getChildNodes().getLength();++i){
            Node childNode = ele.getChildNodes().item(i);
            String nodeName = childNode.getNodeName();
            switch (nodeName) {
                case "AdTitle":
                    // Each of the four children may appear at most once. The null test on its
                    // field detects a repeat and throws before the first instance can be replaced.
                    // For example, the sequence AdTitle, CtaButton, AdTitle fails at the second
                    // AdTitle.
                    if(adTitle!=null){
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
                    }
                    adTitle = new AdTitle(this,childNode);
                    break;
                case "CtaButton":
                    if(ctaButton!=null){
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
                    }
                    ctaButton =new CtaButton(this,childNode);
                    break;
                case "Description":
                    if(description!=null){
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
                    }
                    description = new Description(this,childNode);
                    break;
                case "IconImage":
                    if(iconImage!=null){
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
                    }
                    iconImage =new IconImage(this,childNode);
                    break;
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "+childNode.getNodeName());
            }
        }

        // Runs after both the attribute flags and the children have been set.
        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        // nothing to do
    }

    /**
     * Each child getter returns null when that child was absent from the element.
     */
    public AdTitle getAdTitle() {
        return adTitle;
    }

    public CtaButton getCtaButton() {
        return ctaButton;
    }

    public Description getDescription() {
        return description;
    }

    public IconImage getIconImage() {
        return iconImage;
    }

    /**
     * The flag getters do not depend on whether the matching child exists. For example,
     * showCtaButton can be true while getCtaButton returns null.
     */
    public boolean isEnableViewClick() {
        return enableViewClick;
    }

    public boolean isShowAdTitle() {
        return showAdTitle;
    }

    public boolean isShowCtaButton() {
        return showCtaButton;
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public boolean isShowIconImage() {
        return showIconImage;
    }
}
