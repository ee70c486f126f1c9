package jp.co.calralio.milemobile;

import javax.inject.Named;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.inject.Injector;

/**
 * Robolectric that starts the app as Android does: the manifest's content providers are installed between the
 * Application's attachBaseContext and onCreate (androidx.startup's provider starts WorkManager there). Its test
 * classes share one sandbox, as the app's process loads its native library once. The beacon SDK's server setting
 * points at a closed loopback port, so no test reaches its host.
 */
public class AppStartRunner extends RobolectricTestRunner {
    private static final Injector INJECTOR;

    static {
        System.setProperty("jp.valnerio.server.host", "http://127.0.0.1:9");
        INJECTOR = defaultInjector().bind(AndroidSandbox.TestEnvironmentSpec.class,
                new AndroidSandbox.TestEnvironmentSpec(Environment.class)).build();
    }

    public AppStartRunner(Class<?> testClass) throws InitializationError {
        super(testClass, INJECTOR);
    }

    public static class Environment extends AndroidTestEnvironment {
        public Environment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }
    }
}
