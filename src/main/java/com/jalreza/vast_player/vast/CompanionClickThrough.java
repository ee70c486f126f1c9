/*
 * Wraps a CompanionClickThrough element and reads no attributes itself, only running
 * VastElement.check; CompanionTemplate.getHtml uses its content as the click-through value.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompanionClickThrough extends VastElement {
    public CompanionClickThrough(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        VastElement.check(this, (Element) node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
