package com.jalreza.common.endpoint;

/**
 * The ad server's URLs. The system property {@value #SETTING} names another server (its base URL,
 * e.g. http://127.0.0.1:8080); without it the production host stays.
 */
public abstract class EndPoint {
    public static final String SETTING = "com.jalreza.endpoint";
    private static final String PRODUCTION_BASE = "https://android.sdk.adserver.example";

    public static EndPointName getCurrentEndPoint() {
        // Read on every call, so setting the property at runtime switches servers for later
        // requests.
        return System.getProperty(SETTING) == null ? EndPointName.PRODUCTION : EndPointName.CUSTOM;
    }

    /** The server's base URL followed by the path. */
    public static String url(String path) {
        String base = System.getProperty(SETTING);
        // Every path starts with a slash, so a base ending in one gives a double slash.
        return (base == null ? PRODUCTION_BASE : base) + path;
    }

    /** The ad tag, for debugging outside production. */
    public String get() {
        return get(EndPointType.AD);
    }

    public abstract String get(EndPointType type);
}
