/*
 * Parses a text-only title element from a DOM node; the constructor reads no attributes or
 * children itself and just passes the element to check.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdTitle extends VastElement {
    public AdTitle(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
