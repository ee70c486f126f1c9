/*
 * Declares the beacon coupon data operations: writes that return nothing, reads as RxJava Single
 * lists, and one LiveData list that a caller can observe for changes.
 */
package jp.dormelix.ssbp.lite.db.repo;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;

public interface SSBPBeaconCouponRepository {

    void deleteBeaconCoupon(String beaconCouponId);

    Single<List<SSBPBeaconCoupon>> getBeaconCoupon();

    Single<List<SSBPBeaconCoupon>> getBeaconCouponById(final String couponId);

    LiveData<List<SSBPBeaconCoupon>> getBeaconCouponLiveData();

    void insertBeaconCoupon(SSBPBeaconCoupon beaconCoupon);

    void updateBeaconCoupon(SSBPBeaconCoupon beaconCoupon);

    void updateBeaconInsertDate(SSBPBeaconCoupon beaconCoupon);
}
