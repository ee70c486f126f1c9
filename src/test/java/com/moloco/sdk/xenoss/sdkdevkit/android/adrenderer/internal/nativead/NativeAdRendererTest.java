/*
 * Checks a native ad renderer on a Robolectric activity: showing a JSON ad markup, firing its
 * impression, routing clicks and the skip, and reporting errors. The view provider builds one text
 * per asset in map order plus a trailing skip text, wires asset clicks to the click callback and
 * the skip to the skip and release callbacks, and returns null while declineView is set. The show
 * listener, the provider and the URL opener given to the renderer all append to one events list,
 * so each test asserts on the full ordered sequence. show builds a renderer, sets the listener,
 * shows it and idles the main looper before returning.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.ImpressionTracker;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalErrorType;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.MolocoAdSubErrorType;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The Moloco SDK's part, which isn't in the tree: it makes a renderer for an ad markup, with a view provider that
// shows each asset as a text and a skip text, and a show listener; then shows the ad on an activity.
@RunWith(RobolectricTestRunner.class)
public class NativeAdRendererTest {
    /**
     * Two assets: id 1 is a title and id 2 a data value with its own link; the ad's own link and
     * one impression tracker complete the markup.
     */
    private static final String ADM = "{\"native\":{\"assets\":[{\"id\":1,\"title\":{\"text\":\"Green tea\"}},"
            + "{\"id\":2,\"data\":{\"value\":\"Buy\"},\"link\":{\"url\":\"http://127.0.0.1/buy\"}}],"
            + "\"link\":{\"url\":\"http://127.0.0.1/ad\"},\"imptrackers\":[\"http://127.0.0.1/imp?id=7\"]}}";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity and events
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Set between the two shows of the second test so that only the second show gets no view.
     */
    private boolean declineView;

    private final NativeAdViewProvider provider = new NativeAdViewProvider() {
        @Override
        public View createView(Activity activity, UserEventBuilderService service, Map<Integer, String> asset,
                Function1<? super Integer, Unit> nativeAd, Function1<? super Boolean, Unit> nativeAdSkip,
                ImpressionTracker visibilityTracker, Function0<Unit> releaseAssets,
                Function2<? super MolocoAdSubErrorType, ? super Integer, Unit> reportError) {
            if (declineView) {
                return null;
            }
            LinearLayout layout = new LinearLayout(activity);
            // The layout follows the map's iteration order; the first test relies on the title at
            // index 0 and the data at index 1.
            for (Map.Entry<Integer, String> entry : asset.entrySet()) {
                TextView text = new TextView(activity);
                text.setText(entry.getValue());
                // Passes the asset id to the renderer; the events show that id 1 opens the ad's
                // link and id 2 the asset's own link.
                text.setOnClickListener(v -> nativeAd.invoke(entry.getKey()));
                layout.addView(text);
            }
            TextView skip = new TextView(activity);
            skip.setOnClickListener(v -> {
                // Reports the skip, then releases the assets, which the first test sees as a null
                // asset map afterwards.
                nativeAdSkip.invoke(true);
                releaseAssets.invoke();
            });
            layout.addView(skip);
            return layout;
        }

        @Override
        public void destroy() {
            // Recorded so the test can check that destroy reaches the provider as the last event.
            events.add("provider destroyed");
        }
    };

    private final NativeAdShowListener listener = new NativeAdShowListener() {
        @Override
        public void onError(MolocoAdSubErrorType error) {
            events.add("error " + error);
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onSkipped(boolean skipped) {
            events.add("skipped " + skipped);
        }
    };

    private NativeAdRenderer show(String adm) {
        NativeAdRenderer renderer = new NativeAdRenderer(activity, new UserEventBuilderService() {}, adm, provider,
                url -> events.add("open " + url), url -> url + "&shown=1");
        renderer.setAdShowListener(listener);
        renderer.showAd();
        // Showing posts work to the main looper; idling runs it so the view is attached before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return renderer;
    }

    @Test
    public void adIsShownOnTheActivityAndReportsClicksAndSkip() {
        NativeAdRenderer renderer = show(ADM);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad's layout is the first child of the content root.
        ViewGroup ad = (ViewGroup) content.getChildAt(0);

        assertEquals("Green tea", ((TextView) ad.getChildAt(0)).getText().toString());
        // The impression must already have fired once showing has run.
        assertTrue(renderer.getAdLoader().impressionTracker().getFired());
        assertEquals(Arrays.asList("http://127.0.0.1/imp?id=7&shown=1"), renderer.getAdLoader().impressionTracker().getUrls());

        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        ad.getChildAt(2).performClick();
        // Each asset click opens a URL and then reports a click: the title opens the ad's link,
        // the data its own link; the skip only reports skipped true and opens nothing.
        assertEquals(Arrays.asList("open http://127.0.0.1/ad", "click", "open http://127.0.0.1/buy", "click", "skipped true"), events);
        assertNull(renderer.getAdLoader().assets());

        // Destroy must reach the provider and take the view off the activity.
        renderer.destroy();
        assertEquals("provider destroyed", events.get(events.size() - 1));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void missingAssetsOrViewAreReportedAsErrors() {
        // HTML markup has no native assets, so the assets error is reported without a view.
        show("<html>not a native ad</html>");
        declineView = true;
        // Valid markup with a provider that returns null reports the view error instead.
        show(ADM);

        assertEquals(Arrays.asList("error NATIVE_AD_PREPARED_ASSETS_NULL_ERROR", "error NATIVE_AD_VIEW_NULL_ERROR"), events);
        // Neither failed show leaves a view attached.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
