/*
 * Reads a static resource element's creativeType attribute, runs check, and exposes the value to
 * visitors and callers.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StaticResource extends VastElement{
    @VastElement.VastXmlAttribute(name = "creativeType", required = {"2.0","3.0","4.0","4.1","4.2"})
    private final String creativeType;

    public StaticResource(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element staticResouceElement = (Element)node;
        // getAttribute returns "" for a missing attribute, so an absent creativeType is stored as
        // an empty string rather than null.
        creativeType = staticResouceElement.getAttribute("creativeType");
        check(this,staticResouceElement);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getCreativeType() {
        return creativeType;
    }
}
