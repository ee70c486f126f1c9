// Stand-in for SafeDK's application hook (a brand-safety service injected at build time; no artifact is served).
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
