/*
 * Loads notification and shutdown options into public static fields and answers runtime questions
 * about the app. setOption first checks by reflection that every field declared in the class named
 * by configClass is an int named by one of the known option keys. It then copies those values into
 * a map, lets optMode pick a preset in applyOptMode, and lets each other declared key overwrite
 * the preset. The remaining methods use the context from ErrReport to report foreground state and
 * notification permission, compare the device API level, and call optional static string getters
 * on the class named by getDataClass.
 */
package util001.notification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * getDataClass and configClass are resolved with Class.forName, so moving or renaming those
 * classes leaves setOption on its defaults and makes the string getters return empty strings, with
 * no error raised.
 */
public class ErrUtil {
    /**
     * アプリの状態がデフォルト
     */
    public static final int APPSTATUS_DEFAULT = 0;
    /**
     * アプリの状態がフォアグランド
     */
    public static final int APPSTATUS_FOREGROUND = 1;
    /**
     * アプリの状態がバックグランド
     */
    public static final int APPSTATUS_BACKGROUND = 2;
    /**
     * エラー通知が有効
     */
    public static final boolean NOTIFICATION_VALID = true;
    /**
     * エラー通知が無効、または不明
     */
    public static final boolean NOTIFICATION_INVALID = false;
    /**
     * ダイレクト通知の待機時間
     */
    public static final int DIRECT_NOTIFY_WAIT = 2000;
    /**
     * エラーログの最大文字数
     */
    public static final int ERRLOG_STRINGLIMIT = 100;
    /**
     * 最小サポートAPIレベル
     */
    public static final int MINAARSUPPORTAPI = 21;
    /**
     * 「getErrLogString」：エラーログ情報
     */
    public static final String getErrLogString = "getErrLogString";
    /**
     * 「getCustomToastMessage」：カスタムトースト
     */
    public static final String getCustomToastMessage = "getCustomToastMessage";
    /**
     * カスタム情報取得クラス
     */
    public static final String getDataClass = "util001.notification.ErrReportCustom";
    /**
     * カスタム設定クラス
     */
    public static final String configClass = "util001.notification.CustomOption";
    // 「optMode」：指定された値による以下パラメータの自動設定
    // 0 = No effect.
    // 1 = toast, API 33 or higher.
    // 2 = directdispo, API 33 or higher.
    // 101 = old finish methods partly, API 33 or higher.
    // 102 = old finish methods partly, no background notification, API 33 or higher.
    public static int optMode = 0;
    // 「minApiNewNotif」：通知の書き方を新試行にする時に参照するAPIレベル
    public static int minApiNewNotif = 0;
    // 「minApiNewFinMethods」：終了処理の書き方を新試行にする時に参照するAPIレベル
    public static int minApiNewFinMethods = 0;
    // 「useOldFinMethodsPartly」：互換の終了処理の書き方の部分利用
    public static int useOldFinMethodsPartly = 0;
    // 「useBackGroundNotif」：バックグランド状態の時での通知の動作
    public static int useBackGroundNotif = 1;
    // 「useDirectNotif」：directdispoを試す
    public static int useDirectNotif = 0;
    // 「useToast」：toastを試す
    public static int useToast = 0;
    // 「minApiNotif」：通知のAPIレベル
    public static int minApiNotif = 21;
    // 「addErrLog」：通知のログに追加
    public static int addErrLog = 0;
    // 「useCustomToast」：自前のカスタムトースト
    public static int useCustomToast = 0;

    // optModeに応じてパラメータを設定（未知の値ならfalse）
    private static boolean applyOptMode() {
        // Mode 0 keeps the current fields but still lets setOption apply the per-key overrides;
        // modes 1, 2 and 102 raise both new-style thresholds to 33 and turn off background
        // notification.
        if (optMode == 0) {
            return true;
        } else if (optMode == 1) {
            minApiNewNotif = 33;
            minApiNewFinMethods = 33;
            useBackGroundNotif = 0;
            useToast = 1;
            return true;

        } else if (optMode == 2) {
            minApiNewNotif = 33;
            minApiNewFinMethods = 33;
            useBackGroundNotif = 0;
            useDirectNotif = 1;
            return true;

        } else if (optMode == 101) {
            // Mode 101 leaves minApiNewNotif and background notification unchanged and sets the
            // partial value to 2, whereas 102 uses 1.
            minApiNewFinMethods = 33;
            useOldFinMethodsPartly = 2;
            return true;

        } else if (optMode == 102) {
            minApiNewNotif = 33;
            minApiNewFinMethods = 33;
            useOldFinMethodsPartly = 1;
            useBackGroundNotif = 0;
            return true;

        }
        // An unknown mode returns false, so setOption skips every per-key override, although
        // optMode already holds that unknown value.
        return false;
    }

    /**
     * アプリの実行状態を取得
     *
     * @return APPSTATUS_DEFAULT or APPSTATUS_FOREGROUND or APPSTATUS_BACKGROUND
     */
    public static int isAppStatus() {
        Context context = ErrReport.getApplicationContext();
        // Without a context, and likewise when no process matches, DEFAULT is returned rather than
        // a guessed foreground or background state.
        if (context == null) return APPSTATUS_DEFAULT;
        boolean isForeground = false;
        ActivityManager.RunningAppProcessInfo processInfo = findRunningAppProcess(context);
        if (processInfo == null) return APPSTATUS_DEFAULT;
        // Only IMPORTANCE_FOREGROUND counts as foreground; any other importance, such as a visible
        // or service process, is reported as BACKGROUND.
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            isForeground = true;
        }
        if (isForeground) {
            return APPSTATUS_FOREGROUND;
        } else {
            return APPSTATUS_BACKGROUND;
        }
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static ActivityManager.RunningAppProcessInfo findRunningAppProcess(Context context) {
        ActivityManager.RunningAppProcessInfo result = null;
        ActivityManager activityManager = getActivityManager(context);
        // The first process whose name equals the package name wins, so a secondary process such
        // as package:remote is not matched; null means no match.
        for (ActivityManager.RunningAppProcessInfo activityManagerProcess : activityManager.getRunningAppProcesses()) {
            if (activityManagerProcess.processName.equals(context.getPackageName())) {
                result = activityManagerProcess;
                break;
            }
        }
        return result;
    }

    /**
     * カスタム情報取得クラスからカスタムトースト文言を取得
     *
     * @return カスタムトースト
     */
    public static String callGetCustomToastMessage() {
        String allMessage = null;
        Class<?> cls;
        try {
            // The getter must be a public method with no parameters and is invoked with a null
            // receiver, as static methods allow; a missing class or method, or an exception inside
            // it, leaves the result null and yields an empty string.
            cls = Class.forName(getDataClass);
            Method method = cls.getMethod(getCustomToastMessage);
            allMessage = (String) method.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // メソッドが存在しない場合の処理
        }
        if (allMessage == null) return "";
        return allMessage;
    }

    /**
     * ErrLogオプション設定で独自ログを出す場合
     *
     * @return 独自ログ
     */
    public static String callGetErrLogString() {
        String ret = null;
        Class<?> cls;
        try {
            cls = Class.forName(getDataClass);
            Method method = cls.getMethod(getErrLogString);
            ret = (String) method.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // メソッドが存在しない場合の処理
        }
        // After the null check the text is cut to ERRLOG_STRINGLIMIT characters, so a
        // 150-character string keeps its first 100 and shorter strings pass unchanged.
        if (ret == null) return "";
        // 最大文字数で切り詰める
        if (ret.length() > ERRLOG_STRINGLIMIT)
            ret = ret.substring(0, ERRLOG_STRINGLIMIT);
        return ret;
    }

    /**
     * Accepts the config class only if each declared field is a primitive int named by a key
     * already in the map and readable statically; one mismatch rejects the whole class, while keys
     * the class omits are not required.
     */
    private static boolean hasValidOptionFields(HashMap<String, Object> fieldeMap) {
        Class<?> cls = null;
        try {
            cls = Class.forName(configClass);
        } catch (ClassNotFoundException e) {
        }
        if (cls == null) return false;
        for (Field field : cls.getDeclaredFields()) {
            try {
                // 定義された型
                final String type = field.getType().getName();
                // 定義された変数名
                final String name = field.getName();
                // 定義された値
                final Object value = field.get(null);
                if (!(type.equals("int"))) return false;
                if (!fieldeMap.containsKey(name)) return false;
                if (value == null) return false;
            } catch (IllegalAccessException | NullPointerException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies each declared field's value into the map under its name; setOption calls it only
     * after validation, so the values are boxed Integers that its int casts accept.
     */
    private static boolean fillOptionMap(HashMap<String, Object> fieldeMap) {
        Class<?> cls = null;
        try {
            cls = Class.forName(configClass);
        } catch (ClassNotFoundException e) {
        }
        if (cls == null) return false;
        for (Field field : cls.getDeclaredFields()) {
            try {
                // 定義された変数名
                final String name = field.getName();
                // 定義された値
                final Object value = field.get(null);
                fieldeMap.put(name, value);
            } catch (IllegalAccessException | NullPointerException e) {
                return false;
            }
        }
        return true;
    }

    public static void setOption() {
        // Keys start as null so validation can use containsKey, and a key still null after filling
        // means the class does not declare it and the current field value stays.
        HashMap<String, Object> fieldeMap = new HashMap<>();
        fieldeMap.put("optMode", null);
        fieldeMap.put("minApiNewNotif", null);
        fieldeMap.put("minApiNewFinMethods", null);
        fieldeMap.put("useOldFinMethodsPartly", null);
        fieldeMap.put("useBackGroundNotif", null);
        fieldeMap.put("useDirectNotif", null);
        fieldeMap.put("useToast", null);
        fieldeMap.put("minApiNotif", null);
        fieldeMap.put("addErrLog", null);
        fieldeMap.put("useCustomToast", null);
        // カスタム設定のフィールドが想定どおりなら、その値を取得
        if (hasValidOptionFields(fieldeMap) && fillOptionMap(fieldeMap)) {
            // 設定に従う
            if(fieldeMap.get("optMode") != null)
                optMode = (int) fieldeMap.get("optMode");
            // The preset runs before the per-key copies, so explicit values win: with the shown
            // CustomOption, optMode 1 sets both thresholds to 33, useToast to 1 and
            // useBackGroundNotif to 0, then its declared threshold values of 21 replace the 33s
            // while useToast and useBackGroundNotif keep the preset.
            if(applyOptMode()) {
                if(fieldeMap.get("minApiNewNotif") != null)
                    minApiNewNotif = (int) fieldeMap.get("minApiNewNotif");
                if(fieldeMap.get("minApiNewFinMethods") != null)
                    minApiNewFinMethods = (int) fieldeMap.get("minApiNewFinMethods");
                if(fieldeMap.get("useOldFinMethodsPartly") != null)
                    useOldFinMethodsPartly = (int) fieldeMap.get("useOldFinMethodsPartly");
                if(fieldeMap.get("useBackGroundNotif") != null)
                    useBackGroundNotif = (int) fieldeMap.get("useBackGroundNotif");
                if(fieldeMap.get("useDirectNotif") != null)
                    useDirectNotif = (int) fieldeMap.get("useDirectNotif");
                if(fieldeMap.get("useToast") != null)
                    useToast = (int) fieldeMap.get("useToast");
                if(fieldeMap.get("minApiNotif") != null)
                    minApiNotif = (int) fieldeMap.get("minApiNotif");
                if(fieldeMap.get("addErrLog") != null)
                    addErrLog = (int) fieldeMap.get("addErrLog");
                if(fieldeMap.get("useCustomToast") != null)
                    useCustomToast = (int) fieldeMap.get("useCustomToast");
            }
        }
    }

    /**
     * These three checks differ only in name; each returns false for 0, the initial value of
     * minApiNewNotif and minApiNewFinMethods here.
     */
    public static boolean isNewNotification(int minSupportApi) {
        return isApiLevelSupported(minSupportApi);
    }

    public static boolean isNewFinishMethods(int minSupportApi) {
        return isApiLevelSupported(minSupportApi);
    }

    public static boolean isErrorReportInit(int minSupportApi) {
        return isApiLevelSupported(minSupportApi);
    }

    public static boolean isOptionEnable(int optionId) {
        // Only 1 enables an option; 0 and any other number, for example a useOldFinMethodsPartly
        // of 2, read as disabled.
        switch (optionId) {
            case 0:
                return false;
            case 1:
                return true;
        }
        return false;
    }

    /**
     * 通知設定ON/OFFを返す
     *
     * @return NOTIFICATION_VALID onか不明
     * NOTIFICATION_INVALID　off
     */
    public static boolean isNotification() {
        Context context = ErrReport.getApplicationContext();
        // A missing context or NotificationManager is reported as VALID, so an unknown state
        // counts as notifications on.
        if (context == null) return NOTIFICATION_VALID;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            return notificationManager.areNotificationsEnabled();
        return NOTIFICATION_VALID;
    }

    /**
     * 端末のAPIレベルが指定値以上か（0は未指定としてfalse）
     *
     * @param iSupportApi 必要なAPIレベル
     * @return 指定値以上ならtrue
     */
    private static boolean isApiLevelSupported(int iSupportApi) {
        // Zero means no level configured and yields false although every device level is at least
        // 0; otherwise SDK_INT 34 against 33 gives true and against 35 false.
        if (0 == iSupportApi) {
            return false;
        }
        return Build.VERSION.SDK_INT >= iSupportApi;
    }

}
