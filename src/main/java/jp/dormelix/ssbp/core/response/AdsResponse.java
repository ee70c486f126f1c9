/*
 * Holds an ads reply on top of the base result code and message: a list of SSBPAds, a tag object
 * and a tag string. Reading the list never yields null, and toString adds all three values to the
 * parent's text.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPAdTag;
import jp.dormelix.ssbp.core.model.SSBPAds;

public class AdsResponse extends BaseResponse {

    private List<SSBPAds> ads;
    private SSBPAdTag adTag;
    private String adTagSs;

    /**
     * When no list was set, this creates an empty one and keeps it, so later calls return that
     * same list.
     */
    public List<SSBPAds> getAds() {
        if(ads == null)
            ads = new ArrayList<SSBPAds>();
        return ads;
    }

    public SSBPAdTag getTag() {
        return adTag;
    }

    public String getTagSs() {
        return adTagSs;
    }

    public void setAds(List<SSBPAds> ads) {
        this.ads = ads;
    }

    public void setTag(SSBPAdTag adTag) {
        this.adTag = adTag;
    }

    public void setTagSs(String adTagSs) {
        this.adTagSs = adTagSs;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " ads:[";
        // Reads the field directly, so printing creates no list; a null list prints as empty
        // brackets.
        if (this.ads != null)
            parentString += TextUtils.join(" ", this.ads);
        parentString += "]";
        parentString += " - tag:" + adTag;
        parentString += " - adTagSs:" + adTagSs;
        return parentString;
    }
}
