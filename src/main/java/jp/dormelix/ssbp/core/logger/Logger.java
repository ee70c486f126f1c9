/*
 * Static entry point for logging: every call goes to one LoggerPrinter created when the class
 * loads, so the tag and Settings set through init apply to all later calls from any class. t sets
 * a tag and stack depth for the next message on the calling thread only.
 */
package jp.dormelix.ssbp.core.logger;

/**
 * Static logging facade of the SDK over one LoggerPrinter; init sets the tag and returns the
 * Settings to chain.
 */
public final class Logger {

    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static Settings init(String tag) {
        return printer.init(tag);
    }

    /**
     * Returns the printer so the one-off override chains straight into a logging call, e.g.
     * Logger.t("Scan", 2).d("started").
     */
    public static Printer t(String tag, int methodCount) {
        return printer.t(tag, methodCount);
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void e(String message, Object... args) {
        printer.e(message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    public static void v(String message, Object... args) {
        printer.v(message, args);
    }

    public static void w(String message, Object... args) {
        printer.w(message, args);
    }

    public static void wtf(String message, Object... args) {
        printer.wtf(message, args);
    }

    public static void json(String json) {
        printer.json(json);
    }

    public static void xml(String xml) {
        printer.xml(xml);
    }
}
