/*
 * Holds the creatives of one Creatives element in document order and answers queries keyed by each
 * creative's sequence attribute. It can group creatives by sequence, list the sorted distinct
 * sequences, find the next sequence with companions, and pick the end-card companion.
 * mergeWrapperCreatives folds a wrapper's creatives and their "adstir" extensions into this list.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Creatives extends VastElement {
	@VastXmlElement(name = "Creative", bounded = Bounded.ONE_OR_MORE, required = { "2.0", "3.0", "4.0", "4.1", "4.2" })
	private final List<Creative> creatives = new ArrayList<>();

	public Creatives(VastElement parent, Node xmlNode) throws AdstirVastElementException {
		super(parent, xmlNode);
		Element xmlElement = (Element) xmlNode;

		// Element
		for (int i = 0; i < xmlElement.getChildNodes().getLength(); i++) {
			Node childNode = xmlElement.getChildNodes().item(i);
			String childNodeName = childNode.getNodeName();
			switch (childNodeName) {
				case "Creative":
					this.creatives.add(new Creative(this, childNode));
					break;
				default:
					throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "
							+ childNode.getNodeName());
			}
		}

		VastElement.check(this, xmlElement);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Searches upward from sequence for the first value whose creatives include CompanionAds, and
	 * returns -1 as soon as a value has no creatives at all. With sequences 1, 2 and 3 and
	 * companions only in 3, a call with 1 returns 3. With sequences 1 and 3 it returns -1, because
	 * 2 is empty.
	 */
	public int getCompanionSequence(int sequence) {
		List<Creative> creatives = this.getCreative(sequence);
		if (creatives.size() == 0) {
			return -1;
		}

		for (Creative creative : creatives) {
			if (creative.getCompanionAds() != null) {
				return sequence;
			}
		}

		return this.getCompanionSequence(sequence + 1);
	}

	public List<Creative> getCreative(int sequence) {
		List<Creative> result = new ArrayList<>();
		for (Creative creative : this.creatives) {
			if (creative.getSequence() == sequence) {
				result.add(creative);
			}
		}

		return result;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	/**
	 * Within one sequence, the first END_CARD companion wins. The first DEFAULT companion is kept
	 * only until an END_CARD appears, other modes are ignored, and null means neither was found.
	 */
	public Companion getEndCardCompanionAds(int sequence) {
		Companion exsistingCompanion = null;
		for (Creative creative : this.getCreative(sequence)) {
			if (creative.getCompanionAds() == null) {
				continue;
			}
			for (Companion companion : creative.getCompanionAds().getCompanion()) {
				if (companion.getRenderingModeType() == Companion.RenderingModeType.DEFAULT) {
					if (exsistingCompanion == null) {
						exsistingCompanion = companion;
					}
				} else if (companion.getRenderingModeType() == Companion.RenderingModeType.END_CARD) {
					if (exsistingCompanion == null ||
							exsistingCompanion.getRenderingModeType() == Companion.RenderingModeType.DEFAULT) {
						exsistingCompanion = companion;
					}
				}
			}
		}

		return exsistingCompanion;
	}

	/**
	 * Returns distinct sequence values sorted ascending; for example, creatives with 2, 1, 2 give
	 * [1, 2].
	 */
	public List<Integer> getSequences() {
		List<Integer> result = new ArrayList<>();
		for (Creative creative : this.creatives) {
			if (!result.contains(creative.getSequence())) {
				result.add(creative.getSequence());
			}
		}

		Collections.sort(result);
		return result;
	}

	/**
	 * Each wrapper creative is merged into every creative here, regardless of sequence. Only after
	 * that are its "adstir" extensions applied to every creative.
	 */
	public void mergeWrapperCreatives(Creatives wrapperCreatives) {
		for (Creative wrapperCreative : wrapperCreatives.getCreatives()) {
			for (Creative creative : this.creatives) {
				creative.mergeWrapperCreative(wrapperCreative);
			}
			CreativeExtensions creativeExtensions = wrapperCreative.getCreativeExtensions();
			if (creativeExtensions == null) {
				continue;
			}
			for (CreativeExtension creativeExtension : creativeExtensions.getCreativeExtensions()) {
				if (!creativeExtension.getType().equals("adstir")) {
					continue;
				}
				for (Creative creative : this.creatives) {
					creative.mergeCreativeExtension(creativeExtension);
				}
			}
		}
	}
}
