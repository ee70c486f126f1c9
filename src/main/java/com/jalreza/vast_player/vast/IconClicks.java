/*
 * Parses an IconClicks element into any number of IconClickTracking children plus at most one
 * IconClickFallbackImages and at most one IconClickThrough. Children are built in document order
 * with this as their parent. VastElement.check runs once all of them are set.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconClicks extends VastElement {

	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "IconClickTracking", optional ={"3.0","4.0","4.1", "4.2"})
	private final List<IconClickTracking> iconClickTrackings = new ArrayList<>();

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "IconClickFallbackImages", optional ={"3.0","4.0","4.1", "4.2"})
	private IconClickFallbackImages iconClickFallbackImages;

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "IconClickThrough", optional ={"3.0","4.0","4.1", "4.2"})
	private IconClickThrough iconClickThrough;

	public IconClicks(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		// Any child name other than the three below throws, so the element may hold only these
		// kinds of node.
		for (int i = 0; i < aNode.getChildNodes().getLength(); i++) {
			final Node node = aNode.getChildNodes().item(i);
			final String nodeName = node.getNodeName();
			switch (nodeName) {
			case "IconClickTracking":
				iconClickTrackings.add(new IconClickTracking(this, node));
				break;
			case "IconClickFallbackImages":
				// A repeated single-valued child is an error rather than replacing the earlier
				// one; IconClickThrough below follows the same rule.
				if (iconClickFallbackImages != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				iconClickFallbackImages = new IconClickFallbackImages(this, node);
				break;
			case "IconClickThrough":
				if (iconClickThrough != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				iconClickThrough = new IconClickThrough(this, node);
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
	 * Null when the element had no IconClickFallbackImages child; getIconClickThrough likewise
	 * returns null when that child was absent.
	 */
	public IconClickFallbackImages getIconClickFallbackImages() {
		return this.iconClickFallbackImages;
	}

	public IconClickThrough getIconClickThrough() {
		return this.iconClickThrough;
	}

	public List<IconClickTracking> getIconClickTrackings() {
		return this.iconClickTrackings;
	}
}
