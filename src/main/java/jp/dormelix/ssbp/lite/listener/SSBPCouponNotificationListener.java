package jp.dormelix.ssbp.lite.listener;

/**
 * Interface definition for a callback to be invoked when <b>there have new coupon notification</b>.
 */
public interface SSBPCouponNotificationListener {

    /**
     * <b>The callback that will run when new coupon notification</b>
     *
     * <p>When notification received, user touch on notification event will invoke this method first.</p>
     *
     */
    void onCouponNotificationClicked();
}
