/*
 * Wraps an Error element: the constructor only runs VastElement.check, and accept hands it to the
 * visitor.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Error extends VastElement {

	public Error(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		VastElement.check(this, (Element) xmlNode);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}
}
