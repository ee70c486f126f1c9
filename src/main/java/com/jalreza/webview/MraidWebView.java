/*
 * The chrome client catches each alert that begins with the scheme, parses the rest as JSON and
 * passes it to onCall. onCall sets the loaded and dialog flags, runs queued scripts, opens URLs
 * and forwards events to the public listener. loadHtml and stop reset the loaded flag, so queueJS
 * holds scripts until the new page reports onLoad. Subclasses can take over size and awakeNative,
 * which do nothing here, and reload, which only forwards.
 */
package com.jalreza.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalreza.common.Intent;
import com.jalreza.common.Log;
import com.jalreza.common.endpoint.EndPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view that runs an MRAID ad. The page talks to the SDK through alerts of the form
 * adstir://{'function':name,'parameters':[...]}; the SDK talks to the page through queueJS, which
 * waits for the page's onLoad.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MraidWebView extends WebView {
    /**
     * Marks an alert as a call to the SDK; it is cut off before the JSON is parsed.
     */
    private static final String SCHEME = "adstir://";

    /** The MRAID features this web view offers the ad. */
    public static String[] SUPPORT = {"sms", "tel"};

    public enum Type {
        inline1
    }

    /** What the ad's page reports. */
    public interface Listener {
        void fillCallback();
        void mraidInit();
        void nofillCallback();
        void openModal();
        void openOther();
        void reload(String reloadParam);
        void returnApp();
    }

    protected final Activity activity;
    protected final FrameLayout adstir;
    protected final int defaultW;
    protected final int defaultH;
    public Listener listener;
    private final Type type;
    private final boolean videoSupport;
    /**
     * Scripts passed to queueJS before onLoad, run in the order they were added.
     */
    private final List<String> pendingJS = new ArrayList<>();
    private boolean loaded = false;
    private boolean dialog = false;
    private String mediaId;
    private int spotNo;

    public MraidWebView(Activity activity, FrameLayout adstir, Type type, int defaultW, int defaultH, boolean videoSupport) {
        super(activity);
        this.activity = activity;
        this.adstir = adstir;
        this.type = type;
        this.defaultW = defaultW;
        this.defaultH = defaultH;
        this.videoSupport = videoSupport;
        // JavaScript must be on for the alert bridge and the ad scripts; the plain WebViewClient
        // keeps navigation inside this view.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Other alerts return false, so the WebView handles them as ordinary alerts.
                if (message == null || !message.startsWith(SCHEME)) {
                    return false;
                }
                try {
                    JSONObject call = new JSONObject(message.substring(SCHEME.length()));
                    onCall(call.getString("function"), call.optJSONArray("parameters"));
                } catch (JSONException e) {
                    Log.e(e);
                }
                // Confirming lets the page's script continue past the alert, even when the call
                // failed to parse; returning true keeps the WebView from showing a dialog.
                result.confirm();
                return true;
            }
        });
    }

    public static String getSDKVersion() {
        return "2.15.39";
    }

    public static boolean mraidOn() {
        return true;
    }

    /** The URL of the MRAID script the ad pages load. */
    public static String gerMraidJS() {
        return EndPoint.url("/mraid.js");
    }

    private void onCall(String function, JSONArray parameters) throws JSONException {
        Listener l = listener;
        switch (function) {
            case "onLoad":
                // Set before the flush, with the queue cleared afterwards, so each pending script
                // runs once and later queueJS calls run at once.
                loaded = true;
                for (String js : pendingJS) {
                    evaluateJavascript(js, null);
                }
                pendingJS.clear();
                break;
            case "init":
                if (l != null) l.mraidInit();
                break;
            case "fill":
                if (l != null) l.fillCallback();
                break;
            case "nofill":
                if (l != null) l.nofillCallback();
                break;
            case "open":
                // Opens the first parameter as a URL, and only then tells the listener through
                // openOther.
                Intent.send(activity, android.content.Intent.ACTION_VIEW, parameters.getString(0), null, null, 0);
                if (l != null) l.openOther();
                break;
            case "expand":
                dialog = true;
                if (l != null) l.openModal();
                break;
            case "close":
                dialog = false;
                if (l != null) l.returnApp();
                break;
            case "resize":
                size(parameters.getInt(0), parameters.getInt(1));
                break;
            case "reload":
                // A missing parameter array or first entry passes null, which AdstirMraidView
                // answers with a load that has no reload_parameter.
                reload(parameters == null ? null : parameters.optString(0, null));
                break;
            case "awakeNative":
                awakeNative(parameters);
                break;
            default:
                Log.d("unknown function: " + function);
        }
    }

    /** Hands the ad over to a network adapter; this web view has none of its own. */
    protected void awakeNative(JSONArray jsonArray) throws JSONException {
    }

    protected void clearAdapter() {
    }

    protected void reload(String reloadParam) {
        if (listener != null) {
            listener.reload(reloadParam);
        }
    }

    protected void size(int w, int h) {
    }

    public void loadHtml(String baseUrl, String html) {
        // Cleared before loading, so scripts queued from now on wait for the new page's onLoad.
        loaded = false;
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    /** Runs the script in the page, once the page has loaded. */
    public void queueJS(String js) {
        if (loaded) {
            evaluateJavascript(js, null);
        } else {
            pendingJS.add(js);
        }
    }

    /** True while the ad is expanded to a modal screen. */
    public boolean isDialog() {
        return dialog;
    }

    public boolean isVideoSupport() {
        return videoSupport;
    }

    public void stop() {
        // Also drops queued scripts so they never reach a later page.
        stopLoading();
        pendingJS.clear();
        loaded = false;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSpotNo(int spotNo) {
        this.spotNo = spotNo;
    }
}
