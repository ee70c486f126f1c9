package com.jalreza.common;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks up the Google advertising id off the UI thread. The listener gets null when it can't be
 * had, or when the user limited ad tracking.
 */
public class GooglePlayId {
    public interface GooglePlayIdListenner {
        void returnGooglePlayId(String gid);
    }

    public static void getGooglePlayId(final Activity activity, final GooglePlayIdListenner listener) {
        // A new thread per call, since getAdvertisingIdInfo blocks and must not run on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gid = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        gid = info.getId();
                    }
                } catch (Throwable t) {
                    Log.d(t);
                }
                // The listener is called on this background thread, not the UI thread.
                listener.returnGooglePlayId(gid);
            }
        }).start();
    }
}
