/*
 * Holds one custom click element with its id attribute, which is read before VastElement.check
 * runs, and passes itself to visitors. The id field is public and non-final, and getId returns it.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomClick extends VastElement {
	@VastXmlAttribute(name = "id", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	public String id;

	public CustomClick(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;

		// Attribute
		this.id = xmlElement.getAttribute("id");

		VastElement.check(this, xmlElement);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public String getId() {
		return id;
	}
}
