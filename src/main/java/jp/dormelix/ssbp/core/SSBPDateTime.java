/*
 * Static date helpers built on SimpleDateFormat in the Japanese locale. They parse and format
 * text, compare and subtract instants, and shift a UTC instant by the device's zone offset.
 * Failures are caught and turned into fallback results: null dates, false, or a fourteen-zero
 * string.
 */
package jp.dormelix.ssbp.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.dormelix.ssbp.core.logger.LogUtil;

public class SSBPDateTime {
    private static final String TAG = "SSBPDateTime - ";

    public static final String FORMAT_DATE_TIME = "yyyy/MM/dd HH:mm:ss";
    public static final String FORMAT_DATE_TIME_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_1 = "yyyy-MM-dd";

    /**
     * Returns true only when date is strictly earlier than date1; a null argument makes the call
     * throw, which is caught and reported as false.
     */
    public static boolean compareDateWithDate(Date date, Date date1) {
        boolean result = false;
        try {
            result = date.before(date1);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

    /**
     * Returns null when strDate does not match format. A new formatter is built on each call, so
     * nothing is shared between threads.
     */
    public static Date convertDateStringToDate(String strDate, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.JAPANESE);
        Date date1 = null;

        try {
            date1 = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            LogUtil.rawE(TAG, "convertStringToDate - ERROR:", e);
            e.printStackTrace();
        }
        return date1;
    }

    public static Date getCurrentDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPANESE);
        Date date = null;
        try {
            // Formatting now and parsing it back drops whatever the pattern leaves out; with
            // FORMAT_DATE_1 the result is midnight of the current local day.
            date = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            LogUtil.i(TAG + "getCurrentDates - ERROR:" + e);
            e.printStackTrace();
        }
        return date;
    }

    public static String getCurrentDateString(String format) {
        // Returned only if the formatter rejects the pattern.
        String result = "00000000000000";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPANESE);
            result = sdf.format(Calendar.getInstance().getTime());
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns whole seconds from date1 to date2, negative when date2 is earlier; a null side
     * counts as epoch 0. Example: 10:00:00 to 10:01:30 gives 90, and 1999 ms truncates to 1.
     */
    public static long getDiffTime(Date date1, Date date2) {
        long timeStart = date1 != null ? date1.getTime() : 0;
        long timeEnd = date2 != null ? date2.getTime() : 0;

        return (timeEnd - timeStart) / 1000;
    }

    public static String getCurrentUTCDateString(String format) {
        String result = "00000000000000";
        try {
            // Unlike the local helpers, this formatter uses the default locale, and its zone is
            // forced to UTC so the text shows UTC wall time.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = sdf.format(Calendar.getInstance().getTime());
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Adds the device zone's offset at that instant to the milliseconds. In UTC+9, an input of
     * 00:00 UTC comes back as 09:00.
     */
    public static Date gmttoLocalDate(Date utctime) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        long msFromEpochGmt = utctime.getTime();
        int offsetFromUTC = tz.getOffset(msFromEpochGmt);
        return new Date(utctime.getTime() + offsetFromUTC);
    }
}
