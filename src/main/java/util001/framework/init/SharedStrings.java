/*
 * Four mutable static Strings, null until set. LOG_SUFFIX here is independent of util's
 * SharedStrings.LOG_SUFFIX.
 */
package util001.framework.init;

public class SharedStrings {

    public static String COLOR_PREFIX;

    public static String EXTERNAL_INTENT_ACTION;

    public static String LOG_SUFFIX;

    public static String SSL_DIALOG_TAG;
}
