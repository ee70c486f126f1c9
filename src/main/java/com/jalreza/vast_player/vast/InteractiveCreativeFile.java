/*
 * Reads an InteractiveCreativeFile node's type, apiFramework and variableDuration attributes once
 * in the constructor, stores them in final fields, then runs check; no child nodes are parsed.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * InteractiveCreativeFile Element
 */
public class InteractiveCreativeFile extends VastElement {

    @VastElement.VastXmlAttribute(name = "type", optional = {"4.0", "4.1", "4.2"})
    private final String type;

    @VastElement.VastXmlAttribute(name = "apiFramework", optional = {"4.0", "4.1", "4.2"})
    private final String apiFramework;

    /**
     * Listed only for 4.1 and 4.2; the raw attribute text is turned into a boolean by
     * parseAttributeToBoolean from VastElement.
     */
    @VastElement.VastXmlAttribute(name = "variableDuration", optional = {"4.1", "4.2"})
    private final boolean variableDuration;


    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public InteractiveCreativeFile(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);

        Element element = (Element) node;

        // DOM getAttribute yields an empty string for an absent attribute, so type and
        // apiFramework are never null.
        type = element.getAttribute("type");
        apiFramework = element.getAttribute("apiFramework");
        variableDuration = super.parseAttributeToBoolean(element.getAttribute("variableDuration"));

        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return apiFramework
     */
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * @return variableDuration
     */
    public boolean getVariableDuration() {
        return variableDuration;
    }
}
