/*
 * Parses the root VAST element into its Ad and Error children and records the document version,
 * which every descendant inherits. The version string must be stored before the children are
 * built, because each child copies vastVersion from its parent as it is constructed. Selection of
 * a playable creative and validation are delegated to visitors that walk this tree through accept,
 * each query building a fresh visitor and traversing the whole tree again.
 */
package com.jalreza.vast_player.vast;

import android.content.Context;

import com.jalreza.vast_player.AdstirVastCreativeSelectVisitor;
import com.jalreza.vast_player.AdstirVastValidateVisitor;
import com.jalreza.vast_player.AdstirVastVideo;
import com.jalreza.vast_player.VASTErrorCode;
import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VAST extends VastElement {

	@VastXmlElement(name = "Ad", bounded = Bounded.ZERO_OR_MORE, optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
	private List<Ad> ad = new ArrayList<>();

	@VastXmlElement(name = "Error", bounded = Bounded.ZERO_OR_MORE, optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
	private final List<Error> error = new ArrayList<>();

	@VastXmlAttribute(name = "version", required = {"2.0", "3.0", "4.0", "4.1", "4.2"})
	private String versionStr;

	/**
	 * Stays at -1.0f when the version attribute is missing or not a number, since the parse
	 * failure is swallowed.
	 */
	private float version = -1.0f;


	public VAST() {
	}

	public VAST(Node node) throws AdstirVastElementException {
		super(node);
		Element vast = (Element)node;

		versionStr = vast.getAttribute("version");
		// Descendants read this value from their parent, so it must be set before the child loop
		// below.
		vastVersion = versionStr;

		try {
			version = Float.parseFloat(versionStr);
		} catch (NumberFormatException e) {
		}

		for (int i = 0; i < vast.getChildNodes().getLength(); i++) {
			switch (vast.getChildNodes().item(i).getNodeName()) {
				case "Ad": ad.add(new Ad(this, vast.getChildNodes().item(i))); break;
				case "Error": error.add(new Error(this, vast.getChildNodes().item(i))); break;
				// Only Ad and Error children are accepted; any other node name, including
				// whitespace text nodes, aborts parsing of the whole document.
				default: throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + vast.getNodeName());
			}
		}

		check(this, vast);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public List<Ad> getAd() {
		return ad;
	}

	/**
	 * Returns null when the creative-select visitor found no media file; otherwise the ad, media
	 * file, interactive files and orientation it chose are wrapped together.
	 */
	public AdstirVastVideo getAdstirVastVideo(Context context) {
		AdstirVastCreativeSelectVisitor creativeSelectVisitor = new AdstirVastCreativeSelectVisitor(context);
		accept(creativeSelectVisitor);
		if (creativeSelectVisitor.getMediaFile() != null) {
			return new AdstirVastVideo(
					creativeSelectVisitor.getAd(),
					creativeSelectVisitor.getMediaFile(),
					creativeSelectVisitor.getInteractiveCreativeFiles(),
					creativeSelectVisitor.getScreenOrientation());
		}
		return null;
	}

	/**
	 * Collects only the Error lists of InLine ads; the root's own Error list and ads without an
	 * InLine contribute nothing.
	 */
	public List<Error> getAllErrors() {
		List<Error> errors = new ArrayList<>();
		for (Ad ad : getAd()) {
			if (ad.getInLine() != null) {
				errors.addAll(ad.getInLine().getError());
			}
		}
		return errors;
	}

	public List<Error> getError() {
		return error;
	}

	public VASTErrorCode getVASTErrorCode() {
		AdstirVastValidateVisitor visitor = new AdstirVastValidateVisitor();
		accept(visitor);
		return visitor.getErrorCode();
	}

	public float getVersion() {
		return version;
	}

	public String getVersionStr() {
		return versionStr;
	}

	/**
	 * True when the document has no Ad children, or after replaceAd with an empty list.
	 */
	public boolean isNoAd() {
		return ad.size() <= 0;
	}

	public boolean isValidVast() {
		AdstirVastValidateVisitor visitor = new AdstirVastValidateVisitor();
		accept(visitor);
		return visitor.isValid();
	}

	/**
	 * Stores the given list itself instead of copying it, so later changes to that list show up
	 * here.
	 */
	public void replaceAd(List<Ad> ad) {
		this.ad = ad;
	}
}
