// Stand-in for SafeDK's touch reporting (a brand-safety service injected at build time; no artifact is served).
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    public static void activityOnTouch(String source, MotionEvent event) {
    }

    public static void viewOnTouch(String source, View view, MotionEvent event) {
    }
}
