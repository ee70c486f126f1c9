// Stand-in for React Native's Flipper integration in a release build (BuildConfig.DEBUG is false): it starts no
// Flipper client.
package com.facebook.react.flipper;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
