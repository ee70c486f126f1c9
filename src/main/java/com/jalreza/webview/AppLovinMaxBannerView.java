/*
 * Overrides the three report hooks of AdstirMraidView so each event goes to the base listener
 * first, through super, and then to the MAX listener. Only a fill schedules the next reload.
 */
package com.jalreza.webview;

import android.app.Activity;

/**
 * The banner handed to AppLovin MAX: an AdstirMraidView that also reports to the MAX adapter. A
 * positive interval reloads the ad every that many milliseconds once it is filled.
 */
public class AppLovinMaxBannerView extends AdstirMraidView {
    public interface ALMBannerViewListener {
        void fillCallback(AppLovinMaxBannerView view);
        void nofillCallback(AppLovinMaxBannerView view);
        void onLeaveApplication(AppLovinMaxBannerView view);
    }

    /**
     * In milliseconds; zero or a negative value turns auto-reload off.
     */
    private final long interval;
    private ALMBannerViewListener almListener;

    public AppLovinMaxBannerView(Activity activity, String mediaId, int spotNo, AdSize adSize, long interval) {
        super(activity, mediaId, spotNo, adSize);
        this.interval = interval;
    }

    public void setAppLovinMaxBannerViewListener(ALMBannerViewListener listener) {
        this.almListener = listener;
    }

    @Override
    protected void onFill() {
        super.onFill();
        if (almListener != null) almListener.fillCallback(this);
        // With 30000, for example, a filled banner calls start again 30 s later, which reuses the
        // web view and reloads the page. The next fill schedules the following reload, so a nofill
        // ends the cycle.
        if (interval > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) start();
                }
            }, interval);
        }
    }

    @Override
    protected void onNofill() {
        super.onNofill();
        if (almListener != null) almListener.nofillCallback(this);
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        if (almListener != null) almListener.onLeaveApplication(this);
    }
}
