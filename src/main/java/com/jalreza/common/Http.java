/*
 * Supplies the device's user agent, cached in a static field after the first lookup, and downloads
 * images as Bitmaps over HttpURLConnection.
 */
package com.jalreza.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The device's user agent and plain image downloads.
 */
public class Http {
    private static String ua;

    public static String getUA(Context context) {
        if (ua == null) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // Falls back to the JVM's http.agent property when WebSettings throws; that value
                // is cached too, so the WebView agent is not tried again.
                ua = System.getProperty("http.agent");
            }
        }
        return ua;
    }

    /**
     * Returns null when the image can't be fetched or decoded. Call it off the UI thread.
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it can't decode, and that null is passed on;
                // an error status makes getInputStream throw, which ends in the catch.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.d(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
