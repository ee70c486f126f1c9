/*
 * Parses an element with an optional id attribute, stored once in a final field and returned by
 * getId. An absent id gives the empty string from DOM getAttribute.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Advertiser extends VastElement {
    @VastXmlAttribute(name = "id", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final String id;

    public Advertiser(VastElement parent, Node node) throws AdstirVastElementException {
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
