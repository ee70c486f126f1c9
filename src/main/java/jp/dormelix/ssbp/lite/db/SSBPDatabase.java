/*
 * Declares the Room database that holds the offer, beacon coupon and coupon entities at schema
 * version 4, with columns converted by the two registered converters. Callers get the single
 * process-wide instance through getInstance and reach each table through its DAO accessor.
 */
package jp.dormelix.ssbp.lite.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.lite.db.dao.SSBPBeaconCouponDao;
import jp.dormelix.ssbp.lite.db.dao.SSBPCouponDao;
import jp.dormelix.ssbp.lite.db.dao.SSBPOfferDao;

@Database(
    entities = {
        SSBPOffer.class,
        SSBPBeaconCoupon.class,
        SSBPCoupon.class
    },
    version = 4,
    exportSchema = false
)
@TypeConverters({
    DateConverter.class,
    CouponCreativeConverter.class
})
public abstract class SSBPDatabase extends RoomDatabase {

    public abstract SSBPOfferDao ssbpOfferDao();

    public abstract SSBPBeaconCouponDao ssbpBeaconCouponDao();

    public abstract SSBPCouponDao ssbpCouponDao();

    private static volatile SSBPDatabase instance;
    private static final String DATABASE_NAME = "ssbp_db";

    private static SSBPDatabase buildDatabase(final Context context) {
        // With fallbackToDestructiveMigration, Room drops and recreates all tables when the stored
        // version differs from 4 and no migration is given, so stored rows are lost on such an
        // upgrade.
        return Room
            .databaseBuilder(
                context,
                SSBPDatabase.class,
                DATABASE_NAME
            )
            .fallbackToDestructiveMigration()
            .build();
    }

    // Uses double-checked locking: the volatile field lets later calls skip the lock. Only the
    // first caller's context builds the database, and any context passed after that is ignored.
    public static SSBPDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (SSBPDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }

        return instance;
    }
}
