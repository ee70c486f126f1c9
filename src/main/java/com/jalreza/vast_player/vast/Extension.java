/*
 * Builds one Extension node of a VAST document from its DOM element and lets a wrapper's extension
 * be folded into it. The constructor reads the type attribute, and for the adstir type it walks
 * the children. It creates one child object per known element name and throws on a second copy of
 * any single-valued element. mergeWrapperExtensions later moves a wrapper's children onto this
 * instance and re-parents each moved object, so after a merge the same child objects are reachable
 * from both extensions.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.common.Log;
import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import util001.framework.init.ConstantsA;

public class Extension extends VastElement {
	/**
	 * Compared against the type attribute here and in Extensions to pick out the one extension
	 * whose children are parsed and merged.
	 */
	static final String ADSTIR_TYPE = "adstir";

	@VastXmlAttribute(name = "type", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private final String type;

	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "DelayImpression", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private final List<DelayImpression> delayImpression = new ArrayList<>();

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "MaxDuration", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private MaxDuration maxDuration;

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "LinearExtension", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private LinearExtension linearExtension;

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "CompanionAdsExtension", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private CompanionAdsExtension companionAdsExtension;

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "MinDuration", optional ={"2.0", "3.0","4.0","4.1", "4.2"})
	private MinDuration minDuration;

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "Expires", optional ={"2.0","3.0","4.0","4.1", "4.2"})
	private Expires expires;

	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "ScreenOrientation", optional ={"2.0", "3.0","4.0", "4.1", "4.2"})
	private ScreenOrientation screenOrientation;

	public Extension(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);

		final Element domElement = (Element) aNode;
		// DOM getAttribute returns an empty string, not null, when the attribute is absent, so the
		// equals test below cannot throw and an untyped extension counts as not adstir.
		type = domElement.getAttribute(ConstantsA.EXTENSION_TYPE_KEY);
		// Only adstir extensions are parsed further
		if (!type.equals(ADSTIR_TYPE)) {
			// Returning here leaves every child field null or empty and skips VastElement.check,
			// so a non-adstir extension keeps only its type.
			return;
		}

		// Children are handled in document order, so for a single-valued element it is the second
		// occurrence that triggers the exception.
		for (int i = 0; i < domElement.getChildNodes().getLength(); i++) {
			final Node node = domElement.getChildNodes().item(i);
			final String nodeName = node.getNodeName();
			switch (nodeName) {
			case "DelayImpression":
				// DelayImpression may repeat, so each one is appended with no duplicate check.
				delayImpression.add(new DelayImpression(this, node));
				break;
			case "MaxDuration":
				if (maxDuration != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				maxDuration = new MaxDuration(this, node);
				break;
			case "LinearExtension":
				if (linearExtension != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				linearExtension = new LinearExtension(this, node);
				break;
			case "CompanionAdsExtension":
				if (companionAdsExtension != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				companionAdsExtension = new CompanionAdsExtension(this, node);
				break;
			case "MinDuration":
				if (minDuration != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				minDuration = new MinDuration(this, node);
				break;
			case "Expires":
				if (expires != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				expires = new Expires(this, node);
				break;
			case "ScreenOrientation":
				if (screenOrientation != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				screenOrientation = new ScreenOrientation(this, node);
				break;
			default:
				// Unknown children, text and whitespace nodes included, are only logged and
				// skipped here, while Extensions throws on them.
				Log.d(getClass().getSimpleName() + " is not allow Node : " + node.getNodeName());
				continue;
			}
		}

		// Called only after all attributes and children are set, so it works on the finished
		// object.
		VastElement.check(this, domElement);
	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	public CompanionAdsExtension getCompanionAdsExtension() {
		return companionAdsExtension;
	}

	public List<DelayImpression> getDelayImpression() {
		// Returns the live list, so anything added by callers or by mergeWrapperExtensions changes
		// this element directly.
		return delayImpression;
	}

	public Expires getExpires() {
		return expires;
	}

	public LinearExtension getLinearExtension() {
		return linearExtension;
	}

	public MaxDuration getMaxDuration() {
		return maxDuration;
	}

	public MinDuration getMinDuration() {
		return minDuration;
	}

	public ScreenOrientation getScreenOrientation() {
		return screenOrientation;
	}

	public String getType() {
		return type;
	}

	/**
	 * The wrapper's Expires replaces this one only when this has none or the wrapper's copy
	 * reports priority; with both present and priority false, the inline value is kept.
	 * MinDuration and MaxDuration from the wrapper always win when present. LinearExtension and
	 * CompanionAdsExtension are adopted when missing here and otherwise merged into the existing
	 * object. The wrapper's DelayImpressions are appended after this element's own.
	 */
	public void mergeWrapperExtensions(final Extension aExtension) {
		final Expires wrapperExpires = aExtension.getExpires();
		if (wrapperExpires != null && (expires == null || wrapperExpires.getPriority())) {
			expires = wrapperExpires;
			// setParent hands the adopted object to this extension, while the wrapper extension
			// still holds its own reference to it.
			expires.setParent(this);
		}
		if (aExtension.getMinDuration() != null) {
			minDuration = aExtension.getMinDuration();
			minDuration.setParent(this);
		}
		if (aExtension.getMaxDuration() != null) {
			maxDuration = aExtension.getMaxDuration();
			maxDuration.setParent(this);
		}

		final LinearExtension wrapperLinearExtension = aExtension.getLinearExtension();
		if (wrapperLinearExtension != null) {
			if (linearExtension == null) {
				linearExtension = wrapperLinearExtension;
				linearExtension.setParent(this);
			} else {
				linearExtension.mergeExtension(wrapperLinearExtension);
			}
		}

		final CompanionAdsExtension wrapperCompanionAdsExtension = aExtension.getCompanionAdsExtension();
		if (wrapperCompanionAdsExtension != null) {
			if (companionAdsExtension == null) {
				companionAdsExtension = wrapperCompanionAdsExtension;
				companionAdsExtension.setParent(this);
			} else {
				companionAdsExtension.mergeExtension(wrapperCompanionAdsExtension);
			}
		}

		for (final DelayImpression currImpression : aExtension.getDelayImpression()) {
			delayImpression.add(currImpression);
			currImpression.setParent(this);
		}
	}
}
