/*
 * Parses an element with an optional version attribute and exposes that value through getVersion.
 * A missing attribute yields the empty string that DOM getAttribute returns, never null.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdSystem extends VastElement {
    @VastXmlAttribute(name = "version", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final String version;
    public AdSystem(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        version = element.getAttribute("version");

        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getVersion() {
        return version;
    }
}
