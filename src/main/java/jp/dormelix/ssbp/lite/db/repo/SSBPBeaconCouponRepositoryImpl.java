/*
 * Process-wide repository that turns beacon coupon DAO calls into background work. Writes start on
 * the RxJava io scheduler and return at once; callers get no result, and outcomes go only to the
 * log. One-shot reads come back as Single lists that query on io and deliver on the Android main
 * thread, while the LiveData read is passed straight through from the DAO. An insert stamps a
 * creation date, falls back to an update when the DAO returns -1, and then stamps the stored
 * insert date.
 */
package jp.dormelix.ssbp.lite.db.repo;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.lite.db.SSBPDatabase;
import jp.dormelix.ssbp.lite.db.dao.SSBPBeaconCouponDao;

import util001.framework.init.SharedStrings;

public class SSBPBeaconCouponRepositoryImpl implements SSBPBeaconCouponRepository {

    /**
     * The log tag is the interface's simple name, so entries from this class appear under that
     * name.
     */
    private static final String TAG = SSBPBeaconCouponRepository.class.getSimpleName();
    /**
     * volatile so that a thread reading a non-null reference in the double-checked getInstance
     * also sees the fully built repository.
     */
    private static volatile SSBPBeaconCouponRepository instance = null;

    private final SSBPBeaconCouponDao beaconCouponDao;

    /**
     * Private so instances come only from getInstance; the only state kept is the DAO taken from
     * the database.
     */
    private SSBPBeaconCouponRepositoryImpl(final SSBPDatabase database) {
        beaconCouponDao = database.ssbpBeaconCouponDao();
    }

    /**
     * Lazily builds the one instance on the first call; later calls return that instance and
     * ignore the database passed in.
     */
    public static SSBPBeaconCouponRepository getInstance(final SSBPDatabase ssbpDatabase) {
        if (instance == null) {
            synchronized (SSBPOfferRepositoryImpl.class) {
                if (instance == null) {
                    instance = new SSBPBeaconCouponRepositoryImpl(ssbpDatabase);
                }
            }
        }
        return instance;
    }

    @Override
    public void deleteBeaconCoupon(final String couponId) {
        // The DAO delete runs on an io thread when subscribe is called; an exception thrown inside
        // create is routed to the error consumer and logged, not passed to the caller.
        Single.create((SingleOnSubscribe<Void>) e -> beaconCouponDao.deleteBeaconById(couponId))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        unused -> LogUtil.rawI(TAG, "delete BeaconCoupon success :: [beacon_coupon_id= " + couponId + SharedStrings.LOG_SUFFIX),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public Single<List<SSBPBeaconCoupon>> getBeaconCoupon() {
        // subscribeOn moves the query onto io and observeOn delivers the list on the main thread,
        // so the caller's consumer can touch views.
        return beaconCouponDao.getBeaconCoupon().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<SSBPBeaconCoupon>> getBeaconCouponById(final String couponId) {
        return beaconCouponDao.getBeaconCouponById(couponId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LiveData<List<SSBPBeaconCoupon>> getBeaconCouponLiveData() {
        return beaconCouponDao.getBeaconCouponLiveData();
    }

    @Override
    public void insertBeaconCoupon(final SSBPBeaconCoupon beaconCoupon) {
        // The date is read and set on the caller's thread before the write is scheduled, so the
        // passed object is changed even if the insert later fails.
        final Date date = Calendar.getInstance().getTime();

        beaconCoupon.setCreatedDate(date);

        // onSuccess carries the row id that the DAO's insert returns.
        Single.create((SingleOnSubscribe<Long>) e -> e.onSuccess(beaconCouponDao.insertBeaconCoupon(beaconCoupon)))
                .subscribeOn(Schedulers.io())
                .subscribe(l -> {
                    // A row id of -1 is taken to mean the row was not inserted, so the same
                    // object, with its new creation date, is written by update instead, still on
                    // the io thread.
                    if (l == -1) {
                        beaconCouponDao.updateBeaconCoupon(beaconCoupon);
                    }
                    LogUtil.rawI(TAG, "Insert BeaconCoupon success :: [beacon_coupon_id= " + beaconCoupon.getBeaconCouponId() + SharedStrings.LOG_SUFFIX);
                    }, throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
        // Also stamps the insert date for this coupon's id, using a fresh current time.
        updateBeaconInsertDate(beaconCoupon);
    }

    @Override
    public void updateBeaconCoupon(final SSBPBeaconCoupon beaconCoupon) {
        Single.create((SingleOnSubscribe<Integer>) e -> beaconCouponDao.updateBeaconCoupon(beaconCoupon))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        i -> LogUtil.rawI(TAG, "update BeaconCoupon success :: [beacon_coupon_id= " + beaconCoupon.getBeaconCouponId() + SharedStrings.LOG_SUFFIX),
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

    @Override
    public void updateBeaconInsertDate(final SSBPBeaconCoupon beaconCoupon) {
        // The timestamp is taken when this method is called, not when the io work runs.
        final Date date = Calendar.getInstance().getTime();
        // The DAO sets the insert date on the row keyed by the coupon's beacon coupon id.
        Single.create((SingleOnSubscribe<Long>) e -> beaconCouponDao.updateBeaconInsertDate(beaconCoupon.getBeaconCouponId(), date))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        l -> {
                            if (l == -1) {
                                beaconCouponDao.updateBeaconCoupon(beaconCoupon);
                            }
                            LogUtil.rawI(TAG, "Insert BeaconCoupon success :: [beacon_coupon_id= " + beaconCoupon.getBeaconCouponId() + SharedStrings.LOG_SUFFIX);
                        },
                        throwable -> LogUtil.rawE(TAG, throwable.getMessage(), throwable)
                );
    }

}
