/*
 * Told why a native video could not be shown.
 */
package com.jalreza.nativead.video;

public interface AdstirNativeVideoListener {
    void onFailed(ErrorCode errorCode);
}
