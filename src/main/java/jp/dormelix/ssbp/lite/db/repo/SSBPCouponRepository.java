/*
 * Declares the coupon data operations: writes and single-field updates that return nothing,
 * one-shot reads as RxJava Single lists, and LiveData reads for all coupons, favorites, beacon
 * coupons and one coupon by id.
 */
package jp.dormelix.ssbp.lite.db.repo;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPCoupon;

public interface SSBPCouponRepository {

    void deleteAllCoupon();

    void deleteCoupon(SSBPCoupon coupon);

    LiveData<List<SSBPCoupon>> getBeaconCouponLiveData();

    /**
     * The id overload returns one coupon as LiveData, while the no-argument overload below returns
     * the whole list once as a Single.
     */
    LiveData<SSBPCoupon> getCoupon(final String couponId);

    Single<List<SSBPCoupon>> getCoupon();

    Single<List<SSBPCoupon>> getCouponDeleted();

    LiveData<List<SSBPCoupon>> getCouponLiveData();

    Single<List<SSBPCoupon>> getCouponTypeBeacon(final String couponId);

    LiveData<List<SSBPCoupon>> getFavoriteCouponLiveData();

    void insertCoupon(SSBPCoupon coupon);

    void updateCoupon(SSBPCoupon coupon);

    void updateEndNewDateCoupon(SSBPCoupon coupon);

    void updateFavoriteCoupon(SSBPCoupon coupon);

    void updateNewCoupon(SSBPCoupon coupon);

    void updateUsedCoupon(SSBPCoupon coupon);
}
