/*
 * Wraps a nonlinear ads element without reading any attribute or child, then passes it to check
 * and dispatches it to visitors.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NonLinearAds extends VastElement{

    public NonLinearAds(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
