/*
 * Parses a caption file element, keeping its type and language attributes in final fields read
 * through getters. Either attribute left out becomes an empty string, as DOM getAttribute returns
 * for missing attributes.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClosedCaptionFile extends VastElement {
    @VastXmlAttribute(name = "type", optional = {"4.1", "4.2"})
    private final String type;
    @VastXmlAttribute(name = "language", optional = {"4.1", "4.2"})
    private final String language;
    public ClosedCaptionFile(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        type = element.getAttribute("type");
        language = element.getAttribute("language");
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getLanguage() {
        return language;
    }

    public String getType() {
        return type;
    }
}
