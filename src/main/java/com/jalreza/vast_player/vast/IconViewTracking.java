package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * IconViewTracking Element
 */
public class IconViewTracking extends VastElement {

    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public IconViewTracking(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);

        // Validation runs after super so the element already holds its parent link, and any rule
        // failure surfaces as AdstirVastElementException.
        check(this, (Element) node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
