/*
 * Parses an Icon element. Its attributes go into typed fields, and its resource, tracking and
 * click children go into lists or a single IconClicks. An icon with no resource at all is
 * rejected. Attributes are read before children, and VastElement.check runs last on the filled
 * object. Duration and offset are kept both as raw strings and as the ints
 * AdstirTimeUtils.parseHhmmssToInt returns for them.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import util001.framework.init.StringConstantsSeven;

public class Icon extends VastElement {

	//region StaticResource, IFrameResource, HTMLResource (at least one REQUIRED)
	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "StaticResource", optional ={"3.0","4.0","4.1", "4.2"})
	private final List<StaticResource> staticResources = new ArrayList<>();

	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "IFrameResource", optional ={"3.0","4.0","4.1", "4.2"})
	private final List<IFrameResource> iFrameResources = new ArrayList<>();

	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "HTMLResource", optional ={"3.0","4.0","4.1", "4.2"})
	private final List<HTMLResource> htmlResources = new ArrayList<>();
	//endregion

	//region IconViewTracking (0..n)
	@VastXmlElement(bounded = Bounded.ZERO_OR_MORE, name = "IconViewTracking", optional ={"3.0","4.0","4.1", "4.2"})
	private final List<IconViewTracking> iconViewTrackings = new ArrayList<>();
	//endregion

	//region Icon attributes
	@VastXmlAttribute(name = "program", required = "3.0", optional ={"4.0","4.1", "4.2"})
	private final String program;
	/**
	 * Width and height are ints, so a missing attribute cannot be told apart from an explicit 0.
	 */
	@VastXmlAttribute(name = "width", required = "3.0", optional ={"4.0","4.1", "4.2"})
	private final int width;
	@VastXmlAttribute(name = "height", required = "3.0", optional ={"4.0","4.1", "4.2"})
	private final int height;
	@VastXmlAttribute(name = "xPosition", required = "3.0", optional ={"4.0","4.1", "4.2"})
	private final String xPosition;
	@VastXmlAttribute(name = "yPosition", required = "3.0", optional ={"4.0","4.1", "4.2"})
	private final String yPosition;
	@VastXmlAttribute(name = "duration", optional ={"3.0","4.0","4.1", "4.2"})
	private final String duration;
	@VastXmlAttribute(name = "offset", optional ={"3.0","4.0","4.1", "4.2"})
	private final String offset;
	@VastXmlAttribute(name = "apiFramework", optional ={"3.0","4.0","4.1", "4.2"})
	private final String apiFramework;
	/**
	 * Not final because it is assigned only when the attribute is present; otherwise it keeps the
	 * int default 0.
	 */
	@VastXmlAttribute(name = "pxratio", optional ={ "4.0","4.1", "4.2"})
	private int pxratio;
	@VastXmlAttribute(name = "altText", optional = "4.2")
	private final String altText;
	@VastXmlAttribute(name = "hoverText", optional = "4.2")
	private final String hoverText;
	//endregion

	//region IconClicks (0..1)
	@VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "IconClicks", optional ={"3.0","4.0","4.1", "4.2"})
	private IconClicks iconClicks;

	//endregion
	private final int durationMs;
	/**
	 * Like durationMs, this is computed once from its raw string in the constructor and returned
	 * unchanged by its getter.
	 */
	private final int offsetMs;

	public Icon(final VastElement aParent, final Node aNode) throws AdstirVastElementException {
		super(aParent, aNode);
		final Element domElement = (Element) aNode;

		//region Init Icon attributes
		this.program = domElement.getAttribute("program");
		// An absent width or height becomes 0, and a present but non-integer value such as "12.5"
		// throws NumberFormatException out of the constructor.
		this.width = domElement.getAttribute("width").isEmpty() ? 0 : Integer.parseInt(domElement.getAttribute("width"));
		this.height = domElement.getAttribute("height").isEmpty() ? 0 : Integer.parseInt(domElement.getAttribute("height"));
		this.xPosition = domElement.getAttribute("xPosition");
		this.yPosition = domElement.getAttribute("yPosition");
		this.duration = domElement.getAttribute(StringConstantsSeven.ICON_DURATION_KEY);
		// Converted right after the raw string is read; what an empty duration or offset yields is
		// decided by AdstirTimeUtils.parseHhmmssToInt.
		this.durationMs = AdstirTimeUtils.parseHhmmssToInt(this.duration);
		this.offset = domElement.getAttribute("offset");
		this.offsetMs = AdstirTimeUtils.parseHhmmssToInt(this.offset);
		this.apiFramework = domElement.getAttribute("apiFramework");
		final String pxratioString = domElement.getAttribute("pxratio");
		if (!TextUtils.isEmpty(pxratioString)) {
			// Parsed as a double and rounded to the nearest int, so "1.5" gives 2 and "2.4" gives
			// 2; a non-numeric value throws NumberFormatException.
			this.pxratio = (int) Math.round(Double.parseDouble(pxratioString));
		}
		this.altText = domElement.getAttribute("altText");
		this.hoverText = domElement.getAttribute("hoverText");
		//endregion

		for (int i = 0; i < aNode.getChildNodes().getLength(); i++) {
			final Node node = aNode.getChildNodes().item(i);
			final String nodeName = node.getNodeName();
			switch (nodeName) {
			case "StaticResource":
				staticResources.add(new StaticResource(this, node));
				break;
			case "IFrameResource":
				iFrameResources.add(new IFrameResource(this, node));
				break;
			case "HTMLResource":
				htmlResources.add(new HTMLResource(this, node));
				break;
			case "IconViewTracking":
				iconViewTrackings.add(new IconViewTracking(this, node));
				break;
			case "IconClicks":
				// IconClicks is single-valued, so a second occurrence throws instead of
				// overwriting the first.
				if (iconClicks != null) {
					throw new AdstirVastElementException(getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
				}
				iconClicks = new IconClicks(this, node);
				break;
			default:
				throw new AdstirVastElementException(getClass().getSimpleName() + " is not allow Node : " + node.getNodeName());
			}
		}

		// Requires at least one StaticResource, IFrameResource or HTMLResource child, so an icon
		// holding only tracking or click children is rejected.
		if (staticResources.size() == 0 && iFrameResources.size() == 0 && htmlResources.size() == 0) {
			throw new AdstirVastElementException(getClass().getSimpleName() + " is expected more than one StaticResource, IFrameResource or HTMLResource.");
		}

		VastElement.check(this, domElement);

	}

	@Override
	public void accept(final VastVisitor aVisitor) {
		aVisitor.visit(this);
	}

	public String getAltText() {
		return this.altText;
	}

	public String getApiFramework() {
		return this.apiFramework;
	}

	/**
	 * Returns the value computed in the constructor; the raw duration string is not parsed again.
	 */
	public int getDurationMS() {
		return durationMs;
	}

	public int getHeight() {
		return this.height;
	}

	public String getHoverText() {
		return this.hoverText;
	}

	/**
	 * Returns the internal list itself, as do the other list getters, so callers' changes affect
	 * this icon.
	 */
	public List<HTMLResource> getHtmlResources() {
		return htmlResources;
	}

	public IconClicks getIconClicks() {
		return this.iconClicks;
	}

	public List<IconViewTracking> getIconViewTrackings() {
		return this.iconViewTrackings;
	}

	public int getOffsetMS() {
		return offsetMs;
	}

	public String getProgram() {
		return this.program;
	}

	public int getPxratio() {
		return this.pxratio;
	}

	public List<StaticResource> getStaticResources() {
		return staticResources;
	}

	public int getWidth() {
		return this.width;
	}

	public String getXPosition() {
		return this.xPosition;
	}

	public String getYPosition() {
		return this.yPosition;
	}

	public List<IFrameResource> getiFrameResources() {
		return iFrameResources;
	}
}
