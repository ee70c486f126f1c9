/*
 * Holds one Impression node's optional id attribute, either read from the DOM node or set to
 * "blank" when built without a node.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Impression Element
 */
public class Impression extends VastElement {

    @VastElement.VastXmlAttribute(name = "id", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final String id;

    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public Impression(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);

        Element element = (Element) node;
        // DOM getAttribute returns an empty string, not null, when the id attribute is absent.
        id = element.getAttribute("id");

        check(this, (Element) node);
    }

    /**
     * @param parent VastElement
     */
    public Impression(VastElement parent) {
        // InLine uses this when it finds no Impression child; no node is read and check is not
        // run.
        id = "blank";
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
    }
}
