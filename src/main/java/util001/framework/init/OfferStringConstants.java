/*
 * Six static Strings, null until set. ACTION_CLOSE, ANALYTICS_TYPE and EXTRA_OFFER_DATA are
 * separate from same-named fields in other classes.
 */
package util001.framework.init;

public class OfferStringConstants {

    public static String ACTION_CLOSE;

    public static String ACTION_SHOW_WEBVIEW;

    public static String ANALYTICS_TYPE;

    public static String EXTRA_OFFER_DATA;

    public static String OFFER_ACTION_KEY;

    public static String TYPE_WEB;
}
