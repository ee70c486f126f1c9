/*
 * Thirty public static String fields in alphabetical order, none final or initialized. Each reads
 * null until assigned and can be reassigned by any code.
 */
package util001.framework.init;

public class ConstantsI {

    public static String ACTION_CANCEL;

    public static String ACTION_CONFIRM;

    public static String ACTION_SHOW;

    public static String ANALYTICS_ACTION_CLICK;

    public static String ANALYTICS_ACTION_CLOSE;

    public static String ANALYTICS_ACTION_SHOW;

    public static String ANALYTICS_TYPE;

    public static String ANALYTICS_TYPE_OFFER;

    /**
     * The colour-named fields are Strings like the rest, not color ints, and stay null until set.
     */
    public static String BLACK;

    public static String BLUE;

    public static String BUTTON_NEGATIVE;

    public static String BUTTON_POSITIVE;

    public static String CYAN;

    public static String DKGRAY;

    /**
     * Separate from the same-named fields of ConstantsF and OfferStringConstants, so each must be
     * assigned on its own.
     */
    public static String EXTRA_OFFER_DATA;

    public static String GRAY;

    public static String GREEN;

    public static String LOG_MESSAGE_START_FAILED;

    public static String LOG_MSG_START_ACTIVITY;

    public static String LOG_TAG_BUTTON;

    public static String LOG_TAG_WINDOW;

    public static String LTGGRAY;

    public static String MAGENTA;

    public static String OFFER_KEY;

    public static String PARAM_URL;

    public static String RED;

    public static String TRANSPARENT;

    public static String TYPE_URL;

    public static String WHITE;

    public static String YELLOW;
}
