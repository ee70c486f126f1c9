package com.jalreza.interstitial;

/**
 * What an interstitial reports, each with its spot number.
 */
public interface AdstirInterstitialListener {
    /**
     * Every callback names the spot it concerns, so one listener can serve several spots.
     */
    void onLoad(int spotNo);
    void onFailed(int spotNo);
    void onStart(int spotNo);
    void onStartFailed(int spotNo);
    void onFinished(int spotNo);
    void onClose(int spotNo);
}
