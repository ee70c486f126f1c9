/*
 * Parses an extension element holding at most one PlayerAdParameters and at most one
 * CompanionTemplate, plus a type attribute. The constructor builds each child with this as its
 * parent, rejects repeats and unknown tags, then calls VastElement.check. mergeExtension fills
 * whichever part is still missing from another extension, and Companion.mergeExtension reads the
 * result to build its AdParameters.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import util001.framework.init.ConstantsA;

public class CompanionAdsExtension extends VastElement {
    @VastXmlAttribute(
            name = "type",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final String type;
    @VastXmlElement(
            name = "PlayerAdParameters",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private PlayerAdParameters playerAdParameters;
    @VastXmlElement(
            name = "CompanionTemplate",
            bounded = Bounded.ZERO_OR_MORE,
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private CompanionTemplate companionTemplate;

    public CompanionAdsExtension(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element domElement = (Element) node;
        // The attribute name comes from a shared constant, the same one CompanionTemplate uses for
        // its own type.
        this.type = domElement.getAttribute(ConstantsA.CompanionTemplateTYPE);
        int i = 0;

        // Every child must be one of the two tags; comments are not skipped here, so they throw
        // too.
        for (int count = domElement.getChildNodes().getLength(); i < count; i++) {
            Node child = domElement.getChildNodes().item(i);
            String tag = child.getNodeName();
            switch (tag) {
                case "PlayerAdParameters":
                    if (this.playerAdParameters != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + tag + " element.");
                    }

                    this.playerAdParameters = new PlayerAdParameters(this, child);
                    break;
                case "CompanionTemplate":
                    if (this.companionTemplate != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + tag + " element.");
                    }

                    this.companionTemplate = new CompanionTemplate(this, child);
                    break;
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + child.getNodeName());
            }
        }

        VastElement.check(this, domElement);
    }

    public CompanionTemplate getCompanionTemplate() {
        return this.companionTemplate;
    }

    public PlayerAdParameters getPlayerAdParameters() {
        return this.playerAdParameters;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Only missing parts are taken from the wrapper, so this extension's own values win. For
     * example, if this has a template but no player parameters, only the wrapper's
     * PlayerAdParameters is taken. The wrapper's objects are moved by reference, not copied, and
     * re-parented to this, so both extensions then hold the same instance.
     */
    public void mergeExtension(CompanionAdsExtension wrapperCompanionAdsExtension) {
        if (this.playerAdParameters == null && wrapperCompanionAdsExtension.getPlayerAdParameters() != null) {
            this.playerAdParameters = wrapperCompanionAdsExtension.getPlayerAdParameters();
            this.playerAdParameters.setParent(this);
        }

        if (this.companionTemplate == null && wrapperCompanionAdsExtension.getCompanionTemplate() != null) {
            this.companionTemplate = wrapperCompanionAdsExtension.getCompanionTemplate();
            this.companionTemplate.setParent(this);
        }

    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
