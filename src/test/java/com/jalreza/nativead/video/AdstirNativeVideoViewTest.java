/*
 * Fetches a native ad for spot 20 from the local server, wraps the response as a native video that
 * is not a video ad, and checks that the video view shows the ad's image and reports a click. The
 * server logs each request path, so the image download, the click tracking and the ad request are
 * each proven by a lookup in that log. The listener hands the response across threads through an
 * atomic reference, which await polls.
 */
package com.jalreza.nativead.video;

import static com.jalreza.AdTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.jalreza.AdTestSupport;
import com.jalreza.nativead.AdstirNativeAd;
import com.jalreza.nativead.AdstirNativeAdListener;
import com.jalreza.nativead.AdstirNativeAdResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stub.jalreza.AdServer;

/** A native video ad in its alt-image form: the served native ad's image in the video view. */
@RunWith(RobolectricTestRunner.class)
public class AdstirNativeVideoViewTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AdTestSupport.stopServer(server);
    }

    @Test
    public void showsTheAdsImageAndReportsItsClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Filled only by onReceive; if onFailed is called instead it stays null and the wait times
        // out.
        AtomicReference<AdstirNativeAdResponse> response = new AtomicReference<>();
        AdstirNativeAd nativeAd = new AdstirNativeAd(activity, AdTestSupport.MEDIA_ID, 20);
        nativeAd.setListener(new AdstirNativeAdListener() {
            public void onReceive(AdstirNativeAdResponse r) {
                response.set(r);
            }

            public void onFailed() {
            }
        });
        nativeAd.getAd();
        await(() -> response.get() != null);

        AdstirNativeVideo video = new AdstirNativeVideo(AdTestSupport.MEDIA_ID, 20, response.get());
        // With no video in the response, the view must fall back to its image form.
        assertFalse(video.isVideoAd());
        AdstirNativeVideoView view = new AdstirNativeVideoView(activity);
        view.load(video);
        // The image view is the first child right after load, before its bitmap arrives.
        ImageView image = (ImageView) view.getChildAt(0);
        // The bitmap arrives asynchronously, so the wait needs both the server's record of the
        // image request and a drawable set on the view.
        await(() -> server.requests().contains("/img/image.png") && image.getDrawable() != null);

        image.performClick();
        await(() -> server.requests().contains("/track/native-click"));
        // The ad request must have carried the media id and spot as query parameters.
        assertTrue(server.requests().contains("/native/ad?media=" + AdTestSupport.MEDIA_ID + "&spot=20"));
    }
}
