/*
 * Collects the IconClickFallbackImage children of an IconClickFallbackImages element into a list,
 * in document order, and throws on any other child name.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconClickFallbackImages extends VastElement {

	/**
	 * The constructor's loop does not itself reject an element with no children; the ONE_OR_MORE
	 * bound is only declared on this field.
	 */
	@VastXmlElement(bounded = Bounded.ONE_OR_MORE, name = "IconClickFallbackImage", optional = "4.2")
	private final List<IconClickFallbackImage> iconClickFallbackImages = new ArrayList<>();

	public IconClickFallbackImages(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		for (int i = 0; i < aNode.getChildNodes().getLength(); i++) {
			final Node node = aNode.getChildNodes().item(i);
			final String nodeName = node.getNodeName();
			switch (nodeName) {
			case "IconClickFallbackImage":
				iconClickFallbackImages.add(new IconClickFallbackImage(this, node));
				break;
			default:
				throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + node.getNodeName());
			}
		}

		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	/**
	 * Returns the internal list, not a copy.
	 */
	public List<IconClickFallbackImage> getIconClickFallbackImages() {
		return iconClickFallbackImages;
	}
}
