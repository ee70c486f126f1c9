/*
 * Reads the apiFramework and browserOptional attributes of a JavaScriptResource node into final
 * fields and then runs check on the element.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JavaScriptResource Element
 */
public class JavaScriptResource extends VastElement {

    /**
     * Optional in 4.0 but required in 4.1 and 4.2; the constructor reads it the same way in every
     * version without testing whether it is present.
     */
    @VastElement.VastXmlAttribute(name = "apiFramework", optional = "4.0", required = {"4.1", "4.2"})
    private final String apiFramework;

    @VastElement.VastXmlAttribute(name = "browserOptional", required = {"4.1", "4.2"})
    private final boolean browserOptional;

    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public JavaScriptResource(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);

        Element element = (Element) node;

        apiFramework = ((Element) node).getAttribute("apiFramework");
        // browserOptional is a required boolean attribute; its text is converted by
        // parseAttributeToBoolean before check runs.
        browserOptional = parseAttributeToBoolean(element.getAttribute("browserOptional"));

        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }


    /**
     * @return apiFramework
     */
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * @return browserOptional
     */
    public boolean getBrowserOptional() {
        return browserOptional;
    }
}
