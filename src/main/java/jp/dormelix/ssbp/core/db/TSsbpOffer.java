package jp.dormelix.ssbp.core.db;

import org.json.JSONException;
import org.json.JSONObject;

import util001.framework.init.StringConstantsTen;

public class TSsbpOffer {

    private static final String DORMELIX_E = "pinablee_";

    /**
     * ID
     */
    public Integer _id = -1;
    public String offerId = "";

    /**
     * オファー名
     */
    public String offerName = "";

    /**
     * オファーのデリバリアクション
     */
    public String offerAction = "";

    /**
     * オファーキャッシュ
     */
    public byte[] offerCache = null;

    /**
     * オファー開始
     */
    public String offerStartAt = "";

    /**
     * オファー終了
     */
    public String offerEndAt = "";

    public String beaconId = "";

    @Deprecated
    public String geofenceId = "";

    /**
     * 基準のBeacon.uuid
     */
    public String uuid = "";

    /**
     * 基準のBeacon.major
     */
    public String major = "";

    /**
     * 基準のBeacon.minor
     */
    public String minor = "";

    /**
     * ステータス
     */
    public Integer status = 0;

    /**
     * リンクとテキスト(JSON文字列)
     */
    public String offerLinks = null;
    public String offerTexts = null;

    /**
     * 受信日時
     */
    public String acquired = "";

    /**
     * 消費日時
     */
    public String used = "";

    /**
     * 作成日時
     */
    public String created = "";

    /**
     * 最終更新日時
     */
    public String updated = "";


    /**
     * DormelixEのアクション名を生成
     * @param action アクションデータ(String)
     * @return 文字列
     */
    public static String getDormelixEAction(String action) {
        // Prefixing with DORMELIX_E is what makes isDelivery return false for the result, e.g.
        // "open" becomes "pinablee_open".
        return DORMELIX_E + action;
    }

    /**
     * 配信リンク取得
     * @return JSONObject
     */
    public JSONObject getOfferLinks() {
        JSONObject offerData = new JSONObject();
        // A null offerLinks yields an empty object, never null, so callers can call has() without
        // a null check.
        if (offerLinks == null) {
            return offerData;
        }
        try {
            offerData = new JSONObject(offerLinks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return offerData;
    }

    /**
     * 配信文章取得
     * @return JSONObject
     */
    public JSONObject getOfferTexts() {
        JSONObject offerData = new JSONObject();
        // Same contract as getOfferLinks: null or malformed offerTexts gives an empty JSONObject.
        if (offerTexts == null) {
            return offerData;
        }
        try {
            offerData = new JSONObject(offerTexts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return offerData;
    }

    /**
     * オファータイトル取得
     * @return String
     */
    public String getOfferTitle() {
        try {
            JSONObject offerData = getOfferTexts();
            // getString throws if "title" maps to a non-string value, so the catch below turns
            // that into a null result.
            if (offerData != null && offerData.has("title")) {
                return offerData.getString("title");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * オファータイプ取得
     * @return String
     */
    public String getOfferType() {
        // The type is read from the texts JSON, not the links JSON, unlike the URL below.
        String type = StringConstantsTen.OFFER_TYPE_KEY;
        try {
            JSONObject offerData = getOfferTexts();
            if (offerData != null && offerData.has(type)) {
                return offerData.getString(type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * オファーURL取得
     * @return String
     */
    public String getOfferUrl() {
        String url = StringConstantsTen.OFFER_URL_KEY;
        try {
            JSONObject offerData = getOfferLinks();
            if (offerData != null && offerData.has(url)) {
                return offerData.getString(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * デリバリの場合はtrue
     * @return boolean true:デリバリ
     */
    public boolean isDelivery() {
        // The prefix test is lowercase on the action only, so "DormelixE_x" counts as non-delivery.
        // A null offerAction throws here.
        return !offerAction.toLowerCase().startsWith(DORMELIX_E);
    }
}
