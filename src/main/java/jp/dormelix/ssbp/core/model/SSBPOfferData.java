/*
 * Holds the display and link settings of one offer, filled by either parseFromOffer overload from
 * the offer's texts and links JSON objects, and passed between components as a Parcelable.
 * getOfferIntent reads those fields to choose what to launch: a video player when the offer has
 * video, otherwise an external view intent or an in-app web view intent for a giftee action or a
 * url type, or a view intent for a dlink type. getDesign and hasVideo turn string codes into the
 * values that the intent choice and the popup design use. The Parcel constructor and writeToParcel
 * must list the fields in the same order.
 */
package jp.dormelix.ssbp.core.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.lite.view.OfferVideoPlayView;
import jp.dormelix.ssbp.lite.view.SSBPOfferPopupActivity;
import jp.dormelix.ssbp.lite.view.SSBPWebViewActivity;

import org.json.JSONObject;

/**
 * SSBPOfferData is a model which defines Opportunity to Offer
 */
public class SSBPOfferData implements Parcelable {

    public String offerId;

    public String pageId;
    /**
     * Compared case-insensitively with the giftee action name from TSsbpOffer; a match sends
     * getOfferIntent to resUrl instead of url.
     */
    public String offerAction;
    public String title; // interface asset: tiêu đề

    public String desc; // interface asset: mô tả

    public String lp;

    public String type; // interface asset: loại link

    public String thumb; // URL, interface asset: thumbnail

    public String url; // URL, interface asset: target URL

    public int widthRate; // offer display size %

    public int heightRate; // offer display size %

    public String design; // interface asset: offer design pattern

    /**
     * String code where "0" means no video; any other value makes hasVideo true, and "2" also sets
     * videoType to YOUTUBE during parsing.
     */
    public String video; // video type
    public String videoType; // youtube, default
    public String videoUrl;

    public String button;

    public String buttonCol;

    public String navi;

    public String imageL;

    public String imageS;

    public int leftSPC; // Khoảng cách trái, interface asset
    public int topSPC; // Khoảng cách trên cùng, interface asset

    public String resUrl; // interface asset: link lấy Offer

    public String resExpiresAt;
    /**
     * Only the exact value "1" opens url or resUrl with an external view intent; any other value,
     * null included, uses the in-app web view.
     */
    public String extBrowser;
    /**
     * Checked before push by isPushStyleEnabled, and when it is non-null it decides alone.
     */
    public String pushStyle;

    public String push;

    /**
     * Neither parseFromOffer overload sets this field or showByNotificationId, so they get values
     * only through the parcel or direct assignment.
     */
    public String receivedAt;

    public int showByNotificationId;

    public enum VideoType
    {
        DEFAULT,
        YOUTUBE
    }

    public SSBPOfferData() {
    }

    private static final String TAG = "SSBPOfferData";

    // null when the design code is not a valid design index
    public SSBPOfferPopupActivity.DESIGN getDesign() {
        SSBPOfferPopupActivity.DESIGN design = null;
        try {
            // The design string is used as an index into the DESIGN values: a null or non-numeric
            // string makes parseInt throw NumberFormatException, and an out-of-range index such as
            // the parsed default "-1" throws ArrayIndexOutOfBoundsException, and both are
            // swallowed.
            int designCode = Integer.parseInt(this.design);
            design = SSBPOfferPopupActivity.DESIGN.values()[designCode];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }
        return design;
    }

    public Intent getOfferIntent(Context activityContext)
    {
        // Delegates with isCheckLP false, so a video offer whose design is not "0" returns the
        // video player intent.
        return getOfferIntent(activityContext, false);
    }

    /**
     *
     * @param activityContext
     * @param isCheckLP
     * true : skip the video intent
     * false : normal behavior
     * @return Intent
     */
    public Intent getOfferIntent(Context activityContext, boolean isCheckLP) {
        // Stays null when no branch builds an intent, for example when type is neither dlink nor
        // url or the URL fails validation, and that null is returned to the caller.
        Intent offerIntent = null;

        // Prior to handle video offer then handling LP, Url, DeepLink
        boolean hasVideo = hasVideo();
        // Video wins only when isCheckLP is false and design is not "0"; otherwise the offer falls
        // through to the link handling below, so a video offer with design "0" opens its link
        // instead.
        if (hasVideo && !isCheckLP && !design.equalsIgnoreCase("0")) {
            // Has video => display video intent
            offerIntent = OfferVideoPlayView.getIntent(activityContext, this);
        }
        else {
            // The giftee check comes before the type checks, so a giftee offer uses resUrl
            // whatever its type is.
            if (offerAction != null && offerAction.equalsIgnoreCase(TSsbpOffer.getDormelixEAction("giftee"))) {
                // Giftee offer type
                if (resUrl == null || resUrl.isEmpty() || !SSBPUtility.isValidURL(resUrl)) {
                    LogUtil.rawW(TAG, "Giftee - offerData.resUrl is null or empty or invalid. No intent action is set!");
                }
                else {
                    // resUrl has already passed SSBPUtility.isValidURL here, and extBrowser alone
                    // picks between the external view intent and the web view.
                    if (extBrowser != null && extBrowser.equals("1")){
                        // External browser intent
                        try {
                            offerIntent = new Intent();
                            offerIntent.setData(Uri.parse(resUrl));
                            offerIntent.setAction(Intent.ACTION_VIEW);
                            // NEW_TASK lets this view intent be started from a context that is not
                            // an activity.
                            offerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                        }
                    }
                    else {
                        // Internal web view intent
                        offerIntent = SSBPWebViewActivity.getIntent(activityContext, this);
                    }
                }
            } else if (type.equalsIgnoreCase("dlink")) {
                // Dlink type
                if (url != null && !url.isEmpty()) {
                    // Unlike the url branch, a deep link needs only a non-empty url and does not
                    // go through isValidURL, so custom schemes reach Uri.parse; this branch never
                    // uses the web view.
                    try {
                        offerIntent = new Intent();
                        offerIntent.setData(Uri.parse(this.url));
                        offerIntent.setAction(Intent.ACTION_VIEW);
                        offerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }
            } else if (type.equalsIgnoreCase("url")) {
                // Normal Url
                if (url == null || url.isEmpty() || !SSBPUtility.isValidURL(this.url)) {
                    LogUtil.rawW(TAG, "offerData.url is null or empty or invalid. No intent action is set!");
                } else {
                    if (extBrowser != null && extBrowser.equals("1")){
                        // External browser intent
                        try {
                            offerIntent = new Intent();
                            offerIntent.setData(Uri.parse(url));
                            offerIntent.setAction(Intent.ACTION_VIEW);
                            offerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                        }
                    }
                    else {
                        // Internal web view intent
                        offerIntent = SSBPWebViewActivity.getIntent(activityContext, this);
                    }
                }
            }
        }

        return offerIntent;
    }

    /**
     * Same as getOfferIntent with isCheckLP true: video is skipped and the link intent, or null,
     * is returned.
     */
    public Intent getOfferIntentVideoCheckLP(Context activityContext) {
        return getOfferIntent(activityContext, true);
    }

    public boolean hasVideo()
    {
        // Compared case-insensitively; after parsing, a missing video key gives "0" and so false.
        return !this.video.equalsIgnoreCase("0");
    }

    public boolean isPushStyleEnabled()
    {
        // Example: pushStyle "0" with push "1" gives false, because push is read only when
        // pushStyle is null.
        boolean enabled = false;
        if (pushStyle != null)
            enabled = pushStyle.equals("1");
        else if (push != null)
            enabled = push.equals("1");
        return enabled;
    }

    /**
     * Reads in exactly the order writeToParcel writes, 24 strings and then 5 ints; adding,
     * removing or reordering a field in only one of the two shifts every later field into the
     * wrong member.
     */
    public SSBPOfferData(Parcel in) {
        offerId = in.readString();
        offerAction = in.readString();
        pageId = in.readString();
        design = in.readString();
        video = in.readString();
        videoType = in.readString();
        videoUrl = in.readString();
        lp = in.readString();
        title = in.readString();
        navi = in.readString();
        button = in.readString();
        buttonCol = in.readString();
        type = in.readString();
        url = in.readString();
        desc = in.readString();
        resUrl = in.readString();
        resExpiresAt = in.readString();
        extBrowser = in.readString();
        pushStyle = in.readString();
        push = in.readString();
        receivedAt = in.readString();
        thumb = in.readString();
        imageL = in.readString();
        imageS = in.readString();
        heightRate = in.readInt();
        widthRate = in.readInt();
        leftSPC = in.readInt();
        topSPC = in.readInt();
        showByNotificationId = in.readInt();
    }

    /**
     * Copies id and action, then reads content and layout from the texts JSON and image URLs from
     * the links JSON; each missing key takes the fallback given in its optString or optInt call.
     */
    public void parseFromOffer(TSsbpOffer offer)
    {
        this.offerId = offer.offerId;
        this.offerAction = offer.offerAction;

        JSONObject textsJson = offer.getOfferTexts();

        this.pageId = textsJson.optString("id","");
        // The "-1" fallback makes getDesign return null and keeps the design "0" check in
        // getOfferIntent from matching.
        this.design = textsJson.optString("design","-1");
        this.video = textsJson.optString("video","0");
        // videoType follows video: "2" gives "YOUTUBE", and any other value, e.g. "1", gives
        // "DEFAULT" while hasVideo is still true.
        this.videoType = this.video.equalsIgnoreCase("2") ?
                                            VideoType.YOUTUBE.name() :
                                            VideoType.DEFAULT.name();
        this.videoUrl = textsJson.optString("video_url","");
        this.lp = textsJson.optString("lp","0");
        this.title = textsJson.optString("title","");
        this.navi = textsJson.optString("navi","");
        this.button = textsJson.optString("button","");
        this.buttonCol = textsJson.optString("button_col","");
        this.type = textsJson.optString("type","");
        this.url = textsJson.optString("url","");
        this.desc = textsJson.optString("desc","");
        this.resUrl = textsJson.optString("res_url","");
        this.resExpiresAt = textsJson.optString("res_expires_at","");
        this.extBrowser = textsJson.optString("ext_browser","0");
        this.pushStyle = textsJson.optString("push_style","0");
        this.push = textsJson.optString("push","0");

        JSONObject linksJson = offer.getOfferLinks();

        this.thumb = linksJson.optString("thumb","");
        this.imageL = linksJson.optString("imageL","");
        this.imageS = linksJson.optString("imageS","");

        // Display space
        this.heightRate = textsJson.optInt("height_rate",80);
        // Size rates and spacing are read from the texts JSON, not the links JSON; missing keys
        // give 80 percent for width and height and 10 for each spacing.
        this.widthRate = textsJson.optInt("width_rate",80);
        this.leftSPC = textsJson.optInt("left_spc",10);
        this.topSPC = textsJson.optInt("top_spc",10);
    }

    /**
     * Same mapping as the TSsbpOffer overload but through SSBPOffer's getters; id uses the
     * one-argument optString, whose fallback is the empty string.
     */
    public void parseFromOffer(SSBPOffer offer) {
        this.offerId = offer.getOfferId();
        this.offerAction = offer.getOfferAction();

        JSONObject textsJson = offer.getOfferTextsObject();

        this.pageId = textsJson.optString("id");
        this.design = textsJson.optString("design","-1");
        this.video = textsJson.optString("video","0");
        this.videoType = this.video.equalsIgnoreCase("2") ?
                                                VideoType.YOUTUBE.name() :
                                                VideoType.DEFAULT.name();
        this.videoUrl = textsJson.optString("video_url","");
        this.lp = textsJson.optString("lp","0");
        this.title = textsJson.optString("title","");
        this.navi = textsJson.optString("navi","");
        this.button = textsJson.optString("button","");
        this.buttonCol = textsJson.optString("button_col","");
        this.type = textsJson.optString("type","");
        this.url = textsJson.optString("url","");
        this.desc = textsJson.optString("desc","");
        this.resUrl = textsJson.optString("res_url","");
        this.resExpiresAt = textsJson.optString("res_expires_at","");
        this.extBrowser = textsJson.optString("ext_browser","0");
        this.pushStyle = textsJson.optString("push_style","0");
        this.push = textsJson.optString("push","0");

        JSONObject linksJson = offer.getOfferLinksObject();

        this.thumb = linksJson.optString("thumb","");
        this.imageL = linksJson.optString("imageL","");
        this.imageS = linksJson.optString("imageS","");

        // Display space
        this.heightRate = textsJson.optInt("height_rate",80);
        this.widthRate = textsJson.optInt("width_rate",80);
        this.leftSPC = textsJson.optInt("left_spc",10);
        this.topSPC = textsJson.optInt("top_spc",10);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Must mirror the Parcel constructor field for field; note that heightRate is written before
     * widthRate.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
        dest.writeString(offerAction);
        dest.writeString(pageId);
        dest.writeString(design);
        dest.writeString(video);
        dest.writeString(videoType);
        dest.writeString(videoUrl);
        dest.writeString(lp);
        dest.writeString(title);
        dest.writeString(navi);
        dest.writeString(button);
        dest.writeString(buttonCol);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(desc);
        dest.writeString(resUrl);
        dest.writeString(resExpiresAt);
        dest.writeString(extBrowser);
        dest.writeString(pushStyle);
        dest.writeString(push);
        dest.writeString(receivedAt);
        dest.writeString(thumb);
        dest.writeString(imageL);
        dest.writeString(imageS);
        dest.writeInt(heightRate);
        dest.writeInt(widthRate);
        dest.writeInt(leftSPC);
        dest.writeInt(topSPC);
        dest.writeInt(showByNotificationId);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor and create typed
     * arrays of them.
     */
    public static final Parcelable.Creator<SSBPOfferData> CREATOR = new Parcelable.Creator<SSBPOfferData>() {
        @Override
        public SSBPOfferData createFromParcel(Parcel source) {
            return new SSBPOfferData(source);
        }

        @Override
        public SSBPOfferData[] newArray(int size) {
            return new SSBPOfferData[size];
        }
    };
}
