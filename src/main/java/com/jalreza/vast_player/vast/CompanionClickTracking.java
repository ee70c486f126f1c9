/*
 * Wraps one CompanionClickTracking element and keeps its optional id attribute; a Companion holds
 * any number of these in a list.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompanionClickTracking extends VastElement {
    @VastXmlAttribute(
            name = "id",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final String id;

    public CompanionClickTracking(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element e = (Element) node;
        // Read without hasAttribute, so an absent id is not null but whatever getAttribute returns
        // for a missing attribute.
        this.id = e.getAttribute("id");
        VastElement.check(this, e);
    }

    public String getId() {
        return this.id;
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
