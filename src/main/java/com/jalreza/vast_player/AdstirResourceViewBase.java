package com.jalreza.vast_player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalreza.common.Intent;
import com.jalreza.vast_player.vast.VastElement;

/**
 * A web view showing an HTML or iframe resource of a VAST element (a companion or an icon). A link
 * the resource follows opens outside the app.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdstirResourceViewBase extends WebView {
    protected final VastElement parent;

    public AdstirResourceViewBase(final Context context, VastElement parent) {
        super(context);
        this.parent = parent;
        getSettings().setJavaScriptEnabled(true);
        // 0 is a fully transparent color, so whatever is behind the view shows through.
        setBackgroundColor(0);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only links the user tapped, from an Activity context, open outside the app.
                // Other navigations load inside this view.
                if (context instanceof Activity && request.hasGesture()) {
                    Intent.send((Activity) context, android.content.Intent.ACTION_VIEW, request.getUrl().toString(), null, null, 0);
                    return true;
                }
                return false;
            }
        });
    }
}
