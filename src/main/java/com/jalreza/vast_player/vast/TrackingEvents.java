/*
 * Holds the list of Tracking children parsed from a TrackingEvents element and lets a wrapper's
 * tracking list be folded into it. The constructor parses each child node as a Tracking and
 * rejects any other node name.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackingEvents extends VastElement {

	@VastXmlElement(name = "Tracking", bounded = Bounded.ZERO_OR_MORE, optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
	private final List<Tracking> trackings = new ArrayList<>();


	public TrackingEvents(VastElement parent, Node node) throws AdstirVastElementException {
		super(parent, node);

		// Every child must be named Tracking; whitespace text or comment nodes, which the DOM
		// names "#text" or "#comment", make parsing fail, so the DOM must come without them.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node subNode = node.getChildNodes().item(i);
			switch (subNode.getNodeName()) {
				case "Tracking": trackings.add(new Tracking(this, subNode)); break;
				default: throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + subNode.getNodeName());
			}
		}

		check(this, (Element)node);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public List<Tracking> getTrackings() {
		return trackings;
	}

	/**
	 * The Tracking objects themselves are moved across, not copied; each is reparented so
	 * findParent from it now walks up this tree, while the source list still refers to the same
	 * objects.
	 */
	public void mergeWrapperTrackingEvents(TrackingEvents trackingEvents) {
		for (Tracking tracking : trackingEvents.getTrackings()) {
			tracking.setParent(this);
			trackings.add(tracking);
		}
	}
}
