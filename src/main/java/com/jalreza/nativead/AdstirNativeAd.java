/*
 * Fetches one native ad for a media ID and spot number. getAd() reads the User-Agent on the
 * calling thread, then a new background thread requests the ad endpoint, parses a 200 answer into
 * an AdstirNativeAdResponse, and posts onReceive or onFailed to the UI thread. The listener is
 * read only inside that UI-thread post, so setListener or destroy() may be called while a request
 * is running. If destroy() has cleared the listener, the result is dropped without any callback.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.net.Uri;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.endpoint.EndPoint;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A native ad for one spot: getAd() asks the ad server for the ad's assets (title, description,
 * call to action, icon and image URLs, click and tracking URLs) and hands them to the listener on
 * the UI thread, or reports that there is none.
 */
public class AdstirNativeAd {
    private final Activity activity;
    private final String mediaId;
    private final int spotNo;
    /**
     * Volatile because it is written by setListener or destroy() on one thread and read in the
     * UI-thread post after the background request.
     */
    private volatile AdstirNativeAdListener listener;

    public AdstirNativeAd(Activity activity, String mediaId, int spotNo) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public void setListener(AdstirNativeAdListener listener) {
        this.listener = listener;
    }

    public void getAd() {
        // Read before the thread starts, then used as the request's User-Agent header and kept by
        // the response for its tracking requests.
        final String ua = Http.getUA(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Uri.parse(EndPoint.url("/native/ad")).buildUpon()
                        .appendQueryParameter("media", mediaId)
                        .appendQueryParameter("spot", String.valueOf(spotNo))
                        .build().toString();
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", ua);
                // A null response or any status other than 200 leaves ad null, which the listener
                // sees as onFailed.
                AdStirHttpClient.AdStirHttpResponse response = new AdStirHttpClient(url, 30000, headers).get();
                AdstirNativeAdResponse ad = null;
                // A body that isn't JSON, or that has no title or click field, throws inside this
                // try, is logged, and also ends in onFailed.
                try {
                    if (response != null && response.getResponseCode() == 200) {
                        ad = new AdstirNativeAdResponse(activity, new JSONObject(response.getResponseBody()), ua);
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
                final AdstirNativeAdResponse result = ad;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copied to a local so that destroy() running between the null check and
                        // the call cannot cause a null dereference.
                        AdstirNativeAdListener l = listener;
                        if (l == null) {
                            return;
                        }
                        if (result != null) {
                            l.onReceive(result);
                        } else {
                            l.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    public void destroy() {
        listener = null;
    }
}
