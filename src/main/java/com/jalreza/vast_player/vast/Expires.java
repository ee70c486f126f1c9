/*
 * Records when an Expires element lapses. The content is read as seconds and added to the clock at
 * construction, and isExpire compares the current time against that fixed point.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Expires 리소스
 */
public class Expires extends VastElement {
	private final boolean priority;
	private final long expireEpochMillisecond;

	public Expires(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;
		this.priority = this.parseAttributeToBoolean(xmlElement.getAttribute("priority"), false);
		// Content "3600" expires one hour after parsing. Unparseable content counts as 0, so the
		// element expires as soon as the clock moves past its construction time.
		expireEpochMillisecond = new Date().getTime() + (this.getExpires() * 1000);
		VastElement.check(this, xmlElement);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Parses the content again on every call; text that is not an int gives 0 instead of throwing.
	 */
	public long getExpires() {
		long expires = 0;
		try {
			expires = Integer.parseInt(this.getContent());
		} catch (NumberFormatException e) {
		}
		return expires;
	}

	public boolean getPriority() {
		return priority;
	}

	public boolean isExpire() {
		return (new Date()).getTime() > expireEpochMillisecond;
	}
}
