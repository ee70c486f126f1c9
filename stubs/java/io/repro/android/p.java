// Stand-in for the Repro SDK core's opt-out state (the core is not served): the user is in until the host opts out.
package io.repro.android;

public final class p {
    private static volatile boolean optedOut;

    private p() {
    }

    /** True while the user has not opted out. */
    public static boolean c() {
        return !optedOut;
    }

    public static void setOptedOut(boolean value) {
        optedOut = value;
    }
}
