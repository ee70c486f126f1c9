/*
 * Tests the app's React Native modules by calling them through the native module registry of a
 * React context built by the app's own ReactInstanceManager, as JavaScript would, and checking the
 * resolved values, constants, broadcasts and JavaScript calls that result. Each test builds the
 * context anew through reactContext(). The shared-ID and ValneRio relay tests send a broadcast,
 * then idle the main looper so that the receivers run before the last recorded JS call is read.
 */
package jp.co.calralio.milemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import jp.valnerio.activity.BbTermsActivity;
import jp.valnerio.manager.BbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The app's React Native modules, called by name as JavaScript calls them. */
@RunWith(AppStartRunner.class)
@Config(application = MainApplication.class)
public class ReactModulesTest {
    /**
     * Robolectric's application for this test; the Config annotation makes it MainApplication,
     * which reactContext() depends on when it casts it to ReactApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // The app's React instance, with its modules made as the activity's delegate makes them when it loads the app
    private ReactContext reactContext() {
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        // The context is read on the very next line, so these tests expect it to be built by the
        // time this call returns.
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext();
    }

    @Test
    public void googlePlayServicesVersionResolvesTheInstalledVersionAsText() throws Exception {
        // 5_000_000_123 is larger than the int maximum of 2,147,483,647, so getting "5000000123"
        // back shows the module reports the full long version code as text, not a truncated int.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(5_000_000_123L);
        shadowOf(app.getPackageManager()).installPackage(gms);

        NativeModuleRegistry.Invocation call =
                reactContext().getNativeModuleRegistry().call("GooglePlayServices", "getGooglePlayServicesVersion");

        assertEquals("5000000123", call.getResolved());
    }

    @Test
    public void googlePlayServicesVersionIsMinusOneWithoutPlayServices() {
        // No Play services package is installed in this test, so the module resolves "-1" as a
        // string.
        NativeModuleRegistry.Invocation call =
                reactContext().getNativeModuleRegistry().call("GooglePlayServices", "getGooglePlayServicesVersion");

        assertEquals("-1", call.getResolved());
    }

    @Test
    public void buildConfigGivesJavaScriptTheAppsBuildConfig() {
        NativeModuleRegistry registry = reactContext().getNativeModuleRegistry();

        assertEquals("5.5.5", registry.getConstants("BuildConfig").get("VERSION_NAME"));
        // VERSION_CODE is compared as a boxed int, so the constants map must hold an Integer here,
        // not a Long or a String.
        assertEquals(184, registry.getConstants("BuildConfig").get("VERSION_CODE"));
    }

    @Test
    public void sharedPreferencesPublishesItsIdAndAdoptsAnotherAppsId() {
        ReactContext context = reactContext();
        // Building the context is enough for the module to store its ID and announce it; nothing
        // else in this test writes the preference before this read.
        String own = app.getSharedPreferences("group.jp.geot.shared", 0).getString("sharedId", "");
        // get() throws if the module sent no broadcast with the shared action while the context
        // was being built.
        Intent published = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "group.jp.geot.shared.SHARED_ID".equals(i.getAction())).findFirst().get();
        assertEquals(own, published.getStringExtra("sharedId"));
        assertEquals(36, own.length());

        app.sendBroadcast(new Intent("group.jp.geot.shared.SHARED_ID").putExtra("sharedId", "id-from-another-app"));
        // Idling delivers the broadcast to the module's receiver. That receiver stores the
        // incoming ID in place of its own, then emits updatedSharedId to JavaScript.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("id-from-another-app",
                app.getSharedPreferences("group.jp.geot.shared", 0).getString("sharedId", ""));
        // Only the most recent JS call is checked, so the emit must be the last thing the receiver
        // sends.
        ReactContext.JSCall last = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("emit", last.method);
        assertEquals("updatedSharedId", last.args.get(0));
    }

    @Test
    public void valneRioMethodsReachBbManager() throws Exception {
        NativeModuleRegistry registry = reactContext().getNativeModuleRegistry();

        registry.call("ValneRio", "startMonitoring");
        // not started: the API key isn't authorized, as its check doesn't run here. Robolectric leaves the process
        // name null, so WorkManager takes the process for a secondary one and runs no work.
        assertFalse(BbManager.Companion.getInstance(app).isMonitoring());
        // Even though monitoring doesn't start, the call queues the unique API-key work; get(0)
        // reads its only expected WorkInfo.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("jp.valnerio.worker.api.apikey.ApiKeyWorker").get().get(0).getState());

        // The check below only needs setExtraInfo to queue SendLogWorker under its unique name; it
        // doesn't look at that work's state.
        registry.call("ValneRio", "setExtraInfo", "dotmoney-1");
        assertFalse(WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("jp.valnerio.worker.api.log.SendLogWorker").get().isEmpty());

        // The later checks map the second argument (true) to key.bb.AgreeBtnEnable, the third
        // (false) to key.bb.NeedScrollToAgree and the text to key.bb.ScrollMessage; the first
        // argument isn't checked.
        registry.call("ValneRio", "confirmTermsOfUse", false, true, false, "Scroll to the end");
        // BbManager is a process singleton holding the first started app, whose own instrumentation records what
        // it starts
        Application held = (Application) ReflectionHelpers.<android.content.Context>getField(
                BbManager.Companion.getInstance(app), "context").getApplicationContext();
        // Goes from the held application's base context to its ActivityThread (mMainThread), takes
        // that thread's Instrumentation, and asks its shadow for the next activity started through
        // it.
        Intent terms = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(
                ReflectionHelpers.<android.app.ActivityThread>getField(held.getBaseContext(), "mMainThread").getInstrumentation()),
                "getNextStartedActivity");
        assertEquals(BbTermsActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getBooleanExtra("key.bb.AgreeBtnEnable", false));
        assertFalse(terms.getBooleanExtra("key.bb.NeedScrollToAgree", true));
        assertEquals("Scroll to the end", terms.getStringExtra("key.bb.ScrollMessage"));
    }

    @Test
    public void valneRioRelaysTheAddUnerryMileBroadcastToJavaScript() {
        ReactContext context = reactContext();

        // The module listens on LocalBroadcastManager, not on global broadcasts, so this intent
        // must be sent through it and the looper then idled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ValneRioBroadcast")
                .putExtra("type", "addUnerryMile").putExtra("title", "Mile added").putExtra("contentId", "42"));
        shadowOf(Looper.getMainLooper()).idle();

        ReactContext.JSCall event = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("addUnerryMile", event.args.get(0));
        Map<String, Object> data = ((com.facebook.react.bridge.ReadableMap) event.args.get(1)).toHashMap();
        assertEquals("Mile added", data.get("title"));
        assertEquals("42", data.get("contentId"));
        // The intent carried no url extra, yet the map holds the url key with a null value.
        assertTrue(data.containsKey("url") && data.get("url") == null);
    }
}
