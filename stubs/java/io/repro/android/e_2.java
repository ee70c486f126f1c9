// Stand-in for the Repro SDK core's settings (the core is not served): the current session id, the SDK token
// given to Repro.setup, whether event chunks are deflated, and the server endpoints. The endpoints have no
// default: the host sets them (the tests point them at stub.repro.ReproStubServer on 127.0.0.1).
package io.repro.android;

public final class e_2 {
    public static final Endpoints h = new Endpoints();
    private static volatile String sessionId;
    private static volatile boolean compression;

    private e_2() {
    }

    /** The current session id. */
    public static String f() {
        return sessionId;
    }

    /** The SDK token. */
    public static String h() {
        return Repro.getToken();
    }

    /** Whether event chunks are sent deflated. */
    public static boolean j() {
        return compression;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static void setCompression(boolean on) {
        compression = on;
    }

    public static final class Endpoints {
        private volatile String baseUrl;

        /** The event-chunk upload URL. */
        public String b() {
            return baseUrl == null ? null : baseUrl + "/v1/event_chunks";
        }

        /** The news-feed URL. */
        public String j() {
            return baseUrl == null ? null : baseUrl + "/v1/newsfeeds";
        }

        public void setBaseUrl(String url) {
            baseUrl = url;
        }
    }
}
