/*
 * MRAID web view adapted to the full-screen container. When the ad page asks for native mediation
 * through awakeNative, it builds a mediation adapter from the page's parameters and the view's
 * size. It adds the adapter's view to the container and hides itself once the adapter receives an
 * ad. Every new page or URL load first tears the adapter down through clearAdapter. Adapter
 * failures bring the web view back and trigger a reload.
 */
package com.jalreza.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.Log;
import com.jalreza.fullscreen.mediationadapter.AdapterBase;
import com.jalreza.fullscreen.mediationadapter.AdapterFactory;
import com.jalreza.webview.MraidWebView;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FullscreenMraidWebView extends MraidWebView {

    private AdapterBase adapter;

    /**
     * -1 means not measured yet; awakeNative then falls back to the default size given to the
     * constructor.
     */
    private int height = -1;
    private int width = -1;

    public FullscreenMraidWebView(final Activity activity,
                                  final FrameLayout adstir,
                                  final Type type,
                                  final int defaultW,
                                  final int defaultH,
                                  final boolean videoSupport) {

        super(activity, adstir, type, defaultW, defaultH, videoSupport);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Viewのサイズを取得
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Records the first laid-out size in dips, then removes itself, so later
                    // layout passes never change it. A failure is only logged, and the listener
                    // stays for the next pass.
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        try {
                            height = Dip.pxToDip(FullscreenMraidWebView.this.activity, getHeight());
                            width  = Dip.pxToDip(FullscreenMraidWebView.this.activity, getWidth());

                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        catch (final Exception e) {
                            Log.d(e);
                        }
                    }
                });
    }


    @Override
    protected void awakeNative(final JSONArray jsonArray) throws JSONException {
        // The fallback markup is inserted into the %s slot with String.format.
        final String initHTML = "<!DOCTYPE HTML><html lang=\"ja\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"user-scalable=no, width=device-width, initial-scale=1.0\"><style type='text/css'>html, body{ margin:0;padding:0;}body{text-align: center;}</style></head>" +
                "<script type=\"text/javascript\" src=\""+ gerMraidJS() + "\"></script>" +
                "%s" +
                "</body></html>";

        // Element 1 holds the ad info: its params object is copied into a string map for the
        // adapter, and its "class" value picks the adapter. Element 0 holds the reload parameter.
        final HashMap<String, String> hash = new HashMap<String, String>();
        JSONObject adInfo = jsonArray.getJSONObject(1);
        JSONObject params = adInfo.getJSONObject("params");
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String key = it.next();
            hash.put(key, params.getString(key));
        }

        // If either dimension is still unmeasured, both fall back to the defaults. Otherwise the
        // measured dips are used, so a 360x640 layout gives adsizeW "360" and adsizeH "640".
        if (this.height == -1 || this.width == -1) {
            hash.put("adsizeH", Integer.toString(defaultH));
            hash.put("adsizeW",  Integer.toString(defaultW));
        } else {
            hash.put("adsizeH", Integer.toString(this.height));
            hash.put("adsizeW", Integer.toString(this.width));

        }

        // The class name is prefixed with the mediation adapter package. A null result means no
        // adapter, and the fallback markup is shown instead.
        this.adapter = AdapterFactory.getAdapter("com.jalreza.fullscreen.mediationadapter." + adInfo.getString("class"),hash);

        final String reloadParam = jsonArray.optString(0);
        try {
            if (this.adapter == null) {
                try {
                    // A missing "fallback" value throws, and the view reloads with element 0
                    // instead of loading the page.
                    this.loadHtml(null, String.format(initHTML, adInfo.getString("fallback")));
                } catch (Exception e) {
                    if (reloadParam != null) {
                        reload(reloadParam);
                    }
                }
            }
            else {
                // onFailed removes the adapter, shows the web view again and reloads. onReceived
                // hides the web view, leaving the adapter's view in the container. A click reports
                // openOther to the web view's listener.
                this.adapter.fetch(activity, new AdapterBase.AdapterListener() {
                    @Override
                    public void onClicked() {
                        if (listener != null) {
                            listener.openOther();
                        }
                    }

                    @Override
                    public void onFailed() {
                        clearAdapter();
                        setVisibility(View.VISIBLE);
                        if (reloadParam != null) {
                            reload(reloadParam);
                        }
                    }

                    @Override
                    public void onReceived() {
                        setVisibility(View.GONE);
                    }
                });

                // Checked again because a failure reported during fetch runs clearAdapter, which
                // nulls the field.
                if (this.adapter != null) {
                    adstir.addView(this.adapter.getAdView());
                }
            }
        }
        catch (final Exception e) {
            // Any other error during setup, for example in fetch or addView, also triggers a
            // reload before being logged.
            if (reloadParam != null) {
                reload(reloadParam);
            }
            Log.e(e);
        }
    }

    @Override
    protected void clearAdapter() {
        // Removes the adapter's view from the container before destroying the adapter, then nulls
        // the field, so a repeat call does nothing.
        if (this.adapter != null) {
            this.adstir.removeView(this.adapter.getAdView());
            this.adapter.destoryImple();
            this.adapter = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        DetectTouchUtils.viewOnTouch("com.jalreza", this, event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void loadHtml(final String baseUrl, final String html) {
        // Clearing first keeps a previous adapter's view from staying over the new content;
        // loadUrl does the same.
        clearAdapter();
        super.loadHtml(baseUrl, html);
    }

    @Override
    public void loadUrl(final String url) {
        clearAdapter();
        super.loadUrl(url);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(1 == 0)
        {
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void size(final int w, final int h) {
        // Ignores the requested size and keeps the view filling its container.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
