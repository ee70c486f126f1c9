/*
 * Wraps a CtaButton element and runs VastElement.check on it; accept is empty, so visitors never
 * reach it.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CtaButton extends VastElement {

	public CtaButton(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		VastElement.check(this, (Element) xmlNode);
	}

	@Override
	public void accept(VastVisitor visitor) {
		// not visited
	}
}
