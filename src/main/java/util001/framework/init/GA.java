/*
 * One mutable static String, null until some code assigns it.
 */
package util001.framework.init;

public class GA {

    public static String beaconNotificationIdFormat;
}
