/*
 * Static helpers shared across the SDK. Values are kept in one private SharedPreferences file.
 * Dates are formatted and parsed with the SSBPDateTime.FORMAT_DATE_TIME_1 pattern, in UTC with US
 * digits unless the method says otherwise. makeDigest stores a request signature in a static field
 * that the caller then reads with getResult; both lock the class, but another makeDigest between
 * the two calls replaces the stored digest.
 */
package jp.dormelix.ssbp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.dormelix.ssbp.core.db.SsbpGeofenceDbHelper;

/**
 * Static helpers of the SDK: one key/value store (the SSBPCommon keys), the UTC date forms the
 * server uses, request signing, and small list/URL/number checks.
 */
public class SSBPUtility {

    /**
     * All the store and get methods share this one preferences file, so a key written by
     * storeString is the same key that getString reads.
     */
    private static final String PREFS_NAME = "ssbp:utility";
    private static String sResult;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String storeString(Context context, String key) {
        // An absent key reads as an empty string, unlike getString, which takes its default from
        // the caller.
        return prefs(context).getString(key, "");
    }

    public static void storeString(Context context, String value, String key) {
        // apply writes to disk in the background, but the new value is visible to the next read at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * An absent key reads 0 ("never stored").
     */
    public static int storeInteger(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void storeInteger(Context context, Integer value, String key) {
        // A null value is stored as 0, the same value an absent key reads, so the two can't be
        // told apart later.
        prefs(context).edit().putInt(key, value != null ? value : 0).apply();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static int getInteger(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * A fresh formatter per call means no SimpleDateFormat instance is shared between threads; the
     * US locale keeps the digits ASCII whatever the device language.
     */
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String makeUTCDateTimeToString(Date date) {
        return utcFormat(SSBPDateTime.FORMAT_DATE_TIME_1).format(date);
    }

    public static String makeUTCDateTimeFromString(Date date) {
        // Formats the date to the UTC text, exactly as makeUTCDateTimeToString does.
        return makeUTCDateTimeToString(date);
    }

    /**
     * Null when the text is null or not in the "yyyy-MM-dd HH:mm:ss" UTC form.
     */
    public static Date makeUTCDateTimeFromString(String text) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start of the text and may ignore trailing characters after a
            // valid date; ParseException comes only when no date can be read at the start.
            return utcFormat(SSBPDateTime.FORMAT_DATE_TIME_1).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The UTC time stamp of the Wi-Fi, GPS and offer logs.
     */
    public static String makeUTCDateToString(Date date) {
        return makeUTCDateTimeToString(date);
    }

    public static String makeLocaleDateTimeToString(Date date) {
        // Unlike the UTC forms, this uses the device's default time zone and locale, so the same
        // Date gives different text on devices set to different zones.
        return new SimpleDateFormat(SSBPDateTime.FORMAT_DATE_TIME_1, Locale.getDefault()).format(date);
    }

    /**
     * Milliseconds from date1 to date2.
     */
    public static long getDiffTime(Date date1, Date date2) {
        // Positive when date2 is later; e.g. 10:00:00 to 10:00:05 gives 5000. A null date throws
        // NullPointerException.
        return date2.getTime() - date1.getTime();
    }

    /**
     * Signs a request: t is the current time in seconds, the digest (read by getResult) is the
     * hex HMAC-SHA256 of appKey followed by t, keyed with the secret.
     */
    public static synchronized Integer makeDigest(String appKey, String secret) {
        // Seconds since the epoch, truncated to int; the same t is both signed and returned, so
        // the caller can send it with the digest.
        int t = (int) (System.currentTimeMillis() / 1000L);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // String.valueOf turns a null secret into the text "null" instead of throwing.
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal((appKey + t).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits (byte -1 gives "ff"), so the 32-byte
                // HMAC-SHA256 result becomes 64 characters.
                builder.append(String.format(Locale.US, "%02x", b));
            }
            sResult = builder.toString();
        } catch (Exception e) {
            // On any failure the digest is the empty string, but t is still returned.
            sResult = "";
        }
        return t;
    }

    public static synchronized String getResult() {
        // Null until makeDigest has run once.
        return sResult;
    }

    public static boolean isValidURL(String url) {
        // The whole text must match Android's web URL pattern; null gives false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isCreatable(String text) {
        return SsbpGeofenceDbHelper.isCreatable(text);
    }

    public static <T> List<List<T>> divideList(List<T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        // size must be positive. Each chunk is copied, so it stays valid when the source list
        // changes; e.g. 5 items with size 2 give chunks of 2, 2 and 1, and an empty list gives an
        // empty result.
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return result;
    }

    public static Gson getGson() {
        // Dates in JSON are written and read in the same SSBPDateTime pattern as the string
        // helpers above.
        return new GsonBuilder().setDateFormat(SSBPDateTime.FORMAT_DATE_TIME_1).create();
    }

    public static String getApplicationVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version name means the package could not be looked up.
            return "";
        }
    }
}
