/*
 * Ten public static Strings, none final or initialized. Each holds null until assigned, so
 * anything that reads one earlier, such as the two date-format fields, gets null.
 */
package util001.framework.init;

public class StringConstants {

    public static String CONTACT_SEPARATOR;

    public static String COUPON_EXTRA_KEY;

    public static String EXPIRY_DATE_FORMAT;

    public static String JSON_LOG_TAG;

    public static String NULL_CONTEXT_WARNING;

    public static String SEPARATOR;

    public static String SERVER_DATE_FORMAT;

    public static String TERMS_PREFIX;

    public static String VIEW_ACTION;

    public static String WEEKDAY_PLACEHOLDER;
}
