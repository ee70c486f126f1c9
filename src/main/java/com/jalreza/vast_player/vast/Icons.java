/*
 * Builds the list of Icon children of an Icons node and lets icons from a wrapper be appended
 * later. The constructor parses every child before running check on the finished element, and
 * mergeIcons grows the same list afterwards.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Icons Element
 */
public class Icons extends VastElement {

    @VastXmlElement(name = "Icon", required = {"3.0", "4.0", "4.1", "4.2"},
            bounded = VastElement.Bounded.ONE_OR_MORE)
    private final List<Icon> icon = new ArrayList<Icon>();

    /**
     * @param parent VastElement
     * @param node Node
     * @throws AdstirVastElementException VAST Parse Exception
     */
    public Icons(VastElement parent, Node node)
            throws AdstirVastElementException {
        super(parent, node);

        // Every raw child node must be named Icon; whitespace or comment nodes carry DOM names
        // such as #text, so they also throw.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node childNode = node.getChildNodes().item(i);
            String childNodeName = childNode.getNodeName();

            switch (childNodeName) {
                case "Icon":
                    icon.add(new Icon(this, childNode));
                    break;
                default:
                    throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + childNode.getNodeName());
            }
        }

        check(this, (Element) node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * get Icon
     * @return Icon
     */
    public List<Icon> getIcon() {
        return icon;
    }

    /**
     * merge Icons
     * @param wrapperIcons Icons
     */
    public void mergeIcons(Icons wrapperIcons) {
        // Icons are shared by reference and reparented to this Icons, while the wrapper's own list
        // still holds them.
        for (Icon child : wrapperIcons.getIcon()) {
            icon.add(child);
            child.setParent(this);
        }
    }
}
