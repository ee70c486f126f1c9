package com.brivavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.lite.SsbpStandIn;
import jp.dormelix.ssbp.lite.view.coupon.CouponActivity;
import stub.ssbp.SsbpServer;

/**
 * The SSBP SDK's jobs as JavaScript calls them through the Brivavik module, against the SSBP
 * stand-in server on the host the app_info.csv asset names (127.0.0.1:18765). The SDK keeps
 * process-wide singletons, so it is initialized once for the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrivavikJobsTest {

    /**
     * The beacon UUID: hearBeacon encodes it, and the UUID list loaded from the server is expected
     * to contain it.
     */
    static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    static SsbpServer server;
    static ReactApplicationContext context;
    static NativeModuleRegistry js;

    @Before
    public void initOnce() throws Exception {
        // the port is the asset's; another build's run of these tests may hold it for a while
        for (int tries = 0; server == null; tries++) {
            try {
                server = new SsbpServer(18765, Paths.get("../stubs/ssbp/ssbp_server.json"));
            } catch (java.net.BindException e) {
                if (tries > 300) throw e;
                Thread.sleep(1000);
            }
        }
        // js is null only before a class's first test or after stopServer, so the module and
        // WorkManager are set up once per class.
        if (js == null) {
            // Built on the current test's Application, the one app() goes on returning in later
            // tests.
            context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
            // WorkManager runs work only in the app's main process
            ShadowApplication.setProcessName(app().getPackageName());
            WorkManager.initialize(app(), new Configuration.Builder().setDefaultProcessName(app().getPackageName()).build());
            // The registry holds only BrivavikPackage's modules, which the calls reach by the name
            // Brivavik.
            js = new NativeModuleRegistry(context, Collections.singletonList(new BrivavikPackage()));
            // A one-element array lets the lambda record the call; asserting straight after the
            // call means init must run its callback before returning.
            boolean[] called = {false};
            js.call("Brivavik", "init", (Callback) args -> called[0] = true);
            assertTrue(called[0]);
            js.call("Brivavik", "setSSBPSdkScannerAdapter", 0);
            // Ready means the last ssbpOnSDKReady emit carries success true; an earlier emit with
            // false does not count.
            await("ssbpOnSDKReady(true)", () -> lastEvent("ssbpOnSDKReady") != null
                    && Boolean.TRUE.equals(((WritableMap) lastEvent("ssbpOnSDKReady")).toHashMap().get("success")));
        }
    }

    @AfterClass
    public static void stopServer() {
        // Closing frees the fixed port, and the nulls make the next class start a new server and a
        // new module.
        if (server != null) server.close();
        server = null;
        js = null;
    }

    /**
     * Scans every recorded JavaScript call and keeps the data of the last emit for name. Example:
     * emits ("x", null) then ("x", map) give the map; a lone ("x", null) gives TRUE, and no emit
     * gives null, so callers can test != null even for events without data.
     */
    static Object lastEvent(String name) {
        Object data = null;
        boolean seen = false;
        for (ReactContext.JSCall call : context.getJSCalls()) {
            if (call.method.equals("emit") && call.args.get(0).equals(name)) {
                data = call.args.get(1);
                seen = true;
            }
        }
        return seen ? (data == null ? Boolean.TRUE : data) : null;
    }

    /** Runs the main looper (advancing its clock 100 ms a turn) until the condition holds, for 30 s at most. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Each turn moves the main looper's clock 100 ms, so the 1501 turns allowed cover 150 s of
        // looper time, while the 20 ms real sleeps add up to the 30 s. The failure lists every
        // JavaScript call, to show what did arrive.
        for (int turn = 0; !condition.getAsBoolean(); turn++) {
            if (turn > 1500) fail("timed out waiting for " + what + " " + context.getJSCalls());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real pause gives the SDK's background threads time to work, since idling the
            // looper runs only main-thread tasks.
            Thread.sleep(20);
        }
    }

    static Application app() {
        // The module's context was built on the first test's Application, which can differ from
        // the one RuntimeEnvironment gives a later test.
        return (Application) context.getApplicationContext();
    }

    static boolean scanning() {
        // TRUE.equals treats a null or non-Boolean answer as not scanning.
        return Boolean.TRUE.equals(js.call("Brivavik", "isScanning").getResolved());
    }

    /** Grants the location and Bluetooth permissions, turns Bluetooth on and starts scanning as JavaScript does. */
    static void startScanning() throws InterruptedException {
        startScanning(false);
    }

    /** The Wi-Fi scan results, in the SDK's application and in this test's. */
    static void wifiScanResults(List<android.net.wifi.ScanResult> results) {
        // Setting both keeps the SDK's and this test's WifiManager reporting the same results.
        for (android.content.Context each : new android.content.Context[] {app(), RuntimeEnvironment.getApplication()}) {
            shadowOf((android.net.wifi.WifiManager) each.getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(results);
        }
    }

    static void startScanning(boolean location) throws InterruptedException {
        // Granting on both Applications covers whichever of them a permission check uses.
        for (Application each : new Application[] {app(), RuntimeEnvironment.getApplication()}) {
            shadowOf(each).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        // Bluetooth LE is reported as present and the adapter as on before start is called.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // Both location providers follow the flag: startScanning() leaves them off, and only a
        // caller passing true turns them on.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            for (Application each : new Application[] {app(), RuntimeEnvironment.getApplication()}) {
                shadowOf(each.getSystemService(LocationManager.class)).setProviderEnabled(provider, location);
            }
        }
        // Clears Wi-Fi results another test may have left on the shared application.
        wifiScanResults(Collections.emptyList());
        // Stopping first makes start begin a fresh scan with these settings whatever state an
        // earlier test left; each await checks the state really flipped.
        js.call("Brivavik", "stop");
        await("scanning stopped", () -> !scanning());
        js.call("Brivavik", "start");
        await("scanning", BrivavikJobsTest::scanning);
    }

    /** An iBeacon advertisement of the test UUID, heard at -59 dBm with tx power -59 (about 1 m: Near). */
    static void hearBeacon(int major, int minor) {
        // The UUID's 16 bytes in big-endian order, ByteBuffer's default.
        byte[] uuid = new byte[16];
        java.nio.ByteBuffer.wrap(uuid).putLong(java.util.UUID.fromString(UUID).getMostSignificantBits())
                .putLong(java.util.UUID.fromString(UUID).getLeastSignificantBits());
        // 30 bytes: 9 header bytes, 16 of UUID, 2 each of major and minor, then 1 of tx power;
        // major and minor go in big-endian.
        java.nio.ByteBuffer ad = java.nio.ByteBuffer.allocate(30);
        ad.put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15}).put(uuid)
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        BluetoothLeScanner scanner = app().getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
        BluetoothDevice device = app().getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
        // An RSSI of -59 equal to the tx power puts the beacon at about 1 m; the timestamp is 0.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), -59, 0);
        // Delivers straight to every registered callback, so startScanning has to run first; with
        // no callback registered the beacon is never heard.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void startAndStopRunTheScanWorker() throws Exception {
        startScanning();
        // Each getBoolean default is the opposite of the value asserted, so a missing key fails
        // the test instead of passing it.
        assertTrue(SSBPCache.getInstance(context).getBoolean("_config:is_started", false));
        assertFalse(shadowOf(app().getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        js.call("Brivavik", "stop");
        await("scanning stopped", () -> !scanning());
        assertFalse(SSBPCache.getInstance(context).getBoolean("_config:is_started", true));
        js.call("Brivavik", "restart");
        await("scanning again", BrivavikJobsTest::scanning);
    }

    @Test
    public void aRangedBeaconIsLoggedAndBringsItsCouponAndOffer() throws Exception {
        startScanning();
        // Earlier tests may have uploaded logs to the shared server, so the test waits for the
        // count to grow past this value.
        int logs = server.recorded("addBeaconLogs").size();
        hearBeacon(1, 2);
        await("beacon event", () -> lastEvent("ssbpScannerChangeBeacons") != null);
        await("beacon log upload", () -> server.recorded("addBeaconLogs").size() > logs);
        await("beacon coupon request", () -> !server.recorded("getBeaconCouponIds").isEmpty());
        await("beacon offer request", () -> !server.recorded("getBeaconOffers").isEmpty());
        // The minor sent by hearBeacon(1, 2) reaches the offer request as the string "2".
        assertEquals("2", server.recorded("getBeaconOffers").get(0).get("minor").getAsString());
        await("offer event", () -> lastEvent("ssbpOnOfferReceive") != null);
    }

    @Test
    public void aNearBeaconChecksInAndChecksOutWhenSilent() throws Exception {
        startScanning();
        js.call("Brivavik", "setCheckInOutListener");
        js.call("Brivavik", "enableCheckInOut", 1, 30);
        hearBeacon(1, 3);
        await("check-in", () -> lastEvent("ssbpBeaconCheckIn") != null);
        // No further advertisement is sent, so the check-out has to come from the beacon falling
        // silent.
        await("check-out", () -> lastEvent("ssbpBeaconCheckOut") != null);
        // Turned off so check-in and check-out stay out of the shared SDK's later tests.
        js.call("Brivavik", "disableCheckInOut");
    }

    @Test
    public void aWifiScanBringsSsidOffersAndUploadsTheWifiLog() throws Exception {
        startScanning();
        // Wi-Fi results are set only after the SSID list has been fetched.
        await("SSID list", () -> !server.recorded("getSsids").isEmpty());
        android.net.wifi.ScanResult wifi = new android.net.wifi.ScanResult();
        wifi.SSID = "ssbp-shop-wifi";
        wifi.BSSID = "00:11:22:33:44:66";
        wifiScanResults(Collections.singletonList(wifi));
        // The broadcast tells the SDK results are ready; they are set on both applications before
        // it goes out.
        app().sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await("Wi-Fi log upload", () -> !server.recorded("addWifiLogs").isEmpty());
        assertTrue(server.recorded("addWifiLogs").get(0).toString().contains("ssbp-shop-wifi"));
        await("SSID offer request", () -> !server.recorded("getSsidOffers").isEmpty());
    }

    @Test
    public void aLaterInitWithTheSameLocaleIsReady() throws Exception {
        // Collects the success value of each ssbpOnSDKReady emit in order; before is the count so
        // far, so index before is the first emit of the new init.
        java.util.function.Supplier<List<Object>> ready = () -> context.getJSCalls().stream()
                .filter(call -> call.method.equals("emit") && call.args.get(0).equals("ssbpOnSDKReady"))
                .map(call -> ((WritableMap) call.args.get(1)).toHashMap().get("success")).collect(java.util.stream.Collectors.toList());
        int before = ready.get().size();
        js.call("Brivavik", "init", (Callback) args -> { });
        await("ready again", () -> ready.get().size() > before);
        // A repeated init has to report success too.
        assertEquals(Boolean.TRUE, ready.get().get(before));
    }

    @Test
    public void customerIdsReachTheServer() throws Exception {
        // The callback may run after call returns, so its first argument is stored and awaited.
        Object[] answer = {null};
        js.call("Brivavik", "setCustomerIds", Collections.singletonList(Collections.singletonMap("key", "member")),
                (Callback) args -> answer[0] = args[0]);
        await("customer id answer", () -> answer[0] != null);
        assertEquals(Boolean.TRUE, answer[0]);
        List<JsonObject> sent = server.recorded("addDeviceExternalId");
        // Only the newest addDeviceExternalId record is checked, since the class shares one
        // server.
        assertTrue(sent.get(sent.size() - 1).toString().contains("member"));
    }

    @Test
    public void settersChangeWhatTheSdkReads() {
        js.call("Brivavik", "setOfferBeaconSelectMode", 1);
        // A value set from JavaScript is read back through the matching getter.
        assertEquals(1, js.call("Brivavik", "getOfferBeaconSelectMode").getResolved());
        js.call("Brivavik", "setUseNotification", false);
        // setUseNotification(false) lands in the cache key csv_config:use_notify_log.
        assertFalse(SSBPCache.getInstance(context).getBoolean("csv_config:use_notify_log", true));
        js.call("Brivavik", "setLocaleId", "en");
        assertEquals("en", SSBPCache.getInstance(context).getString("ssbp:locale_id", ""));
        js.call("Brivavik", "setOfferNotificationChannel", "Offers", "offers");
        // getSDKVersion resolves a fixed version string.
        assertEquals("7.0.2(20231017)", js.call("Brivavik", "getSDKVersion").getResolved());
        // The settings go back to true and 0, as the SDK's state carries over to the class's other
        // tests.
        js.call("Brivavik", "setUseNotification", true);
        js.call("Brivavik", "setOfferBeaconSelectMode", 0);
    }

    @Test
    public void couponPocketOpensFromJavaScript() throws Exception {
        js.call("Brivavik", "startCouponPocketActivity");
        // the module holds the class's first application, whose own instrumentation records what it starts
        Intent started = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(
                ReflectionHelpers.<android.app.ActivityThread>getField(app().getBaseContext(), "mMainThread").getInstrumentation()),
                "getNextStartedActivity");
        assertEquals(CouponActivity.class.getName(), started.getComponent().getClassName());
        // The pocket is built from the captured Intent, so it gets whatever the module put in it.
        CouponActivity pocket = Robolectric.buildActivity(CouponActivity.class, started).setup().get();
        String screen = SsbpStandIn.dump(pocket.getWindow().getDecorView());
        // On failure the assertion message is the whole dump of the screen.
        assertTrue(screen, screen.contains("Coupons nearby") && screen.contains("Favourites"));
        // Opening the pocket has to send a coupon log to the server.
        await("the pocket's list log", () -> !server.recorded("addCouponLogs").isEmpty());
    }

    @Test
    public void permissionsAreAskedUntilGranted() throws Exception {
        // A resumed host Activity gives requirePermission an Activity to ask from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        // Denied only on the SDK's application; requirePermission then resolves FALSE and asks
        // JavaScript to request permissions.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Boolean.FALSE, js.call("Brivavik", "requirePermission").getResolved());
        await("permission request event", () -> lastEvent("ssbpScannerNeedPermissionRequest") != null);
        // startScanning grants location and Bluetooth again, and POST_NOTIFICATIONS is granted as
        // well before requirePermission is expected to resolve TRUE.
        startScanning();
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(Boolean.TRUE, js.call("Brivavik", "requirePermission").getResolved());
    }

    @Test
    public void initRegistersTheDeviceAndLoadsLocalesParametersAndUuids() {
        // The server keeps its records across the class's tests, so exactly one registration means
        // no other test's calls, including a second init, registered the device again.
        List<JsonObject> registrations = server.recorded("updateDeviceInfo");
        assertEquals(1, registrations.size());
        assertFalse(server.recorded("getLocales").isEmpty());
        assertFalse(server.recorded("getSysParams").isEmpty());
        assertFalse(server.recorded("getUuids").isEmpty());
        SSBPCache cache = SSBPCache.getInstance(context);
        // A device id must have been stored, and the cached UUID list must include the test UUID.
        assertFalse(cache.getString("ssbp:device_id", "").isEmpty());
        assertTrue(cache.getString("ssbp:uuid_list", "").contains(UUID));
    }
}
