/*
 * KEY_TITLE and KEY_URL start null, and any code may reassign them.
 */
package util001.framework.init;

public class CommonStrings {

    public static String KEY_TITLE;

    public static String KEY_URL;
}
