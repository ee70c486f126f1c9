// Stand-in for React Native's bridge: a JavaScript array that a module builds.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap value);
}
