package jp.dormelix.ssbp.core.listener;

import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOffer;

/**
 * オファーデータ取得のリスナーインタフェース
 */
public interface OffersListener {
    /**
     * オファーデータ取得リスナー
     * @param offers オファーデータ
     */
    void onOffers(List<SSBPOffer> offers);
}
