/*
 * Display and usage details for a coupon, such as brand, images, terms and how it is redeemed,
 * held as a Serializable value. Three getters (getBrandName, getTermsOfUse and getUseValue)
 * replace a null field with a single space and write that space back into the field, so the first
 * read changes the object's state. The other getters return null unchanged.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

public class SSBPCouponCreative implements Serializable {

    private String brandIcon;
    private String brandName;
    private String contactUrl;
    private String detailImage;
    /**
     * Nullable; SSBPCouponData writes a null here to a parcel as -1.
     */
    private Integer ext_browser;
    private String listImage;
    private String mapSearchWord;
    private String termsOfUse;
    private Integer useLimit;
    private Integer useType;
    private String useValue;

    /**
     * @return brandIcon
     */
    public String getBrandIcon() {
        return brandIcon;
    }

    public String getBrandName() {
        // The space is stored, not just returned, so after this call a serialized copy carries " "
        // and only the setter can restore null.
        if (brandName == null) {
            brandName = " ";
        }
        return brandName;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    /**
     * @return detail image
     */
    public String getDetailImage() {
        return detailImage;
    }

    public Integer getExt_browser() {
        return ext_browser;
    }

    /**
     * @return list image
     */
    public String getListImage() {
        return listImage;
    }

    public String getMapSearchWord() {
        return mapSearchWord;
    }

    /**
     * @return termsOfUse
     */
    public String getTermsOfUse() {
        // Same lazy fill as getBrandName: null is replaced by a stored single space.
        if (termsOfUse == null) {
            termsOfUse = " ";
        }
        return termsOfUse;
    }

    public Integer getUseLimit() {
        return useLimit;
    }

    public Integer getUseType() {
        return useType;
    }

    public String getUseValue() {
        // Same lazy fill; SSBPCouponData.parseFromCoupon triggers it for all three fields when
        // copying a coupon.
        if (useValue == null) {
            useValue = " ";
        }
        return useValue;
    }

    public void setBrandIcon(String brandIcon) {
        this.brandIcon = brandIcon;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
    }

    public void setExt_browser(Integer ext_browser) {
        this.ext_browser = ext_browser;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }

    public void setMapSearchWord(String mapSearchWord) {
        this.mapSearchWord = mapSearchWord;
    }

    public void setTermsOfUse(String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public void setUseLimit(Integer useLimit) {
        this.useLimit = useLimit;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public void setUseValue(String useValue) {
        this.useValue = useValue;
    }
}
