/*
 * Formats and writes log lines through android.util.Log. Each call builds one text from the
 * optional thread name, the calling frames outside the logger, the formatted message and a
 * throwable's stack trace. A tag and frame count set by t on a thread override the defaults for
 * that thread's next call only; json formats its input and then logs it through d.
 */
package jp.dormelix.ssbp.core.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Printer over android.util.Log: the tag set by init (or once by t), the calling methods as set
 * in Settings, nothing when the level is NONE. A null format prints a placeholder, as LogUtil does.
 */
class LoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    /**
     * Default tag until init supplies one.
     */
    private String tag = "PRETTYLOGGER";
    private final Settings settings = new Settings();
    /**
     * Thread-local, so an override from t on one thread never changes what another thread logs.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<>();

    @Override
    public Settings init(String tag) {
        if (tag == null || tag.trim().length() == 0) {
            // A blank tag is rejected and the current tag stays unchanged.
            throw new IllegalArgumentException("tag may not be null or empty");
        }
        this.tag = tag;
        return settings;
    }

    @Override
    public Printer t(String tag, int methodCount) {
        // A null tag keeps the init tag, but the frame count is still overridden.
        if (tag != null) {
            localTag.set(tag);
        }
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (json == null || json.trim().isEmpty()) {
            d("Empty/Null json content");
            return;
        }
        try {
            String text = json.trim();
            // Text starting with "[" is parsed as an array and anything else as an object, then
            // printed with two-space indentation.
            d(text.startsWith("[") ? new JSONArray(text).toString(JSON_INDENT) : new JSONObject(text).toString(JSON_INDENT));
        } catch (JSONException e) {
            // Malformed JSON logs an error line instead of the content.
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        d(xml);
    }

    private synchronized void log(int priority, Throwable throwable, String message, Object... args) {
        String logTag = localTag.get() != null ? localTag.get() : tag;
        Integer local = localMethodCount.get();
        int methodCount = local != null ? local : settings.getMethodCount();
        // The overrides are cleared before the level check, so a t call is used up even when
        // logging is off and never carries over to a later message.
        localTag.remove();
        localMethodCount.remove();
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (settings.isShowThreadInfo()) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        // The walk starts at the top of the stack and skips frames of java., dalvik. and this
        // logger's package, so the frames shown belong to the caller; e.g. methodCount 2 shows the
        // two nearest such frames, and 0 shows none.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int shown = 0;
        for (StackTraceElement element : trace) {
            String name = element.getClassName();
            if (shown >= methodCount) {
                break;
            }
            if (name.startsWith("java.") || name.startsWith("dalvik.") || name.startsWith(Logger.class.getPackage().getName())) {
                continue;
            }
            text.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':').append(element.getLineNumber()).append(")\n");
            shown++;
        }
        if (message == null) {
            text.append("null log format");
        } else {
            // With no arguments the message is used as is, so a lone "%" in it never reaches
            // String.format.
            text.append(args == null || args.length == 0 ? message : String.format(message, args));
        }
        if (throwable != null) {
            text.append(" : ").append(Log.getStackTraceString(throwable));
        }
        // The whole text goes out as one Log entry under the chosen tag and priority.
        Log.println(priority, logTag, text.toString());
    }
}
