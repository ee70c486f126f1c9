/*
 * Copies offer fields between three offer shapes: a TSsbpOffer row or an SSBPOfferData becomes an
 * SSBPOffer, and an SSBPOffer becomes an SSBPOfferUpdate. Each overload builds a new object on
 * every call, and the class holds no state.
 */
package jp.dormelix.ssbp.lite.db;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.lite.db.entity.SSBPOfferUpdate;

public class EntityTransformer {

    public static SSBPOffer transform(TSsbpOffer tSsbpOffer) {
        SSBPOffer ssbpOffer = new SSBPOffer();
        ssbpOffer.setOfferId(tSsbpOffer.offerId);
        ssbpOffer.setOfferAction(tSsbpOffer.offerAction);
        // The start and end strings become date-time values through
        // SSBPUtility.makeUTCDateTimeFromString, while links and texts are kept in their raw form.
        ssbpOffer.setOfferStartAt(
            SSBPUtility.makeUTCDateTimeFromString(tSsbpOffer.offerStartAt)
        );
        ssbpOffer.setOfferEndAt(
            SSBPUtility.makeUTCDateTimeFromString(tSsbpOffer.offerEndAt)
        );
        ssbpOffer.setOfferLinksRaw(tSsbpOffer.offerLinks);
        ssbpOffer.setOfferTextsRaw(tSsbpOffer.offerTexts);
        // Every offer built from a TSsbpOffer is marked favorite, whatever the source row holds.
        ssbpOffer.setFavorite(true);

        return ssbpOffer;
    }

    public static SSBPOffer transform(SSBPOfferData ssbpOfferData) {
        SSBPOffer ssbpOffer = new SSBPOffer();
        // Only the id and the action are copied; dates, links, texts and the favorite flag keep
        // SSBPOffer's defaults.
        ssbpOffer.setOfferId(ssbpOfferData.offerId);
        ssbpOffer.setOfferAction(ssbpOfferData.offerAction);

        return ssbpOffer;
    }

    public static SSBPOfferUpdate transform(SSBPOffer tSsbpOffer) {
        SSBPOfferUpdate ssbpOffer = new SSBPOfferUpdate();

        // Six fields are copied; the favorite flag is not carried over to the update object.
        ssbpOffer.setOfferId(tSsbpOffer.getOfferId());
        ssbpOffer.setOfferAction(tSsbpOffer.getOfferAction());
        ssbpOffer.setOfferStartAt(tSsbpOffer.getOfferStartAt());
        ssbpOffer.setOfferEndAt(tSsbpOffer.getOfferEndAt());
        ssbpOffer.setOfferLinksRaw(tSsbpOffer.getOfferLinksRaw());
        ssbpOffer.setOfferTextsRaw(tSsbpOffer.getOfferTextsRaw());

        return ssbpOffer;
    }
}
