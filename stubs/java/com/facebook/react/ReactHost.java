// Stand-in for React Native's new-architecture host (not rebuilt: the app runs the bridge host, isNewArchEnabled
// is false).
package com.facebook.react;

public interface ReactHost {
}
