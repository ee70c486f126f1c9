/*
 * Declares offer data operations: LiveData reads for all offers, favorites and one offer, a Single
 * read of the offer list, and writes that return nothing, one of which takes an SSBPOfferUpdate.
 */
package jp.dormelix.ssbp.lite.db.repo;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.db.entity.SSBPOfferUpdate;

public interface SSBPOfferRepository {

    LiveData<List<SSBPOffer>> getFavoriteOffersLiveData();

    LiveData<SSBPOffer> getOffer(final String offerId);

    Single<List<SSBPOffer>> getOffers();

    LiveData<List<SSBPOffer>> getOffersLiveData();

    void insertOffer(final SSBPOffer offer);

    void updateFavoriteOffer(SSBPOffer offer);

    void updateOffer(final SSBPOfferUpdate offer);

    void updateUsedOffer(SSBPOffer offer);
}
