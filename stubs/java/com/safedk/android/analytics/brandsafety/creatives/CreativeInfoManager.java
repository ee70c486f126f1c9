// Stand-in for SafeDK's creative reporting (a brand-safety service; no artifact is served): responses pass unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class CreativeInfoManager {
    public static void onResourceLoaded(String source, WebView view, String url) {
    }

    public static WebResourceResponse onWebViewResponse(String source, WebView view, String url, WebResourceResponse response) {
        return response;
    }

    public static WebResourceResponse onWebViewResponseWithHeaders(String source, WebView view, WebResourceRequest request,
            WebResourceResponse response) {
        return response;
    }
}
