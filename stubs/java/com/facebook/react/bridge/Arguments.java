// Stand-in for React Native's bridge: makes the maps and arrays that modules hand to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Java-held here, not React Native's native-backed map.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
