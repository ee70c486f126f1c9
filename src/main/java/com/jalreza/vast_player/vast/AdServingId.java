/*
 * Wraps a text element of an ad: one constructor parses it from a DOM node, the other sets its
 * content straight from a string and leaves it without a parent.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdServingId extends VastElement {
    public AdServingId(String version) {
        setContent(version);
    }
    public AdServingId(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
