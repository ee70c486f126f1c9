/*
 * Parses an Extensions element into a list of Extension children and merges the adstir extension
 * of a wrapper response into this one. Any child other than Extension makes construction throw.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Extensions extends VastElement {

	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "Extension", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private final List<Extension> extensions = new ArrayList<>();

	public Extensions(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		for (int i = 0; i < domElement.getChildNodes().getLength(); i++) {
			final Node node = domElement.getChildNodes().item(i);
			final String nodeName = node.getNodeName();
			switch (nodeName) {
			case "Extension":
				extensions.add(new Extension(this, node));
				break;
			default:
				throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + node.getNodeName());
			}
		}

		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	/**
	 * Returns the first extension whose type is adstir, or null when none exists; any later adstir
	 * entries are ignored.
	 */
	public Extension getAdstirExtension() {
		for (final Extension current : extensions) {
			if (current.getType().equals(Extension.ADSTIR_TYPE)) {
				return current;
			}
		}
		return null;
	}

	public List<Extension> getExtensions() {
		return extensions;
	}

	/**
	 * Only adstir entries from the wrapper are used. With no adstir extension here, the first
	 * wrapper entry is moved in and becomes the merge target; each later one is merged into it.
	 * Example: wrapper entries A and B with none here gives A appended, with B's children merged
	 * into A.
	 */
	public void mergeWrapperExtensions(final Extensions aExtensions) {
		Extension adstirExtension = getAdstirExtension();
		for (final Extension current : aExtensions.getExtensions()) {
			if (current.getType().equals(Extension.ADSTIR_TYPE)) {
				if (adstirExtension == null) {
					extensions.add(current);
					current.setParent(this);
					adstirExtension = current;
				} else {
					adstirExtension.mergeWrapperExtensions(current);
				}
			}
		}
	}
}
