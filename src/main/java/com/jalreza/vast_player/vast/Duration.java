/*
 * Converts a Duration element's content into durationMs once, at construction, and rejects the
 * element when the conversion returns a negative value.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Duration 리소스.
 */
public class Duration extends VastElement {
	int durationMs;

	public Duration(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		durationMs = AdstirTimeUtils.parseHhmmssToInt(this.getContent());
		// A negative result is treated as a bad format, so the element is rejected before
		// VastElement.check runs.
		if (durationMs < 0) {
			throw new AdstirVastElementException(
					this.getClass().getSimpleName() + " is not allow content format : " + this.getContent());
		}
		VastElement.check(this, (Element) xmlNode);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public int getDurationMS() {
		return durationMs;
	}
}
