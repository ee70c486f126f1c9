/*
 * Request that carries a batch of offer logs together with the device fields inherited from
 * DeviceRequest.
 */
package jp.dormelix.ssbp.core.request;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOfferLog;

/**
 * Offer log batch carried with the device fields.
 */
public class OfferLogRequest extends DeviceRequest {

    private static final long serialVersionUID = 6091425893157734610L;
    private List<SSBPOfferLog> offers;

    public OfferLogRequest() {
    }

    public List<SSBPOfferLog> getOffers() {
        // Created on first read so callers can add to it directly; after setOffers(null) the next
        // read starts a new empty list.
        if (offers == null) {
            offers = new ArrayList<>();
        }
        return offers;
    }

    public void setOffers(List<SSBPOfferLog> offers) {
        this.offers = offers;
    }
}
