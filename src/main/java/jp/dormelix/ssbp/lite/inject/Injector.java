/*
 * Keeps the application context in a static weak reference and hands out the database and
 * repository singletons built from it. initialized must be called first. getSSBPDatabase runs
 * awareException before building anything, and each repository getter goes through
 * getSSBPDatabase, so they all throw until initialized has run, or once the reference has been
 * cleared. getApplicationContext skips that guard.
 */
package jp.dormelix.ssbp.lite.inject;

import android.content.Context;

import java.lang.ref.WeakReference;

import jp.dormelix.ssbp.lite.db.SSBPDatabase;
import jp.dormelix.ssbp.lite.db.repo.SSBPBeaconCouponRepository;
import jp.dormelix.ssbp.lite.db.repo.SSBPBeaconCouponRepositoryImpl;
import jp.dormelix.ssbp.lite.db.repo.SSBPCouponRepository;
import jp.dormelix.ssbp.lite.db.repo.SSBPCouponRepositoryImpl;
import jp.dormelix.ssbp.lite.db.repo.SSBPOfferRepository;
import jp.dormelix.ssbp.lite.db.repo.SSBPOfferRepositoryImpl;

public class Injector {
    /**
     * Public and mutable, and null until initialized runs. The weak reference does not keep the
     * context alive.
     */
    public static WeakReference<Context> sContext;

    public static void initialized(Context context) {
        // The application context is stored instead of the context passed in, so an Activity
        // passed here is never the one held.
        sContext = new WeakReference<>(context.getApplicationContext());
    }

    public static void awareException() {
        // There are two distinct failures: never initialized gives ExceptionInInitializerError,
        // and a cleared reference gives NullPointerException.
        if (sContext == null) {
            throw new ExceptionInInitializerError("Injector do not initialized");
        }

        if (sContext.get() == null) {
            throw new NullPointerException("Context was null");
        }
    }

    // ***************************************
    // Return Application Context instance
    // ***************************************
    public static Context getApplicationContext() {
        // Unguarded: this throws NullPointerException before initialized has run, and returns null
        // once the reference is cleared.
        return sContext.get();
    }

    // ***************************************
    // Return SSBPDatabase instance
    // ***************************************
    public static SSBPDatabase getSSBPDatabase() {
        awareException();
        return SSBPDatabase.getInstance(sContext.get());
    }

    // ***************************************
    // Return SSBPOfferRepository instance
    // ***************************************
    public static SSBPOfferRepository getSSBPOfferRepository() {
        return SSBPOfferRepositoryImpl.getInstance(getSSBPDatabase());
    }

    // ***************************************
    // Return SSBPBeaconCouponRepository instance
    // ***************************************
    public static SSBPBeaconCouponRepository getSSBPBeaconCouponRepository() {
        return SSBPBeaconCouponRepositoryImpl.getInstance(getSSBPDatabase());
    }

    // ***************************************
    // Return SSBPCouponRepository instance
    // ***************************************
    public static SSBPCouponRepository getSSBPCouponRepository() {
        return SSBPCouponRepositoryImpl.getInstance(getSSBPDatabase());
    }

}
