package jp.dormelix.ssbp.lite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.dormelix.ssbp.core.cache.SSBPCache;

@RunWith(RobolectricTestRunner.class)
public class SSBPRebootReceiverTest {

    /** After a reboot, an SDK that was started before starts again: it is set up anew and signs in to the server. */
    @Test
    public void restartsTheStartedSdk() throws Exception {
        // false: only the server runs, so the SDK must be started by the receiver alone.
        try (SsbpStandIn standIn = new SsbpStandIn(false)) {
            // androidx.startup starts WorkManager in the app; Robolectric doesn't run it
            androidx.work.WorkManager.initialize(standIn.app, new androidx.work.Configuration.Builder().build());
            // Marks the SDK as started before the reboot; the flag must still be set afterwards.
            SSBPCache.getInstance(standIn.app).store("_config:is_started", true);
            new SSBPRebootReceiver().onReceive(standIn.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // The receiver is expected to reach the server's getUuids at least once within 10 s.
            standIn.awaitRecorded("getUuids", 1);
            assertTrue(SSBPSdkIF.getInstance() != null);
            assertTrue(SSBPCache.getInstance(standIn.app).getBoolean("_config:is_started", false));
        }
    }
}
