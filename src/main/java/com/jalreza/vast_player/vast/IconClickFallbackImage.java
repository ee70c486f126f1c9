/*
 * Reads an IconClickFallbackImage element's width and height attributes into ints, runs
 * VastElement.check, and exposes both values through getters.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Width and height are optional; an absent attribute leaves the value at 0.
 */
public class IconClickFallbackImage extends VastElement {

	@VastXmlAttribute(name = "width", optional = "4.2")
	private final int width;

	@VastXmlAttribute(name = "height", optional = "4.2")
	private final int height;

	public IconClickFallbackImage(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		// A value that is present but not an integer, such as "auto", throws NumberFormatException
		// before VastElement.check runs.
		this.width = domElement.getAttribute("width").isEmpty() ? 0 : Integer.parseInt(domElement.getAttribute("width"));
		this.height = domElement.getAttribute("height").isEmpty() ? 0 : Integer.parseInt(domElement.getAttribute("height"));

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
