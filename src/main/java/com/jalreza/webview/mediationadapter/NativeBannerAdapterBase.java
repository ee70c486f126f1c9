/*
 * Shows a native ad as an HTML banner in a WebView for a mediation adapter. fetch creates a hidden
 * WebView sized from the adsizeW/adsizeH parameters and picks an HTML template, either the nntmpl
 * parameter or a built-in one for that size. load then escapes each NativeBannerItem field into
 * the page's JavaScript, adds the template, and loads the page with a WebViewClient that reports
 * load, failure, display, click and opt-out to a NativeBannerListener. fetch must run before load,
 * because load needs the WebView and template that fetch stores. destroy tears the view down and
 * clears the field, after which load does nothing.
 */
package com.jalreza.webview.mediationadapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.Log;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.Map;

public abstract class NativeBannerAdapterBase extends AdapterBase {

    public class NativeBannerItem {
        private String title;
        private String description;
        private String icon;
        private String image;
        private String cta;
        private String rating;
        private String advertiser;
        private String clickUrl;
        private String optoutUrl;

        public String getAdvertiser() {
            return advertiser;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getCta() {
            return cta;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getImage() {
            return image;
        }

        public String getOptoutUrl() {
            return optoutUrl;
        }

        public String getRating() {
            return rating;
        }

        public String getTitle() {
            return title;
        }

        public void setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public void setCta(String cta) {
            this.cta = cta;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setOptoutUrl(String optoutUrl) {
            this.optoutUrl = optoutUrl;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Callbacks fired from the WebViewClient that load installs. onAdLoad and onDisplayed come as
     * a pair after a page finishes with no error reported. onAdLoadFailed comes once per reported
     * resource error. Click and opt-out come from navigations to the two handler URLs.
     */
    public interface NativeBannerListener {
        void onAdLoad();
        void onAdLoadFailed();
        void onDisplayed();
        void onAdClicked();
        void onOptoutClicked();
    }

    /**
     * Built-in templates, chosen in fetch when no nntmpl parameter is given. Each one styles a
     * fixed pixel box of its size and carries %%ICON%%, %%TITLE%%, %%RATING%%, %%CTA%% and
     * %%CLICK_URL%% tokens that load leaves untouched for the page script. Only the 300x250
     * template also uses %%IMAGE%%.
     */
    private static final String DEFAULT_TEMPLATE_320x100 = "<style>.adstir_native_wrapper_sdk_default_banner_320x100{display:inline-block;position:relative;vertical-align:middle;background-color:#fff;width:320px;height:100px;margin:0;padding:0;font-family:-apple-system,BlinkMacSystemFont,'Helvetica Neue','Hiragino Sans','Hiragino Kaku Gothic ProN','\u6e38\u30b4\u30b7\u30c3\u30af  Medium',meiryo,sans-serif;overflow:hidden;box-sizing:border-box}.adstir_native_wrapper_sdk_default_banner_320x100 *{margin:0;padding:0}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_icon{float:left;margin:10px;width:80px;height:80px;overflow:hidden}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_icon img{width:80px;height:80px}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info{vertical-align:bottom}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info .adstir_native_text{float:left;margin:10px 10px 0 0;width:210px;height:36px}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info .adstir_native_text .adstir_native_title{overflow:hidden;text-overflow:ellipsis;white-space:nowrap;font-size:13px;font-weight:700}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info .adstir_native_text .adstir_native_rating{padding-left:2px;color:#ccc;font-size:11px}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info .adstir_native_button_area{margin:9px 10px 13px 0;float:left;width:210px;height:32px;text-align:center}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info .adstir_native_button_area .adstir_native_button{position:absolute;bottom:13px;right:10px;width:85px;font-size:13px;font-weight:700;background-color:#66a031;border-radius:3px;color:#fff;line-height:32px;box-shadow:0 3px 0 #5d912d;text-shadow:0 1px 1px rgba(0,0,0,.4);overflow:hidden;text-overflow:ellipsis;white-space:nowrap}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_info::after{clear:both}.adstir_native_wrapper_sdk_default_banner_320x100 .adstir_native_link{position:absolute;top:0;left:0;width:100%;height:100%}</style><div class=adstir_native_wrapper_sdk_default_banner_320x100><div class=adstir_native_info><div class=adstir_native_icon><img src=%%ICON%%></div><div class=adstir_native_text><p class=adstir_native_title>%%TITLE%%<p class=adstir_native_rating>\u2605%%RATING%%</div><div class=adstir_native_button_area><div class=adstir_native_button>%%CTA%%</div></div></div><a class=adstir_native_link href=%%CLICK_URL%%></a></div>";
    private static final String DEFAULT_TEMPLATE_320x50 = "<style>.adstir_native_wrapper_sdk_default_banner_320x50{display:inline-block;position:relative;vertical-align:middle;background-color:#fff;width:320px;height:50px;margin:0;padding:0;font-family:-apple-system,BlinkMacSystemFont,'Helvetica Neue','Hiragino Sans','Hiragino Kaku Gothic ProN','\u6e38\u30b4\u30b7\u30c3\u30af  Medium',meiryo,sans-serif;overflow:hidden;box-sizing:border-box}.adstir_native_wrapper_sdk_default_banner_320x50 *{margin:0;padding:0}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_icon{float:left;margin:5px 10px 5px 5px;width:40px;height:40px;overflow:hidden}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_icon img{width:40px;height:40px}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info{vertical-align:bottom}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info .adstir_native_text{float:left;margin:7px 0 7px 0;width:170px;height:36px}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info .adstir_native_text .adstir_native_title{overflow:hidden;text-overflow:ellipsis;white-space:nowrap;font-size:13px;font-weight:700}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info .adstir_native_text .adstir_native_rating{padding-left:2px;color:#ccc;font-size:11px}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info .adstir_native_button_area{margin:8px 5px 10px 5px;float:left;width:85px;text-align:center}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info .adstir_native_button_area .adstir_native_button{font-size:13px;font-weight:700;background-color:#66a031;border-radius:3px;color:#fff;line-height:32px;box-shadow:0 3px 0 #5d912d;text-shadow:0 1px 1px rgba(0,0,0,.4);overflow:hidden;text-overflow:ellipsis;white-space:nowrap}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_info::after{clear:both}.adstir_native_wrapper_sdk_default_banner_320x50 .adstir_native_link{position:absolute;top:0;left:0;width:100%;height:100%}</style><div class=adstir_native_wrapper_sdk_default_banner_320x50><div class=adstir_native_info><div class=adstir_native_icon><img src=%%ICON%%></div><div class=adstir_native_text><p class=adstir_native_title>%%TITLE%%<p class=adstir_native_rating>\u2605%%RATING%%</div><div class=adstir_native_button_area><div class=adstir_native_button>%%CTA%%</div></div></div><a class=adstir_native_link href=%%CLICK_URL%%></a></div>";
    private static final String DEFAULT_TEMPLATE_300x250 = "<style>.adstir_native_wrapper_sdk_default_banner_300x250{display:inline-block;position:relative;vertical-align:middle;background-color:#fff;width:300px;height:250px;margin:0;padding:0;font-family:-apple-system,BlinkMacSystemFont,'Helvetica Neue','Hiragino Sans','Hiragino Kaku Gothic ProN','\u6e38\u30b4\u30b7\u30c3\u30af  Medium',meiryo,sans-serif;overflow:hidden;box-sizing:border-box}.adstir_native_wrapper_sdk_default_banner_300x250 *{margin:0;padding:0}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_image{margin:5px 5px 0 5px;width:290px;height:164px;background-image:url(%%IMAGE%%);background-position:center;background-repeat:no-repeat;background-size:contain}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_icon{float:left;margin:10px 10px 11px 5px;width:60px;height:60px;overflow:hidden}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_icon img{width:60px;height:60px}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info{vertical-align:bottom}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info .adstir_native_text{float:left;margin:22px 0 17px 0;width:130px;height:42px}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info .adstir_native_text .adstir_native_title{overflow:hidden;text-overflow:ellipsis;white-space:nowrap;font-size:13px;font-weight:700}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info .adstir_native_text .adstir_native_rating{padding-left:2px;color:#ccc;font-size:11px}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info .adstir_native_button_area{margin:24px 5px 25px 5px;float:left;width:85px;text-align:center}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info .adstir_native_button_area .adstir_native_button{font-size:13px;font-weight:700;background-color:#66a031;border-radius:3px;color:#fff;line-height:32px;box-shadow:0 3px 0 #5d912d;text-shadow:0 1px 1px rgba(0,0,0,.4);overflow:hidden;text-overflow:ellipsis;white-space:nowrap}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_info::after{clear:both}.adstir_native_wrapper_sdk_default_banner_300x250 .adstir_native_link{position:absolute;top:0;left:0;width:100%;height:100%}</style><div class=adstir_native_wrapper_sdk_default_banner_300x250><div class=adstir_native_image></div><div class=adstir_native_info><div class=adstir_native_icon><img src=%%ICON%%></div><div class=adstir_native_text><p class=adstir_native_title>%%TITLE%%<p class=adstir_native_rating>\u2605%%RATING%%</div><div class=adstir_native_button_area><div class=adstir_native_button>%%CTA%%</div></div></div><a class=adstir_native_link href=%%CLICK_URL%%></a></div>";

    /**
     * Navigation targets that shouldOverrideUrlLoading watches for. The match is exact string
     * equality, so a URL with extra query text or a trailing slash is not reported as a click or
     * opt-out.
     */
    protected static final String NATIVE_BANNER_HANDLER_CLICK_URL = "https://ad-stir.com/nativebanner/click";
    protected static final String NATIVE_BANNER_HANDLER_OPTOUT_URL = "https://ad-stir.com/nativebanner/optout";

    protected static final String html  = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><meta name=\"viewport\" content=\"width:device-width\" /><style>body{margin:0;padding:0}</style><script src=\"https://js.ad-stir.com/js/adstir_sdk_native_renderer.js\"></script><script>var crtv = {title: \"@TITLE@\",description: \"@DESCRIPTION@\",icon: \"@ICON@\",image: \"@IMAGE@\",cta: \"@CTA@\",rating: \"@RATING@\",advertiser: \"@ADVERTISER@\",clickUrl: \"@CLICK_URL@\",optoutUrl: \"@OPTOUT_URL@\"};var tmpl = (function () {/*\n@TEMPLATE@\n*/}).toString().match(/\\/\\*\\n((.|[\\n])+)\\n\\*\\//)[1];var html = AdstirNative.renderNativeTemplate(crtv, tmpl);window.addEventListener('load', function(){var target = document.getElementById('target');target.innerHTML = html;});</script></head><body><div id=\"target\"></div></body></html>";

    /**
     * Created by fetch and set back to null by destroy; load and getAdView see null outside that
     * span.
     */
    private WebView webview;
    /**
     * Template HTML chosen by fetch; load substitutes an empty string if it is still null.
     */
    private String nntmpl;

    public NativeBannerAdapterBase(Map<String, String> parameters) {
        super(parameters);
    }

    private String replaceWithEscape(String src, String placeHolder, String val) {
        String tmpl = val;
        if (val == null) {
            tmpl = "";
        }
        StringBuilder sb = new StringBuilder(tmpl.length() + 16);
        for (int i = 0; i < tmpl.length(); i++) {
            char c = tmpl.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return src.replace(placeHolder, sb.toString());
    }

    @Override
    protected void destroy() {
        // Acts only when a view exists, so calling it twice, or before fetch, has no effect.
        if (webview != null) {
            webview.stopLoading();
            // The clients are detached before destroy, so no later callback from this view reaches
            // the listener through the client set in load.
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
            webview.destroy();
            // Clearing the field makes getAdView return null and makes a later load return early.
            webview = null;
        }
    }

    @Override
    protected void fetch(Activity activity) {
        // Built on the application context, so the view holds no reference to the Activity; the
        // Activity is used below only for the dip-to-pixel conversion.
        webview = new WebView(activity.getApplicationContext());
        // Stays hidden until onPageFinished in load shows it.
        webview.setVisibility(View.GONE);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        // Swallow move events so the banner content cannot be scrolled
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // Fully transparent, so only the page's own backgrounds show.
        webview.setBackgroundColor(0x00000000);
        webview.getSettings().setSupportZoom(true);

        Map<String, String> parameters = getParameters();
        // Defaults used when a size parameter is missing or not a number; Integer.parseInt throws
        // NumberFormatException for null as well.
        int adsizeW = 320;
        int adsizeH = 50;
        // The width is parsed first. A bad width leaves both defaults, while a good width with a
        // bad height keeps the parsed width and a height of 50. Example: adsizeW "300" with no
        // adsizeH gives 300x50.
        try {
            String value = parameters.get("adsizeW");
            adsizeW = Integer.parseInt(value);
            value = parameters.get("adsizeH");
            adsizeH = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.d("Ad size is not correct.");
        }
        // A non-empty nntmpl parameter wins over every built-in template, whatever the size.
        nntmpl = parameters.get("nntmpl");
        if (nntmpl == null || "".equals(nntmpl)) {
            if (adsizeW == 320 && adsizeH == 50)
            {
                nntmpl = DEFAULT_TEMPLATE_320x50;
            }
            else if (adsizeW == 320 && adsizeH == 100)
            {
                nntmpl = DEFAULT_TEMPLATE_320x100;
            }
            else if (adsizeW == 300 && adsizeH == 250)
            {
                nntmpl = DEFAULT_TEMPLATE_300x250;
            }
            else
            {
                // Any size without a built-in template, such as 300x50 from the example above,
                // gets the 320x50 template while the view is still sized 300x50 below.
                nntmpl = DEFAULT_TEMPLATE_320x50;
            }
        }

        // The layout size comes from the parsed or default ad size, converted through Dip.dipToPx.
        // The view is not added to any parent here; the caller places it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Dip.dipToPx(activity, adsizeW), Dip.dipToPx(activity, adsizeH));
        webview.setLayoutParams(params);
    }

    @Override
    public ViewGroup getAdView() {
        return webview;
    }

    protected void load(final NativeBannerItem item, final NativeBannerListener listener) {
        String html = replaceWithEscape(NativeBannerAdapterBase.html, "@TITLE@", item.getTitle());
        html = replaceWithEscape(html, "@DESCRIPTION@", item.getDescription());
        html = replaceWithEscape(html, "@ICON@", item.getIcon());
        html = replaceWithEscape(html, "@IMAGE@", item.getImage());
        html = replaceWithEscape(html, "@CTA@", item.getCta());
        html = replaceWithEscape(html, "@RATING@", item.getRating());
        html = replaceWithEscape(html, "@ADVERTISER@", item.getAdvertiser());
        html = replaceWithEscape(html, "@CLICK_URL@", item.getClickUrl());
        html = replaceWithEscape(html, "@OPTOUT_URL@", item.getOptoutUrl());
        // The template is inserted last and without escaping, since it lands in a comment rather
        // than a string literal; any @NAME@ text inside it is therefore left as it is.
        html = html.replace("@TEMPLATE@", nntmpl == null ? "" : nntmpl);
        // The page text is built even without a view, but then nothing is loaded and no listener
        // method runs.
        if (webview == null) {
            return;
        }
        webview.setWebViewClient(new WebViewClient() {
            // Set by any error report so that onPageFinished, which the WebView still calls after
            // errors, skips the success callbacks.
            private boolean failed = false;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Reports each loaded resource URL to the creative-info tracker under this package
                // name.
                CreativeInfoManager.onResourceLoaded("com.jalreza", view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // This overload is called for errors on any resource of the page, the renderer
                // script included, and each such error calls onAdLoadFailed again.
                failed = true;
                listener.onAdLoadFailed();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (failed) {
                    return;
                }

                // The view stays GONE from fetch() until here, so a half-rendered page is never
                // shown, nor one that failed to load. onAdLoad and onDisplayed are always reported
                // together.
                webview.setVisibility(View.VISIBLE);
                listener.onAdLoad();
                listener.onDisplayed();
            }

            // Every navigation is consumed; only the click and opt-out handler URLs are reported
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("AdStir|SafeDK: Execution> Lcom/jalreza/webview/mediationadapter/NativeBannerAdapterBase$2;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
                // Always true, so the WebView never opens a URL by itself; a null URL is consumed
                // too.
                boolean result = true;

                if (url == null) {
                    result = true;
                } else if (url.equals(NATIVE_BANNER_HANDLER_CLICK_URL)) {
                    listener.onAdClicked();
                } else if (url.equals(NATIVE_BANNER_HANDLER_OPTOUT_URL)) {
                    listener.onOptoutClicked();
                }
                // Passes the URL and the decision to the brand-safety hook before returning the
                // decision.
                BrandSafetyUtils.onShouldOverrideUrlLoading("com.jalreza", view, url, result);
                return result;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // super returns null, which lets the WebView load the resource normally. The hook
                // receives that response and returns the one the WebView actually uses.
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return CreativeInfoManager.onWebViewResponse("com.jalreza", view, url, response);
            }

            // Same hand-off for the request-based overload, which also gives the hook the
            // request's headers.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = super.shouldInterceptRequest(view, request);
                return CreativeInfoManager.onWebViewResponseWithHeaders("com.jalreza", view, request, response);
            }
        });
        // Loads the built string as the page. Network access is needed only for the renderer
        // script and for the assets the rendered ad references.
        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
    }
}
