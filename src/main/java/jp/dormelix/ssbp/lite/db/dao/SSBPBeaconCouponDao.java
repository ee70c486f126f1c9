/*
 * Declares Room access to the beacon_coupon table, keyed by beacon_coupon_id. It covers an insert
 * that skips existing ids, a full-row update, a date-only update and a delete. Reads come back
 * sorted by newest created_date first, either as a one-shot Single or as LiveData that emits again
 * when the table changes.
 */
package jp.dormelix.ssbp.lite.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import java.util.Date;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;

@Dao
public interface SSBPBeaconCouponDao {

    /**
     * Returns the new row id, or -1 when a row with this id already exists and nothing is written.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertBeaconCoupon(SSBPBeaconCoupon beaconCoupon);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateBeaconCoupon(SSBPBeaconCoupon beaconCoupon);

    @Query("UPDATE beacon_coupon SET  created_date = :insertDate WHERE beacon_coupon_id = :couponId")
    void updateBeaconInsertDate(String couponId, Date insertDate);

    @Query("DELETE from beacon_coupon WHERE beacon_coupon_id = :couponId")
    void deleteBeaconById(String couponId);

    @Query("SELECT * FROM beacon_coupon ORDER BY created_date  DESC")
    Single<List<SSBPBeaconCoupon>> getBeaconCoupon();

    @Query("SELECT * FROM beacon_coupon WHERE beacon_coupon_id = :couponId ORDER BY created_date  DESC")
    Single<List<SSBPBeaconCoupon>> getBeaconCouponById(String couponId);

    @Query("SELECT * FROM beacon_coupon ORDER BY created_date  DESC")
    LiveData<List<SSBPBeaconCoupon>> getBeaconCouponLiveData();
}
