// Stand-in for React Native's bridge: the promise a JavaScript call awaits.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
