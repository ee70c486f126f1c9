/*
 * Process-wide repository that wraps coupon DAO calls so writes run on the RxJava io scheduler and
 * never block the caller. Each write returns at once and only logs its outcome; the single-field
 * updates use Completable and signal completion after the DAO call, so their success log follows
 * only a call that did not throw. Single reads query on io and deliver on the Android main thread,
 * and LiveData reads pass through unchanged. Inserts stamp dates and default the favorite flag
 * before writing, then fall back to a full update when the DAO returns -1.
 */
package jp.dormelix.ssbp.lite.db.repo;

import androidx.lifecycle.LiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.lite.db.SSBPDatabase;
import jp.dormelix.ssbp.lite.db.dao.SSBPCouponDao;

/**
 *
 * Repository for COUPON.
 *
 *
 */
public class SSBPCouponRepositoryImpl implements SSBPCouponRepository {

    /**
     * The log tag is the interface's simple name, so entries appear under that name rather than
     * the implementation's.
     */
    private static final String TAG = SSBPCouponRepository.class.getSimpleName();
    /**
     * volatile so the double-checked getInstance never hands out a reference to a partly built
     * repository.
     */
    private static volatile SSBPCouponRepository instance = null;

    private final SSBPCouponDao couponDao;

    private SSBPCouponRepositoryImpl(final SSBPDatabase database) {
        couponDao = database.ssbpCouponDao();
    }

    /**
     * Lazily creates the one instance; the database from the first call is used and later
     * arguments are ignored.
     */
    public static SSBPCouponRepository getInstance(final SSBPDatabase ssbpDatabase) {
        if (instance == null) {
            synchronized (SSBPCouponRepositoryImpl.class) {
                if (instance == null) {
                    instance = new SSBPCouponRepositoryImpl(ssbpDatabase);
                }
            }
        }
        return instance;
    }

    @Override
    public void deleteAllCoupon() {
        // Runs the DAO's deleteAllCoupon on an io thread; an exception is logged and not passed to
        // the caller.
        Single.create((SingleOnSubscribe<Void>) e -> couponDao.deleteAllCoupon())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        unused -> LogUtil.rawI(TAG, "Delete all Coupon success :: []"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void deleteCoupon(final SSBPCoupon coupon) {
        // Only getCouponId is read from the argument, and it is passed to the DAO's
        // deleteByUserId; the read happens inside the lambda, so a failure there is logged by the
        // error consumer.
        Single.create((SingleOnSubscribe<Void>) e -> couponDao.deleteByUserId(coupon.getCouponId()))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        unused -> LogUtil.rawI(TAG, "Delete Coupon success :: " + "couponId : " + coupon.getCouponId()),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public LiveData<List<SSBPCoupon>> getBeaconCouponLiveData() {
        return couponDao.getBeaconCouponLiveData();
    }

    @Override
    public LiveData<SSBPCoupon> getCoupon(final String couponId) {
        return couponDao.getCoupon(couponId);
    }

    @Override
    public Single<List<SSBPCoupon>> getCoupon() {
        // Query on io, list delivered on the main thread, as with the other Single reads.
        return couponDao.getCoupon().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<SSBPCoupon>> getCouponDeleted() {
        return couponDao.getCouponDeleted().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LiveData<List<SSBPCoupon>> getCouponLiveData() {
        return couponDao.getCouponLiveData();
    }

    @Override
    public Single<List<SSBPCoupon>> getCouponTypeBeacon(final String beaconCouponId) {
        // The parameter is passed to the DAO as the beacon coupon id to match.
        return couponDao.getCouponTypeBeacon(beaconCouponId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LiveData<List<SSBPCoupon>> getFavoriteCouponLiveData() {
        return couponDao.getFavoriteCouponLiveData();
    }

    @Override
    public void insertCoupon(final SSBPCoupon coupon) {
        // One timestamp is shared by the favorite-check date and the beacon creation date, so both
        // hold the same instant; both are set on the caller's object before the write is
        // scheduled.
        final Date date = Calendar.getInstance().getTime();
        coupon.setFavoriteCheckDate(date);

        coupon.setBeaconCreatedDate(date);

        // A null favorite becomes false so the row is not written with a null flag; an existing
        // true or false is kept.
        if (coupon.getFavorite() == null) {
            coupon.setFavorite(false);
        }

        // onSuccess carries the row id the DAO's insert returns.
        Single.create((SingleOnSubscribe<Long>) e -> e.onSuccess(couponDao.insertCoupon(coupon)))
                .subscribeOn(Schedulers.io())
                .subscribe(l -> {
                            // -1 means the DAO did not insert the row, so the prepared object,
                            // with the dates and favorite set above, is written by update instead
                            // on the io thread.
                            if (l == -1) {
                                couponDao.updateCoupon(coupon);
                            }
                            LogUtil.rawI(TAG, "Insert Coupon success :: [coupon_id= " + coupon.getCouponId() + "]");
                        },
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateCoupon(final SSBPCoupon coupon) {
        Single.create((SingleOnSubscribe<Integer>) e -> couponDao.updateCoupon(coupon))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        i -> LogUtil.rawI(TAG, "Update coupon success :: [coupon_id= " + coupon.getCouponId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateEndNewDateCoupon(final SSBPCoupon coupon) {
        // onComplete is called only after the DAO call returns; an exception skips it and reaches
        // the error consumer. Only the id and end-new date are sent, so other fields on the object
        // are not written.
        Completable.create((CompletableOnSubscribe) e -> { couponDao.updateEndNewDateCoupon(coupon.getCouponId(), coupon.getEndNewDate()); e.onComplete(); })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> LogUtil.rawI(TAG, "Update coupon success :: [coupon_id= " + coupon.getCouponId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateFavoriteCoupon(final SSBPCoupon coupon) {
        // The same timestamp is stored on the caller's object as its created date and sent to the
        // DAO along with the favorite flag.
        final Date date = Calendar.getInstance().getTime();
        coupon.setCreatedDate(date);
        Completable.create((CompletableOnSubscribe) e -> { couponDao.updateFavoriteCoupon(coupon.getCouponId(), coupon.getFavorite(), date); e.onComplete(); })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> LogUtil.rawI(TAG, "Update coupon success :: [coupon_id= " + coupon.getCouponId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateNewCoupon(final SSBPCoupon coupon) {
        // Writes only the new-coupon flag for this id, with the same completion and error handling
        // as the other single-field updates.
        Completable.create((CompletableOnSubscribe) e -> { couponDao.updateNewCoupon(coupon.getCouponId(), coupon.getNewCoupon()); e.onComplete(); })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> LogUtil.rawI(TAG, "Update coupon success :: [coupon_id= " + coupon.getCouponId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateUsedCoupon(final SSBPCoupon coupon) {
        // Writes only the used flag for this id; other fields on the object are not sent.
        Completable.create((CompletableOnSubscribe) e -> { couponDao.updateUsedCoupon(coupon.getCouponId(), coupon.getUsed()); e.onComplete(); })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> LogUtil.rawI(TAG, "Update coupon success :: [coupon_id= " + coupon.getCouponId() + "]"),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

}
