/*
 * Builds one creative from a DOM element. The constructor reads its four attributes, then builds
 * at most one each of CreativeExtensions, Linear, NonLinearAds and CompanionAds, plus any number
 * of UniversalAdId children, each with this creative as parent. The field annotations record each
 * member's XML name, allowed count and version lists. After parsing, mergeWrapperCreative folds in
 * a creative parsed from a wrapper, and mergeCreativeExtension applies an "adstir" extension to
 * the Linear and to each Companion.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Creative extends VastElement {
	@VastXmlAttribute(name = "id", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final String id;

	@VastXmlAttribute(name = "adId", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final String adId;

	@VastXmlAttribute(name = "sequence", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private int sequence;

	@VastXmlAttribute(name = "apiFramework", optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final String apiFramework;

	@VastXmlElement(name = "CreativeExtensions", bounded = Bounded.ZERO_OR_ONE, optional = { "3.0", "4.0", "4.1", "4.2" })
	private CreativeExtensions creativeExtensions;

	@VastXmlElement(name = "Linear", bounded = Bounded.ZERO_OR_ONE, optional = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private Linear linear;

	@VastXmlElement(name = "NonLinearAds", bounded = Bounded.ZERO_OR_ONE, optional = { "2.0", "3.0", "4.0", "4.1",
			"4.2" })
	private NonLinearAds nonLinearAds;

	@VastXmlElement(name = "CompanionAds", bounded = Bounded.ZERO_OR_ONE, optional = { "2.0", "3.0", "4.0", "4.1",
			"4.2" })
	private CompanionAds companionAds;

	@VastXmlElement(name = "UniversalAdId", bounded = Bounded.ONE_OR_MORE, required = { "4.0", "4.1", "4.2" })
	private final List<UniversalAdId> universalAdIds = new ArrayList<>();

	public Creative(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;

		// Attribute
		this.id = xmlElement.getAttribute("id");
		this.adId = xmlElement.getAttribute("adId");
		// getAttribute gives an empty string for an absent attribute, so only a present value is
		// parsed. Non-numeric text makes Integer.parseInt throw NumberFormatException out of the
		// constructor instead of AdstirVastElementException.
		String wkSequence = xmlElement.getAttribute("sequence");
		if (!TextUtils.isEmpty(wkSequence)) {
			this.sequence = Integer.parseInt(wkSequence);
		}
		this.apiFramework = xmlElement.getAttribute("apiFramework");

		// Element
		for (int i = 0; i < xmlNode.getChildNodes().getLength(); i++) {
			Node childNode = xmlNode.getChildNodes().item(i);
			String childNodeName = childNode.getNodeName();
			switch (childNodeName) {
				case "CreativeExtensions":
					if (this.creativeExtensions != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName()
								+ " does not allow multiple " + childNodeName + " element.");
					}
					this.creativeExtensions = new CreativeExtensions(this, childNode);
					break;
				case "Linear":
					if (this.linear != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName()
								+ " does not allow multiple " + childNodeName + " element.");
					}
					this.linear = new Linear(this, childNode);
					break;
				case "NonLinearAds":
					if (this.nonLinearAds != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName()
								+ " does not allow multiple " + childNodeName + " element.");
					}
					this.nonLinearAds = new NonLinearAds(this, childNode);
					break;
				case "CompanionAds":
					if (this.companionAds != null) {
						throw new AdstirVastElementException(this.getClass().getSimpleName()
								+ " does not allow multiple " + childNodeName + " element.");
					}
					this.companionAds = new CompanionAds(this, childNode);
					break;
				case "UniversalAdId":
					this.universalAdIds.add(new UniversalAdId(this, childNode));
					break;
				default:
					throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "
							+ childNode.getNodeName());
			}
		}

		// The check runs only when the grandparent is an InLine, so creatives under any other
		// grandparent are built without it.
		if (parent.getParent() instanceof InLine) {
			VastElement.check(this, xmlElement);
		}
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public String getAdId() {
		return adId;
	}

	public String getApiFramework() {
		return apiFramework;
	}

	public CompanionAds getCompanionAds() {
		return companionAds;
	}

	public CreativeExtensions getCreativeExtensions() {
		return creativeExtensions;
	}

	public String getId() {
		return id;
	}

	public Linear getLinear() {
		return linear;
	}

	public NonLinearAds getNonLinearAds() {
		return nonLinearAds;
	}

	public int getSequence() {
		return sequence;
	}

	public List<UniversalAdId> getUniversalAdIds() {
		return universalAdIds;
	}

	/**
	 * Extensions of any type other than "adstir" are ignored. Otherwise the companion extension
	 * goes to every Companion of this creative's CompanionAds and the linear extension goes to its
	 * Linear; each step is skipped when either side is missing.
	 */
	public void mergeCreativeExtension(CreativeExtension creativeExtension) {
		if (!creativeExtension.getType().equals("adstir")) {
			return;
		}

		CompanionAdsExtension companionAdsExtension = creativeExtension.getCompanionAdsExtension();
		if (companionAdsExtension != null) {
			if (this.getCompanionAds() != null) {
				for (Companion companion : this.getCompanionAds().getCompanion()) {
					companion.mergeExtension(companionAdsExtension);
				}
			}
		}
		LinearExtension linearExtension = creativeExtension.getLinearExtension();
		if (linearExtension != null) {
			if (this.getLinear() != null) {
				this.getLinear().mergeExtension(linearExtension);
			}
		}
	}

	/**
	 * A wrapper Linear is only merged into an existing Linear, never adopted. Wrapper CompanionAds
	 * are taken over as the same object and reparented here when this creative has none; otherwise
	 * they are merged in. For example, an inline creative with a Linear but no CompanionAds ends
	 * up holding the wrapper's CompanionAds object.
	 */
	public void mergeWrapperCreative(Creative wrapperCreative) {
		if (wrapperCreative.getLinear() != null) {
			if (this.linear != null) {
				this.linear.mergeWrapperLinear(wrapperCreative.getLinear());
			}
		}
		if (wrapperCreative.getCompanionAds() != null) {
			if (this.companionAds == null) {
				this.companionAds = wrapperCreative.getCompanionAds();
				this.companionAds.setParent(this);
			} else {
				this.companionAds.mergeWrapperCompanionAds(wrapperCreative.getCompanionAds());
			}
		}
	}
}
