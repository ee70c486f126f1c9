/*
 * Fourteen public static Strings, none final or initialized. Each is null until assigned and can
 * be overwritten from anywhere.
 */
package util001.framework.init;

public class ConstantsF {

    public static String ACTION_CLOSE;

    public static String ACTION_OPEN_VIDEO;

    public static String ANALYTICS_TYPE_VIDEO;

    public static String CHARSET_UTF8;

    public static String ERROR_PREFIX;

    public static String ERROR_SUFFIX;

    /**
     * A field of its own: assigning the EXTRA_OFFER_DATA of ConstantsI or OfferStringConstants
     * leaves this one unchanged.
     */
    public static String EXTRA_OFFER_DATA;

    public static String KEY_VALUE_SEPARATOR;

    public static String LP_VIDEO;

    public static String PARAM_VIDEO_ID;

    public static String QUERY_PAIR_SEPARATOR;

    public static String SCHEME_HTTP;

    public static String SCHEME_HTTPS;

    public static String TAG;
}
