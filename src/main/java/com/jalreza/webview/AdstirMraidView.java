/*
 * start creates the MraidWebView once and installs a listener that routes the page's fill, nofill,
 * open and reload calls to onFill, onNofill, onLeave and load. Subclasses override onFill,
 * onNofill and onLeave to add their own reporting. load serializes the spot's settings into an
 * adstir_vars object and places it in an HTML page between the MRAID script and the banner script.
 * It then replaces whatever the web view showed before.
 */
package com.jalreza.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.Log;
import com.jalreza.common.endpoint.EndPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner: an MRAID web view of a fixed size that loads the ad server's banner script for one
 * spot.
 */
public class AdstirMraidView extends FrameLayout {
    /**
     * Sizes are in dp: the constructor converts them for the layout, while load sends them
     * unconverted as width and height.
     */
    public enum AdSize {
        Size320x50(320, 50),
        Size320x100(320, 100),
        Size300x100(300, 100),
        Size300x250(300, 250);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** What the banner reports to the app. */
    public interface AdstirMraidViewListener {
        void onReceived(AdstirMraidView view);
        void onFailed(AdstirMraidView view);
        void onLeaveApplication(AdstirMraidView view);
    }

    protected final Activity activity;
    protected final String mediaId;
    protected final int spotNo;
    protected final AdSize adSize;
    /**
     * Null until the first start call; protected so subclasses can reach it.
     */
    protected MraidWebView webView;
    private AdstirMraidViewListener listener;
    /**
     * Read on every load, so a change takes effect at the next start or reload.
     */
    private boolean useApi = false;

    public AdstirMraidView(Activity activity, String mediaId, int spotNo, AdSize adSize) {
        super(activity);
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.adSize = adSize;
        setLayoutParams(new LayoutParams(Dip.dipToPx(activity, adSize.width), Dip.dipToPx(activity, adSize.height)));
    }

    public void setListener(AdstirMraidViewListener listener) {
        this.listener = listener;
    }

    /** Whether the server fills the spot through its API (a filler spot). */
    public void setUseApi(boolean useApi) {
        this.useApi = useApi;
    }

    /** Builds the web view and loads the ad page. */
    public void start() {
        // Later calls reuse this web view and only load a fresh page into it.
        if (webView == null) {
            webView = new MraidWebView(activity, this, MraidWebView.Type.inline1, adSize.width, adSize.height, false);
            webView.setMediaId(mediaId);
            webView.setSpotNo(spotNo);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Replaced on every start. init, openModal and returnApp are ignored here, and a reload
        // from the page builds the page again with the page's parameter.
        webView.listener = new MraidWebView.Listener() {
            public void fillCallback() {
                onFill();
            }
            public void mraidInit() {
            }
            public void nofillCallback() {
                onNofill();
            }
            public void openModal() {
            }
            public void openOther() {
                onLeave();
            }
            public void reload(String reloadParam) {
                load(reloadParam);
            }
            public void returnApp() {
            }
        };
        // A first load sends no reload_parameter key at all.
        load(null);
    }

    protected void onFill() {
        if (listener != null) listener.onReceived(this);
    }

    protected void onNofill() {
        if (listener != null) listener.onFailed(this);
    }

    protected void onLeave() {
        if (listener != null) listener.onLeaveApplication(this);
    }

    private void load(String reloadParam) {
        JSONObject vars = new JSONObject();
        // A JSONException stops filling at that key, but the page is still built and loaded with
        // whatever was put so far.
        try {
            vars.put("ver", "3.0");
            vars.put("platform", "webview");
            vars.put("origin", activity.getPackageName());
            vars.put("app_id", mediaId);
            vars.put("ad_spot", spotNo);
            vars.put("width", adSize.width);
            vars.put("height", adSize.height);
            vars.put("use_api", useApi ? 1 : 0);
            // Read at load time, so a rotation shows only at the next load; any value other than
            // landscape counts as portrait.
            vars.put("orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            vars.put("mraid_type", "inline");
            vars.put("supported_functions", new JSONArray(java.util.Arrays.asList(MraidWebView.SUPPORT)));
            vars.put("sdk_vendor", "adstir");
            vars.put("sdk_version", MraidWebView.getSDKVersion());
            if (reloadParam != null) {
                vars.put("reload_parameter", reloadParam);
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        // The head's load listener fires after the body scripts have loaded and raises the onLoad
        // alert that lets MraidWebView run its queued scripts. adstir_vars is declared after
        // mraid.js and before ad.js, so it already exists when ad.js runs. The JSON object's
        // string form serves directly as a JavaScript literal.
        String html = "<!DOCTYPE HTML><html><head><meta charset='UTF-8'>"
                + "<meta name='viewport' content='width=device-width, initial-scale=1.0'>"
                + "<style type='text/css'>html, body{margin:0;padding:0;}</style>"
                + "<script type=\"text/javascript\">window.addEventListener(\"load\", function(event){alert(\"adstir://{'function':'onLoad','parameters':[]}\");});</script>"
                + "</head><body>"
                + "<script type=\"text/javascript\" src=\"" + MraidWebView.gerMraidJS() + "\"></script>"
                + "<script type=\"text/javascript\">var adstir_vars = " + vars + ";</script>"
                + "<script type=\"text/javascript\" src=\"" + EndPoint.url("/banner/ad.js") + "\"></script>"
                + "</body></html>";
        // Stopping first drops scripts queued for the previous page and clears its loaded flag, so
        // nothing meant for the old ad runs on the new page.
        webView.stop();
        // The endpoint root is the base URL, so the page's origin and relative URLs resolve
        // against the ad server.
        webView.loadHtml(EndPoint.url("/"), html);
    }
}
