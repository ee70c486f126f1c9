/*
 * Serializable offer with id, name, action, validity dates, a favourite flag and two kinds of link
 * and text data. Links and texts exist both as lists of SSBPStore and as raw JSON object strings;
 * the two forms are set separately and never synced, so setting offerLinksRaw does not change
 * getOfferLinks. The raw strings are parsed afresh on every tag or object call. A parse failure is
 * logged and becomes null or an empty object instead of an exception.
 */
package jp.dormelix.ssbp.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.dormelix.ssbp.core.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SSBPOffer implements Serializable {

    private static final long serialVersionUID = -3621044592748241738L;

    private Boolean isFavorite;
    private String offerAction;

    private Date offerEndAt;
    private String offerId;
    private List<SSBPStore> offerLinks;
    /**
     * Read as a JSON object keyed by tag; nothing checks the text when it is set.
     */
    private String offerLinksRaw;
    private String offerName;
    private Date offerStartAt;
    private String offerTextsRaw;
    private List<SSBPStore> offerTexts;
    private int used;

    public Boolean getFavorite() {
        return this.isFavorite;
    }

    public String getOfferAction() {
        return this.offerAction;
    }

    public Date getOfferEndAt() {
        return this.offerEndAt;
    }

    public String getOfferId() {
        return this.offerId;
    }


    /**
     * Returns null when the key is missing, when the raw text is not a JSON object, or when
     * offerLinksRaw is null.
     */
    public String getOfferLinkByTag(String tag) {
        if (offerLinksRaw == null) return null;
        try {
            // Parses the whole string on each call, so reading several tags parses it several
            // times; getOfferLinksObject parses once.
            JSONObject offerLinks = new JSONObject(offerLinksRaw);
            if (offerLinks.has(tag)) return offerLinks.getString(tag);
        } catch (JSONException e) {
            Logger.e(e, "");
        }
        return null;
    }

    public List<SSBPStore> getOfferLinks() {
        // Creates and keeps an empty list on first read, so the returned list is the stored one
        // and additions through it persist in the offer.
        if (offerLinks == null) {
            offerLinks = new ArrayList<>();
        }
        return offerLinks;
    }

    public JSONObject getOfferLinksObject() {
        // Starts from an empty object so callers always get a non-null result; with null or
        // malformed raw text the result has no keys.
        JSONObject offerLinks = new JSONObject();
        if (offerLinksRaw != null) {
            try {
                offerLinks = new JSONObject(offerLinksRaw);
            } catch (JSONException e) {
                // This failure goes to printStackTrace, not to Logger as in the tag lookups.
                e.printStackTrace();
            }
        }
        return offerLinks;
    }

    public String getOfferLinksRaw() {
        return offerLinksRaw;
    }

    public String getOfferName() {
        return this.offerName;
    }

    public Date getOfferStartAt() {
        return this.offerStartAt;
    }

    /**
     * Same rules as getOfferLinkByTag: null for a missing key, bad JSON or a null raw string.
     */
    public String getOfferTextByTag(String tag) {
        if (offerTextsRaw == null) return null;
        try {
            JSONObject offerTexts = new JSONObject(offerTextsRaw);
            if (offerTexts.has(tag)) return offerTexts.getString(tag);
        } catch (JSONException e) {
            Logger.e(e, "");
        }

        return null;
    }

    public List<SSBPStore> getOfferTexts() {
        // Same lazy empty list as getOfferLinks; the created list is kept in the field.
        if (offerTexts == null) {
            offerTexts = new ArrayList<>();
        }
        return offerTexts;
    }

    public JSONObject getOfferTextsObject() {
        // Same fallback as getOfferLinksObject: null or malformed text yields an empty object.
        JSONObject offerTexts = new JSONObject();
        if (offerTextsRaw != null) {
            try {
                offerTexts = new JSONObject(offerTextsRaw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return offerTexts;
    }

    public String getOfferTextsRaw() {
        return offerTextsRaw;
    }

    public int getUsed() {
        return this.used;
    }

    public Boolean isOfferUsed() {
        // True only for used == 1; any other value, including 2, gives false.
        return Boolean.valueOf(this.used == 1);
    }

    public void setFavorite(Boolean flag) {
        this.isFavorite = flag;
    }

    public void setOfferAction(String action) {
        this.offerAction = action;
    }

    public void setOfferEndAt(Date endAt) {
        this.offerEndAt = endAt;
    }

    public void setOfferId(String id) {
        this.offerId = id;
    }

    public void setOfferLinks(List<SSBPStore> links) {
        this.offerLinks = links;
    }

    public void setOfferLinksRaw(String l) {
        this.offerLinksRaw = l;
    }

    /**
     * Deprecated, but it still writes the field that getOfferName and toString read.
     */
    @Deprecated
    public void setOfferName(String name) {
        this.offerName = name;
    }

    public void setOfferStartAt(Date startAt) {
        this.offerStartAt = startAt;
    }

    public void setOfferTexts(List<SSBPStore> texts) {
        this.offerTexts = texts;
    }

    public void setOfferTextsRaw(String t) {
        this.offerTextsRaw = t;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    /**
     * Reads the list fields directly, not through the getters; a list never set prints as empty.
     */
    @Override
    public String toString() {
        // Favourite flag, used count and the raw JSON strings are not part of this text.
        return String.format("[offerId= %s], [offerName= %s]"
                        + ", [offerAction= %s], [offerTexts= %s]"
                        + ", [offerLinks= %s],[offerStartAt= %s]"
                        + ", [offerEndAt= %s]",
                offerId, offerName, offerAction,
                offerTexts == null ? "" : TextUtils.join(" ", offerTexts),
                offerLinks == null ? "" : TextUtils.join(" ", offerLinks),
                offerStartAt, offerEndAt
        );
    }
}
