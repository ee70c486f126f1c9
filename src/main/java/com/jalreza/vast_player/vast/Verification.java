/*
 * Parses a Verification element, its vendor attribute and its resource, parameter and tracking
 * children, into lists and single fields. Each child is dispatched by node name, repeated
 * single-valued children are rejected, and the annotation check runs once all children are built.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Verification extends VastElement {

	/**
	 * Holds an empty string when the XML has no vendor attribute.
	 */
	@VastXmlAttribute(name = "vendor", optional = {"4.0", "4.1", "4.2"})
	private final String vendor;

	@VastXmlElement(name = "JavaScriptResource", bounded = Bounded.ZERO_OR_MORE, optional = {"4.0", "4.1", "4.2"})
	private final List<JavaScriptResource> javaScriptResource = new ArrayList<>();

	/**
	 * ExecutableResource lists only 4.1 and 4.2 as versions, unlike the other children here.
	 */
	@VastXmlElement(name = "ExecutableResource", bounded = Bounded.ZERO_OR_MORE, optional = {"4.1", "4.2"})
	private final List<ExecutableResource> executableResources = new ArrayList<>();

	@VastXmlElement(name = "VerificationParameters", bounded = Bounded.ZERO_OR_ONE, optional = {"4.0", "4.1", "4.2"})
	private VerificationParameters verificationParameters;

	@VastXmlElement(name = "TrackingEvents", bounded = Bounded.ZERO_OR_ONE, optional = {"4.0", "4.1", "4.2"})
	private TrackingEvents trackingEvents;


	public Verification(VastElement parent, Node node) throws AdstirVastElementException {
		super(parent, node);

		Element e = (Element)node;
		vendor = e.getAttribute("vendor");

		// Resources may repeat without limit; VerificationParameters and TrackingEvents may appear
		// at most once each, so both stay null when absent.
		for (int i = 0; i < e.getChildNodes().getLength(); i++) {
			Node child = e.getChildNodes().item(i);
			switch (child.getNodeName()) {
				case "JavaScriptResource": javaScriptResource.add(new JavaScriptResource(this, child)); break;
				case "ExecutableResource": executableResources.add(new ExecutableResource(this, child)); break;

				case "VerificationParameters":
					if (verificationParameters != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + child.getNodeName() + " element.");
					}
					verificationParameters = new VerificationParameters(this, child);
					break;

				case "TrackingEvents":
					if (trackingEvents != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + child.getNodeName() + " element.");
					}
					trackingEvents = new TrackingEvents(this, child);
					break;

				// Any other node name, including whitespace text, makes the whole Verification
				// fail to parse.
				default: throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + child.getNodeName());
			}
		}

		check(this, e);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public List<ExecutableResource> getExecutableResources() {
		return executableResources;
	}

	public List<JavaScriptResource> getJavaScriptResource() {
		return javaScriptResource;
	}

	/**
	 * May return null when the Verification had no TrackingEvents child.
	 */
	public TrackingEvents getTrackingEvents() {
		return trackingEvents;
	}

	public String getVendor() {
		return vendor;
	}

	public VerificationParameters getVerificationParameters() {
		return verificationParameters;
	}

}
