// Stand-in for the Repro SDK core's report of unexpected states (the core is not served): logs them as errors.
package io.repro.android;

import android.util.Log;

public final class d_2 {
    private d_2() {
    }

    public static void a(String message) {
        Log.e("Repro", message);
    }

    public static void a(String message, Throwable t) {
        Log.e("Repro", message, t);
    }
}
