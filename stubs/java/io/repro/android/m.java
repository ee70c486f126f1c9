// Stand-in for the Repro SDK core's logger (the core is not served): writes to android.util.Log under the tag
// "Repro", from the level given to Repro.setLogLevel up.
package io.repro.android;

import android.util.Log;

public final class m {
    private static final String TAG = "Repro";

    private m() {
    }

    private static void log(int level, String message, Throwable t) {
        if (level >= Repro.getLogLevel()) {
            Log.println(level, TAG, t == null ? message : message + ": " + t + "\n" + Log.getStackTraceString(t));
        }
    }

    public static void b(String message) {
        log(Log.INFO, message, null);
    }

    public static void c(String message) {
        log(Log.WARN, message, null);
    }

    public static void c(String message, Throwable t) {
        log(Log.WARN, message, t);
    }

    public static void d(String message, Throwable t) {
        log(Log.ERROR, message, t);
    }

    public static void e(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void f(String message) {
        log(Log.ERROR, message, null);
    }
}
