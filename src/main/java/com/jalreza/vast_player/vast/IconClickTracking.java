/*
 * Wraps an IconClickTracking element and keeps its optional id attribute alongside the checks done
 * by VastElement.check.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconClickTracking extends VastElement {

	@VastXmlAttribute(name = "id", optional ={"3.0","4.0","4.1", "4.2"})
	private final String id;

	public IconClickTracking(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		// An absent id is stored as an empty string, since DOM getAttribute returns "" rather than
		// null.
		this.id = domElement.getAttribute("id");

		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	public String getId() {
		return this.id;
	}
}
