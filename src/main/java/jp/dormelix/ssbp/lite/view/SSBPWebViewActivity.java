/*
 * Shows an offer's web page inside a popup whose size and position come from rate fields carried
 * in the offer data. processIntent reads SSBPOfferData from the intent. It takes the page from the
 * offer's url when the type is web, or from resUrl when the offer action matches the action key,
 * and loads it if SSBPUtility.isValidURL accepts it. Tapping close posts a close analytics event
 * and finishes. Lifecycle hooks resize the popup, switch the offer manager's popup-displayed flag,
 * and process its queue on destroy.
 */
package jp.dormelix.ssbp.lite.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.lite.SSBPOfferManager;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsData;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsManager;
import jp.dormelix.ssbp.sdk.R;

import util001.framework.init.OfferStringConstants;

public class SSBPWebViewActivity extends FragmentActivity {
    public static final String TAG = SSBPWebViewActivity.class.getSimpleName();
    private static final String EXTRA_DATA = "intent_extra_offer_data";

    private ViewGroup rlMain;
    private WebView mWebView;
    private SSBPOfferData mOfferData;

    /**
     * Every rate is a percentage of the screen. Example: on a 1080x1920 screen at 480 dpi, with
     * widthRate 90, heightRate 70, leftSPC 5 and topSPC 15, the popup is 972x1344 at x = 54 - 15 =
     * 39 and y = 288.
     */
    private void adjustWindow() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        int popupWidthRate = mOfferData.widthRate;
        int popupHeightRate = mOfferData.heightRate;
        int popupLeftRate = mOfferData.leftSPC;
        int popupTopRate = mOfferData.topSPC;

        int popupWidth = screenWidth * popupWidthRate / 100;
        int popupHeight = screenHeight * popupHeightRate / 100;

        int popupX = screenWidth * popupLeftRate / 100;
        int popupY = screenHeight * popupTopRate / 100;

        rlMain.getLayoutParams().width = popupWidth;
        rlMain.getLayoutParams().height = popupHeight;

        rlMain.setX(popupX - toPx(this, 5));
        rlMain.setY(popupY);
    }

    /**
     * The caller sets the action on the builder. Type, message id (the offerId) and received time
     * are added here before posting.
     */
    private void analytics(SSBPAnalyticsData.Builder analytics) {
        SSBPAnalyticsManager.getInstance(this).postEvent(
                analytics.setType(OfferStringConstants.ANALYTICS_TYPE)
                        .setMessageId(mOfferData.offerId)
                        .setReceivedAt(mOfferData.receivedAt)
        );
    }

    /**
     * The action set here marks this as a show-webview intent. The new-task flag lets it start
     * from a non-activity context.
     */
    public static Intent getIntent(Context context, SSBPOfferData data) {
        Intent intent = new Intent();
        intent.setClass(context, SSBPWebViewActivity.class);
        intent.putExtra(OfferStringConstants.EXTRA_OFFER_DATA, data);
        intent.setAction(OfferStringConstants.ACTION_SHOW_WEBVIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void processIntent(Intent intent) {
        mOfferData = intent.getParcelableExtra(OfferStringConstants.EXTRA_OFFER_DATA);
        if (mOfferData == null) {
            finish();
            return;
        }

        String url = "";
        // ウェブ用
        if (mOfferData.type != null && mOfferData.type.equalsIgnoreCase(OfferStringConstants.TYPE_WEB)) {
            url = mOfferData.url;
            // Action
        } else if (mOfferData.offerAction != null && mOfferData.offerAction.equalsIgnoreCase(TSsbpOffer.getDormelixEAction(OfferStringConstants.OFFER_ACTION_KEY))) {
            url = mOfferData.resUrl;
        } else {
            finish();
        }

        // The page is loaded only when the chosen URL is non-null and isValidURL accepts it.
        if(url != null && SSBPUtility.isValidURL(url)) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(url);
            // Navigation from links stays in this WebView, which is what gives onBackPressed a
            // history to step back through.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });
        }

    }

    private float toDp(Context context, int pixel) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return pixel / (dpi / 160f);
    }

    private int toPx(Context context, float dp) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return (int)(dp * (dpi / 160f));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_webview);

        rlMain = (ViewGroup) findViewById(R.id.rlMain);
        mWebView = (WebView) findViewById(R.id.sdk_webview);
        LinearLayout layoutLinearLayout = (LinearLayout) findViewById(R.id.sdk_ll_close);

        // Each close tap is reported to analytics with the close action before the activity
        // finishes.
        View.OnClickListener onClickClose = v -> {
            analytics(new SSBPAnalyticsData.Builder().setAction(OfferStringConstants.ACTION_CLOSE));
            finish();
        };



        layoutLinearLayout.setOnClickListener(onClickClose);


        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        processIntent(intent);

    }

    @Override
    public void onDestroy() {
        SSBPOfferManager.processQueueIfExisted();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        SSBPOfferManager.setOfferPopupDisplayStatus(false);
    }

    @Override
    public void onResume() {
        // ポップアップ位置、幅を調整
        adjustWindow();
        // adjustWindow reads mOfferData, so it depends on onCreate's processIntent having run
        // before this first resume.
        super.onResume();
        // The flag is true while this popup is in the foreground; onPause sets it back to false.
        SSBPOfferManager.setOfferPopupDisplayStatus(true);
    }
}
