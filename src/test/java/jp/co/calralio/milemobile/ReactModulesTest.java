package jp.co.calralio.milemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultReactNativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's React Native modules, called by name as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The React instance with the app's packages, made as the activity makes it when it loads the app
    private ReactContext reactContext() {
        ReactNativeHost host = new DefaultReactNativeHost(app) {
            @Override
            protected List<ReactPackage> getPackages() {
                List<ReactPackage> packages = new PackageList(this).getPackages();
                packages.add(new BuildConfigPackage());
                packages.add(new GooglePlayServicesPackage());
                return packages;
            }

            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }
        };
        ReactInstanceManager manager = host.getReactInstanceManager();
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext();
    }

    @Test
    public void googlePlayServicesVersionResolvesTheInstalledVersionAsText() {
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
        NativeModuleRegistry.Invocation call =
                reactContext().getNativeModuleRegistry().call("GooglePlayServices", "getGooglePlayServicesVersion");

        assertEquals("-1", call.getResolved());
    }

    @Test
    public void buildConfigGivesJavaScriptTheAppsBuildConfig() {
        NativeModuleRegistry registry = reactContext().getNativeModuleRegistry();

        assertEquals("5.5.5", registry.getConstants("BuildConfig").get("VERSION_NAME"));
        assertEquals(184, registry.getConstants("BuildConfig").get("VERSION_CODE"));
    }

    @Test
    public void sharedPreferencesPublishesItsIdAndAdoptsAnotherAppsId() {
        ReactContext context = reactContext();
        String own = app.getSharedPreferences("group.jp.geot.shared", 0).getString("sharedId", "");
        Intent published = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("group.jp.geot.shared.SHARED_ID", published.getAction());
        assertEquals(own, published.getStringExtra("sharedId"));
        assertEquals(36, own.length());

        app.sendBroadcast(new Intent("group.jp.geot.shared.SHARED_ID").putExtra("sharedId", "id-from-another-app"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("id-from-another-app",
                app.getSharedPreferences("group.jp.geot.shared", 0).getString("sharedId", ""));
        ReactContext.JSCall last = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("emit", last.method);
        assertEquals("updatedSharedId", last.args.get(0));
        assertTrue(context.getNativeModuleRegistry().getModuleNames().contains("SplashScreen"));
    }
}
