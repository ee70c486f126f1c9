/*
 * Wraps Android runtime-permission checks for location, Bluetooth and notification permissions,
 * and records in the app's private SharedPreferences, under a prefixed key per permission, whether
 * each one has been asked before. access runs three checks in order: whether any permission is
 * missing, whether a rationale should be shown, and whether any permission still counts as never
 * asked. It then reports exactly one outcome to a PermissionAskListener. Until
 * firstTimeAskingPermissions has stored a false flag for every permission in the set, access keeps
 * reporting a first ask instead of a disabled permission.
 */
package jp.dormelix.ssbp.lite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

import jp.dormelix.ssbp.core.logger.LogUtil;

public class PermissionUtils {

    /**
     * Distinct request codes let a result callback tell which of these requests it is answering.
     */
    public static final int ACCESS_FG_LOCATION_REQUEST_CODE = 288;
    public static final int ACCESS_BG_LOCATION_REQUEST_CODE = 293;
    public static final int ACCESS_LOCATION_REQUEST_CODE = 272;
    public static final int ACCESS_BLE_REQUEST_CODE = 277;
    public static final int POST_NOTIFICATIONS_REQUEST_CODE = 304;

    public static String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The Q set adds background location to the same request as coarse and fine location.
     */
    public static String[] LOCATION_PERMISSION_Q = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};


    /**
     * From R on, background location is kept in its own array, since the platform requires it to
     * be requested separately from foreground location.
     */
    public static String[] FG_LOCATION_PERMISSION_R = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static String[] BG_LOCATION_PERMISSION_R = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /**
     * These Bluetooth permissions exist from Android 12 (S), and POST_NOTIFICATIONS from Android
     * 13 (TIRAMISU).
     */
    public static String[] NEARBY_PERMISSION = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    public static String[] POST_NOTIFICATIONS_PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};
    private static final String TAG = PermissionUtils.class.getSimpleName();


    public interface PermissionAskListener {
        /*
         * Callback on various cases
         * on Permissions already granted
         */
        void onPermissionGranted();
        /*
         * may ask user for permission
         */
        void onNeedPermission(String[] permissions);
        /*
         * user has previously disabled the permission for the application
         */
        void onPermissionPreviouslyDenied();
        /*
         * permission denied by device policy or the user has check "Never ask again"
         * check box on the permission popup and clicks on the deny button
         */
        void onPermissionDisabled();
    }

    /**
     * Example: a permission that was never requested is missing, shows no rationale and has no
     * stored flag, so onNeedPermission fires. After one denial the rationale check is true, so
     * onPermissionPreviouslyDenied fires. After "don't ask again" the rationale is false and the
     * stored flag is false, so onPermissionDisabled fires.
     */
    public static void access(Activity context, String[] permissions, PermissionAskListener listener) {
        if (shouldAskPermissions(context, permissions)) {
            if (shouldShowRequestPermissionsRationale(context, permissions)){
                listener.onPermissionPreviouslyDenied();
            }
            else {
                if (isFirstTimeAskingPermissions(context, permissions)) {
                    listener.onNeedPermission(permissions);
                } else {
                    listener.onPermissionDisabled();
                }
            }
        } else {
            listener.onPermissionGranted();
        }
    }

    /**
     * Single-permission form; it wraps the name in a one-element array.
     */
    public static void access(Activity context, String permission, PermissionAskListener listener) {
        access(context, new String[]{permission}, listener);
    }


    /*
     * Used in deciding to ask runtime permissions
     */
    public static boolean shouldAskPermission() {
        // A constant true, so every caller always goes on to the per-permission checks.
        return true;
    }

    /**
     * Returns true as soon as one permission is not granted; an empty array returns false, so
     * access reports it as granted.
     */
    public static boolean shouldAskPermissions(Context context, String[] permissions) {
        if (shouldAskPermission()) {
            for (String permission : permissions) {
                int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Returns true if a rationale should be shown for any of the permissions
     */
    public static boolean shouldShowRequestPermissionsRationale(Activity activity, String[] permissions) {
        // True if any permission wants a rationale; an empty array gives false.
        for (String permission : permissions) {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (shouldShow) {
                return true;
            }
        }
        return false;
    }

    private static final String CHECK_ASK_PERMISSION_PREFIX = "SSBP_checkAskPermission_";

    /**
     * Reads the same keys as isFirstTimeAskingPermissions but defaults to false, so a permission
     * with no stored flag counts as not yet requested; true if any one flag is true.
     */
    public static boolean alreadyRequestPermissions(Activity activity, String...permissions) {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        for (String permission : permissions) {
            boolean value = pref.getBoolean(CHECK_ASK_PERMISSION_PREFIX + permission, false);
            if (value) {
                LogUtil.rawV(TAG, "RPF: set alreadyRequestPermission " + permission + " : " + true);
                return true;
            }
        }
        LogUtil.rawV(TAG, "RPF: set alreadyRequestPermissions " + Arrays.toString(permissions) + " : " + false);
        return false;
    }

    /**
     * Marks each permission as asked (its first-time flag false); apply writes asynchronously.
     */
    public static void firstTimeAskingPermissions(Context context, String[] permissions) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        for (String permission : permissions) {
            LogUtil.rawV(TAG, "RPF: firstTimeAskingPermissions " + permission);
            // Each permission gets its own editor and apply. Because apply updates the in-memory
            // preferences at once, an immediately following isFirstTimeAskingPermissions already
            // sees false.
            pref.edit().putBoolean(CHECK_ASK_PERMISSION_PREFIX + permission, false).apply();
        }
    }

    /**
     * True if any permission has no stored false flag. For {COARSE, FINE} with only COARSE marked,
     * FINE defaults to true, so the result is true.
     */
    public static boolean isFirstTimeAskingPermissions(Activity activity, String...permissions) {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        for (String permission : permissions) {
            boolean value = pref.getBoolean(CHECK_ASK_PERMISSION_PREFIX + permission, true);
            if (value) {
                LogUtil.rawV(TAG, "RPF: isFirstTimeAskingPermissions " + permission + " : " + value);
                return true;
            }
        }

        LogUtil.rawV(TAG, "RPF: All isFirstTimeAskingPermissions " + Arrays.toString(permissions) + " : " + false);
        return false;
    }

    /**
     * True when at least one result is granted, not all of them: [GRANTED, DENIED] gives true, and
     * an empty array gives false.
     */
    public static boolean isPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any-of check; an empty array gives false.
     */
    public static boolean isAnyAllow(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * All-of check; an empty array gives true.
     */
    public static boolean isAllAllow(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
