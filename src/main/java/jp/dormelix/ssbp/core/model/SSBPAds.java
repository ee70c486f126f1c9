/*
 * Serializable ad record whose Ads-named accessors map to the ad* fields. When their field is
 * null, the two list getters create and store an empty ArrayList. Callers therefore always get a
 * list they can add to, and later calls return that same list. Setters store the given references
 * as they are, and toString reads the fields directly.
 */
package jp.dormelix.ssbp.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SSBPAds implements Serializable{

    private String adAction;
    private Date adEndAt;
    private String adId;
    private List<SSBPStore> adLinks;
    private String adName;
    private Date adStartAt;
    private List<SSBPStore> adTexts;

    public String getAdsAction() {
        return adAction;
    }

    public Date getAdsEndAt() {
        return adEndAt;
    }

    public String getAdsId() {
        return adId;
    }

    /**
     * After setAdsLinks(null) this getter installs a fresh empty list, so null never comes back
     * from here.
     */
    public List<SSBPStore> getAdsLinks() {
        if(adLinks == null){
            adLinks = new ArrayList<SSBPStore>();
        }
        return adLinks;
    }

    public String getAdsName() {
        return adName;
    }

    public Date getAdsStartAt() {
        return adStartAt;
    }

    public List<SSBPStore> getAdsTexts() {
        if(adTexts == null){
            adTexts = new ArrayList<SSBPStore>();
        }
        return adTexts;
    }

    public void setAdsAction(String AdsAction) {
        this.adAction = AdsAction;
    }

    public void setAdsEndAt(Date AdsEndAt) {
        this.adEndAt = AdsEndAt;
    }

    public void setAdsId(String AdsId) {
        this.adId = AdsId;
    }

    /**
     * The caller's list object itself is kept, so later changes made through either reference show
     * up in both.
     */
    public void setAdsLinks(List<SSBPStore> AdsLinks) {
        this.adLinks = AdsLinks;
    }

    public void setAdsName(String AdsName) {
        this.adName  = AdsName;
    }

    public void setAdsStartAt(Date AdsStartAt) {
        this.adStartAt = AdsStartAt;
    }

    public void setAdsTexts(List<SSBPStore> AdsTexts) {
        this.adTexts = AdsTexts;
    }

    @Override
    public String toString() {
        String str = "";
        str += "AdsId:"         + adId;
        str += " AdsName:"      + adName;
        str += " AdsAction:"    + adAction;
        str += " AdsTexts[";
        // Uses the raw fields, not the getters, so toString does not create the lists; a null
        // list is printed as empty.
        str += adTexts == null ? "" : TextUtils.join(" ", adTexts);
        str += "]";
        str += " AdsLinks[";
        str += adLinks == null ? "" : TextUtils.join(" ", adLinks);
        str += "]";
        // Dates print through Date.toString, and an unset date prints as "null".
        str += " AdsStartAt:"   + adStartAt;
        str += " AdsEndAt:"     + adEndAt;
        return str;
    }
}
