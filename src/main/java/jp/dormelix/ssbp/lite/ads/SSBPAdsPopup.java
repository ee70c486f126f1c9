/*
 * Connects the shared ads manager to the interstitial activity. Construction registers two
 * listeners on the manager singleton, which later delivers an ad record through onData and HTML
 * through one of the show callbacks. Each show callback records the ad type and passes the HTML to
 * a handler. The handler skips it when popups are disabled or when it matches, ignoring case, the
 * HTML the manager last stored; otherwise it starts the activity unless the manager's showing flag
 * is already set. The manager fields mAdsPopupHtml and mAdsPopupShowing are shared state read and
 * written here, and the public methods forward settings and reloads to the manager.
 */
package jp.dormelix.ssbp.lite.ads;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

import jp.dormelix.ssbp.core.ads.SSBPAdsManager;
import jp.dormelix.ssbp.core.db.TSsbpAds;
import jp.dormelix.ssbp.core.logger.LogUtil;

public final class SSBPAdsPopup {

    public enum AdsSize {SMALL, MEDIUM, LARGE}
    public enum AdsTime {
        TIME_ALWAYS, TIME_ONCE,
        TIME_5M, TIME_15M, TIME_30M,
        TIME_1H, TIME_3H, TIME_6H, TIME_12H, TIME_24H
    }
    public enum AdsContent {NONE, SSBP, TAG, TAG_SS}

    //declare
    private static final String TAG = "SSBPAdsPopup - ";
    private final Context context;
    /**
     * Type code of the most recent show callback, sent to the activity as its type extra. It
     * starts at 0, and showNoData sets it to the manager's none code.
     */
    private int mType = 0;
    /**
     * Last ad record from onData; its id, when non-blank, is added to the intent that onShow
     * builds.
     */
    private TSsbpAds mSsbpAds;

    //control
    public SSBPAdsPopup(Context context) {
        this.context = context;
        initData();
    }

    private void initData() {
        // Registration happens in the constructor, so manager callbacks reach this instance as
        // soon as it exists.
        SSBPAdsManager.getInstance(this.context).setAdsPopupListener(onShowAdsPopupListener());
        SSBPAdsManager.getInstance(this.context).setAdsInterstitialListener(onShowAdsInterstitialListener());
    }

    private boolean isShowing() {
        return SSBPAdsManager.getInstance(context).mAdsPopupShowing;
    }

    //Show
    private SSBPAdsManager.SSBPAdsInterstitialListener onShowAdsInterstitialListener() {
        return new SSBPAdsManager.SSBPAdsInterstitialListener() {
            @Override
            public void onClose() {
                // Only logs; closing needs no action here.
                LogUtil.e("%s - onShowAdsInterstitialListener - onClose", TAG);
            }
        };
    }

    private SSBPAdsManager.SSBPAdsListener onShowAdsPopupListener() {
        return new SSBPAdsManager.SSBPAdsListener() {

            @Override
            public void onData(TSsbpAds ads) {
                mSsbpAds = ads;
            }

            @Override
            public void showAds(String html) {
                SSBPAdsPopup.this.mType = SSBPAdsManager.ADS_TYPE_ADS;
                SSBPAdsPopup.this.onShowAds(html);
            }

            @Override
            public void showAdTag(String html) {
                SSBPAdsPopup.this.mType = SSBPAdsManager.ADS_TYPE_GAM_TAG;
                SSBPAdsPopup.this.onShowAdTag(html);
            }

            @Override
            public void showAdTagSs(String html) {
                SSBPAdsPopup.this.mType = SSBPAdsManager.ADS_TYPE_SS_TAG;
                SSBPAdsPopup.this.onShowAdTagSs(html);
            }

            @Override
            public void showNoData() {
                // Nothing is shown; only the type changes, and a later onShow call would send it.
                SSBPAdsPopup.this.mType = SSBPAdsManager.ADS_TYPE_NONE;
            }

        };
    }

    private void onShow(String html, String url) {
        LogUtil.w(TAG, "onShow");
        // The showing flag is set before the activity starts, so an ad arriving while one is
        // showing is dropped. SINGLE_TOP with CLEAR_TOP reuses a running activity at the top and
        // delivers the intent to its onNewIntent.
        if (!isShowing())
            try {
                Intent intent = new Intent(context, SSBPAdsInterstitial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("html", html);
                intent.putExtra("url", url);

                // The id is added only when the last record has a non-blank one; otherwise a
                // freshly created activity has no id and does not log taps.
                if(mSsbpAds != null && mSsbpAds.adsId != null && mSsbpAds.adsId.trim().length() > 0)
                    intent.putExtra("ads_id", mSsbpAds.adsId);
                intent.putExtra("type", mType);

                SSBPAdsManager.getInstance(context).mAdsPopupShowing = true;
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }

    //Handled Ads
    /**
     * call this function to show real Ads content from server.
     * <p>
     * Param html Html from server.
     *
     * @param html (Required)
     */
    private void onShowAds(String html) {
        try {
            if(SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
                boolean isShow;

                //Content
                if(SSBPAdsManager.getInstance(context).mAdsPopupHtml == null) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                }
                else if(!SSBPAdsManager.getInstance(context).mAdsPopupHtml.equalsIgnoreCase(html)) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                }
                else
                    isShow = false;
                LogUtil.w(TAG, "onShowAds - isShow=" + isShow);

                if(isShow)
                    onShow(html, null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call this function to show ad tag content directly.
     * <p>
     * Param html (Required) Html of the ad tag.
     *
     * @param html (Required)
     */
    private void onShowAdTag(String html) {
        try {
            if(SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
                boolean isShow;

                //Content
                if(SSBPAdsManager.getInstance(context).mAdsPopupHtml == null) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                }
                else if(!SSBPAdsManager.getInstance(context).mAdsPopupHtml.equalsIgnoreCase(html)) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                }
                else
                    isShow = false;

                // Tag HTML gets a fixed local base URL, unlike plain ads and the Ss tag, which
                // pass null.
                if(isShow)
                    onShow(html, "http://localhost/");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call this function to show ad tag content directly, without a base url.
     * <p>
     * Param html (Required) Html of the ad tag.
     *
     * @param html (Required)
     */
    private void onShowAdTagSs(String html) {
        try {
            if(SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
                boolean isShow;

                //Content
                if(SSBPAdsManager.getInstance(context).mAdsPopupHtml == null) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                }
                else if(!SSBPAdsManager.getInstance(context).mAdsPopupHtml.equalsIgnoreCase(html)) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                }
                else
                    isShow = false;

                // Same dedup as the other handlers; only the null base URL sets this path apart
                // from the plain tag.
                if(isShow)
                    onShow(html, null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    //End Handled Ads

    public void setTimeShowPopup(AdsTime adsTime) {
        SSBPAdsManager.getInstance(context).setTimeShowPopup(adsTime);
    }

    /**
     * this function to get Ads Popup Enable.
     */
    public boolean getAdsPopupEnable() {
        return SSBPAdsManager.getInstance(context).getAdsPopupEnable();
    }

    /**
     * this function to set Ads Popup Enable.
     */
    public void setAdsPopupEnable(boolean adsPopupEnable) {
        SSBPAdsManager.getInstance(context).setAdsPopupEnable(adsPopupEnable);
    }

    /**
     * function to refresh the ads popup when it is enabled.
     */
    public void onReloadAds() {
        // Refresh is requested only while popups are enabled; otherwise the call does nothing.
        if(SSBPAdsManager.getInstance(context).getAdsPopupEnable())
            SSBPAdsManager.getInstance(context).onRefreshPopup();
    }

    /**
     * function to initialize ads popup.
     */
    public void initAds(AdsSize adsSize) {
        SSBPAdsManager.getInstance(context).initAdsPopup(adsSize);
    }

    /**
     * Writes a debug line through the imported Logger, then starts the activity; a null intent
     * returns without starting anything. Exceptions from startActivity propagate to the catch in
     * onShow.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
