// Stand-in for the Repro SDK's facade (io.repro:repro-android-sdk is not served): it keeps what the app hands it
// (log level, SDK token, push flag and registration id) and gives the device a lasting id.
package io.repro.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Repro {
    private static final String PREFS = "io.repro.android";
    private static int logLevel;
    private static Application application;
    private static String token;
    private static boolean pushEnabled;
    private static String pushRegistrationId;
    private static String deviceId;

    private Repro() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setup(Application app, String sdkToken) {
        application = app;
        token = sdkToken;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getToken() {
        return token;
    }

    public static void enablePushNotification() {
        pushEnabled = true;
    }

    public static boolean isPushNotificationEnabled() {
        return pushEnabled;
    }

    public static void setPushRegistrationID(String id) {
        pushRegistrationId = id;
    }

    public static String getPushRegistrationID() {
        return pushRegistrationId;
    }

    /** The device id: made once and kept in the app's preferences once setup has given the SDK its Application. */
    public static synchronized String getDeviceID() {
        if (deviceId == null) {
            SharedPreferences prefs = application == null ? null : application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs == null ? null : prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("device_id", deviceId).apply();
                }
            }
        }
        return deviceId;
    }
}
