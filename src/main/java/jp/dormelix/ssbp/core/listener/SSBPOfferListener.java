/*
 * Callback for an offer added under a reference ID, and for a region's URL.
 */
package jp.dormelix.ssbp.core.listener;

import jp.dormelix.ssbp.core.db.TSsbpOffer;

public interface SSBPOfferListener {
    void ssbpOfferAddOffer(String refId, TSsbpOffer data);
    void ssbpOfferGetURL(String regionId, String url);
}
