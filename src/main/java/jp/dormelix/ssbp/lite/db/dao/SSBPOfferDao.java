/*
 * Declares Room access to the offers table. It provides inserts that skip offers whose key already
 * exists, a partial update, and single-column updates keyed by offer_id. Reads come back as a
 * Single or as LiveData. Offer lists follow offer_list_position order, while favorites are sorted
 * by newest created_date first.
 */
package jp.dormelix.ssbp.lite.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.db.entity.SSBPOfferUpdate;

@Dao
public interface SSBPOfferDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOffer(SSBPOffer offer);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertOffers(SSBPOffer ... offers);

    /**
     * Writes only the columns that SSBPOfferUpdate declares into the SSBPOffer row with the same
     * primary key; all other columns keep their stored values.
     */
    @Update(entity = SSBPOffer.class)
    void updateOffer(SSBPOfferUpdate offer);

    @Query("SELECT * FROM offers ORDER BY offer_list_position ASC")
    Single<List<SSBPOffer>> getOffers();

    @Query("SELECT * FROM offers ORDER BY offer_list_position ASC")
    LiveData<List<SSBPOffer>> getOffersLiveData();

    @Query("SELECT * FROM offers WHERE offer_id = :offerId")
    LiveData<SSBPOffer> getOffer(String offerId);

    @Query("SELECT * FROM offers WHERE favorite = 1 ORDER BY  created_date DESC")
    LiveData<List<SSBPOffer>> getFavoriteOffersLiveData();

    @Query("UPDATE offers SET favorite = :isFavorite WHERE offer_id = :offerId")
    void updateFavoriteOffer(String offerId, Boolean isFavorite);

    @Query("UPDATE offers SET is_used = :isUsed WHERE offer_id = :offerId")
    void updateUsedOffer(String offerId, int isUsed);
}
