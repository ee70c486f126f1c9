package com.jalreza.common.endpoint;

/**
 * Which ad server the SDK talks to: the production one, or the one the setting names.
 */
public enum EndPointName {
    PRODUCTION,
    /**
     * Chosen whenever the property is set, whatever it holds.
     */
    CUSTOM
}
