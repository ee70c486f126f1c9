/*
 * Parses a category element, keeping its authority attribute beside its text content.
 * BlockedAdCategories.isBlocked compares both of these against its own values.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Category extends VastElement {
    @VastXmlAttribute(name = "authority", required = {"4.0", "4.1", "4.2"})
    private final String authority;
    public Category(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        authority = element.getAttribute("authority");

        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getAuthority() {
        return authority;
    }
}
