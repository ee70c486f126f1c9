/*
 * Abstract base for card resources built from a JSON object; only the "html" type is accepted, and
 * any other type or JSON error fails construction. createCardView lazily builds a single
 * transparent, hidden WebView that the card keeps. showCard loads the stored HTML into that view
 * and makes it visible, hideCard hides it again, and release destroys it and clears the reference.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of card resources.
 *
 */
abstract class Card {
	private String type;
	private String html;

	private WebView view;

	/**
	 * A missing "type" or "html" key surfaces as InstantiationException, which
	 * AdstirNativeVideoParser turns into its own exception.
	 */
	public Card(JSONObject jsonObject) throws InstantiationException {
		try {
			String type = jsonObject.getString("type");
			if (type != null && type.equals("html")) {
				// only html has resources.
				this.setType("html");
				this.setHtml(jsonObject.getString("html"));
			} else {
				throw new InstantiationException("Card type is not html.");
			}
		} catch (JSONException ex) {
			throw new InstantiationException("JSON parse error:" + ex);
		}

	}

	public WebView createCardView(Context context) {
		// Built only once: later calls return the same instance, created with the first caller's
		// context, until release() clears it.
		if (view == null) {
			view = new WebView(context);
			view.setBackgroundColor(0); // make background transparent.
			WebSettings webSettings = view.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setSupportMultipleWindows(true);
			webSettings.setSupportZoom(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// Lets media inside the card play without a tap.
			webSettings.setMediaPlaybackRequiresUserGesture(false);

			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			view.setHorizontalScrollBarEnabled(false);
			view.setHorizontalFadingEdgeEnabled(false);
			view.setVerticalScrollBarEnabled(false);
			// Starts hidden; only showCard makes it visible.
			view.setVisibility(View.GONE);
		}
		return view;
	}

	public String getHtml() {
		return html;
	}

	public String getType() {
		return type;
	}

	public WebView getView() {
		return view;
	}

	/***
	 * Hide card.
	 *
	 * @return true : hidden / false : Not hidden.
	 */
	public boolean hideCard() {
		if (view == null) {
			return false;
		}

		// Returns true only on an actual change from VISIBLE, so an INVISIBLE or already GONE view
		// reports false.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			return true;
		}

		return false;
	}

	public void release() {
		view.stopLoading();
		view.setWebViewClient(null);
		view.setWebChromeClient(null);
		view.removeAllViews();
		view.destroy();
		// After this, showCard and hideCard return false, and createCardView builds a new WebView.
		view = null;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setType(String type) {
		this.type = type;
	}

	/***
	 * Show card.
	 *
	 * @return true: shown / false: not shown
	 */
	public boolean showCard() {
		// Requires createCardView to have been called; each successful call reloads the HTML.
		if (view == null || !type.equals("html")) {
			return false;
		}

		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		view.setVisibility(View.VISIBLE);

		return true;
	}
}
