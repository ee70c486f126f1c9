/*
 * Three mutable static Strings, null until set. They are distinct from the util001 SharedStrings
 * fields.
 */
package util.framework.init;

public class SharedStrings {

    public static String LOG_SUFFIX;

    public static String OFFER_EVENT_TYPE;

    public static String PRIMARY_STYLE;
}
