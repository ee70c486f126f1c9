/*
 * Holds a delayed impression element's id and offset attributes. startDelayImpression converts the
 * offset and posts one tracking request for the element's content to the main looper after that
 * delay. Each call schedules its own request.
 */
package com.jalreza.vast_player.vast;

import android.os.Handler;
import android.os.Looper;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DelayImpression extends VastElement {
	@VastXmlAttribute(name = "id", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final String id;

	@VastXmlAttribute(name = "offset", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final String offset;

	public DelayImpression(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;

		// Attribute
		this.id = xmlElement.getAttribute("id");
		this.offset = xmlElement.getAttribute("offset");

		VastElement.check(this, xmlElement);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public String getId() {
		return id;
	}

	/**
	 * The converted offset goes straight to postDelayed, which counts in milliseconds. The request
	 * runs on the main thread and carries the given user agent.
	 */
	public void startDelayImpression(final String ua) {
		int offsetInt = AdstirTimeUtils.parseHhmmssToInt(offset);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AdStirHttpClient.sendTrackingRequest(getContent(), ua, 5);
			}
		}, offsetInt);
	}
}
