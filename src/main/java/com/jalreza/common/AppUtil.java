/*
 * Reads the installed package's version code and checks whether Build.DEVICE matches a fixed list
 * of device identifiers.
 */
package com.jalreza.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtil {

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
            // getLongVersionCode returns a long, and the cast keeps only its low 32 bits; if the
            // lookup throws, the exception is logged and the method returns 0.
            versionCode = (int) packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(e);
        }
        return versionCode;
    }

    public static boolean isPlayerProblemDevice() {

        // Each comparison is OR-ed into the flag, so the result is true when Build.DEVICE exactly
        // equals any of the five listed strings. The match is case-sensitive.
        boolean isPlayerProblemDevice = false;
        String productName = Build.DEVICE;

        // 以下デバイス
        isPlayerProblemDevice = isPlayerProblemDevice || productName.equals("F8131");
        isPlayerProblemDevice = isPlayerProblemDevice || productName.equals("F8132");
        isPlayerProblemDevice = isPlayerProblemDevice || productName.equals("SO-04H");
        isPlayerProblemDevice = isPlayerProblemDevice || productName.equals("SOV33");
        isPlayerProblemDevice = isPlayerProblemDevice || productName.equals("502SO");

        return isPlayerProblemDevice;
    }
}
