package com.brivavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.dormelix.ssbp.core.cache.SSBPCache;
import stub.ssbp.SsbpServer;

/**
 * The SSBP SDK's jobs as JavaScript calls them through the Brivavik module, against the SSBP
 * stand-in server on the host the app_info.csv asset names (127.0.0.1:18765). The SDK keeps
 * process-wide singletons, so it is initialized once for the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrivavikJobsTest {

    static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    static SsbpServer server;
    static ReactApplicationContext context;
    static NativeModuleRegistry js;

    @Before
    public void initOnce() throws Exception {
        if (server == null) {
            server = new SsbpServer(18765, Paths.get("../stubs/ssbp/ssbp_server.json"));
        }
        if (js == null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
            js = new NativeModuleRegistry(context, Collections.singletonList(new BrivavikPackage()));
            boolean[] called = {false};
            js.call("Brivavik", "init", (Callback) args -> called[0] = true);
            assertTrue(called[0]);
            js.call("Brivavik", "setSSBPSdkScannerAdapter", 0);
            await("ssbpOnSDKReady(true)", () -> lastEvent("ssbpOnSDKReady") != null
                    && Boolean.TRUE.equals(((WritableMap) lastEvent("ssbpOnSDKReady")).toHashMap().get("success")));
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.close();
        server = null;
        js = null;
    }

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

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " " + context.getJSCalls());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initRegistersTheDeviceAndLoadsLocalesParametersAndUuids() {
        List<JsonObject> registrations = server.recorded("updateDeviceInfo");
        assertEquals(1, registrations.size());
        assertFalse(server.recorded("getLocales").isEmpty());
        assertFalse(server.recorded("getSysParams").isEmpty());
        assertFalse(server.recorded("getUuids").isEmpty());
        SSBPCache cache = SSBPCache.getInstance(context);
        assertFalse(cache.getString("ssbp:device_id", "").isEmpty());
        assertTrue(cache.getString("ssbp:uuid_list", "").contains(UUID));
    }
}
