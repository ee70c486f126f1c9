// Stand-in for SafeDK's logger (AppLovin Quality Service injects SafeDK's calls at build time; no artifact is served).
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static int d(String message) {
        return Log.d(TAG, message);
    }
}
