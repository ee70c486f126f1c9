/*
 * Three mutable static Strings that hold null until code assigns them.
 */
package util001.framework.init;

public class ConstantsH {

    public static String ENCODING;

    public static String MIME_TYPE;

    public static String PACKAGE_NAME;
}
