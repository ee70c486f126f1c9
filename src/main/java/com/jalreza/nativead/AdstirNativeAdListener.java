/*
 * Gets a native ad request's result on the UI thread: an ad, or failure.
 */
package com.jalreza.nativead;

public interface AdstirNativeAdListener {
    void onReceive(AdstirNativeAdResponse response);
    void onFailed();
}
