/*
 * Holds the coupon or offer shown on a detail screen and passes lookups and changes through to the
 * coupon and offer repositories. The LiveData getters ask a repository for the stored row by id,
 * so the held object must be set first, through the constructor or a setter. The update methods
 * change the held object in memory and then write it through the matching repository.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.db.repo.SSBPCouponRepository;
import jp.dormelix.ssbp.lite.db.repo.SSBPOfferRepository;
import jp.dormelix.ssbp.lite.inject.Injector;

public class CouponDetailViewModel extends ViewModel {
    private static final String TAG = "CouponViewModel";
    private final CompositeDisposable disposable;
    private SSBPCoupon _couponOffer;
    private SSBPOffer _ssbpOffer;
    private final SSBPOfferRepository repository = Injector.getSSBPOfferRepository();
    private final SSBPCouponRepository couponRepository = Injector.getSSBPCouponRepository();
    /**
     * Field initializers run before the constructor body, so both holders start with null.
     */
    private final MutableLiveData<SSBPOffer> offerLiveData = new MutableLiveData<>(_ssbpOffer);
    private final MutableLiveData<SSBPCoupon> couponLiveData = new MutableLiveData<>(_couponOffer);

    public CouponDetailViewModel() {
        disposable = new CompositeDisposable();
    }

    public CouponDetailViewModel(SSBPCoupon couponOffer) {
        _couponOffer = couponOffer;
        disposable = new CompositeDisposable();
    }

    public SSBPCoupon getCoupon() {
        return _couponOffer;
    }

    public LiveData<SSBPCoupon> getCouponLiveData() {
        // Reads the held coupon's id, so a coupon must be held before this is called.
        return Injector.getSSBPCouponRepository().getCoupon(_couponOffer.getCouponId());
    }

    public SSBPOffer getOffer() {
        return _ssbpOffer;
    }

    public LiveData<SSBPOffer> getOfferLiveData() {
        // Reads the held offer's id, so setSSBPOffer must be called first.
        return Injector.getSSBPOfferRepository().getOffer(_ssbpOffer.getOfferId());
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public void setSSBPCoupon(SSBPCoupon couponOffer) {
        _couponOffer = couponOffer;
    }

    public void setSSBPOffer(SSBPOffer ssbpOffer) {
        _ssbpOffer = ssbpOffer;
    }

    public void updateFavoriteOffer() {
        if (_ssbpOffer != null) {
            // Toggles the flag and then persists it. Nothing happens when no offer is held.
            _ssbpOffer.setFavorite(!_ssbpOffer.getFavorite());
            Injector.getSSBPOfferRepository().updateFavoriteOffer(_ssbpOffer);
        }
    }

    public void updateFavoriteCoupon() {
        if (_couponOffer != null) {
            _couponOffer.setFavorite(!_couponOffer.getFavorite());
            Injector.getSSBPCouponRepository().updateFavoriteCoupon(_couponOffer);
        }
    }

    public void updateUsedOffer() {
        if (_ssbpOffer != null) {
            // Marks the offer as used with the value 1 and writes it through the field repository.
            // A null offer is skipped.
            _ssbpOffer.setUsed(1);
            repository.updateUsedOffer(_ssbpOffer);
        }
    }

    public void updateUsedCoupon() {
        if (_couponOffer != null) {
            // Same as updateUsedOffer, applied to the held coupon.
            _couponOffer.setUsed(1);
            couponRepository.updateUsedCoupon(_couponOffer);
        }
    }
}
