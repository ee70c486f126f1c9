/*
 * Models one VAST tracking event, an event name plus an optional offset at which it fires, built
 * from a Tracking XML element. The constructor reads both attributes, maps the event name through
 * getEventType, and for the four quartile events replaces any offset from the XML with a fixed
 * percentage before running the shared annotation check. getOffsetMS later turns the stored offset
 * into milliseconds against a given duration.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Tracking extends VastElement {

	/**
	 * UNSUPPORT is what getEventType returns for any event name it does not recognise, including
	 * an empty one.
	 */
	public enum EventType {
		MUTE,
		UNMUTE,
		PAUSE,
		RESUME,
		REWIND,
		SKIP,
		PLAYER_EXPAND,
		PLAYER_COLLAPSE,
		NOT_USED,
		LOADED,
		START,
		FIRST_QUARTILE,
		MIDPOINT,
		THIRD_QUARTILE,
		COMPLETE,
		OTHER_AD_INTERACTION,
		PROGRESS,
		CLOSE_LINEAR,
		CREATIVE_VIEW,
		CLOSE,
		VERIFICATION_NOT_EXECUTED,
		UNSUPPORT;
	}

	@VastXmlAttribute(name = "event", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
	private final String event;

	@VastXmlAttribute(name = "offset", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
	private String offset;

	/**
	 * Both reward fields start as empty strings and are never assigned anywhere in this class.
	 */
	private String rewardAmount = "";
	private String rewardCurrency = "";

	public Tracking(VastElement parent, Node node) throws AdstirVastElementException {
		super(parent, node);

		Element e = (Element)node;
		// DOM getAttribute yields an empty string, not null, when the attribute is absent, so the
		// string switch in getEventType always has a value to compare.
		event = e.getAttribute("event");
		offset = e.getAttribute("offset");

		// Quartile events always fire at a fixed percentage of the duration
		switch (getEventType()) {
			case MIDPOINT: offset = "50%"; break;
			case COMPLETE: offset = "100%"; break;
			case FIRST_QUARTILE: offset = "25%"; break;
			case THIRD_QUARTILE: offset = "75%"; break;
			default: break;
		}

		// Runs last so it sees the final field values; neither attribute here lists a required
		// version, so no version makes this check fail.
		check(this, e);
	}

	@Override
	public void accept(VastVisitor visitor) {
		visitor.visit(this);
	}

	public EventType getEventType() {
		// Matching is exact and case-sensitive, so "Midpoint" or "start " fall through to
		// UNSUPPORT.
		switch (event) {
			case "midpoint": return EventType.MIDPOINT;
			case "mute": return EventType.MUTE;
			case "creativeView": return EventType.CREATIVE_VIEW;
			case "unmute": return EventType.UNMUTE;
			case "otherAdInteraction": return EventType.OTHER_AD_INTERACTION;
			case "pause": return EventType.PAUSE;
			case "firstQuartile": return EventType.FIRST_QUARTILE;
			case "resume": return EventType.RESUME;
			case "playerExpand": return EventType.PLAYER_EXPAND;
			case "close": return EventType.CLOSE;
			case "complete": return EventType.COMPLETE;
			case "progress": return EventType.PROGRESS;
			case "playerCollapse": return EventType.PLAYER_COLLAPSE;
			case "start": return EventType.START;
			case "skip": return EventType.SKIP;
			case "thirdQuartile": return EventType.THIRD_QUARTILE;
			case "loaded": return EventType.LOADED;
			case "rewind": return EventType.REWIND;
			case "verificationNotExecuted": return EventType.VERIFICATION_NOT_EXECUTED;
			case "closeLinear": return EventType.CLOSE_LINEAR;
			case "notUsed": return EventType.NOT_USED;
		}
		return EventType.UNSUPPORT;
	}

	/**
	 * Returns -1 when the offset is empty or is a percentage of zero, e.g. "0%". A percentage is
	 * applied to duration with integer division: "25%" with a duration of 8000 gives 8000 * 25 /
	 * 100 = 2000. Any other non-empty text is handed to AdstirTimeUtils.parseHhmmssToInt and its
	 * result is returned unchanged.
	 */
	public int getOffsetMS(int duration) {
		int msec = -1;
		int rate;
		if (!TextUtils.isEmpty(offset)) {
			// Only whole digits followed by a single "%" count as a percentage; "12.5%" goes to
			// the time parser.
			if (offset.matches("[0-9]+%")) {
				rate = Integer.parseInt(offset.split("%")[0]);
				if (rate > 0) {
					msec = duration * rate / 100;
				}
			} else {
				msec = AdstirTimeUtils.parseHhmmssToInt(offset);
			}
		}
		return msec;
	}
}
