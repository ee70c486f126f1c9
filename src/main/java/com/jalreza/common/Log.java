package com.jalreza.common;

/**
 * The SDK's log, under one tag, taking a message or a throwable.
 */
public class Log {
    private static final String TAG = "adstir";

    public static void d(String message) {
        // String.valueOf lets a null message be logged as the text null.
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void d(Throwable t) {
        // The throwable goes along so its stack trace is logged.
        android.util.Log.d(TAG, String.valueOf(t), t);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable t) {
        android.util.Log.e(TAG, String.valueOf(t), t);
    }
}
