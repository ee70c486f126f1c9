/*
 * Holds one native ad parsed from the server's JSON and acts on it. Getters expose its text and
 * image URLs. impression() and click() send tracking requests with the stored User-Agent, and the
 * bind methods download an image on a new thread and set it on the UI thread. impression() sends
 * at most once per object. After destroy(), impression() and click() return at once, and any bind
 * still running no longer sets its view.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.Http;
import com.jalreza.common.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One native ad as the ad server sent it:
 * {"title","description","cta","icon","image","click","clickTracking":[..],"impression":[..]}.
 * impression() reports the ad once; click() reports the click and opens the click URL.
 */
public class AdstirNativeAdResponse {
    private final Activity activity;
    private final String ua;
    private final String title;
    private final String description;
    private final String cta;
    private final String icon;
    private final String image;
    private final String click;
    private final List<String> clickTracking;
    private final List<String> impressionUrls;
    private boolean impressed = false;
    private boolean destroyed = false;

    /**
     * title and click are required and throw JSONException when missing. description and cta fall
     * back to empty strings, while icon and image fall back to null, which turns the matching bind
     * call into a no-op.
     */
    AdstirNativeAdResponse(Activity activity, JSONObject json, String ua) throws JSONException {
        this.activity = activity;
        this.ua = ua;
        title = json.getString("title");
        description = json.optString("description");
        cta = json.optString("cta");
        icon = json.optString("icon", null);
        image = json.optString("image", null);
        click = json.getString("click");
        clickTracking = strings(json.optJSONArray("clickTracking"));
        impressionUrls = strings(json.optJSONArray("impression"));
    }

    /**
     * A null array gives an empty list, so a missing clickTracking or impression key simply means
     * no tracking requests are sent.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCta() {
        return cta;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    /**
     * The flag is set before sending, so a second call returns at once even if the first call had
     * no URLs to send.
     */
    public void impression() {
        if (impressed || destroyed) {
            return;
        }
        impressed = true;
        for (String url : impressionUrls) {
            AdStirHttpClient.sendTrackingRequest(url, ua, 5);
        }
    }

    /**
     * There is no once-only flag here: each call sends every click-tracking URL again, then passes
     * the click URL to Intent.send with ACTION_VIEW.
     */
    public void click() {
        if (destroyed) {
            return;
        }
        for (String url : clickTracking) {
            AdStirHttpClient.sendTrackingRequest(url, ua, 5);
        }
        Intent.send(activity, android.content.Intent.ACTION_VIEW, click, null, null, 0);
    }

    /**
     * The activity passed here, not the one given at construction, is used to post the loaded
     * image back to the UI thread.
     */
    public void bindIconToImageView(Activity activity, ImageView imageView) {
        bind(activity, icon, imageView);
    }

    public void bindImageToImageView(Activity activity, ImageView imageView) {
        bind(activity, image, imageView);
    }

    /**
     * Returns without starting a thread when the activity or URL is null. A failed download (null
     * bitmap) leaves the view unchanged. The destroyed check runs on the UI thread just before the
     * bitmap is set, so destroy() called during the download still prevents setting it.
     */
    private void bind(final Activity activity, final String url, final ImageView imageView) {
        if (activity == null || url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Http.loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only sets the flag. Image downloads already running still finish, but they no longer touch
     * their views.
     */
    public void destroy() {
        destroyed = true;
    }
}
