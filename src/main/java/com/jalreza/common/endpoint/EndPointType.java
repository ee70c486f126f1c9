package com.jalreza.common.endpoint;

/**
 * InterstitialEndPoint maps every type other than INIT to the ad path.
 */
public enum EndPointType {
    /** The ad request. */
    AD,
    /** The start-up request that tells the SDK about its spots. */
    INIT
}
