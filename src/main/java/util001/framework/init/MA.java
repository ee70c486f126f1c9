/*
 * A single public static String field, null until assigned.
 */
package util001.framework.init;

public class MA {

    public static String TB;
}
