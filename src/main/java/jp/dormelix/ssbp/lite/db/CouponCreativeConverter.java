/*
 * Lets Room store an SSBPCouponCreative as a JSON string column and read it back, using Gson in
 * both directions.
 */
package jp.dormelix.ssbp.lite.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import jp.dormelix.ssbp.core.model.SSBPCouponCreative;

/**
 * Json string ↔ SSBPCouponCreative
 */
public class CouponCreativeConverter {

    @TypeConverter
    public String fromSSBPCouponCreative(SSBPCouponCreative couponCreative) {
        // A fresh Gson is built on each call, so the two converters share no state.
        Gson gson = new Gson();
        return gson.toJson(couponCreative);
    }

    @TypeConverter
    public SSBPCouponCreative toSSBPCouponCreative(String couponCreative) {
        Gson gson = new Gson();
        return gson.fromJson(couponCreative, SSBPCouponCreative.class);
    }
}
