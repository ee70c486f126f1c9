/*
 * Declares Room queries on coupon_table, most of them limited to rows with status 0. It provides
 * inserts that skip rows whose key already exists, a full-row update, deletes, and reads sorted by
 * newest created_date first. Reads come back as one-shot Single lists or as LiveData that
 * refreshes when the table changes. The single-column updates are keyed by offer_id.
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

import jp.dormelix.ssbp.core.model.SSBPCoupon;

/**
 * SSBP coupon dao
 */
@Dao
public interface SSBPCouponDao {
    /**
     * Returns the new row id, or -1 when the coupon's key already exists and the row is skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertCoupon(SSBPCoupon coupon);

    /**
     * Varargs form: each coupon follows the same ignore rule, so a duplicate in the batch does not
     * stop the others from being inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertCoupon(SSBPCoupon... coupon);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateCoupon(SSBPCoupon coupon);

    /**
     * Removes only this user's status 0 rows; rows with any other status stay.
     */
    @Query("DELETE FROM coupon_table WHERE user_id=:userId AND status=0")
    void deleteByUserId(String userId);

    @Query("DELETE FROM coupon_table")
    void deleteAllCoupon();

    @Query("SELECT * FROM coupon_table WHERE status=0 ORDER BY  created_date DESC")
    Single<List<SSBPCoupon>> getCoupon();

    @Query("SELECT * FROM coupon_table WHERE status=0 AND is_deleted ='Y' ORDER BY  created_date DESC")
    Single<List<SSBPCoupon>> getCouponDeleted();

    /**
     * Sorted by create_flg ascending first, then newest first within each flag value.
     */
    @Query("SELECT * FROM coupon_table WHERE status =0 ORDER BY create_flg ASC, created_date  DESC")
    LiveData<List<SSBPCoupon>> getCouponLiveData();

    /**
     * Emits one coupon for the offer id, or null when no status 0 row matches; if several rows
     * match, only one is delivered.
     */
    @Query("SELECT * FROM coupon_table WHERE status = 0 AND  offer_id=:offerId ")
    LiveData<SSBPCoupon> getCoupon(String offerId);

    @Query("SELECT * FROM coupon_table WHERE status = 0  AND favorite = 1  ORDER BY created_date  DESC")
    LiveData<List<SSBPCoupon>> getFavoriteCouponLiveData();

    @Query("SELECT * FROM coupon_table WHERE status = 0 ORDER BY created_date  DESC")
    LiveData<List<SSBPCoupon>> getBeaconCouponLiveData();

    @Query("SELECT * FROM coupon_table WHERE status = 0 AND create_flg = :beaconCreateFlg ORDER BY created_date  DESC")
    Single<List<SSBPCoupon>> getCouponTypeBeacon(String beaconCreateFlg);

    @Query("UPDATE coupon_table SET favorite = :isFavorite, favorite_date = :date WHERE offer_id = :offerId")
    void updateFavoriteCoupon(String offerId, Boolean isFavorite, Date date);

    @Query("UPDATE coupon_table SET is_used = :isUsed WHERE offer_id = :offerId")
    void updateUsedCoupon(String offerId, int isUsed);

    @Query("UPDATE coupon_table SET is_new = :isNew WHERE offer_id = :offerId")
    void updateNewCoupon(String offerId, int isNew);

    /**
     * couponId is matched against offer_id.
     */
    @Query("UPDATE coupon_table SET  created_date = :insertDate WHERE offer_id = :couponId")
    void updateBeaconInsertDate(String couponId, Date insertDate);

    @Query("UPDATE coupon_table SET end_of_new = :endDateCheckNew WHERE offer_id = :couponId")
    void updateEndNewDateCoupon(String couponId, Date endDateCheckNew);
}
