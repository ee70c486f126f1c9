/*
 * Loads the native library __39e0__ during class initialization, so calling the empty entry method
 * is enough to trigger the load.
 */
package util001.framework;

public class load{
    static{System.loadLibrary("__39e0__");}

    public static void entry() {}
}
