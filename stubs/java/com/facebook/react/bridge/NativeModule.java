// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native core, which can't run on the
// JVM): a module that JavaScript reaches under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
