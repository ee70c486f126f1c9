package jp.dormelix.ssbp.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import jp.dormelix.ssbp.lite.inject.Injector;
import stub.ssbp.SsbpServer;

/**
 * For the SSBP screen tests: the stand-in server on the port that assets/app_info.csv names, the SDK
 * initialised against it as the app's start does, and a look at what a screen shows.
 */
public final class SsbpStandIn implements AutoCloseable {
    public final SsbpServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    /** The SDK's singletons, which a new process starts without; each test gets a new application. */
    private static final String[] SINGLETONS = {"lite.SSBPSdkIF", "lite.SSBPScannerManager", "lite.SSBPOfferManager",
            "lite.SSBPManager", "lite.SSBPCouponViewManager", "lite.push.SSBPNotification", "lite.db.SSBPDatabase",
            "lite.db.repo.SSBPOfferRepositoryImpl", "lite.db.repo.SSBPBeaconCouponRepositoryImpl",
            "lite.db.repo.SSBPCouponRepositoryImpl", "lite.db.SsbpBeaconDbHelper", "lite.analytics.SSBPAnalyticsManager",
            "core.SSBPOfferIF", "core.cache.SSBPCache", "core.network.SSBPHttpManager", "core.location.LocationEngineManager",
            "core.scan.SSBPLocation", "core.scan.SSBPBeaconScan", "core.db.SsbpGeofenceDbHelper",
            "core.db.SsbpBeaconActionDbHelper", "core.db.SsbpOfferDbHelper", "core.SSBPNetUtility", "core.ads.SSBPAdsManager"};

    public SsbpStandIn() throws Exception {
        this(true);
    }

    /** The server, and the SDK initialised against it unless {@code init} is false. */
    public SsbpStandIn(boolean init) throws Exception {
        // Clears static fields typed as the class itself, e.g. any static SSBPDatabase in
        // lite.db.SSBPDatabase, and fields named instance or INSTANCE.
        for (String name : SINGLETONS) {
            for (java.lang.reflect.Field f : Class.forName("jp.dormelix.ssbp." + name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().endsWith(name.substring(name.lastIndexOf('.') + 1))
                        || f.getName().equals("instance") || f.getName().equals("INSTANCE")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Without resetting this flag, SwitchSmile.init would do nothing in the next test.
        java.lang.reflect.Field initialized = SwitchSmile.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        // Kept in a static too, so it is reset with the singletons.
        SSBPOfferManager.setOfferPopupDisplayStatus(false);
        // Opened before init, so the SDK's first requests reach it.
        server = open();
        if (!init) return;
        SwitchSmile.init(app);
        // Ready once the SDK exists and has fetched its UUIDs; the next 300 ms let further answers
        // and writes land.
        await(() -> SSBPSdkIF.getInstance() != null && !server.recorded("getUuids").isEmpty());
        idle(300);
    }

    /** The port may still be held by another run of these tests on the machine: wait for it (at most 2 min). */
    private static SsbpServer open() throws Exception {
        // One attempt every 200 ms; the 601st failure is rethrown, about 120 s after the first.
        for (int i = 0; ; i++) {
            try {
                // The path is relative to the test's working directory.
                return new SsbpServer(18765, Paths.get("../stubs/ssbp/ssbp_server.json"));
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** The bodies the server received on an endpoint, once at least one has come (at most 10 s). */
    public List<JsonObject> awaitRecorded(String endpoint, int count) throws InterruptedException {
        // At least count; every recorded body is returned, so the list can be longer.
        await(() -> server.recorded(endpoint).size() >= count);
        return server.recorded(endpoint);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that answers of the server and database writes arrive. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** One integer column of the SDK's coupon table. */
    public static int couponColumn(String couponId, String column) {
        try (Cursor c = Injector.getSSBPDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT " + column + " FROM coupon WHERE coupon_id = ?", new Object[]{couponId})) {
            // -1 when no coupon has that id.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The view tree with ids, texts and hidden parts, printed once so that a screen can be looked at. */
    public static String dump(View v) {
        StringBuilder out = new StringBuilder();
        dump(v, "", out);
        System.out.print(out);
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        // Views without an id (View.NO_ID is -1) are printed without a name.
        String id = v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text)
                .append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        // The children of hidden groups are not listed.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }

    @Override
    public void close() {
        server.close();
    }
}
