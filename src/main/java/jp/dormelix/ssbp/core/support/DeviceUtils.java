/*
 * Static helpers that read device state through Android system services: the first locale of the
 * system configuration as a string, and the battery capacity percentage, or null when the battery
 * service cannot be obtained.
 */
package jp.dormelix.ssbp.core.support;

import android.content.Context;
import android.content.res.Resources;
import android.os.BatteryManager;

public class DeviceUtils {
    public static String getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).toString();
    }

    /**
     * Returns the current battery %
     * @return Battery percentage
     */
    public static Integer getBatteryPercentage(Context context) {

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        return null;
    }
}
