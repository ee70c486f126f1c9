/*
 * Parses a click-tracking element and keeps its optional id attribute, which is empty when absent.
 * The field is public and not final, so it can be changed outside the constructor as well as read
 * through getId.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClickTracking extends VastElement {
    @VastXmlAttribute(name = "id", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    public String id;

    public ClickTracking(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        id = element.getAttribute("id");

        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getId() {
        return id;
    }
}
