/*
 * Wraps an IFrameResource DOM element with no fields of its own; construction runs
 * VastElement.check, and accept dispatches it to a VastVisitor.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IFrameResource extends VastElement {

	public IFrameResource(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}
}
