// Stand-in for React Native's bridge: a JavaScript object held in Java (numbers are doubles, as in JavaScript).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A JavaScript object given as a Java map (nested maps and lists become maps and arrays). */
    public static JavaOnlyMap from(Map<?, ?> map) {
        JavaOnlyMap result = new JavaOnlyMap();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.values.put(String.valueOf(e.getKey()), JavaOnlyArray.fromJs(e.getValue()));
        }
        return result;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            result.put(e.getKey(), JavaOnlyArray.toJava(e.getValue()));
        }
        return result;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
