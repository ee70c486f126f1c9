/*
 * Holds an ExecutableResource element's apiFramework and type attributes, both annotated as
 * optional for versions 4.1 and 4.2 only. VastElement.check runs after they are read.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExecutableResource extends VastElement {
	@VastXmlAttribute(name = "apiFramework", optional = { "4.1", "4.2" })
	private final String apiFramework;

	@VastXmlAttribute(name = "type", optional = { "4.1", "4.2" })
	private final String type;

	public ExecutableResource(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;

		// Attribute
		this.apiFramework = xmlElement.getAttribute("apiFramework");
		this.type = xmlElement.getAttribute("type");

		VastElement.check(this, xmlElement);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public String getApiFramework() {
		return apiFramework;
	}

	public String getType() {
		return type;
	}
}
