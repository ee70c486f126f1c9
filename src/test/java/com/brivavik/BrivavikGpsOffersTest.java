package com.brivavik;

import static com.brivavik.BrivavikJobsTest.app;
import static com.brivavik.BrivavikJobsTest.await;
import static com.brivavik.BrivavikJobsTest.lastEvent;
import static com.brivavik.BrivavikJobsTest.server;
import static com.brivavik.BrivavikJobsTest.startScanning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The GPS offers job as JavaScript starts it (BrivavikJobsTest's setup), in a JVM of its own: once the SDK
 * knows a position, the beacon logs also format it with the hidden StringConstantsEight.NUMBER_FORMAT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrivavikGpsOffersTest {

    /**
     * Runs before each test, but BrivavikJobsTest.initOnce only builds what is still null, so the
     * SDK is set up once per class.
     */
    @Before
    public void initOnce() throws Exception {
        new BrivavikJobsTest().initOnce();
    }

    /**
     * Closes the shared server and clears the module registry, so the next test class starts them
     * again.
     */
    @AfterClass
    public static void stopServer() {
        BrivavikJobsTest.stopServer();
    }

    @Test
    public void aLocationFixBringsGpsOffers() throws Exception {
        // true also enables the network and GPS providers, which this test needs.
        startScanning(true);
        LocationManager locations = app().getSystemService(LocationManager.class);
        // the worker registers the location updates on its own thread
        await("location updates", () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.6813);
        fix.setLongitude(139.7670);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException hidden) {
            // the GPS log record stops at the hidden StringConstantsEight.NUMBER_FORMAT (null)
        }
        await("GPS offer request", () -> !server.recorded("getGpsOffers").isEmpty());
        // The server receives 35.6813 as "35.681300", formatted with six decimals.
        assertEquals("35.681300", server.recorded("getGpsOffers").get(0).get("latitude").getAsString());
        await("offer event", () -> lastEvent("ssbpOnOfferReceive") != null);
        assertTrue(lastEvent("ssbpOnOfferReceive").toString().contains("gps-offer-1"));
    }
}
