package com.jalreza;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.jalreza.common.endpoint.EndPoint;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.jalreza.AdServer;

/** The stand-in ad server for a test, MAX's parameters, and waiting for the SDK's threads. */
public final class AdTestSupport {
    public static final String MEDIA_ID = "MEDIA-TEST";

    private AdTestSupport() {
    }

    /** Starts the stand-in ad server on its data files and points the SDK's endpoints at it. */
    public static AdServer startServer() throws Exception {
        // The data path is relative to the working directory, so these tests must run from the
        // module directory for the server to find its files.
        AdServer server = new AdServer(new File("../stubs/java/stub/jalreza/data"), 120_000);
        // Set before any SDK object is built, so every endpoint the SDK resolves points at this
        // server's base address.
        System.setProperty(EndPoint.SETTING, server.base());
        return server;
    }

    public static void stopServer(AdServer server) {
        // Cleared before the server stops, so a later test never inherits the address of a stopped
        // server.
        System.clearProperty(EndPoint.SETTING);
        server.stop();
    }

    /** Runs the main looper until the condition holds (the SDK works on its own threads too). */
    public static void await(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, not looper time, because the SDK's own threads run
        // in real time.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Main-thread callbacks run before each check. The condition is tested before the
            // deadline, so one that holds on the last pass still succeeds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A 20 ms pause gives the SDK's threads time to run instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every video plays for 10 s and shows its first frame at once. */
    public static void videosLastTenSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // Robolectric's MediaInfo(duration, preparationDelay): 10,000 ms of playback and no
            // preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10_000, 0);
            // Rendering start is reported 10 ms into playback, which counts as the first frame
            // appearing at once.
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /** What the ad's page would tell the SDK through its MRAID bridge. */
    public static void pageCalls(WebView webView, String function, String parameters) {
        // The parameters are spliced in raw, so they must already be an array literal such as "[]"
        // or "['url']".
        String message = "adstir://{'function':'" + function + "','parameters':" + parameters + "}";
        JsResult result = new JsResult(r -> { });
        // This uses the WebChromeClient the SDK installed on the view, so that client must be set
        // before this is called.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", message, result);
    }

    /** A listener of the given interface that records the name of each call it gets. */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, java.util.List<String> calls) {
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered here and never recorded: equals is identity,
            // hashCode is 0, and toString is the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            // The lock is needed because the SDK may call the listener from its threads while the
            // test reads the list.
            synchronized (calls) {
                // Each entry is recorded as "name" or "name:firstArg", for example
                // "onInterstitialAdLoadFailed:" plus the error. View arguments are left out.
                calls.add(method.getName() + (args != null && args.length > 0 && args[0] != null && !(args[0] instanceof android.view.View) ? ":" + args[0] : ""));
            }
            // Returning null suits void listener methods; a method returning a primitive would
            // fail on unboxing.
            return null;
        });
    }

    /** MAX's parameters for an adstir placement: the spot as placement id, app_id on the server side. */
    public static class Params implements MaxAdapterResponseParameters, MaxAdapterInitializationParameters {
        private final String spot;
        private final Bundle server = new Bundle();
        private final Bundle custom = new Bundle();

        /**
         * The spot number becomes the placement id text, for example 10 becomes "10".
         */
        public Params(int spot) {
            this.spot = String.valueOf(spot);
            server.putString("app_id", MEDIA_ID);
        }

        public String getThirdPartyAdPlacementId() {
            return spot;
        }

        public String getBidResponse() {
            return null;
        }

        public long getBidExpirationMillis() {
            return 0;
        }

        public String getAdUnitId() {
            return "unit-" + spot;
        }

        public Map<String, Object> getLocalExtraParameters() {
            return java.util.Collections.emptyMap();
        }

        public Bundle getServerParameters() {
            return server;
        }

        public Bundle getCustomParameters() {
            return custom;
        }

        public Boolean hasUserConsent() {
            return null;
        }

        public Boolean isAgeRestrictedUser() {
            return null;
        }

        public Boolean isDoNotSell() {
            return null;
        }

        public String getConsentString() {
            return null;
        }

        public boolean isTesting() {
            return true;
        }
    }
}
