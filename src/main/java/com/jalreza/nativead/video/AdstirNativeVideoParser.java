/*
 * Turns one ad's JSON object into an AdstirNativeVideo, or throws when the device is excluded or
 * the JSON has no usable video. Fields are read in a fixed order: duration and error URL, click
 * URLs, tracking and impression events, media files, then the optional icons, end card, replace
 * image and ext settings. Tracking and impression entries all go into one AdstirMediaEventList,
 * which is attached before the media are read. Required keys throw JSONException through getters,
 * while optional keys are guarded with has() or isNull().
 */
package com.jalreza.nativead.video;

import android.content.Context;

import com.jalreza.common.AppUtil;
import com.jalreza.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util001.framework.init.ConstantsA;

public class AdstirNativeVideoParser {

	public static AdstirNativeVideo parse(Context context, JSONObject json,
			String adId, int id) throws AdstirNativeVideoParserException,
			JSONException {

		// Checked before any JSON is read, so an excluded device fails even when the JSON is
		// valid.
		if (AppUtil.isPlayerProblemDevice()) {
			throw new AdstirNativeVideoParserException(
					"This device is not supported.");
		}

		AdstirNativeVideo video = new AdstirNativeVideo(adId, id);

		// Required, and also the base for the quartile offsets built below.
		int duration = json.getInt("duration");
		video.setDuration(duration);
		if (json.has("error")) {
			video.setErrorUrl(json.getString("error"));
		}

		// click, track

		JSONObject clickJsonObject = json.getJSONObject("click");

		// "click" and its "clickThrough" are both required, and getJSONObject or getString throws
		// when either is missing.
		video.setClickThroughUrl(clickJsonObject.getString("clickThrough"));

		// Optional: a missing, null or empty array leaves the click-tracking URLs unset.
		if (clickJsonObject.has("clickTracking")
				&& !clickJsonObject.isNull("clickTracking")) {
			JSONArray arrayClickTracking = clickJsonObject
					.getJSONArray("clickTracking");
			if (arrayClickTracking != null && arrayClickTracking.length() > 0) {
				String[] clickTrackingUrls = new String[arrayClickTracking
						.length()];
				for (int i = 0; i < arrayClickTracking.length(); i++) {
					clickTrackingUrls[i] = arrayClickTracking.getString(i);
				}
				video.setClickTrackingUrls(clickTrackingUrls);
			}
		}

		AdstirMediaEventList events = new AdstirMediaEventList();

		if (json.has("track")) {
			JSONArray arrayTrack = json.getJSONArray("track");
			if (arrayTrack != null && arrayTrack.length() > 0) {
				// These types become plain AdstirMediaEvents with no offset, while the quartile
				// and progress types below get a position.
				final List<String> EVENT_NAMES = Arrays.asList(
						"creativeView", // 再生準備完了（webViewに連携
						"start", // 再生開始
						"complete", // 再生完了
						"mute", // ミュート
						"unmute", // ミュート解除
						"pause", // 一時停止
						"rewind", // 巻き戻り
						"resume", // 一時停止から再生
						"fullscreen", // 全画面
						"exitFullscreen", // 全画面終了
						"expand", // インライン化
						"collapse", // インライン化終了
						"acceptInvitationLinear", // エンドカード表示
						"closeLinear", // エンドカードクリック時に発生
						"skip" // スキップ
				);

				for (int i = 0; i < arrayTrack.length(); i++) {
					JSONObject object = arrayTrack.getJSONObject(i);
					String url = object.getString(ConstantsA.URL);
					String type = object.getString(ConstantsA.TYPE);
					AdstirMediaEvent event = null;
					// Any type that matches none of these branches is skipped, but it is still
					// logged below.
					if (EVENT_NAMES.contains(type)) {
						event = new AdstirMediaEvent(type, url);
						events.add(event);
					} else if (type.equals("firstQuartile")) {
						// The quartile offsets use integer division: duration 30 gives
						// firstQuartile 7, midpoint 60/4 = 15, thirdQuartile 90/4 = 22.
						event = new AdstirProgressEvent(type, url, duration / 4);
						events.add(event);
					} else if (type.equals("midpoint")) {
						event = new AdstirProgressEvent(type, url, duration * 2
								/ 4);
						events.add(event);
					} else if (type.equals("thirdQuartile")) {
						event = new AdstirProgressEvent(type, url, duration * 3
								/ 4);
						events.add(event);
					} else if (type.equals("progress")) {
						// Unlike the quartiles, "progress" takes its position from the entry's own
						// required "offset".
						int offset = object.getInt("offset");
						event = new AdstirProgressEvent(type, url, offset);
						events.add(event);
					}
					Log.d("Tracking " + type + " = " + url);
				}
			}
		}

		// impression

		JSONArray arrayImpression = json.getJSONArray("impression");
		// Each impression URL becomes a progress event at impDelayMillis, which is 0 when absent,
		// so every URL shares that one offset.
		if (arrayImpression != null && arrayImpression.length() > 0) {
			int impDelayMillis = 0;
			if (json.has("impDelayMillis")) {
				impDelayMillis = json.getInt("impDelayMillis");
			}
			for (int i = 0; i < arrayImpression.length(); i++) {
				AdstirProgressEvent event = new AdstirProgressEvent(
						"impression", arrayImpression.getString(i),
						impDelayMillis);
				events.add(event);
				Log.d("Impression Url = " + arrayImpression.getString(i));
			}
		}

		// Set only after both the track and impression loops have filled the list.
		video.setMediaEvents(events);

		// video

		JSONArray videoArray = json.getJSONArray("video");

		// One slot per JSON entry; the slots of entries rejected below are dropped after the loop.
		AdstirNativeMedia[] medias = new AdstirNativeMedia[videoArray.length()];

		// A missing "video" key throws JSONException above, but an empty array only reaches the
		// no-videos exception below.
		for (int i = 0; i < videoArray.length(); i++) {
			JSONObject videoObject = videoArray.getJSONObject(i);

			String src = videoObject.getString("src");
			String type = videoObject.getString(ConstantsA.TYPE);
			int width = videoObject.getInt("width");
			int height = videoObject.getInt("height");

			// Width and height must each be from 1 to 4999, so a 1920x1080 entry is kept and a 0x0
			// or 5000x720 entry is skipped.
			if (src == null || type == null || width <= 0 || width >= 5000
					|| height <= 0 || height >= 5000) {
				continue;
			}

			AdstirNativeMedia media = new AdstirNativeMedia();
			media.setType(type);
			media.setUrl(src);
			media.setWidth(width);
			media.setHeight(height);
			// Stored at index i, so a skipped entry leaves a null slot until the filter below.
			medias[i] = media;
		}

		// Rejected entries are dropped, so an array whose entries were all rejected throws too.
		medias = java.util.Arrays.stream(medias).filter(java.util.Objects::nonNull).toArray(AdstirNativeMedia[]::new);
		if (medias.length == 0) {
			throw new AdstirNativeVideoParserException(
					"This JSON has no videos.");
		}
		video.setMedias(medias);

		// additional cards.

		if (json.has("icon") && !json.isNull("icon")) {
			JSONArray iconArray = json.getJSONArray("icon");
			if (iconArray != null && iconArray.length() > 0) {
				ArrayList<Icon> icons = new ArrayList<Icon>();
				// An icon that fails to parse is logged and skipped, so the list set below can be
				// empty even though the array was not.
				for (int i = 0; i < iconArray.length(); i++) {
					try {
						JSONObject iconObject = iconArray.getJSONObject(i);
						Icon icon = new Icon(iconObject);
						icons.add(icon);
					} catch (JSONException ex) {
						Log.d(ex);
					}
				}
				video.setIcons(icons);
			}
		}

		// An end card that fails to parse aborts the whole parse, unlike a bad icon. The
		// InstantiationException that Card throws on a non-html type or missing fields becomes the
		// parser's own exception.
		if (json.has("endCard")) {
			JSONObject endCardObject = json.getJSONObject("endCard");
			Endcard endcard;
			try {
				endcard = new Endcard(endCardObject);
				video.setEndcard(endcard);
			} catch (InstantiationException e) {
				throw new AdstirNativeVideoParserException(
						"End Card parse exception: " + e);
			}
		}

		// Same rule as the end card: a ReplaceImage that fails to construct stops the parse.
		if (json.has("replaceImage")) {

			JSONObject replaceImageObject = json.getJSONObject("replaceImage");
			ReplaceImage ri;
			try {
				ri = new ReplaceImage(replaceImageObject);
				video.setReplaceImage(ri);
			} catch (InstantiationException e) {
				throw new AdstirNativeVideoParserException(
						"ReplaceImage parse exception: " + e);
			}
		}

		// ext

		if (json.has("ext")) {
			JSONObject jsonExt = json.getJSONObject("ext");
			if (jsonExt.has("isAutoRepeat")) {
				video.setAutoRepeat(jsonExt.getBoolean("isAutoRepeat"));
			}
			if (jsonExt.has("repeatWait")) {
				video.setRepeatWait(jsonExt.getInt("repeatWait"));
			}
			if (jsonExt.has("soundSetting")) {
				String soundSetting = jsonExt.getString("soundSetting");
				// Sound is on only for the exact, case-sensitive string "ON"; any other value
				// turns it off.
				video.setSoundSetting(soundSetting.equals("ON"));
			}

			if (jsonExt.has("volumeRatio")) {
				// The ratios are read as strings and parsed with Float.parseFloat, which throws
				// the unchecked NumberFormatException on non-numeric text.
				video.setVolumeRatio(Float.parseFloat(jsonExt
						.getString("volumeRatio")));
			}

			if (jsonExt.has("autoPlay")) {
				video.setAutoPlay(jsonExt.getBoolean("autoPlay"));
			}

			if (jsonExt.has("inviewRatio")) {
				video.setInviewRatio(Float.parseFloat(jsonExt
						.getString("inviewRatio")));
			}

			if (jsonExt.has("outviewRatio")) {
				video.setOutviewRatio(Float.parseFloat(jsonExt
						.getString("outviewRatio")));
			}
		}

		return video;
	}

}
