/*
 * Checks the event chunk uploader against a stub server in a Robolectric test. A first uploader
 * meets a single oversized event, which must be deleted without any request being made. Then three
 * events of a new session go to a server that fails once, and the same deflated chunk is expected
 * twice, carrying the SDK token, the session id and context extras. await polls for the states
 * that the uploader's threads bring about.
 */
package app.eventupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.repro.android.CoreExample;
import io.repro.android.s;
import stub.repro.ReproStubServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventChunkUploaderTest {

    /**
     * Polls every 20 ms and fails with "timed out" once 10 s pass without the condition holding.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void uploadsChunkDeflatedRetryingAfter5xxAndDropsTooLargeOne() throws Exception {
        try (CoreExample core = new CoreExample()) {
            // A chunk over 1 MiB is dropped unsent; the uploader then finds no events and stops.
            File big = core.track("big", new JSONObject().put("text", new String(new char[1100 * 1024]).replace('\0', 'x')));
            EventChunkUploader first = core.startUploader(50);
            // Both are needed: the event file must be deleted and the uploader must then stop, not
            // merely stall.
            await(() -> !big.exists() && !first.isRunning());
            assertTrue(core.server.requests("/v1/event_chunks").isEmpty());

            core.newSession();
            File chunkDir = s.l();
            core.track("___repro___move_to_foreground", new JSONObject());
            core.track("purchase", new JSONObject().put("item", "tea"));
            core.track("___repro___move_to_background", new JSONObject());
            // The server fails the next request, so the chunk has to be resent; the count of 2
            // below is that failure plus the success.
            core.server.unavailableFor(1);
            EventChunkUploader uploader = core.startUploader(50);
            // The test takes the removal of this directory as the end of the upload.
            await(() -> !chunkDir.exists());

            List<ReproStubServer.Request> sent = core.server.requests("/v1/event_chunks");
            assertEquals(2, sent.size());
            // Equal bodies show that the retry resends the same chunk instead of building a new
            // one.
            assertEquals(sent.get(0).body, sent.get(1).body);
            ReproStubServer.Request last = sent.get(1);
            // The body arrived deflate-compressed, and the query names the method.
            assertTrue(last.deflated);
            assertEquals("deflate", last.query.get("compression-method"));
            assertEquals("test-sdk-token", last.token);
            JSONObject chunk = new JSONObject(last.body);
            // The three events tracked after newSession: foreground, purchase and background.
            assertEquals(3, chunk.getJSONArray("events").length());
            assertEquals(core.sessionId, chunk.getJSONObject("context").getString("session_id"));
            assertTrue(chunk.getJSONObject("context").getJSONObject("extras").has("release_version"));
            assertTrue(chunk.has("user"));
            // After the upload the uploader has stopped by itself.
            assertFalse(uploader.isRunning());
        }
    }
}
