/*
 * Two public static non-final Strings, null until some code assigns them.
 */
package util.framework.init;

public class LogFormats {

    public static String REQUEST_LOG_FORMAT;

    public static String RESPONSE_LOG_FORMAT;
}
