package util;

import android.app.Application;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.repro.android.Repro;
import io.repro.android.m;

/**
 * Extra device facts sent once in an event chunk's context. Each getter gives null when the fact is not
 * known; the advertising id is read from Google Play services, so call them off the main thread.
 */
public class Extras {
    public static final String KEY_ADV_ID = "adv_id";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_PUBLIC_AD_ENABLED = "public_ad_enabled";
    public static final String KEY_RELEASE_VERSION = "release_version";

    /**
     * Each getter makes its own Google Play services call.
     */
    private static AdvertisingIdClient.Info advertisingIdInfo() {
        Application app = Repro.getApplication();
        if (app == null) {
            return null;
        }
        try {
            // Blocks until Google Play services answers. Any failure, including a call on the main
            // thread, gives null.
            return AdvertisingIdClient.getAdvertisingIdInfo(app);
        } catch (Exception e) {
            m.e("Extras: advertising id is not available: " + e);
            return null;
        }
    }

    public static String getAdvId() {
        AdvertisingIdClient.Info info = advertisingIdInfo();
        return info == null ? null : info.getId();
    }

    /**
     * "true" when the user allows personalised ads, "false" when ad tracking is limited.
     */
    public static String getPublicAdEnabled() {
        AdvertisingIdClient.Info info = advertisingIdInfo();
        // Inverted: limited ad tracking gives "false".
        return info == null ? null : String.valueOf(!info.isLimitAdTrackingEnabled());
    }

    public static String getAppVersion() {
        Application app = Repro.getApplication();
        if (app == null) {
            return null;
        }
        try {
            // Any lookup failure gives null.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }
}
