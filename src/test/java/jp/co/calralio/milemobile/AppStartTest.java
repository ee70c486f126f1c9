/*
 * Checks the app's start under a runner that installs content providers between attachBaseContext
 * and onCreate. The first test asserts what the Application has set up by the time the test runs;
 * the second builds the launcher activity from the package's launch intent and checks its theme
 * and splash dialog after create throws; the third runs the restart helper with exit trapped and
 * checks the scheduled relaunch. Each test prints a summary line to standard output.
 */
package jp.co.calralio.milemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.ReactApplication;
import com.facebook.soloader.SoLoader;

import io.repro.android.Repro;
import jp.valnerio.manager.BbManager;
import jp.valnerio.manager.notification.BbNotificationManager;
import util001.notification.ErrReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;

/** The app's start: the manifest's Application, then the launcher activity. */
@RunWith(AppStartRunner.class)
@Config(application = MainApplication.class)
public class AppStartTest {
    /**
     * The MainApplication instance the runner created, as the Config annotation asks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsAndSetsUpBbManagerWithChannelAndIcon() {
        assertEquals(MainApplication.class.getName(), app.getApplicationInfo().className);
        // attachBaseContext: EntryApplication's context, the error report; onCreate: Repro, React host, BbManager
        assertSame(app, EntryApplication.mContext);
        assertSame(app, ErrReport.getApplicationContext());
        assertEquals("YOUR_REPRO_SDK_TOKEN", Repro.getToken());
        assertTrue(SoLoader.isInitialized() && ((ReactApplication) app).getReactNativeHost().hasInstance());
        // The Application itself must be BbManager's delegate.
        assertSame(app, BbManager.Companion.getInstance(app).delegate);
        // the manifest's start-up provider attaches ProcessLifecycleOwner, whose ON_START BbManager observes
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        BbNotificationManager notifications = BbNotificationManager.Companion.getInstance(app);
        assertEquals("local", notifications.getChannelId());
        assertEquals(R.mipmap.icon_system, notifications.getSmallIconResId());
        System.out.println("app start: " + app.getApplicationInfo().className + " created, BbManager channel "
                + notifications.getChannelId() + ", React packages "
                + ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getPackages().size());
    }

    @Test
    public void mainActivityShowsThemeAndSplashThenStopsAtTheHiddenMainComponentName() {
        // Built from the package's launch intent, as a launcher would start it.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        try {
            // create must throw; reaching fail means it returned normally.
            controller.create();
            fail("StringTable.MAIN_COMPONENT_NAME is a hidden string, null here");
        } catch (NullPointerException e) {
            // The trace must pass through getMainComponentName, so a null pointer thrown anywhere
            // else fails the test.
            assertTrue(Arrays.toString(e.getStackTrace()).contains("MainActivity.getMainComponentName"));
            System.out.println("app start: MainActivity stops at " + e);
        }
        // The theme and the dialog are read off the activity even though create threw.
        TypedValue background = new TypedValue();
        controller.get().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Color.WHITE, background.data);
        // The most recently shown dialog is taken as the splash.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue(splash.findViewById(android.R.id.content) != null);
        System.out.println("app start: MainActivity shows " + app.getString(R.string.app_name) + "'s splash "
                + splash.getWindow().getDecorView().findViewById(android.R.id.content) + " over a white AppTheme");
    }

    @Test
    @SuppressWarnings("removal")
    public void doRestartSchedulesTheLauncherThenEndsTheProcess() {
        // Kept so the finally block can put it back even when doRestart throws.
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        // Allows every permission check but turns exit into a SecurityException after recording
        // its status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            MainApplication.Companion.doRestart(app);
        } finally {
            System.setSecurityManager(previous);
        }

        // The status stays -1 if exit was never called, so this proves exit(0) was reached.
        assertEquals(0, exitStatus[0]);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm's PendingIntent carries the relaunch intent.
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
