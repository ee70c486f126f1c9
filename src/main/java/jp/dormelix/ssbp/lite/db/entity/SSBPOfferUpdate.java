package jp.dormelix.ssbp.lite.db.entity;

import java.util.Date;

/**
 * Plain holder for the offer fields that can change on an update. It does no checks, so any field
 * may be null and the dates are kept as given, with no copy made.
 */
public class SSBPOfferUpdate {

    private String offerAction;
    private Date offerEndAt;
    private String offerId;
    /**
     * Kept as the raw stored text; nothing here parses or checks it.
     */
    private String offerLinksRaw;
    private String offerName;
    private Date offerStartAt;
    /**
     * Kept raw like offerLinksRaw, and parsing is left to the caller.
     */
    private String offerTextsRaw;

    /**
     * @return the offerAction
     */
    public String getOfferAction() {
        return offerAction;
    }

    /**
     * @return the offerEndAt
     */
    public Date getOfferEndAt() {
        return offerEndAt;
    }

    /**
     * @return the offerId
     */
    public String getOfferId() {
        return offerId;
    }

    /**
     * @return the offerLinksRaw
     */
    public String getOfferLinksRaw() {
        return offerLinksRaw;
    }

    /**
     * @return the offerName
     */
    public String getOfferName() {
        return offerName;
    }

    /**
     * @return the offerStartAt
     */
    public Date getOfferStartAt() {
        return offerStartAt;
    }

    /**
     * @return the offerTextsRaw
     */
    public String getOfferTextsRaw() {
        return offerTextsRaw;
    }

    /**
     * @param offerAction the offerAction to set
     */
    public void setOfferAction(String offerAction) {
        this.offerAction = offerAction;
    }

    /**
     * @param offerEndAt the offerEndAt to set
     */
    public void setOfferEndAt(Date offerEndAt) {
        this.offerEndAt = offerEndAt;
    }

    /**
     * @param offerId the offerId to set
     */
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * @param offerLinksRaw the offerLinksRaw to set
     */
    public void setOfferLinksRaw(String offerLinksRaw) {
        this.offerLinksRaw = offerLinksRaw;
    }

    /**
     * @param offerName the offerName to set
     */
    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    /**
     * @param offerStartAt the offerStartAt to set
     */
    public void setOfferStartAt(Date offerStartAt) {
        this.offerStartAt = offerStartAt;
    }

    /**
     * @param offerTextsRaw the offerTextsRaw to set
     */
    public void setOfferTextsRaw(String offerTextsRaw) {
        this.offerTextsRaw = offerTextsRaw;
    }

}
