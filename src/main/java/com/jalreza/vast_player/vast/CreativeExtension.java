/*
 * Parses one creative extension element: its type attribute plus at most one CompanionAdsExtension
 * and one LinearExtension child, each built with this object as parent. VastElement.check runs
 * once the fields are filled. Creative.mergeCreativeExtension and Creatives.mergeWrapperCreatives
 * read the type and these two children, and act only when the type is "adstir".
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CreativeExtension extends VastElement {
	@VastXmlAttribute(name = "type", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final String type;

	@VastXmlElement(name = "CompanionAdsExtension", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" }, bounded = Bounded.ZERO_OR_MORE)
	private CompanionAdsExtension companionAdsExtension;

	@VastXmlElement(name = "LinearExtension", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" }, bounded = Bounded.ZERO_OR_MORE)
	private LinearExtension linearExtension;

	public CreativeExtension(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;

		// Attribute
		this.type = xmlElement.getAttribute("type");

		// Node
		for (int i = 0; i < xmlElement.getChildNodes().getLength(); i++) {
			Node childNode = xmlElement.getChildNodes().item(i);
			String childNodeName = childNode.getNodeName();
			switch (childNodeName) {
				case "CompanionAdsExtension":
					if (this.companionAdsExtension != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName()
								+ " does not allow multiple " + childNodeName + " element.");
					}
					this.companionAdsExtension = new CompanionAdsExtension(this, childNode);
					break;
				case "LinearExtension":
					if (this.linearExtension != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName()
								+ " does not allow multiple " + childNodeName + " element.");
					}
					this.linearExtension = new LinearExtension(this, childNode);
					break;
				default:
					throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "
							+ childNode.getNodeName());
			}
		}

		VastElement.check(this, xmlElement);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public CompanionAdsExtension getCompanionAdsExtension() {
		return companionAdsExtension;
	}

	public LinearExtension getLinearExtension() {
		return linearExtension;
	}

	/**
	 * Returns an empty string rather than null when the attribute is absent, so callers can call
	 * equals on it directly.
	 */
	public String getType() {
		return type;
	}
}
