// Stand-in for SafeDK's ad-click and navigation reporting (a brand-safety service; no artifact is served).
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.webkit.WebView;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String source) {
    }

    public static void onShouldOverrideUrlLoading(String source, WebView view, String url, boolean result) {
    }
}
