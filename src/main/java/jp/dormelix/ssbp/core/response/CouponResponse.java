/*
 * Models a coupon reply: a diff number and a list of SSBPCoupon bound from the JSON keys diff and
 * coupons, plus the base result fields. The list getter never returns null, and toString adds diff
 * and then the coupons joined with spaces.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPCoupon;

public class CouponResponse extends BaseResponse {

    private static final long serialVersionUID = -5395366366752530642L;

    @SerializedName("diff")
    private int diff;
    @SerializedName("coupons")
    private List<SSBPCoupon> coupons;

    public CouponResponse() {
    }

    public List<SSBPCoupon> getCoupon() {
        if (coupons == null)
            coupons = new ArrayList<SSBPCoupon>();
        return coupons;
    }

    public int getDiff() {
        return diff;
    }

    public void setCoupons(List<SSBPCoupon> coupons) {
        this.coupons = coupons;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += "diff:" + diff;
        parentString += " coupons:[";
        // Checks the field itself, so printing neither creates a list nor joins a null; null
        // prints as [].
        parentString += this.coupons == null ? "" : TextUtils.join(" ", this.coupons);
        parentString += "]";
        return parentString;
    }
}
