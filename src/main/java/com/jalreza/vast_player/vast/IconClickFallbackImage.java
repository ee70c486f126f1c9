package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Width and height are parsed without an empty check, so an absent attribute throws
 * NumberFormatException.
 */
public class IconClickFallbackImage extends VastElement {

	@VastXmlAttribute(name = "width", optional = "4.2")
	private final int width;

	@VastXmlAttribute(name = "height", optional = "4.2")
	private final int height;

	public IconClickFallbackImage(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		this.width = Integer.parseInt(domElement.getAttribute("width"));
		this.height = Integer.parseInt(domElement.getAttribute("height"));

		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
