/*
 * Wraps a not-viewable element with no fields of its own: the constructor only calls check, and
 * accept forwards to the visitor.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NotViewable extends VastElement{
    public NotViewable(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
