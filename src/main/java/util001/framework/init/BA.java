/*
 * Two public static String fields, non-final and null until assigned.
 */
package util001.framework.init;

public class BA {

    public static String VB;

    public static String XB;
}
