/*
 * Holds eleven public static String fields that any code can read or assign by name; none is given
 * a value here, so each stays null until assigned.
 */
package util001.framework.init;

public class StringTable {

    public static String CONTENT_ID_KEY;

    public static String CONTENT_INFO_KEY;

    public static String MAIN_COMPONENT_NAME;

    public static String MEDIATION_PROVIDER;

    public static String NOTIFICATION_ACTION;

    public static String NOTIFICATION_TYPE;

    public static String SYNC_ACTION;

    public static String TITLE_KEY;

    public static String TOUCH_SOURCE;

    public static String TYPE_KEY;

    public static String URL_KEY;
}
