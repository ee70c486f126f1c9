/*
 * Holds a VASTAdTagURI element, whose text content is the ad tag URI, together with the VAST
 * document and error code fetched from it. The fetched document and code stay null and UNDEFINED
 * until setVast stores them.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VASTErrorCode;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VASTAdTagURI  extends VastElement {

	private VAST mUirVast;
	private VASTErrorCode mCode = VASTErrorCode.UNDEFINED;

	public VASTAdTagURI(VastElement parent, Node node) throws AdstirVastElementException {
		super(parent, node);
		check(this, (Element)node);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public VASTErrorCode getCode() {
		return mCode;
	}

	public VAST getVast() {
		return mUirVast;
	}

	/**
	 * Both values are stored together, so the code returned by getCode always matches the document
	 * that was set with it.
	 */
	public void setVast(VAST vast, VASTErrorCode code) {
		mUirVast = vast;
		mCode = code;
	}
}
