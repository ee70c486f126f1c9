/*
 * Lists the interstitial error codes; Internal is the only one.
 */
package com.jalreza.interstitial;

import com.jalreza.common.AdstirErrorCode;

public enum AdstirInterstitialErrorCode implements AdstirErrorCode {
    Internal
}
