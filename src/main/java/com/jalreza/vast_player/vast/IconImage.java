/*
 * Wraps an IconImage element and stores its creativeType attribute, which is declared required for
 * every listed version, before running VastElement.check.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconImage extends VastElement {

	@VastXmlAttribute(name = "creativeType", required = {"2.0","3.0","4.0","4.1", "4.2"})
	private final String creativeType;

	public IconImage(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		// An absent attribute is read as an empty string, and the constructor itself does not
		// reject it.
		this.creativeType = domElement.getAttribute("creativeType");
		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	public String getCreativeType() {
		return this.creativeType;
	}
}
