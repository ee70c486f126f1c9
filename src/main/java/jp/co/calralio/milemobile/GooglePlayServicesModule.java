/*
 * Exposes a React Native module named GooglePlayServices with a promise method that reports the
 * installed version code of the com.google.android.gms package. The constructor stores the context
 * statically, and the method hands it to the helper. The promise resolves with the version as a
 * string, or "-1" when the lookup throws.
 */
package jp.co.calralio.milemobile;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GooglePlayServicesModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext reactContext;

    public GooglePlayServicesModule(ReactApplicationContext context) {
        super(context);
        // This field is static, so it holds the context from the most recently constructed module
        // for all instances.
        reactContext = context;
    }

    // Returns -1 when Google Play services cannot be queried.
    public long GetGooglePlayServicesVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // getLongVersionCode returns the version code as a long, including the major part on
            // newer platforms.
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public String getName() {
        return "GooglePlayServices";
    }

    @ReactMethod
    public void getGooglePlayServicesVersion(Promise promise) {
        // The promise never rejects: a failed lookup arrives as the string "-1".
        promise.resolve(String.valueOf(GetGooglePlayServicesVersion(reactContext)));
    }
}
