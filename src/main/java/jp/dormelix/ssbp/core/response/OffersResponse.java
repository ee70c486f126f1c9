/*
 * Holds a list of SSBPOffer on top of the base result fields. getOffers lazily creates and keeps
 * an empty list, and toString joins the offers with a shared separator constant.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPOffer;

import util001.framework.init.StringConstantsTen;

public class OffersResponse extends BaseResponse {

    private static final long serialVersionUID = -5395366366752530642L;

    private List<SSBPOffer> offers;

    public OffersResponse() {
    }

    public List<SSBPOffer> getOffers() {
        if (offers == null)
            offers = new ArrayList<SSBPOffer>();
        return offers;
    }

    public void setOffers(List<SSBPOffer> offers) {
        this.offers = offers;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " offers:[";
        // The separator comes from StringConstantsTen.LIST_SEPARATOR rather than the single space
        // the sibling responses use.
        parentString += TextUtils.join(StringConstantsTen.LIST_SEPARATOR, this.offers);
        parentString += "]";
        return parentString;
    }
}
