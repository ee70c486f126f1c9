/*
 * Represents a UniversalAdId element, keeping its registry and value attributes and its text
 * content. Empty attributes or content are replaced with "unknown".
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UniversalAdId extends VastElement {

	@VastXmlAttribute(name = "idRegistry", required = {"4.0", "4.1", "4.2"})
	private String idRegistry;

	@VastXmlAttribute(name = "idValue", required = "4.0")
	private String idValue;


	public UniversalAdId(VastElement parent, Node node) throws AdstirVastElementException {
		super(parent, node);

		Element e = (Element)node;
		idRegistry = e.getAttribute("idRegistry");
		idValue = e.getAttribute("idValue");

		// The placeholders are set before check, so check never sees null here; a missing
		// attribute still fails in check for the versions named in required, because check also
		// tests hasAttribute on the element.
		if (TextUtils.isEmpty(idRegistry)) {
			idRegistry = "unknown";
		}
		if (TextUtils.isEmpty(idValue)) {
			idValue = "unknown";
		}

		check(this, e);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getContent() {
		String uaid = super.getContent();
		if (TextUtils.isEmpty(uaid)) {
			return "unknown";
		}
		return uaid;
	}
}
