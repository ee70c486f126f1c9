package com.jalreza.common;

/**
 * What the interstitial and reward error codes have in common.
 */
public interface AdstirErrorCode {
}
