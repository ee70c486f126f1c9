/*
 * Parses VAST XML and hands it to the resolver, checking which media file is chosen and when
 * resolution fails. resolve deserializes the text, passes it to the resolver with a listener, and
 * waits until either callback fills the shared reference with the video or with the string failed.
 * BASE is only substituted into media URLs so the chosen file can be compared by its full address.
 */
package com.jalreza.vast_player;

import static com.jalreza.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalreza.vast_player.vast.VAST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** VAST resolution: parsing, validation and the choice of the media file to play. */
@RunWith(RobolectricTestRunner.class)
public class AdstirVastResolverTest {
    private static final String BASE = "http://127.0.0.1:9";

    /**
     * A null document fails here, before the resolver runs, so parse failures and resolver
     * failures are told apart.
     */
    private static Object resolve(String xml) {
        VAST vast = new AdstirVastDeserializer().deserializeVast(xml);
        assertNotNull(vast);
        AtomicReference<Object> result = new AtomicReference<>();
        new AdstirVastResolver().initAdstirVast(RuntimeEnvironment.getApplication(), vast, new AdstirVastResolver.AdstirVastResolverListener() {
            public void OnCreateAdstirVastVideo(AdstirVastVideo video) {
                result.set(video);
            }

            public void OnFailToCreateAdstirVastVideo() {
                result.set("failed");
            }
        });
        // The resolver calls back asynchronously; await idles the main looper between polls.
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void picksTheSupportedProgressiveFileClosestToTheScreen() throws Exception {
        // The served document has a comment and indentation, a flv file and two mp4 files.
        String xml = new String(Files.readAllBytes(new File("../stubs/java/stub/jalreza/data/video_ad_7.xml").toPath()), "UTF-8");
        // The data file holds a {{base}} placeholder, replaced so every media URL starts with
        // BASE.
        AdstirVastVideo video = (AdstirVastVideo) resolve(xml.replace("{{base}}", BASE));

        // ad_small.mp4 must win over both the flv file and the other mp4.
        assertEquals(BASE + "/media/ad_small.mp4", video.getSelectedMediaFile().getContent());
        // The linear's duration must come out as 10,000 ms.
        assertEquals(10_000, video.getLinear().getDuration().getDurationMS());
    }

    @Test
    public void aDocumentWithoutAPlayableFileFails() {
        String xml = "<VAST version=\"3.0\"><Ad><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle><Creatives>"
                + "<Creative><Linear><Duration>00:00:10</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"320\" height=\"180\">" + BASE + "/a.flv</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The document is complete except that its only media file is flv, so the resolver reports
        // failure instead of a video.
        assertEquals("failed", resolve(xml));
        // A truncated document makes the deserializer return null rather than throw.
        assertNull(new AdstirVastDeserializer().deserializeVast("<VAST version=\"3.0\"><Ad>"));
    }
}
