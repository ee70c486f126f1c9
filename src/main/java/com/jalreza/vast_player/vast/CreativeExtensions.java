/*
 * Collects every CreativeExtension child into a list in document order, rejects any other child
 * node, then runs VastElement.check. A Creative holds at most one of these, and
 * Creatives.mergeWrapperCreatives walks the list to apply "adstir" extensions.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CreativeExtensions extends VastElement {
	@VastXmlElement(name = "CreativeExtension", bounded = Bounded.ZERO_OR_MORE, optional = { "2.0", "3.0", "4.0", "4.1",
			"4.2" })
	private final List<CreativeExtension> creativeExtensions = new ArrayList<>();

	public CreativeExtensions(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);

		// Node
		for (int i = 0; i < xmlNode.getChildNodes().getLength(); i++) {
			Node childNode = xmlNode.getChildNodes().item(i);
			String childNodeName = childNode.getNodeName();
			switch (childNodeName) {
				case "CreativeExtension":
					this.creativeExtensions.add(new CreativeExtension(this, childNode));
					break;
				default:
					throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "
							+ childNode.getNodeName());
			}
		}

		VastElement.check(this, (Element) xmlNode);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public List<CreativeExtension> getCreativeExtensions() {
		return creativeExtensions;
	}
}
