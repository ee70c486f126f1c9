/*
 * Holds an ad's parameters, either parsed from a DOM element whose children may include one
 * CompanionTemplate and one PlayerAdParameters, or built directly around one of those objects.
 * Every constructor and merge method re-parents the child it stores to this instance. The merge
 * methods only fill a slot that is still empty, so a value already present always wins over a
 * merged one.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.common.Log;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdParameters extends VastElement {
    @VastXmlElement(name = "CompanionTemplate", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}, bounded = VastElement.Bounded.ZERO_OR_ONE)
    private CompanionTemplate companionTemplate;
    @VastXmlElement(name = "PlayerAdParameters", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}, bounded = VastElement.Bounded.ZERO_OR_ONE)
    private PlayerAdParameters playerAdParameters;
    /**
     * Final, so every constructor must assign it; the two constructors that take no DOM node fix
     * it to false.
     */
    @VastXmlAttribute(name = "xmlEncoded", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final boolean xmlEncoded;

    /**
     * Needs a non-null companionTemplate because setParent is called on it; playerAdParameters
     * stays null.
     */
    public AdParameters(VastElement parent, CompanionTemplate companionTemplate) {
        setParent(parent);
        this.companionTemplate = companionTemplate;
        companionTemplate.setParent(this);
        xmlEncoded = false;
    }

    public AdParameters(VastElement parent, PlayerAdParameters playerAdParameters) {
        setParent(parent);
        this.playerAdParameters = playerAdParameters;
        playerAdParameters.setParent(this);
        xmlEncoded = false;
    }

    public AdParameters(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        // getAttribute gives an empty string when xmlEncoded is absent, and false is passed
        // alongside it.
        xmlEncoded = parseAttributeToBoolean(element.getAttribute("xmlEncoded"), false);
        // Unlike Ad, any number of children is accepted and unknown names are only logged, but a
        // second CompanionTemplate or PlayerAdParameters throws.
        for (int i = 0; i < element.getChildNodes().getLength(); ++i) {
            Node childNode = element.getChildNodes().item(i);
            String childNodeName = childNode.getNodeName();
            switch (childNodeName) {
                case "CompanionTemplate":
                    if (companionTemplate != null) {
                        throw new AdstirVastElementException(
                                getClass().getSimpleName() + " does not allow multiple " + childNodeName + " element.");
                    }
                    companionTemplate = new CompanionTemplate(this, childNode);
                    break;
                case "PlayerAdParameters":
                    if (playerAdParameters != null) {
                        throw new AdstirVastElementException(
                                getClass().getSimpleName() + " does not allow multiple " + childNodeName + " element.");
                    }
                    playerAdParameters = new PlayerAdParameters(this, childNode);
                    break;
                default:
                    Log.d(getClass().getSimpleName() + " is not allow Node : " + childNode.getNodeName());
                    break;
            }
        }
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public CompanionTemplate getCompanionTemplate() {
        return companionTemplate;
    }

    public PlayerAdParameters getPlayerAdParameters() {
        return playerAdParameters;
    }

    /**
     * Example: if this already holds template A, merging B leaves A in place and B keeps its old
     * parent; the argument is only dereferenced when the slot is empty.
     */
    public void mergeCompanionTemplate(CompanionTemplate companionTemplate) {
        if(this.companionTemplate == null) {
            this.companionTemplate = companionTemplate;
            companionTemplate.setParent(this);
        }
    }

    /**
     * Same rule as mergeCompanionTemplate: an existing PlayerAdParameters is never replaced.
     */
    public void mergePlayerAdParameters(PlayerAdParameters playerAdParameters) {
        if(this.playerAdParameters == null) {
            this.playerAdParameters = playerAdParameters;
            playerAdParameters.setParent(this);
        }
    }
}
