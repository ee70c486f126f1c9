/*
 * Gathers every ClosedCaptionFile child of an element into a list in document order, throwing on a
 * child with any other name, then passes the element to check.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClosedCaptionFiles extends VastElement {
    public ClosedCaptionFiles(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        for (int i = 0; i < node.getChildNodes().getLength(); ++i) {
            Node childNode = node.getChildNodes().item(i);
            switch (childNode.getNodeName()) {
                case "ClosedCaptionFile" -> closedCaptionFiles.add(new ClosedCaptionFile(this, childNode));
                default -> throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + childNode.getNodeName());
            }
        }
        check(this, element);
    }

    /**
     * Although declared after the constructor, the list is created by its initializer before the
     * constructor body runs, so the loop can add to it. getClosedCaptionFiles returns this same
     * list, so changes made by callers show up here.
     */
    @VastXmlElement(name = "ClosedCaptionFile", optional = {"4.1", "4.2"}, bounded = VastElement.Bounded.ZERO_OR_MORE)
    private final List<ClosedCaptionFile> closedCaptionFiles = new ArrayList<>();
    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public List<ClosedCaptionFile> getClosedCaptionFiles() {
        return closedCaptionFiles;
    }
}
