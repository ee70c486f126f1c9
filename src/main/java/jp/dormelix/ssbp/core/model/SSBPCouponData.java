/*
 * Parcelable flat copy of a coupon and its creative, for passing coupon data through Android
 * parcels. parseFromCoupon fills it from an SSBPCoupon, writeToParcel flattens it, and the Parcel
 * constructor rebuilds it through CREATOR. A Parcel carries no field names, so the constructor
 * must read values in exactly the order and types writeToParcel writes them. Adding a field means
 * inserting it at the same position on both sides.
 */
package jp.dormelix.ssbp.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SSBPCouponData implements Parcelable {

    private static final String TAG = "SSBPOfferData";
    /**
     * Android calls createFromParcel to rebuild an instance on the receiving side and newArray
     * when it needs a typed array; both only delegate.
     */
    public static final Creator<SSBPCouponData> CREATOR = new Creator<SSBPCouponData>() {

        @Override
        public SSBPCouponData createFromParcel(Parcel parcel) {
            return new SSBPCouponData(parcel);
        }

        @Override
        public SSBPCouponData[] newArray(int i) {
            return new SSBPCouponData[i];
        }
    };
    private String couponId;
    private String name;
    private int categoryId;
    private int type;
    private String startAt;
    private String endAt;
    private String updatedAt;
    private Boolean isFavorite;
    private int used;
    private String brandName;
    private String brandIcon;
    private Integer useLimit;
    private String listImage;
    private String detailImage;
    private Integer useType;
    private String useValue;
    private Integer ext_browser;
    private String termsOfUse;
    private String contactUrl;
    private String mapSearchWord;

    /**
     * Leaves every field at its default (null references, zero ints) until parseFromCoupon or the
     * setters fill it.
     */
    public SSBPCouponData() {

    }

    /**
     * Reads mirror writeToParcel position by position: two strings, two ints, three strings, a
     * byte, an int, and so on; one mismatch shifts every later value.
     */
    public SSBPCouponData(Parcel parcel) {
        this.couponId = parcel.readString();
        this.name = parcel.readString();
        this.categoryId = parcel.readInt();
        this.type = parcel.readInt();
        this.startAt = parcel.readString();
        this.endAt = parcel.readString();
        this.updatedAt = parcel.readString();
        // A stored byte of 0 reads as false and any other as true; a null favourite was written as
        // 0 and comes back as false.
        this.isFavorite = parcel.readByte() != 0;
        this.used = parcel.readInt();
        this.brandName = parcel.readString();
        this.brandIcon = parcel.readString();
        // The Integer fields come back as non-null ints; a null ext_browser, written as -1,
        // returns as -1 rather than null.
        this.useLimit = parcel.readInt();
        this.listImage = parcel.readString();
        this.detailImage = parcel.readString();
        this.useType = parcel.readInt();
        this.useValue = parcel.readString();
        this.ext_browser = parcel.readInt();
        this.termsOfUse = parcel.readString();
        this.contactUrl = parcel.readString();
        this.mapSearchWord = parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contents include no file descriptors.
        return 0;
    }

    public String getBrandIcon() {
        return brandIcon;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public String getEndAt() {
        return endAt;
    }

    public Integer getExt_browser() {
        return ext_browser;
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public String getListImage() {
        return listImage;
    }

    public String getMapSearchWord() {
        return mapSearchWord;
    }

    public String getName() {
        return name;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUseLimit() {
        return useLimit;
    }

    public Integer getUseType() {
        return useType;
    }

    public String getUseValue() {
        return useValue;
    }

    public int getUsed() {
        return used;
    }

    /**
     * Copies the coupon's own fields, then the creative's, overwriting every field so earlier
     * setter calls are lost. The coupon must have a creative, since getCreative is dereferenced on
     * each of the later lines. Because the creative getters turn a null brandName, termsOfUse or
     * useValue into " ", those three arrive here as " " and the creative itself is changed too.
     */
    public void parseFromCoupon(SSBPCoupon coupon) {
        this.couponId = coupon.getCouponId();
        this.name = coupon.getName();
        this.categoryId = coupon.getCategoryId();
        this.type = coupon.getType();
        this.startAt = coupon.getStartAt();
        this.endAt = coupon.getEndAt();
        this.updatedAt = coupon.getUpdatedAt();
        // May copy a null; it only becomes false after a round trip through a parcel.
        this.isFavorite = coupon.getFavorite();
        this.used = coupon.getUsed();
        this.brandName = coupon.getCreative().getBrandName();
        this.brandIcon = coupon.getCreative().getBrandIcon();
        this.useLimit = coupon.getCreative().getUseLimit();
        this.listImage = coupon.getCreative().getListImage();
        this.detailImage = coupon.getCreative().getDetailImage();
        this.useType = coupon.getCreative().getUseType();
        this.useValue = coupon.getCreative().getUseValue();
        this.ext_browser = coupon.getCreative().getExt_browser();
        this.termsOfUse = coupon.getCreative().getTermsOfUse();
        this.contactUrl = coupon.getCreative().getContactUrl();
        this.mapSearchWord = coupon.getCreative().getMapSearchWord();
    }

    public void setBrandIcon(String brandIcon) {
        this.brandIcon = brandIcon;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setExt_browser(Integer ext_browser) {
        this.ext_browser = ext_browser;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }

    public void setMapSearchWord(String mapSearchWord) {
        this.mapSearchWord = mapSearchWord;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setTermsOfUse(String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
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

    public void setUsed(int used) {
        this.used = used;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(couponId);
        parcel.writeString(name);
        parcel.writeInt(categoryId);
        parcel.writeInt(type);
        parcel.writeString(startAt);
        parcel.writeString(endAt);
        parcel.writeString(updatedAt);
        // A null isFavorite is written as 0, so it reads back as false.
        parcel.writeByte((byte) (Boolean.TRUE.equals(isFavorite) ? 1 : 0));
        parcel.writeInt(used);
        parcel.writeString(brandName);
        parcel.writeString(brandIcon);
        // useLimit and useType are unboxed when written, so both must be set before the object is
        // parcelled; only ext_browser has a null fallback.
        parcel.writeInt(useLimit);
        parcel.writeString(listImage);
        parcel.writeString(detailImage);
        parcel.writeInt(useType);
        parcel.writeString(useValue);
        // A null ext_browser is sent as -1, so the reader cannot tell it from a stored -1.
        if (ext_browser != null) {
            parcel.writeInt(ext_browser);
        } else {
            parcel.writeInt(-1);
        }
        parcel.writeString(termsOfUse);
        parcel.writeString(contactUrl);
        parcel.writeString(mapSearchWord);
    }
}
