/*
 * Delivers beacon- and push-driven ads to three slots, banner, text and popup, through one shared
 * instance. Callers size the slots with initAdsBanner and initAdsPopup, then feed beacon sightings
 * to loadAdsByBeacon or push ids to loadAdsByPush. Each request goes to SSBPScannerManager with an
 * SSBPAdsResponse callback. The callback's result is flattened by onParserData and handled by the
 * processor for that slot, which picks a direct ad, an ad tag or a raw tag string, fills HTML_WEB
 * and passes the page to the slot's SSBPAdsListener. Popups are also gated by a repeat interval,
 * and each processed response is reported to the AdsListener.
 */
package jp.dormelix.ssbp.core.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.dormelix.ssbp.core.SSBPDateTime;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.db.TSsbpAds;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.listener.AdsListener;
import jp.dormelix.ssbp.core.listener.SSBPListener;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPAdTag;
import jp.dormelix.ssbp.core.model.SSBPAds;
import jp.dormelix.ssbp.core.model.SSBPStore;
import jp.dormelix.ssbp.lite.SSBPScannerManager;
import jp.dormelix.ssbp.lite.SSBPSdkIF;
import jp.dormelix.ssbp.lite.ads.SSBPAdsBanner;
import jp.dormelix.ssbp.lite.ads.SSBPAdsPopup;

/**
 * Slot configuration, listeners and popup timing live in instance fields, and all callers of
 * getInstance share them, so a setting made by one screen applies to every other user of the
 * manager.
 */
public class SSBPAdsManager {

    public static final boolean USE_WEBVIEW_DEBUG = false;
    private static final String TAG = "SSBPAdsManager - ";
    private static final boolean USE_DETECT_HYPERLINK = true;
    /**
     * These width x height strings are sent as the size argument of each request. Their numbers
     * match the dp dimensions set in initAdsBanner and initAdsPopup, except that text banners
     * always send the small banner size.
     */
    private static final String ADS_BANNER_SMALL = "320x50";
    private static final String ADS_BANNER_MEDIUM = "320x100";
    private static final String ADS_BANNER_LARGE = "728x90";
    private static final String ADS_POPUP_SMALL = "320x100";
    private static final String ADS_POPUP_MEDIUM = "320x250";
    private static final String ADS_POPUP_LARGE = "728x250";
    /**
     * These slot names are compared case-insensitively with an ad's action and with a push's
     * adType; ADS_POPUP also labels popup reports to the AdsListener.
     */
    public static final String ADS_TEXT = "text";
    public static final String ADS_BANNER = "banner";
    private static final String ADS_POPUP = "popup";
    /**
     * The placeholders are filled with String.replace, which substitutes every occurrence, so the
     * template must keep each marker unique to its slot.
     */
    private final String REPLACE_HEADER_DATA = "REPLACE_HEADER_DATA";
    private final String REPLACE_BODY_DATA = "REPLACE_BODY_DATA";
    private final String REPLACE_FONT_SIZE = "REPLACE_FONT_SIZE";
    private final String REPLACE_WIDTH_SIZE = "REPLACE_WIDTH_SIZE";
    private final String REPLACE_HEIGHT_SIZE = "REPLACE_HEIGHT_SIZE";
    /**
     * In the filled page, the outer div has a fixed pixel width and height, and the middle div is
     * centred vertically inside it by top 50% plus translateY(-50%). Header data goes into head
     * and ad content into the middle div. REPLACE_FONT_SIZEpx becomes, for example, 14px once
     * filled.
     */
    private final String HTML_WEB = "\n<!DOCTYPE html><html>\n" +
            "\t<head>\n" +
            "\t\t<meta name='viewport' content=\"width=device-width\"/>\n" +
            "\t\t<style>" +
            "*{font-size:REPLACE_FONT_SIZEpx; margin:0;}\n" +
            "\t\t\t\tp, a, span{margin: 0 auto;}\n" +
            "\t\t\t\timg{max-width:100% ; height:auto;}\n" +
            "\t\t\t\tdiv.outer-div {width:REPLACE_WIDTH_SIZEpx; height:REPLACE_HEIGHT_SIZEpx;}\n" +
            "\t\t\t\tdiv.middle-div {position:relative; top:50% ; -webkit-transform:translateY(-50%); -ms-transform:translateY(-50%); transform:translateY(-50%);}\n" +
            "\t\t\t\tdiv.middle-div img{display:block;}\n" +
            "\t\t</style>\n" +
            "\t\t<style type=\"text/css\">\n" +
            "\t\t\t\tbody{margin:0 auto;}\n" +
            "\t\t</style>\n" +
            "\t\tREPLACE_HEADER_DATA\n" +
            "\t</head>\n" +
            "\t<body>\n" +
            "\t\t<div class=\"outer-div\">\n" +
            "\t\t\t<div class=\"middle-div\">\n" +
            "\t\t\t\tREPLACE_BODY_DATA\n" +
            "\t\t\t</div>\n" +
            "\t\t</div>\n" +
            "\t</body>\n" +
            "</html>";

    public static final int ADS_TYPE_NONE = 0;
    public static final int ADS_TYPE_ADS = 1;
    public static final int ADS_TYPE_GAM_TAG = 2;
    public static final int ADS_TYPE_SS_TAG = 3;


    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static SSBPAdsManager instance;
    private SSBPAdsBanner.AdsType mAdsBannerType;
    private SSBPAdsBanner.AdsSize mAdsBannerSize;
    private SSBPAdsPopup.AdsSize mAdsPopupSize;
    private SSBPAdsPopup.AdsTime mAdsPopupTime;
    private SSBPAdsPopup.AdsContent mAdsPopupContent;
    private SSBPAdsBanner.AdsContent mAdsBannerContent;
    /**
     * Maps a beacon id to the proximity last seen for it, so banner and text ads reload only when
     * that proximity changes.
     */
    private final HashMap<String, Integer> mBeaconDetectStatus;
    private SSBPAdsListener mAdsPopupListener, mAdsBannerListener;
    private SSBPAdsInterstitialListener mAdsInterstitialListener;
    private AdsListener mAdsListener;
    /**
     * The enable flags gate the loaders. mAdsPopupShowOnceTime becomes true after the first popup
     * is shown and drives TIME_ONCE. mAdsPopupRefresh lets the next popup bypass the interval
     * check and is cleared once a popup is shown.
     */
    private boolean mAdsTextEnable, mAdsBannerEnable, mAdsPopupEnable, mAdsPopupShowOnceTime, mAdsPopupRefresh;
    /**
     * While this is true, loadAdsByBeacon requests no popup; onResetAdsPopup clears it.
     */
    public boolean mAdsPopupShowing;

    /**
     * All sizes are in dp, derived from pixel width divided by density, and stay 0 until the
     * matching init call runs.
     */
    private int adsBannerWidth, adsBannerHeight, adsPopupWidth, adsPopupHeight, adsScreenWidth;
    public String mAdsPopupHtml;
    private Context mContext;
    /**
     * The CSS font size in pixels for banners and for every popup size except LARGE.
     */
    private final int mFontSize = 14;
    /**
     * Starts at 30, but getInstance overwrites it with 10 dp converted to pixels; large popups use
     * it as their font size.
     */
    private int mFontSizeScale;
    /**
     * Maps a direct popup ad's id to the time it was last accepted for display, in the same
     * yyyy/MM/dd HH:mm:ss form that isTimeShowAdsPopup parses. It is kept only in memory.
     */
    private final HashMap<String, String> mAdsPopupExist;
    /**
     * Starts with every slot disabled, text banners, small sizes, popups allowed every time, and
     * no content shown.
     */
    private SSBPAdsManager(Context context) {
        mAdsBannerType = SSBPAdsBanner.AdsType.TEXT;
        mAdsBannerSize = SSBPAdsBanner.AdsSize.SMALL;
        mAdsPopupSize = SSBPAdsPopup.AdsSize.SMALL;
        mAdsPopupTime = SSBPAdsPopup.AdsTime.TIME_ALWAYS;
        mAdsPopupContent = SSBPAdsPopup.AdsContent.NONE;
        mAdsBannerContent = SSBPAdsBanner.AdsContent.NONE;

        mAdsTextEnable = false;
        mAdsBannerEnable = false;
        mAdsPopupEnable = false;
        mAdsPopupShowing = false;
        mAdsPopupRefresh = false;

        adsBannerWidth = adsBannerHeight = adsPopupWidth = adsPopupHeight = adsScreenWidth = 0;

        mFontSizeScale = 30;

        mAdsPopupExist = new HashMap<>();
        mBeaconDetectStatus = new HashMap<>();

        mAdsPopupShowOnceTime = false;

        mContext = context;
    }
    /**
     * Double-checked locking builds the instance once. Every call then replaces mContext with the
     * caller's context and recomputes the large-popup font size. The latest caller's context is
     * therefore the one used for Activity casts, storage and requests. For example, density 2.625
     * gives 10 × 2.625 + 0.5 = 26.75, truncated to 26.
     */
    public static SSBPAdsManager getInstance(Context context){
        if (instance == null) {
            synchronized (SSBPAdsManager.class) {
                if (instance == null) {
                    instance = new SSBPAdsManager(context);
                }
            }
        }
        instance.mContext = context;
        instance.mFontSizeScale = instance.dpToPixels(context,10);

        return instance;
    }

    /**
     * Precondition: mContext must be an Activity, because the window manager is reached through a
     * cast. Sizes are SMALL 320x50, MEDIUM 320x100 and LARGE 728x90, and a TEXT type forces the
     * height to 50. Unlike initAdsPopup, this requests an ad at once, for the default beacon,
     * which is null when no beacon history exists.
     */
    public void initAdsBanner(SSBPAdsBanner.AdsSize size, SSBPAdsBanner.AdsType adsBannerType){

        mAdsBannerEnable = true;
        mAdsBannerSize = size;
        mAdsBannerType = adsBannerType;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The screen width is converted to dp and rounded to the nearest whole number. For
        // example, 1080 px at density 2.625 gives 411.43, plus 0.5 is 411.93, truncated to 411.
        float dpWidth = metrics.widthPixels / mContext.getResources().getDisplayMetrics().density;
        adsScreenWidth = (int)(dpWidth + 0.5f);

        adsBannerWidth = 320;
        if(mAdsBannerSize == SSBPAdsBanner.AdsSize.MEDIUM){
            adsBannerHeight = 100;
        }else if(mAdsBannerSize == SSBPAdsBanner.AdsSize.LARGE){
            adsBannerWidth = 728;
            adsBannerHeight = 90;
        }else{
            adsBannerHeight = 50;
        }
        // A text banner always uses a 50 dp height, whatever size was passed.
        if(mAdsBannerType == SSBPAdsBanner.AdsType.TEXT){
            adsBannerHeight = 50;
        }

        TSsbpBeacon beaconDefault = getDefaultBeaconInfo();

        loadAdsBannerByBeacon(beaconDefault);

        onResetAdsBanner();
    }

    public void onResetAdsBanner(){

    }

    /**
     * Marks the popup slot as empty, not showing and with no cached HTML, so that loadAdsByBeacon
     * will request popups again.
     */
    public void onResetAdsPopup(){
        mAdsPopupShowing = false;
        mAdsPopupHtml = null;
        mAdsPopupContent = SSBPAdsPopup.AdsContent.NONE;
    }


    /**
     * Precondition: mContext must be an Activity. Sizes are SMALL 320x100, MEDIUM 320x250 and
     * LARGE 728x250. No ad is requested here; popups arrive through loadAdsByBeacon,
     * onRefreshPopup or loadAdsByPush.
     */
    public void initAdsPopup(SSBPAdsPopup.AdsSize size){
        mAdsPopupEnable = true;
        mAdsPopupSize = size;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float dpWidth = metrics.widthPixels / mContext.getResources().getDisplayMetrics().density;
        adsScreenWidth = (int)(dpWidth + 0.5f);

        adsPopupWidth = 320;
        if(mAdsPopupSize == SSBPAdsPopup.AdsSize.MEDIUM){
            adsPopupHeight = 250;
        }else if(mAdsPopupSize == SSBPAdsPopup.AdsSize.LARGE){
            adsPopupWidth = 728;
            adsPopupHeight = 250;
        }else{
            adsPopupHeight = 100;
        }

        onResetAdsPopup();
    }


    /**
     * Adding 0.5 before the int cast rounds half up. For example, 10 dp at density 2.75 gives 27.5
     * + 0.5 = 28.
     */
    private int dpToPixels(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Picks one beacon from the detection history according to the configured select mode. NEAREST
     * sorts the returned list in place by rssi, strongest first, so rssi values of -70, -55 and
     * -80 give -55. LATEST takes the last entry. A null or empty history returns null.
     */
    private TSsbpBeacon getDefaultBeaconInfo() {
        TSsbpBeacon beaconDefault = null;
        ArrayList<TSsbpBeacon> beacons = SSBPSdkIF.getInstance(mContext).getBeaconDetectHistory();
        if(beacons != null && beacons.size() > 0){
            switch (SSBPSdkIF.getInstance(mContext).getAdsBeaconSelectMode()){
                case NEAREST:
                    Collections.sort(beacons, new Comparator<TSsbpBeacon>() {
                        @Override
                        public int compare(TSsbpBeacon u1, TSsbpBeacon u2) {

                            return u2.rssi.compareTo(u1.rssi);
                        }
                    });
                    beaconDefault = beacons.get(0);
                    break;
                case LATEST:
                    beaconDefault = beacons.get(beacons.size() - 1);
                    break;
            }
        }
        return beaconDefault;
    }

    /**
     * Does nothing while the banner slot is disabled. The response goes to onProcessAdsBanner, and
     * the callback's beacon argument is ignored.
     */
    private void loadAdsBannerByBeacon(TSsbpBeacon beacon) {
        if (mAdsBannerEnable) {
            SSBPScannerManager.getInstance(mContext).getAdvertisement(beacon, getAdsBannerType(),
                    getAdsBannerSize(), new SSBPAdsResponse() {
                @Override
                public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                    onProcessAdsBanner(ads, adsTag, adsTagSs);
                }
            });
        }
    }

    /**
     * Only TEXT maps to ADS_TEXT; every other banner type requests ADS_BANNER.
     */
    public String getAdsBannerType() {
        return mAdsBannerType == SSBPAdsBanner.AdsType.TEXT ? ADS_TEXT : ADS_BANNER;
    }

    /**
     * Text ads are requested with the banner size string. When the banner type is TEXT,
     * getAdsBannerSize also resets the banner dimensions to 320x50.
     */
    private void loadAdsTextByBeacon(TSsbpBeacon beacon) {
        if (mAdsTextEnable) {
            SSBPScannerManager.getInstance(mContext).getAdvertisement(beacon, ADS_TEXT, getAdsBannerSize(), new SSBPAdsResponse() {
                @Override
                public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                    onProcessAdsText(ads, adsTag, adsTagSs);
                }
            });
        }
    }

    private void loadAdsPopupByBeacon(TSsbpBeacon beacon) {
        if (mAdsPopupEnable) {
            SSBPScannerManager.getInstance(mContext).getAdvertisement(beacon, ADS_POPUP,
                    getAdsPopupSize(), new SSBPAdsResponse() {
                @Override
                public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                    onProcessAdsPopup(ads, adsTag, adsTagSs);
                }
            });
        }
    }

    /**
     * Besides choosing the size string, a TEXT type rewrites the banner dimensions to 320x50, so
     * any request made through this method keeps them consistent with a text slot.
     */
    private String getAdsBannerSize() {
        if (mAdsBannerType == SSBPAdsBanner.AdsType.TEXT) {
            adsBannerWidth = 320;
            adsBannerHeight = 50;
            return ADS_BANNER_SMALL;
        }
        if (mAdsBannerSize == SSBPAdsBanner.AdsSize.SMALL) {
            return ADS_BANNER_SMALL;
        }
        if (mAdsBannerSize == SSBPAdsBanner.AdsSize.MEDIUM) {
            return ADS_BANNER_MEDIUM;
        }
        return ADS_BANNER_LARGE;
    }

    private String getAdsPopupSize() {
        if (mAdsPopupSize == SSBPAdsPopup.AdsSize.SMALL) {
            return ADS_POPUP_SMALL;
        }
        if (mAdsPopupSize == SSBPAdsPopup.AdsSize.MEDIUM) {
            return ADS_POPUP_MEDIUM;
        }
        return ADS_POPUP_LARGE;
    }

    /**
     * The listener passed in replaces the previous one for all later reports. A null beacon falls
     * back to the default beacon, and a beacon with no uuid ends the call. Banner and text reload
     * only when proximity differs from the last value stored for that beacon id. Popups are
     * requested whenever none is showing; their interval gate runs later, in onProcessAdsPopup.
     */
    public void loadAdsByBeacon(TSsbpBeacon beacon, AdsListener adsListener) {

        mAdsListener = adsListener;

        if(beacon == null){
            beacon = getDefaultBeaconInfo();
        }

        if(beacon == null || beacon.uuid == null){
            return;
        }

        // A first sighting compares against -1, so it loads unless the proximity itself is -1. For
        // example, proximity 2 loads and is stored, a repeat 2 skips, and a change to 3 loads
        // again.
        int oldStatus = -1;
        if(mBeaconDetectStatus.containsKey(beacon.beaconId)){
            oldStatus = mBeaconDetectStatus.get(beacon.beaconId);
        }
        boolean needLoadAds = oldStatus != beacon.proximity;
        if (needLoadAds) {
            mBeaconDetectStatus.put(beacon.beaconId, beacon.proximity);
            loadAdsBannerByBeacon(beacon);
            loadAdsTextByBeacon(beacon);
        }

        // This calls getInstance again, which returns this instance but also reapplies mContext
        // and recomputes the font scale.
        boolean show = !getInstance(mContext).mAdsPopupShowing;
        if (show) {
            loadAdsPopupByBeacon(beacon);
        }
    }

    /**
     * adType chooses the slot: "popup", in any case, goes to the popup processor and anything else
     * to the banner processor. The chosen slot is enabled even if it had been turned off. adType
     * is dereferenced inside the callback, so it must not be null.
     */
    public void loadAdsByPush(String pushId, String adType, String adSize){

        LogUtil.w(TAG, "loadAdsByPush - pushId=" + pushId + " - adType=" + adType + " - adSize=" + adSize);
        SSBPScannerManager.getInstance(mContext).getPushAd(pushId, adType, adSize, new SSBPAdsResponse() {
            @Override
            public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                if(adType.equalsIgnoreCase(ADS_POPUP)){
                    mAdsPopupEnable = true;
                    onProcessAdsPopup(ads, adsTag, adsTagSs);
                }else{
                    mAdsBannerEnable = true;
                    onProcessAdsBanner(ads, adsTag, adsTagSs);
                }
            }
        });
    }

    /**
     * Delivers the server's ads list, of which only the first entry is used, plus an ad tag, a raw
     * tag string and the beacon.
     */
    public interface SSBPAdsResponse{
        void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon);
    }

    /**
     * Precedence is a direct ad whose action is text or banner, then a tag with a non-blank body,
     * then a non-blank raw tag string. A banner-action ad leaves title and body null, because only
     * a text action fills them. The listener is always called with ADS_TEXT, with nulls when
     * nothing matched or parsing threw.
     */
    private void onProcessAdsText(List<SSBPAds> adsList, SSBPAdTag adsTag, String adsTagSs) {
        String adsTitle, adsBody;
        adsTitle = adsBody = null;
        try {
            TSsbpAds ads = onParserData(adsList);
            if(ads.adsAction != null && (ads.adsAction.equalsIgnoreCase(ADS_TEXT)
                    || ads.adsAction.equalsIgnoreCase(ADS_BANNER))){
                if(ads.adsAction.equalsIgnoreCase(ADS_TEXT)){
                    adsTitle = ads.adsTitle;
                    adsBody = ads.adsBody;
                }
            }else if(adsTag != null && adsTag.getBody() != null && adsTag.getBody().trim().length() > 0){
                adsTitle = adsTag.getHead();
                adsBody = adsTag.getBody();
            }else if(adsTagSs != null && adsTagSs.trim().length() > 0){
                adsBody = adsTagSs;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mAdsListener != null){
            mAdsListener.onAds(ADS_TEXT, adsTitle, adsBody);
        }
    }

    /**
     * onData receives the parsed ad before rendering, even when the ad is empty. Exactly one show
     * method follows, with showNoData when nothing matches or anything throws. Content type is
     * recorded only when a listener exists. The AdsListener always gets ADS_BANNER, with the body
     * set to the inner fragment, not the full page.
     */
    private void onProcessAdsBanner(List<SSBPAds> adsList, SSBPAdTag adsTag, String adsTagSs) {
        String adsTitle = null;
        String adsBody = null;
        try {
            final TSsbpAds ads = onParserData(adsList);
            if(mAdsBannerListener != null){
                mAdsBannerListener.onData(ads);
            }

            // The outer div is as wide as the screen in dp, not the banner width, and as tall as
            // the banner.
            String htmlWebview = HTML_WEB.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSize))
                    .replace(REPLACE_WIDTH_SIZE, String.valueOf(adsScreenWidth)).replace(REPLACE_HEIGHT_SIZE, String.valueOf(adsBannerHeight));
            if(ads.adsAction != null && (ads.adsAction.equalsIgnoreCase(ADS_TEXT)
                    || ads.adsAction.equalsIgnoreCase(ADS_BANNER))){
                String textBody;
                String textHead;
                if(ads.adsAction.equalsIgnoreCase(ADS_TEXT)){
                    // A text ad renders as a bold title, a line break, then the body. For example,
                    // "Sale" and "Today" give <b>Sale</b><br>Today.
                    textBody = "<b>" + ads.adsTitle + "</b><br>" + ads.adsBody;
                    textHead = "";
                    adsTitle = ads.adsTitle;
                    adsBody = ads.adsBody;
                }else{
                    // Ad-supplied HTML wins if it is non-blank. Otherwise the image is centred,
                    // and it is wrapped in a link only when the landing URL is non-blank.
                    if(ads.adsHtml != null && ads.adsHtml.trim().length() > 0){
                        textBody = ads.adsHtml;
                    }else{
                        String lpUrl = ads.adsLP;
                        textBody = "<center><img src=\"" + ads.adsLink + "\"/></center>";
                        if(lpUrl != null && lpUrl.trim().length() > 0){
                            textBody = "<center><a href=\"" + lpUrl + "\"> <img src=\"" + ads.adsLink + "\"/></a></center>";
                        }
                    }
                    textHead = "";
                    adsBody = textBody;
                }
                // The header is filled before the body, so ad content inserted into the body is
                // not scanned again for the header marker.
                textBody = htmlWebview.replace(REPLACE_HEADER_DATA, textHead).replace(REPLACE_BODY_DATA, textBody);
                if(mAdsBannerListener != null){
                    mAdsBannerContent = SSBPAdsBanner.AdsContent.SSBP;
                    mAdsBannerListener.showAds(textBody);
                }
            }else if(adsTag != null && adsTag.getBody() != null && adsTag.getBody().trim().length() > 0){
                String textHead = adsTag.getHead();
                String textBody = adsTag.getBody();
                // A null head makes String.replace throw, and the catch below turns that into
                // showNoData.
                String html = htmlWebview.replace(REPLACE_HEADER_DATA, textHead).replace(REPLACE_BODY_DATA, textBody);
                if(mAdsBannerListener != null){
                    mAdsBannerContent = SSBPAdsBanner.AdsContent.TAG;
                    mAdsBannerListener.showAdTag(html);
                }
                adsTitle = textHead;
                adsBody = textBody;
            }else if(adsTagSs != null && adsTagSs.trim().length() > 0){
                String textBody = adsTagSs;
                textBody = htmlWebview.replace(REPLACE_HEADER_DATA, "").replace(REPLACE_BODY_DATA, textBody);
                if(mAdsBannerListener != null){
                    mAdsBannerContent = SSBPAdsBanner.AdsContent.TAG_SS;
                    mAdsBannerListener.showAdTagSs(textBody);
                }
                adsBody = adsTagSs;
            }else{
                onShowNoDataAdsBanner();
            }
        }catch (Exception e){
            e.printStackTrace();
            onShowNoDataAdsBanner();
        }

        if(mAdsListener != null){
            mAdsListener.onAds(ADS_BANNER, adsTitle, adsBody);
        }
    }

    /**
     * Rendering follows the banner pattern, but direct ads count only when their action is popup.
     * Those are gated per ad id in memory, while tag and raw-string popups share one persisted
     * last-shown time. A shown popup clears the refresh flag, sets the once flag and, for timed
     * modes only, persists the time. A suppressed popup calls no show method.
     */
    private void onProcessAdsPopup(List<SSBPAds> adsList, SSBPAdTag adsTag, String adsTagSs){
        String adsTitle, adsBody;
        adsTitle = adsBody = null;
        try {
            final TSsbpAds ads = onParserData(adsList);

            if(mAdsPopupListener != null){
                mAdsPopupListener.onData(ads);
            }

            String htmlWebview = HTML_WEB;
            // Only LARGE popups use the density-scaled font; the others use the fixed 14 px.
            if(mAdsPopupSize == SSBPAdsPopup.AdsSize.LARGE){
                htmlWebview = htmlWebview.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSizeScale));
            }else{
                htmlWebview = htmlWebview.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSize));
            }
            // The outer div gets the popup width and a height of 0, unlike banners, which use the
            // screen width and banner height.
            htmlWebview = htmlWebview.replace(REPLACE_WIDTH_SIZE, String.valueOf(adsPopupWidth)).replace(REPLACE_HEIGHT_SIZE, String.valueOf(0));

            if(ads.adsAction != null && ads.adsAction.equalsIgnoreCase(ADS_POPUP)){
                String textBody;
                String textHead;
                if(ads.adsHtml != null && ads.adsHtml.trim().length() > 0){
                    textBody = ads.adsHtml;
                }else{
                    String lpUrl = ads.adsLP;
                    textBody = "<center><img src=\"" + ads.adsLink + "\"/></center>";
                    if(lpUrl != null && lpUrl.trim().length() > 0){
                        textBody = "<center><a href=\"" + lpUrl + "\"> <img src=\"" + ads.adsLink + "\"/></a></center>";
                    }
                }
                // The body is captured before the interval gate, so it is reported to the
                // AdsListener even when the popup is suppressed.
                adsBody = textBody;

                textHead = "";
                textBody = htmlWebview.replace(REPLACE_HEADER_DATA, textHead).replace(REPLACE_BODY_DATA, textBody);

                boolean showPopup = true;
                // The first time an ad id is seen, it is stamped and shown without checking the
                // interval. Later responses are shown only after the interval since that stamp has
                // passed, or when a refresh is pending, and then the stamp is renewed.
                if(!mAdsPopupExist.containsKey(ads.adsId)){
                    String dateTime = SSBPDateTime.getCurrentDateString("yyyy/MM/dd HH:mm:ss");
                    mAdsPopupExist.put(ads.adsId, dateTime);
                }else{
                    boolean isTimeValid = isTimeShowAdsPopup(getAdsPopupTime(), mAdsPopupExist.get(ads.adsId));
                    showPopup = isTimeValid || mAdsPopupRefresh;
                    if(showPopup){
                        String dateTime = SSBPDateTime.getCurrentDateString("yyyy/MM/dd HH:mm:ss");
                        mAdsPopupExist.put(ads.adsId, dateTime);
                    }
                }

                if(showPopup){
                    if(mAdsPopupListener != null){
                        mAdsPopupContent = SSBPAdsPopup.AdsContent.SSBP;
                        mAdsPopupListener.showAds(textBody);

                        mAdsPopupRefresh = false;
                        mAdsPopupShowOnceTime = true;
                        // save last show popup
                        if(mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ALWAYS && mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ONCE){
                            saveLastTimeShowAdsPopup(mContext);
                        }
                    }
                }
            }else if(adsTag != null && adsTag.getBody() != null && adsTag.getBody().trim().length() > 0){
                // Tag popups check the persisted time of the last tag or raw-string popup shown,
                // not a per-ad stamp. When the gate fails, title and body stay null in the report.
                boolean isTimeValid = isTimeShowAdsPopup(mContext, getAdsPopupTime());
                if (isTimeValid || mAdsPopupRefresh) {
                    String textHead = adsTag.getHead();
                    String textBody = adsTag.getBody();
                    String html = htmlWebview.replace(REPLACE_HEADER_DATA, textHead).replace(REPLACE_BODY_DATA, textBody);
                    if(mAdsPopupListener != null){
                        mAdsPopupContent = SSBPAdsPopup.AdsContent.TAG;
                        mAdsPopupListener.showAdTag(html);

                        mAdsPopupRefresh = false;
                        mAdsPopupShowOnceTime = true;
                        // save last show popup
                        if(mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ALWAYS && mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ONCE){
                            saveLastTimeShowAdsPopup(mContext);
                        }
                    }
                    adsTitle = textHead;
                    adsBody = textBody;
                }
            }else if(adsTagSs != null && adsTagSs.trim().length() > 0){
                boolean isTimeValid = isTimeShowAdsPopup(mContext, getAdsPopupTime());
                if (isTimeValid || mAdsPopupRefresh) {
                    String textBody = adsTagSs;
                    textBody = htmlWebview.replace(REPLACE_HEADER_DATA, "").replace(REPLACE_BODY_DATA, textBody);
                    if(mAdsPopupListener != null){
                        mAdsPopupContent = SSBPAdsPopup.AdsContent.TAG_SS;
                        mAdsPopupListener.showAdTagSs(textBody);

                        mAdsPopupRefresh = false;
                        mAdsPopupShowOnceTime = true;
                        // save last show popup
                        if(mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ALWAYS && mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ONCE){
                            saveLastTimeShowAdsPopup(mContext);
                        }
                    }
                    adsBody = adsTagSs;
                }
            }else{
                onShowNoDataAdsPopup();
            }
        }catch (Exception e){
            e.printStackTrace();
            onShowNoDataAdsPopup();
        }

        if(mAdsListener != null){
            mAdsListener.onAds(ADS_POPUP, adsTitle, adsBody);
        }
    }

    /**
     * Tells the popup listener, if one is set, that there is nothing to display.
     */
    private void onShowNoDataAdsPopup() {
        if(mAdsPopupListener != null){
            mAdsPopupListener.showNoData();
        }
    }

    /**
     * Tells the banner listener, if one is set, that there is nothing to display.
     */
    private void onShowNoDataAdsBanner() {
        if(mAdsBannerListener != null){
            mAdsBannerListener.showNoData();
        }
    }

    /**
     * Reads the persisted last-shown time and applies the same interval rule as the per-ad check.
     */
    private boolean isTimeShowAdsPopup(Context context, int repeatTime){
        String timeSave = loadLastTimeShowAdsPopup(context);
        return isTimeShowAdsPopup(repeatTime, timeSave);

    }

    /**
     * A missing time, or one shorter than 8 characters, counts as never shown and passes.
     * Otherwise the elapsed seconds must reach the repeat minutes times 60. For example, TIME_15M
     * needs 900 s, so a popup shown at 10:00:00 is refused at 10:14:59 and allowed at 10:15:00. A
     * repeat of 0 passes on any elapsed time of zero or more. Under TIME_ONCE the result is
     * instead whether no popup has yet been shown in memory.
     */
    private boolean isTimeShowAdsPopup(int repeatTime, String lastTime){
        boolean isTimeValid;
        if(lastTime == null || lastTime.length() < 8){
            isTimeValid = true;
        }else{
            Date timeSave = SSBPDateTime.convertDateStringToDate(lastTime, "yyyy/MM/dd HH:mm:ss");
            Date timeCurrent = new Date(System.currentTimeMillis());
            long diffTimeSeconds = SSBPDateTime.getDiffTime(timeSave, timeCurrent);
            isTimeValid = repeatTime >= 0 && diffTimeSeconds >= repeatTime * 60;
        }
        return mAdsPopupTime == SSBPAdsPopup.AdsTime.TIME_ONCE ? !mAdsPopupShowOnceTime: isTimeValid;
    }

    /**
     * Applies to later popup responses; both the per-ad stamps and the persisted time are kept as
     * they are.
     */
    public void setTimeShowPopup(SSBPAdsPopup.AdsTime timeRepeat){
        mAdsPopupTime = timeRepeat;
    }

    /**
     * Converts the repeat setting into minutes. TIME_ALWAYS becomes 0, so any elapsed time passes,
     * and TIME_ONCE becomes -1, which the interval test always rejects before the once flag
     * overrides it.
     */
    private int getAdsPopupTime(){
        int minutes = 0;
        switch (mAdsPopupTime){
            case TIME_ALWAYS:
                break;
            case TIME_ONCE:
                minutes = -1;
                break;
            case TIME_5M:
                minutes = 5;
                break;
            case TIME_15M:
                minutes = 15;
                break;
            case TIME_30M:
                minutes = 30;
                break;
            case TIME_1H:
                minutes = 60;
                break;
            case TIME_3H:
                minutes = 180;
                break;
            case TIME_6H:
                minutes = 360;
                break;
            case TIME_12H:
                minutes = 720;
                break;
            case TIME_24H:
                minutes = 1440;
                break;
        }
        return minutes;
    }

    /**
     * Stores the current time under a key made of the package name plus a fixed suffix, using the
     * same pattern that isTimeShowAdsPopup parses. The three-argument storeString takes the value
     * before the key. Failures are printed and dropped.
     */
    private synchronized void saveLastTimeShowAdsPopup(Context context){
        try{
            String timeSave = SSBPDateTime.getCurrentDateString("yyyy/MM/dd HH:mm:ss");
            LogUtil.v(TAG + "saveLastTimeShowAdsPopup - dateTime=" + timeSave);
            SSBPUtility.storeString(context, timeSave, context.getPackageName() + "KEY_ADS_SHOW_POPUP_TIME");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the value stored under the same key; isTimeShowAdsPopup treats a null or short result
     * as never shown.
     */
    private synchronized String loadLastTimeShowAdsPopup(Context context){
        String timeSave = SSBPUtility.storeString(context, context.getPackageName() + "KEY_ADS_SHOW_POPUP_TIME");
        return timeSave;
    }


    /**
     * Always returns a non-null TSsbpAds. A null or empty list leaves every field null, which
     * sends the processors on to the tag branches. Only the first ad is read. Text keys lp, size,
     * title, body and html, and the link key image, are matched exactly, other keys are ignored,
     * and a repeated key keeps its last value.
     */
    private TSsbpAds onParserData(List<SSBPAds> adsList){
        TSsbpAds ads = new TSsbpAds();
        if(adsList != null && adsList.size() > 0){
            SSBPAds ssbpAds = adsList.get(0);
            ads.adsId = ssbpAds.getAdsId();
            ads.adsName = ssbpAds.getAdsName();
            ads.adsAction = ssbpAds.getAdsAction();
            List<SSBPStore> texts = ssbpAds.getAdsTexts();
            for(SSBPStore store : texts){
                switch (store.getKey()){
                    case "lp":
                        ads.adsLP = store.getValue();
                        break;
                    case "size":
                        ads.adsSize = store.getValue();
                        break;
                    case "title":
                        ads.adsTitle = store.getValue();
                        break;
                    case "body":
                        ads.adsBody = store.getValue();
                        break;
                    case "html":
                        ads.adsHtml = store.getValue();
                        break;
                }
            }

            List<SSBPStore> links = ssbpAds.getAdsLinks();
            for(SSBPStore store : links){
                switch (store.getKey()){
                    case "image":
                        ads.adsLink = store.getValue();
                        break;
                }
            }
            ads.adsStartAt = SSBPUtility.makeUTCDateTimeToString(ssbpAds.getAdsStartAt());
            ads.adsEndAt = SSBPUtility.makeUTCDateTimeToString(ssbpAds.getAdsEndAt());
        }

        return ads;
    }


    /**
     * A null or blank URL is ignored. Failures to start the activity, for example when nothing
     * handles the URL or a non-Activity context lacks the new-task flag, are printed and dropped.
     */
    public void openBrowser(String url){
        if(url != null && url.trim().length() > 0){
            try{
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivitySafely(mContext, myIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Logs a fixed marker through the imported Logger, then starts the intent on the given
     * context; a null intent does nothing.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public void setAdsBannerEnable(boolean enable){
        mAdsBannerEnable = enable;
    }
    public boolean getAdsBannerEnable(){
        return mAdsBannerEnable;
    }
    /**
     * The processors check this listener for null on every response, so setting null stops
     * rendering and also stops the banner content type from being updated.
     */
    public synchronized void setAdsBannerListener(SSBPAdsListener listener){
        mAdsBannerListener = listener;
    }

    public void setAdsPopupEnable(boolean enable){
        mAdsPopupEnable = enable;
    }
    public boolean getAdsPopupEnable(){
        return mAdsPopupEnable;
    }
    /**
     * The same null rules apply to the popup slot: with no listener, content type, refresh flag
     * and persisted time stay unchanged.
     */
    public synchronized void setAdsPopupListener(SSBPAdsListener listener){
        mAdsPopupListener = listener;
    }
    public synchronized SSBPAdsInterstitialListener getAdsInterstitialListener(){
        return mAdsInterstitialListener;
    }
    public synchronized void setAdsInterstitialListener(SSBPAdsInterstitialListener listener){
        mAdsInterstitialListener = listener;
    }

    public void setAdsTextEnable(boolean enable){
        mAdsTextEnable = enable;
    }
    public boolean getAdsTextEnable(){
        return mAdsTextEnable;
    }

    /**
     * These sizes are in dp and read 0 until initAdsBanner or initAdsPopup has run.
     */
    public int getAdsBannerWidth() {
        return adsBannerWidth;
    }
    public int getAdsBannerHeight() {
        return adsBannerHeight;
    }
    public int getAdsPopupWidth() {
        return adsPopupWidth;
    }
    public int getAdsPopupHeight() {
        return adsPopupHeight;
    }
    public int getAdsScreenWidth() {
        return adsScreenWidth;
    }

    public SSBPAdsPopup.AdsContent getAdsPopupContent() {
        return mAdsPopupContent;
    }

    public void setAdsPopupContent(SSBPAdsPopup.AdsContent adsPopupContent) {
        mAdsPopupContent = adsPopupContent;
    }

    public SSBPAdsBanner.AdsContent getAdsBannerContent() {
        return mAdsBannerContent;
    }

    public void setAdsBannerContent(SSBPAdsBanner.AdsContent adsBannerContent) {
        this.mAdsBannerContent = adsBannerContent;
    }


    /**
     * In one processing pass, onData comes first when parsing succeeds. Then at most one of
     * showAds, showAdTag, showAdTagSs or showNoData is called, and none when a popup is suppressed
     * by its interval.
     */
    public interface SSBPAdsListener{
        void onData(TSsbpAds ads);
        void showAds(String html);// html contains img/text
        void showAdTag(String html);
        void showAdTagSs(String html);
        void showNoData();
    }
    /**
     * Stored and returned here only.
     */
    public interface SSBPAdsInterstitialListener{
        void onClose();
    }

    /**
     * Forwards a tap record for the given ad id and type to the scanner manager, which reports the
     * outcome to the listener.
     */
    public void addAdTapLogs(String adsId, int type, SSBPListener<Boolean> listener){
        SSBPScannerManager.getInstance(mContext).addAdTapLogs(adsId, type, listener);
    }

    /**
     * Fills the template with the 14 px font and the banner width and height. This differs from
     * onProcessAdsBanner, which uses the screen width. The header is inserted before the body.
     */
    public String getHtml(String header, String body){
        String html = HTML_WEB.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSize))
                .replace(REPLACE_WIDTH_SIZE, String.valueOf(adsBannerWidth))
                .replace(REPLACE_HEIGHT_SIZE, String.valueOf(adsBannerHeight)).replace(REPLACE_HEADER_DATA, header).replace(REPLACE_BODY_DATA, body);
        return html;
    }

    /**
     * Reloads the banner for the default beacon directly, skipping the proximity-change check in
     * loadAdsByBeacon.
     */
    public void onRefreshBanner(){

        TSsbpBeacon beaconDefault = getDefaultBeaconInfo();

        loadAdsBannerByBeacon(beaconDefault);
    }

    /**
     * The refresh flag lets the next popup response pass its interval gate. It stays set until a
     * popup is actually shown to a listener. The request is made even while a popup is marked as
     * showing.
     */
    public void onRefreshPopup(){
        mAdsPopupRefresh = true;

        TSsbpBeacon beaconDefault = getDefaultBeaconInfo();

        loadAdsPopupByBeacon(beaconDefault);
    }

    /**
     * evaluateJavascript runs the script in the page currently loaded and, as WebView requires,
     * must be called on the UI thread. The result callback ignores the returned value, and a null
     * WebView is only logged.
     */
    public void loadSSBPAdsToWebview(WebView webView, String js) {
        try{
            if(webView != null){
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }else{
                Log.e("SSBP_SDK", TAG + "loadSSBPAdsToWebview - evaluateJavascript - webView=null");
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("SSBP_SDK", TAG + "loadSSBPAdsToWebview - error:" + e);
        }

    }

    /**
     * The script walks document.body and, for each leaf element other than script or style and
     * each non-blank text node, wraps URL-like text and 7 to 14 digit phone numbers, full-width
     * digits included, in anchors. Matches already containing src or href are left alone. URLs
     * keep their text as the href, whole emails get mailto:, and phones get tel:, so 03-1234-5678
     * becomes a tel: link. Children are visited last to first so that replacing a text node does
     * not shift unvisited indices.
     */
    public void makeHyperLink(WebView webView, String html){
        try{
            String js = "function linkify(str) {\n" +
                    "\t   return str.replace(/((https?:\\/\\/)?(www\\.)?[^\\s]{2,256}\\.[a-z]{2,256}\\b([^\\s]*)|(<([^>]+)>)(https?:\\/\\/)?(www\\.)?[^\\s]{2,256}\\.[a-z]{2,256}\\b([^\\s]*)(<([^>]+)>))|([+]?([0-9０-９][-.]?){7,14}|(<([^>]+)>)[+]?([0-9０-９][-.]?){7,14}(<([^>]+)>))/g, replacer);\n" +
                    "}\n" +
                    "\n" +
                    "function replacer(rgMatch) {\n" +
                    "\t   //console.log('l0-----', rgMatch);\n" +
                    "\t   if (rgMatch.match(/src|href/i)) {\n" +
                    "\t\t   //if (rgMatch.match(/(<([^>]+)>)/ig)) {\n" +
                    "\t\t      //console.log('l-----', rgMatch);\n" +
                    "\t\t      return rgMatch;\n" +
                    "\t   }\n" +
                    "\t   // console.log('l1-----', rgMatch);\n" +
                    "\n" +
                    "\t   var openTag = '';\n" +
                    "\t   var closeTag = '';\n" +
                    "\t   var matchStrip = rgMatch;\n" +
                    "\n" +
                    "\t   var openTagReg = new RegExp(\"(<([^>]+)>)\");\n" +
                    "\t   var closeTagReg = new RegExp(\"(<\\/([^>]+)>)\");\n" +
                    "\t   var tagEx = openTagReg.exec(rgMatch);\n" +
                    "\t   if (tagEx) {\n" +
                    "\t\t      let tag = tagEx[2];\n" +
                    "\t\t      if (!tag.includes('/')) {\n" +
                    "\t\t\t          openTag = tagEx[0];\n" +
                    "\t\t      }\n" +
                    "\t   }\n" +
                    "\t   tagEx = closeTagReg.exec(rgMatch);\n" +
                    "\t   if (tagEx) {\n" +
                    "\t\t      closeTag = tagEx[0];\n" +
                    "\t   }\n" +
                    "\n" +
                    "\t   matchStrip = rgMatch.replace(/(<([^>]+)>)/ig, '');\n" +
                    "\t   if (!openTag || !closeTag) {\n" +
                    "\t\t      openTag = '';\n" +
                    "\t\t      closeTag = '';\n" +
                    "\t   } else {\n" +
                    "\t\t      rgMatch = matchStrip;\n" +
                    "\t   }\n" +
                    "\n" +
                    "\t   var schema = '';\n" +
                    "\t   var lReg = new RegExp(\"(((https?:\\/\\/)|(www\\.))[^\\s]+)\", 'g');\n" +
                    "\t   var eReg = new RegExp(\"([A-Za-z0-9_.-]?[\\u3000-\\u303f\\u3040-\\u309f\\u30a0-\\u30ff\\uff00-\\uff9f\\u4e00-\\u9faf\\u3400-\\u4dbf]?)+@[A-Za-z0-9.-]+\\\\.[A-Za-z]{2,3}\");\n" +
                    "\t   var pReg = new RegExp(\"[+]?([0-9０-９][-.]?){7,14}\", 'g');\n" +
                    "\t   if (lReg.test(matchStrip)) {\n" +
                    "\t\t      //console.log('l-----', matchStrip);\n" +
                    "\t   }else if (eReg.test(matchStrip)) {\n" +
                    "\t\t       //console.log('e-----', matchStrip);\n" +
                    "\t\t      let email = eReg.exec(matchStrip);\n" +
                    "\t\t      if (email && email[0].length == matchStrip.length) {\n" +
                    "\t\t\t          schema = 'mailto:';\n" +
                    "\t\t      }\n" +
                    "\t   }else if (pReg.test(matchStrip)) {\n" +
                    "\t\t      //console.log('p-----', matchStrip);\n" +
                    "\t\t      schema = 'tel:';\n" +
                    "\t\t   }\n" +
                    "\t   return openTag + '<a href=\"' + schema + matchStrip + '\">' + rgMatch + '</a>' + closeTag;\n" +
                    "}\n" +
                    "\n" +
                    "function linkifyAllElement(root) {\n" +
                    "\t   if (root.childElementCount > 0) {\n" +
                    "\t\t      var els = root.childNodes;\n" +
                    "\t\t      for (var i = els.length - 1; i >= 0; i--) {\n" +
                    "\t\t\t          linkifyAllElement(els[i]);\n" +
                    "\t\t      }\n" +
                    "\t   } else if (root.nodeType == 1 && root.nodeName != 'SCRIPT' && root.nodeName != 'STYLE' && root.innerHTML.length > 0) {\n" +
                    "\t\t      root.innerHTML = linkify(root.innerHTML);\n" +
                    "\t   } else if (root.nodeType == 3 && root.nodeValue.trim().length > 0) {\n" +
                    "\t\t      let linkifyStr = linkify(root.nodeValue);\n" +
                    "\t\t      var replacementNode = document.createElement('span');\n" +
                    "\t\t      replacementNode.innerHTML = linkifyStr;\n" +
                    "\t\t      root.parentNode.insertBefore(replacementNode, root);\n" +
                    "\t\t      root.parentNode.removeChild(root);\n" +
                    "\t   }\n" +
                    "}\n" +
                    "\n" +
                    "var source = document.body;\n" +
                    "linkifyAllElement(source);";

            loadSSBPAdsToWebview(webView, js);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Returns script text only, and the caller must inject it. The script listens for messages and
     * calls the global function named in the message's func field. Its callAdDisp builds an auth
     * object from the arguments and posts it, with the advertising id, to the last iframe whose id
     * contains google_ads_iframe_. Arguments are placed inside single-quoted literals as given.
     */
    public String jsPassbackSsbp(String appKey, int t, String digest, String localeId, String idfa){
        String js = "if (window.addEventListener) {\n" +
                "   window.addEventListener('message', onMessage, false);\n" +
                "}else if (window.attachEvent) {\n" +
                "   window.attachEvent('onmessage', onMessage, false);\n" +
                "}\n" +
                "function onMessage(event) {\n" +
                "   var data = event.data;\n" +
                "   if (typeof(window[data.func]) == 'function') {\n" +
                "       window[data.func].call(null);\n" +
                "   }\n" +
                "}\n" +
                "function callAdDisp(event) {\n" +
                "   console.log('ssbp passback loaded');\n" +
                "   let apiauth = {appKey:'" + appKey + "', t:" + t + ", digest:'" + digest + "', localeId:'" + localeId + "'};\n" +
                "   let ifms = document.getElementsByTagName('iframe');\n" +
                "   var iframe = null;\n" +
                "   for (var i = 0; i < ifms.length; i++) {\n" +
                "       let ifm = ifms[i];\n" +
                "       if (ifm.id.includes('google_ads_iframe_')) {\n" +
                "           console.log(ifm.id);\n" +
                "           iframe = ifm;\n" +
                "       }\n" +
                "   }\n" +
                "   iframe.contentWindow.postMessage({func: 'adDisp', apiauth: apiauth, idfa: '" + idfa + "'}, '*');\n" +
                "}";

        return js;
    }
}
