package jp.dormelix.ssbp.lite.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The launcher badge of the app's icon. The number shown is kept here (it is not the stored push
 * count of SSBPNotificationUtil) and handed to the launcher through the badge-count broadcast
 * that launchers with badges listen to; launchers without one ignore it.
 */
public class SSBPBadgeUtils {
    private static final String PREFS = "ssbp_badge";
    private static final String KEY_BADGE = "badge_number";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static int getBadgeNumber(Context context) {
        return prefs(context).getInt(KEY_BADGE, 0);
    }

    public static void setBadge(Context context, int count) {
        // Negative counts are shown and stored as 0.
        if (count < 0) count = 0;
        // Stored before the broadcast, so getBadgeNumber returns the new number even when no
        // launcher listens.
        prefs(context).edit().putInt(KEY_BADGE, count).apply();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name is sent only when the app has a launch activity.
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
