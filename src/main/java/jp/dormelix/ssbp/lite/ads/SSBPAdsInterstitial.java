/*
 * Shows one ad in a full-screen activity. HTML, a base URL, an ad id and a type arrive as intent
 * extras and are copied into fields, and initView builds a dimmed backdrop holding a WebView with
 * a close button over its top-right corner. The close button stays invisible until the page has
 * loaded. Links tapped in the page go to the ads manager's browser opener unless popup content is
 * NONE, and lifting a finger on the page sends at most one successful tap log per ad id. Closing
 * or destroying the activity asks the shared ads manager to reset its popup state, and a new
 * intent with non-blank HTML rebuilds the whole layout.
 */
package jp.dormelix.ssbp.lite.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.dormelix.ssbp.core.ads.SSBPAdsManager;
import jp.dormelix.ssbp.core.ads.util.ButtonClose;
import jp.dormelix.ssbp.core.listener.SSBPListener;
import jp.dormelix.ssbp.core.logger.LogUtil;

import util001.framework.init.StringConstantsTen;

public class SSBPAdsInterstitial extends FragmentActivity {

    //declare
    private static final String TAG = "SSBPAdsInterstitial - ";
    /**
     * Ad ids whose tap log the manager reported as sent. An id mapped to true is never logged
     * again while this activity instance lives, even across onNewIntent reloads.
     */
    private final HashMap<String, Boolean> mHashMapLogSend = new HashMap<>();
    private ImageView mButtonClose;
    private String mHtml;
    private String mUrl;
    private String mAdsId;
    /**
     * Ad type from the extras; 0, the default when the extra is absent, turns tap logging off.
     */
    private int mType;
    /**
     * Set while a tap-log request is in flight, so further finger lifts are ignored until the
     * callback clears it.
     */
    private boolean isLogSending = false;

    /**
     * Copies each string extra only when it is non-empty, so a missing value leaves the field as
     * it was (null on first creation). The type is always overwritten and falls back to 0.
     */
    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String html = extras.getString(StringConstantsTen.KEY_HTML);
            if(!TextUtils.isEmpty(html))
                this.mHtml = html;

            String url = extras.getString(StringConstantsTen.KEY_URL);
            if(!TextUtils.isEmpty(url))
                this.mUrl = url;

            String adsId = extras.getString(StringConstantsTen.KEY_ADS_ID);
            if(!TextUtils.isEmpty(adsId))
                this.mAdsId = adsId;

            this.mType = extras.getInt(StringConstantsTen.KEY_TYPE, 0);
        }
    }

    //view
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context) {

        // This converts dp to pixels: dpToPixels(30) on a density-2.0 screen
        // gives 60.
        int pl30 = dpToPixels(context, 30);
        int pl35 = dpToPixels(context, 35);
        int pl7 = dpToPixels(context, 7);
        int pl3 = dpToPixels(context, 3);

        // Both widths come from the manager in dp and are converted here, and contentWidth is then
        // clamped. For example, at density 2 with a 360 dp screen, pl35 is 70 and pl35*3/4 is 52
        // by integer division, so the cap is 720 - 104 - 6 = 610. A 400 dp popup (800 px) and a
        // 310 dp popup (620 px) both become 610, while a 300 dp popup (600 px) stays.
        int screenWidth = dpToPixels(context, SSBPAdsManager.getInstance(context).getAdsScreenWidth());
        int contentWidth = dpToPixels(context, SSBPAdsManager.getInstance(context).getAdsPopupWidth());
        // A width below one pixel, such as 0 dp, means no fixed width, so the WebView wraps its
        // content.
        if(contentWidth < 1)
            contentWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
        else if(contentWidth > screenWidth)
            contentWidth = screenWidth - pl35*3/4 * 2 - 6;
        else {
            int max = screenWidth;
            // The subtracted amount equals the left and right margins of the WebView's container
            // plus its 3-pixel side paddings, so the page and its frame fit the screen width.
            max = max - pl35*3/4 * 2 - 6;

            if(contentWidth > max)
                contentWidth = max;
        }

        //parent
        FrameLayout flParent = new FrameLayout(context);
        // At density 2 the top padding is 180 - 35 = 145 px against 180 px at the bottom; the
        // extra half button height offsets the close button sticking out above the content.
        flParent.setPadding(0, pl30*3 - pl35/2, 0, pl30*3);
        flParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flParent.setBackgroundColor(Color.parseColor(StringConstantsTen.COLOR_BACKGROUND));

        //center payout
        FrameLayout flCenter = new FrameLayout(context);
        FrameLayout.LayoutParams lpCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpCenter.gravity =  Gravity.CENTER;
        flCenter.setLayoutParams(lpCenter);

        //button close
        mButtonClose = new ImageView(context);
        // The 35 dp close button sits at the top-end of the centre frame. The WebView container
        // has a top margin of half that size, so the button overlaps the container's top edge by
        // half its height.
        FrameLayout.LayoutParams lpButtonClose = new FrameLayout.LayoutParams(pl35, pl35);
        lpButtonClose.gravity = Gravity.END | Gravity.TOP;
        lpButtonClose.setMargins(0, 0, pl3, 0);
        mButtonClose.setPadding(pl7, pl7, pl7, pl7);

        ButtonClose buttonClose = new ButtonClose(context);
        mButtonClose.setImageDrawable(buttonClose);
        mButtonClose.setLayoutParams(lpButtonClose);
        // The button is hidden but still takes its space until onPageFinished shows it, so the ad
        // cannot be closed before its page has loaded.
        mButtonClose.setVisibility(View.INVISIBLE);

        //Payout webview
        FrameLayout flPayoutWebView = new FrameLayout(context);
        FrameLayout.LayoutParams lpPayoutWebView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpPayoutWebView.setMargins(pl35*3/4, pl35/2, pl35*3/4, 0);
        flPayoutWebView.setLayoutParams(lpPayoutWebView);
        flPayoutWebView.setPadding(3, pl7, 3, 3);

        WebView webView = new WebView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(contentWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lp);
        lp.gravity = Gravity.CENTER;

        SSBPAdsManager.getInstance(context);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reveals the close button once the page is loaded, then lets the manager
                // post-process the body element through makeHyperLink.
                if (mButtonClose != null)
                    mButtonClose.setVisibility(View.VISIBLE);
                SSBPAdsManager.getInstance(context).makeHyperLink(webView, "body");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("%s - initView - onReceivedError - error= %s", TAG, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // With popup content NONE, the WebView handles the navigation itself. Otherwise a
                // non-blank URL goes to the manager's openBrowser and returning true keeps the
                // WebView on the ad page, while a blank URL falls back to default loading.
                if (SSBPAdsManager.getInstance(context).getAdsPopupContent() == SSBPAdsPopup.AdsContent.NONE)
                    return false;

                if (url != null && url.trim().length() > 0) {
                    SSBPAdsManager.getInstance(context).openBrowser(url);
                    return true;
                }
                return false;
            }

        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift counts as a tap. Logging needs a positive type, a non-blank
                // ad id and no request in flight; for an id already logged successfully, the flag
                // is simply cleared. Returning false at the end lets the WebView still receive the
                // touch for scrolling and link clicks.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        if (!isLogSending && mType > 0) {
                            if (mAdsId != null && mAdsId.trim().length() > 0) {
                                isLogSending = true;
                                boolean isLogTapAds = false;
                                if (mHashMapLogSend.containsKey(mAdsId))
                                    isLogTapAds = mHashMapLogSend.get(mAdsId);
                                if (!isLogTapAds)
                                    SSBPAdsManager.getInstance(context).addAdTapLogs(mAdsId, mType, new SSBPListener<Boolean>() {
                                        @Override
                                        public void onMyListener(Boolean isSuccess) {
                                            // Only a success marks the id as logged; a failure
                                            // leaves it unmarked so the next tap tries again.
                                            if (isSuccess && mAdsId.trim().length() > 0)
                                                mHashMapLogSend.put(mAdsId, true);
                                            isLogSending = false;
                                        }
                                    });
                                else
                                    isLogSending = false;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        flPayoutWebView.addView(webView);
        flCenter.addView(flPayoutWebView);
        flCenter.addView(mButtonClose);
        flParent.addView(flCenter);

        // setContentView replaces any earlier layout, which is how a second initView call from
        // onNewIntent swaps in a fresh WebView. The page is loaded only after the views are
        // attached.
        setContentView(flParent);
        // mUrl is null unless a URL extra was given, so plain ad HTML loads without a specific
        // base URL.
        webView.loadDataWithBaseURL(mUrl, mHtml, StringConstantsTen.MIME_TYPE, StringConstantsTen.ENCODING, null);
        mButtonClose.setOnClickListener(onClickListener());
    }

    // setOnClickListener
    private View.OnClickListener onClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resets the manager's popup state before finishing. onDestroy resets it again, so
                // the reset also happens when the activity ends some other way, such as the back
                // button.
                if (v == mButtonClose) {
                    SSBPAdsManager.getInstance(SSBPAdsInterstitial.this).onResetAdsPopup();
                    finish();
                }
            }
        };
    }

    private int dpToPixels(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 35 dp at density 1.5 is 52.5,
        // plus 0.5 gives 53.
        return (int) (dp * scale + 0.5f);
    }

    //activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields must be filled before initView, which reads mHtml, mUrl, mAdsId and mType.
        getBundleExtra(savedInstanceState);
        initView(SSBPAdsInterstitial.this);
    }

    @Override
    public void onDestroy() {
        SSBPAdsManager.getInstance(SSBPAdsInterstitial.this).onResetAdsPopup();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fields update as in getBundleExtra: non-empty strings replace, and the type always takes
        // the extra or 0. The view is rebuilt only for non-blank HTML, so an intent without HTML
        // changes the fields, including the type used for tap logging, without reloading the page.
        String html = intent.getStringExtra(StringConstantsTen.KEY_HTML);
        if(!TextUtils.isEmpty(html))
            mHtml = html;

        String url = intent.getStringExtra(StringConstantsTen.KEY_URL);
        if(!TextUtils.isEmpty(url))
            mUrl = url;

        String adsId = intent.getStringExtra(StringConstantsTen.KEY_ADS_ID);
        if(!TextUtils.isEmpty(adsId))
            mAdsId = adsId;

        mType = intent.getIntExtra(StringConstantsTen.KEY_TYPE, 0);

        LogUtil.w(TAG, new StringBuilder(StringConstantsTen.LOG_ON_NEW_INTENT_HTML).append(html).append(StringConstantsTen.LOG_URL).append(url).append(StringConstantsTen.LOG_ADS_ID).append(mAdsId).append(StringConstantsTen.LOG_TYPE).append(mType).toString());
        if(html != null && html.trim().length() > 0)
            initView(SSBPAdsInterstitial.this);
    }
}
