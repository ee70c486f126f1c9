// Stand-in for Facebook's SoLoader: React Native's native libraries (Hermes, JSI) can't load on the JVM, so
// init only notes that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
