// Stand-in for the Repro SDK core's session data (the core is not served): the context and user sections of an
// event chunk, and the current session's chunk directory (named by the session id).
package io.repro.android;

import android.app.Application;
import android.os.Build;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class s {
    private s() {
    }

    /** The context of a session's events; null when it can't be built. */
    public static JSONObject a(String sessionId) {
        try {
            return new JSONObject()
                    .put("session_id", sessionId)
                    .put("device_id", Repro.getDeviceID())
                    .put("platform", "android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The user section. */
    public static JSONObject h() {
        try {
            return new JSONObject().put("device_id", Repro.getDeviceID());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The current session's chunk directory; null before setup or without a session. */
    public static File l() {
        Application app = Repro.getApplication();
        String sessionId = e_2.f();
        if (app == null || sessionId == null) {
            return null;
        }
        return new File(new File(app.getFilesDir(), "io.repro.android/chunks"), sessionId);
    }
}
