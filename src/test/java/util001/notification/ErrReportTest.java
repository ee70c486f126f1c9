/*
 * Checks that ErrReport, once started, reports an uncaught error with one notification and a toast
 * carrying its message, and hands the error on to the handler that was in place before, even when
 * started twice.
 */
package util001.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import jp.co.calralio.milemobile.AppStartRunner;
import jp.co.calralio.milemobile.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppStartRunner.class)
@Config(application = MainApplication.class)
public class ErrReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreHandler() {
        // The default handler is global to the JVM, so it is cleared after each test and a later
        // test does not meet this one's chain.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startedTwiceAnUncaughtErrorIsReportedOnceThenHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));

        ErrReport.start(app);
        // Even after a second start, the checks below still expect exactly one handed-on error and
        // one notification.
        ErrReport.start(app);
        RuntimeException error = new IllegalStateException("broken state");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        // The notification and toast may be posted to the main looper, so its queue is run before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(error), handedOn);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("broken state"));
        // CustomOption's mode 1 asks for a toast as well
        assertTrue(ShadowToast.getTextOfLatestToast().contains("broken state"));
    }
}
