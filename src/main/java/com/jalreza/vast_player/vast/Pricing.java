/*
 * Reads a pricing element's model and currency attributes as strings, runs check, and exposes both
 * values to visitors and callers.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Pricing extends VastElement{

    @VastElement.VastXmlAttribute(name = "model",required = {"2.0","3.0","4.0","4.1","4.2"})
    private final String model;
    @VastElement.VastXmlAttribute(name = "currency",required = {"2.0","3.0","4.0","4.1","4.2"})
    private final String currency;

    public Pricing(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element element = (Element)node;
        // Both values come from getAttribute, so an absent attribute is stored as an empty string
        // rather than null. The element's text content is not read here.
        model = element.getAttribute("model");
        currency = element.getAttribute("currency");
        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getCurrency() {
        return currency;
    }

    public String getModel() {
        return model;
    }
}
