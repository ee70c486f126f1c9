/*
 * Models a reply listing coupon ids as strings, read from the JSON key couponIds, on top of the
 * base result fields. The getter replaces a missing list with an empty one and keeps it, and
 * toString appends the ids separated by spaces.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeaconCouponReponse extends BaseResponse {

    private static final long serialVersionUID = -5395366366752530642L;

    @SerializedName("couponIds")
    private List<String> couponIds;

    public BeaconCouponReponse() {
    }

    public List<String> getCoupon() {
        // The empty list is stored in the field, so repeated reads and toString share it.
        if (couponIds == null)
            couponIds = new ArrayList<String>();
        return couponIds;
    }

    public void setCouponIds(List<String> couponIds) {
        this.couponIds = couponIds;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " coupons:[";
        // This goes through getCoupon, so a missing list prints as empty.
        parentString += TextUtils.join(" ", getCoupon());
        parentString += "]";
        return parentString;
    }
}
