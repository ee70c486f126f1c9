/*
 * Serializable holder for one coupon: schedule strings, lifecycle dates, a nested creative with
 * display data, and several int flags. The flags isDeleted, newCoupon and used are stored as ints
 * and exposed both raw and as Boolean views that are true only for the value 1. Nothing is
 * validated or derived between fields. SSBPCouponData.parseFromCoupon copies a subset of these
 * values, plus the creative's, into a Parcelable form.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;
import java.util.Date;

public class SSBPCoupon implements Serializable {

    private static final long serialVersionUID = -362104459748241738L;

    /**
     * The Date fields hold parsed instants, while startAt, endAt and updatedAt stay as the raw
     * strings they were set with.
     */
    private Date beaconCreatedDate;
    private int categoryId;
    private String couponId;
    private Date createdDate;
    private SSBPCouponCreative creative;
    private Date deletedDate;
    private String endAt;
    private Date endNewDate;
    /**
     * Boxed, so it stays null until set; getFavorite passes that null through.
     */
    private Boolean isFavorite;
    private int isDeleted;
    private Date favoriteCheckDate;
    private String name;
    private int newCoupon;
    private String startAt;
    private int type;
    private String updatedAt;
    private int used;


    /********************************
     * Public
     *******************************/
    public Boolean IsDeleted() {
        // Compares with 1 only: isDeleted = 2 or -1 yields false, the same as 0.
        return this.isDeleted == 1;
    }

    public Date getBeaconCreatedDate() {
        return this.beaconCreatedDate;
    }

    /**
     * @return categoryId
     */
    public int getCategoryId() {
        return categoryId;
    }

    public String getCouponId() {
        return couponId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Returns the nested creative itself, so changes made through it show up in this coupon,
     * including the null-to-space replacements its getters make.
     */
    public SSBPCouponCreative getCreative() {
        return creative;
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    /**
     * @return endDate
     */
    public String getEndAt() {
        return endAt;
    }

    public Date getEndNewDate() {
        return endNewDate;
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public Date getFavoriteCheckDate() {
        return favoriteCheckDate;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    /**
     * @return couponName
     */
    public String getName() {
        return name;
    }

    public int getNewCoupon() {
        return newCoupon;
    }

    /**
     * @return startDate
     */
    public String getStartAt() {
        return startAt;
    }

    /**
     * @return couponType
     */
    public int getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUsed() {
        return used;
    }

    public Boolean isCouponNew() {
        // True only when newCoupon is exactly 1.
        return this.newCoupon == 1;
    }

    public Boolean isCouponUsed() {
        // True only when used is exactly 1; getUsed returns the raw int for callers that need
        // other values.
        return this.used == 1;
    }

    public void setBeaconCreatedDate(Date date) {
        this.beaconCreatedDate = date;
    }

    public void setCategoryId(int id) {
        this.categoryId = id;
    }

    public void setCouponId(String id) {
        this.couponId = id;
    }

    public void setCreatedDate(Date date) {
        this.createdDate = date;
    }

    public void setCreative(SSBPCouponCreative creative) {
        this.creative = creative;
    }

    public void setDeletedDate(Date date) {
        this.deletedDate = date;
    }

    public void setEndAt(String date) {
        this.endAt = date;
    }

    public void setEndNewDate(Date date) {
        this.endNewDate = date;
    }

    public void setFavorite(Boolean favorite) {
        this.isFavorite = favorite;
    }

    public void setFavoriteCheckDate(Date date) {
        this.favoriteCheckDate = date;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewCoupon(int coupon) {
        this.newCoupon = coupon;
    }


    public void setStartAt(String date) {
        this.startAt = date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(String date) {
        this.updatedAt = date;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    @Override
    public String toString() {
        // Lists a subset of fields. Creative is formatted through its own toString, and
        // beaconCreatedDate, createdDate, deletedDate and favoriteCheckDate are left out.
        return String.format("[couponId= %s], [couponName= %s], [categoryId= %s], [type= %s], [starAt= %s],[endAt= %s], [updateAt= %s], [creative= %s], [isFavorite= %s], [used= %s], [new= %s], [endNewDate= %s]", couponId, name, categoryId, type, startAt, endAt, updatedAt, creative, isFavorite, used, newCoupon, endNewDate);
    }
}
