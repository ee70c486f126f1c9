/*
 * Keeps a VerificationParameters element's text or CDATA content as a string. It declares no
 * annotated fields, so check has nothing to enforce.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VerificationParameters  extends VastElement {

	public VerificationParameters(VastElement parent, Node node) throws AdstirVastElementException {
		super(parent, node);
		check(this, (Element)node);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}
}
