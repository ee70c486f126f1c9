/*
 * Gates and routes SDK log calls. Each level method first asks enableDebugLog and drops null or
 * empty messages. It then either hands the message and arguments to Logger or writes straight to
 * android.util.Log under the fixed tag SSBP_SDK, putting any caller tag in front as "tag :: msg".
 * The static mContext is the shared state: while it is null every gated call logs, and once it is
 * set the EnableDebugLog system parameter decides on each call. The json, xml, print* and wtf
 * methods do not consult the gate.
 */
package jp.dormelix.ssbp.core.logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import jp.dormelix.ssbp.core.config.SSBPSystemParamValue;

import org.json.JSONObject;

import util.framework.init.LogFormats;

/**
 * Output Log Utility(and Logger) class.
 */
public class LogUtil {

    /**
     * This is Log Tag Name
     */
    public static final String TAG = "SSBP_SDK";

    /**
     * Read on every gated call; assign it before logging if the EnableDebugLog parameter should
     * apply, since a null value turns logging on.
     */
    public static Context mContext;

    public static boolean DEBUG = true;

    public static void d(String tag, String msg, Throwable throwable) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.d(TAG, tag + " :: " + msg, throwable);
    }
    public static void d(String message) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.d(message);
    }

    public static void d(String message, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.d(message, args);
    }

    /**
     * A call such as d("text", ex) resolves here rather than to the varargs overload, because Java
     * tries fixed-arity matches first; the Throwable's stack trace is logged with the message.
     */
    public static void d(String msg, Throwable throwable) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.d(TAG, msg, throwable);
    }

    public static void e(String message) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.e(message);
    }

    public static void e(String message, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.e(message, args);
    }

    /**
     * Whether debug log output is enabled by the system parameter.
     * Without a context, logging is enabled.
     */
    public static boolean enableDebugLog() {
        // The parameter is looked up on every call, with no caching in this class.
        if ( mContext != null ) {
            boolean enableDebugLog = (Boolean)SSBPSystemParamValue
                    .get( "EnableDebugLog" )
                    .getValue( mContext );
            return enableDebugLog;
        } else {
            return true;
        }
    }
    /**
     * Formats with String.format and returns a fixed placeholder for a null format; e.g.
     * ("rssi=%d", -70) gives "rssi=-70", and a format needing more arguments than given throws
     * MissingFormatArgumentException.
     */
    private static String getInputString(String tag, Object... args){
        if (tag==null) {
            return "null log format";
        }
        return String.format(tag,args);
    }
    public static void i(String message) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.i(message);
    }

    public static void i(String message, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.i(message, args);
    }

    public static void json(String json) {
        Logger.json(json);
    }

    /**
     * Writes a header line through Logger.i, then the body as compact JSON text from
     * param.toString(); neither step checks enableDebugLog.
     */
    public static void printJsonRequest(String methodName, String api, JSONObject param) {
        Logger.i(LogFormats.REQUEST_LOG_FORMAT, methodName, api);
        LogUtil.json(param.toString());
    }

    public static void printJsonResponse(String methodName, String api, String response) {
        Logger.i(LogFormats.RESPONSE_LOG_FORMAT, methodName, api);
        LogUtil.json(response);
    }

    public static void printJsonResponse(String methodName, String api, JSONObject response) {
        Logger.i(LogFormats.RESPONSE_LOG_FORMAT, methodName, api);
        LogUtil.json(response.toString());
    }

    public static void printResponseError(String methodName, String api, String error) {
        Logger.i("[ResponseError], [%s], [API = %s]", methodName, api);
        Logger.e(error);
    }

    public static void rawE(String tag, String msg, Throwable throwable) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.e(TAG, tag + " :: " + msg, throwable);
    }

    public static void rawE(String msg, Throwable throwable) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.e(TAG, msg, throwable);
    }

    public static void rawI(String tag, String msg) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.i(TAG, tag + " :: " + msg);
    }

    /**
     * The emptiness check runs before formatting, and && stops there, so a null msg never reaches
     * getInputString here.
     */
    public static void rawI(String tag, String msg, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.i(TAG, tag + " :: " + getInputString(msg, args));
    }

    public static void rawV(String tag, String msg) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.v(TAG, tag + " :: " + msg);
    }

    public static void rawV(String tag, String msg, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.v(TAG, tag + " :: " + getInputString(msg, args));
    }

    public static void rawW(String tag, String msg) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.w(TAG, tag + " :: " + msg);
    }

    public static void rawW(String tag, String msg, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.w(TAG, tag + " :: " + getInputString(msg, args));
    }

    public static void v(String message) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.v(message);
    }

    public static void v(String message, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.v(message, args);
    }

    public static void v(String msg, Throwable throwable) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.v(TAG, msg, throwable);
    }

    public static void w(String message) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.w(message);
    }

    public static void w(String message, Object... args) {
        if (enableDebugLog() && !TextUtils.isEmpty(message)) Logger.w(message, args);
    }

    /**
     * Two String arguments land here instead of in w(String, Object...), because Java tries
     * fixed-arity overloads first; the first string becomes the Android tag itself rather than a
     * prefix under TAG.
     */
    public static void w(String tag, String msg) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.w(tag, msg);
    }

    public static void w(String msg, Throwable throwable) {
        if (enableDebugLog() && !TextUtils.isEmpty(msg)) Log.w(TAG, msg, throwable);
    }

    /**
     * A null message is replaced by the placeholder from getInputString before Logger.wtf sees it.
     */
    public static void wtf(String message, Object... args) {
        Logger.wtf(getInputString(message, args), args);
    }

    public static void xml(String xml) {
        Logger.json(xml);
    }
}
