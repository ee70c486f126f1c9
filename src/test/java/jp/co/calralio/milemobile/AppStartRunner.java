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

import stub.valnerio.SdkServer;

/**
 * Robolectric that starts the app as Android does: the manifest's content providers are installed between the
 * Application's attachBaseContext and onCreate (androidx.startup's provider starts WorkManager there). Its test
 * classes share one sandbox, as the app's process loads its native library once. The beacon SDK talks to its stand-in
 * server on loopback (stub.valnerio.SdkServer), so no test reaches its host.
 */
public class AppStartRunner extends RobolectricTestRunner {
    private static final Injector INJECTOR;

    static {
        // A missing resource or a failed start fails class loading, and every test run by this
        // runner then fails.
        try (java.io.InputStream data = AppStartRunner.class.getResourceAsStream("/valnerio_server.json")) {
            SdkServer.start(new String(data.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Makes each sandbox build Environment instead of Robolectric's default test environment.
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
            // Without this, the manifest's providers (androidx.startup's among them) never run
            // before onCreate.
            setInstallContentProviders(true);
        }
    }
}
