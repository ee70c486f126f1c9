/*
 * Reads a survey element's type attribute as a string, runs check on the element, and dispatches
 * itself to visitors. The class is marked deprecated.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Deprecated
public class Survey extends VastElement{
    @VastElement.VastXmlAttribute(name = "type", optional = {"2.0","3.0","4.0"})
    private final String type;

    public Survey(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element element = (Element)node;
        // An absent type attribute is stored as an empty string.
        type = element.getAttribute("type");
        check(this,element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
