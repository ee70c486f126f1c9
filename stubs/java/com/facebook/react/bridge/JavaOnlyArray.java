// Stand-in for React Native's bridge: a JavaScript array held in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    /** A JavaScript array given as a Java list. */
    public static JavaOnlyArray from(List<?> list) {
        JavaOnlyArray result = new JavaOnlyArray();
        for (Object o : list) {
            // Nested maps and lists become JavaOnlyMap and JavaOnlyArray, and numbers become
            // doubles, whereas React Native's from keeps the list's items as they are.
            result.values.add(fromJs(o));
        }
        return result;
    }

    static Object fromJs(Object value) {
        if (value instanceof Map) return JavaOnlyMap.from((Map<?, ?>) value);
        if (value instanceof List) return from((List<?>) value);
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object o : values) {
            result.add(toJava(o));
        }
        return result;
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
