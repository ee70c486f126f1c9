/*
 * Checks two manifest entry points under the app-start runner: the messaging service passing a
 * refreshed token on to Repro, and the boot broadcast resolving to the app's receiver.
 */
package jp.co.calralio.milemobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import io.repro.android.Repro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's manifest services and receivers. */
@RunWith(AppStartRunner.class)
@Config(application = MainApplication.class)
public class AppServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refreshedFcmTokenBecomesReprosPushRegistrationId() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The NEW_TOKEN action with a token extra drives the service's token-refresh path
        // directly.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));

        assertEquals("fcm-token-1", Repro.getPushRegistrationID());
    }

    @Test
    public void bootCompletedReachesTheManifestsReceiver() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // The first resolved receiver must be Receiver; an empty result fails here with an index
        // error.
        assertEquals(Receiver.class.getName(), receivers.get(0).activityInfo.name);

        // Delivers the boot intent directly; the test passes if onReceive returns without
        // throwing.
        new Receiver().onReceive(app, boot);
    }
}
