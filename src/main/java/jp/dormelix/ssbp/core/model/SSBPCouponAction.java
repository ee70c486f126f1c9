/*
 * Plain Serializable record pairing a coupon id with an action string and the time it happened,
 * both kept as unparsed strings; with no serialVersionUID declared, the JVM computes one from the
 * class shape.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

public class SSBPCouponAction implements Serializable {

    private String action;
    private String actionAt;
    private String couponId;

    public String getAction() {
        return action;
    }

    public String getActionAt() {
        return actionAt;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionAt(String actionAt) {
        this.actionAt = actionAt;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

}
