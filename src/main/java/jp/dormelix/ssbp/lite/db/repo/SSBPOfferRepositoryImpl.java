/*
 * Process-wide repository for offers that forwards reads to the offer DAO and starts writes on the
 * RxJava io scheduler without waiting for them. LiveData reads come straight from the DAO, and the
 * Single list read queries on io and delivers on the Android main thread. The insert and the flag
 * updates log success or error and return nothing to the caller. An insert that the DAO reports as
 * -1 is written as an update after the offer is converted by EntityTransformer.
 */
package jp.dormelix.ssbp.lite.db.repo;

import androidx.lifecycle.LiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.db.EntityTransformer;
import jp.dormelix.ssbp.lite.db.SSBPDatabase;
import jp.dormelix.ssbp.lite.db.dao.SSBPOfferDao;
import jp.dormelix.ssbp.lite.db.entity.SSBPOfferUpdate;

public class SSBPOfferRepositoryImpl implements SSBPOfferRepository {

    /**
     * The log tag is the interface's simple name.
     */
    private static final String TAG = SSBPOfferRepository.class.getSimpleName();
    private static volatile SSBPOfferRepository instance = null;

    private final SSBPOfferDao offerDao;

    private SSBPOfferRepositoryImpl(final SSBPDatabase database) {
        offerDao = database.ssbpOfferDao();
    }

    /**
     * Double-checked lazy creation: the first caller's database is used and later arguments are
     * ignored.
     */
    public static SSBPOfferRepository getInstance(final SSBPDatabase ssbpDatabase) {
        if (instance == null) {
            synchronized (SSBPOfferRepositoryImpl.class) {
                if (instance == null) {
                    instance = new SSBPOfferRepositoryImpl(ssbpDatabase);
                }
            }
        }
        return instance;
    }

    @Override
    public LiveData<List<SSBPOffer>> getFavoriteOffersLiveData() {
        return offerDao.getFavoriteOffersLiveData();
    }

    @Override
    public LiveData<SSBPOffer> getOffer(final String offerId) {
        return offerDao.getOffer(offerId);
    }

    @Override
    public Single<List<SSBPOffer>> getOffers() {
        // Query on io, result on the main thread.
        return offerDao.getOffers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LiveData<List<SSBPOffer>> getOffersLiveData() {
        return offerDao.getOffersLiveData();
    }

    @Override
    public void insertOffer(final SSBPOffer offer) {
        // onSuccess carries the row id returned by the DAO's insert.
        Single.create((SingleOnSubscribe<Long>) e -> e.onSuccess(offerDao.insertOffer(offer)))
                .subscribeOn(Schedulers.io())
                .subscribe(l -> {
                            // On -1 the offer is converted with EntityTransformer.transform into
                            // the argument the DAO's update takes and written on the io thread.
                            if (l == -1) {
                                offerDao.updateOffer(EntityTransformer.transform(offer));
                            }
                            LogUtil.rawI(TAG, "Insert offer success :: [offer_id= " + offer.getOfferId() + "]");
                        },
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateFavoriteOffer(final SSBPOffer offer) {
        // Sends only the id and favorite flag; completion, and so the success log, happens only if
        // the DAO call returns without throwing.
        Completable.create((CompletableOnSubscribe) e -> { offerDao.updateFavoriteOffer(offer.getOfferId(), offer.getFavorite()); e.onComplete(); })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> LogUtil.rawI(TAG, "Update offer success :: [offer_id= " + offer.getOfferId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateOffer(final SSBPOfferUpdate offer) {
    }

    @Override
    public void updateUsedOffer(final SSBPOffer offer) {
        // Same pattern as the favorite update, for the used flag.
        Completable.create((CompletableOnSubscribe) e -> { offerDao.updateUsedOffer(offer.getOfferId(), offer.getUsed()); e.onComplete(); })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> LogUtil.rawI(TAG, "Update offer success :: [offer_id= " + offer.getOfferId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

}
