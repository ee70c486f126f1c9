/*
 * Four public static Strings with no initializer, so each reads null until set.
 */
package util001.framework.init;

public class ConstantsA {

    public static String CompanionTemplateTYPE;

    public static String EXTENSION_TYPE_KEY;

    public static String TYPE;

    public static String URL;
}
