/*
 * Thin view model for the coupon screen. It hands out LiveData straight from the coupon, offer and
 * beacon coupon repositories obtained through Injector, and forwards favourite and used updates
 * back to them.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.inject.Injector;

class CouponViewModel extends ViewModel {
    private static final String TAG = CouponViewModel.class.getSimpleName();
    private final CompositeDisposable disposable = new CompositeDisposable();

    private SSBPOffer offer;

    /**
     * Created from offer while it is still null, so it starts empty; nothing in this class posts a
     * value to it.
     */
    private final MutableLiveData<SSBPOffer> offerLiveData = new MutableLiveData<>(offer);

    public CouponViewModel() {

    }

    /**
     * Each getter asks Injector for the repository on every call rather than keeping a reference.
     */
    public LiveData<List<SSBPCoupon>> getBeaconCouponsLiveData() {
        return Injector.getSSBPCouponRepository().getBeaconCouponLiveData();
    }
    public LiveData<List<SSBPCoupon>> getCouponsLiveData() {
        return Injector.getSSBPCouponRepository().getCouponLiveData();
    }

    public LiveData<List<SSBPCoupon>> getFavoriteCouponLiveData() {
        return Injector.getSSBPCouponRepository().getFavoriteCouponLiveData();
    }

    public LiveData<List<SSBPOffer>> getFavoriteOffersLiveData() {
        return Injector.getSSBPOfferRepository().getFavoriteOffersLiveData();
    }

    public LiveData<SSBPOffer> getOfferLiveData() {
        return this.offerLiveData;
    }

    public LiveData<List<SSBPOffer>> getOffersLiveData() {
        return Injector.getSSBPOfferRepository().getOffersLiveData();
    }

    /**
     * Returns beacon coupon records from a separate repository, a different type from the coupon
     * list returned by getBeaconCouponsLiveData.
     */
    public LiveData<List<SSBPBeaconCoupon>> getSSBPBeaconCouponLiveData() {
        return Injector.getSSBPBeaconCouponRepository().getBeaconCouponLiveData();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposes every subscription held by the composite when the model is cleared.
        disposable.dispose();
        disposable.clear();
    }

    /**
     * Receives a coupon whose favourite flag the caller has already flipped, and persists it
     * through the repository.
     */
    public void updateFavoriteCoupon(SSBPCoupon coupon) {
        Injector.getSSBPCouponRepository().updateFavoriteCoupon(coupon);
    }

    public void updateFavoriteOffer(SSBPOffer offer) {
        Injector.getSSBPOfferRepository().updateFavoriteOffer(offer);
    }

    public void updateUsedOffer(SSBPOffer offer) {
        Injector.getSSBPOfferRepository().updateUsedOffer(offer);
    }
}
