/*
 * Contract for a log printer: level methods take a format and its arguments, e also takes an
 * optional Throwable, init(tag) yields Settings to tune, and t returns a Printer for chaining.
 */
package jp.dormelix.ssbp.core.logger;

/**
 * log printer interface.
 */
public interface Printer {

  void d(String message, Object... args);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void i(String message, Object... args);

  Settings init(String tag);

  void json(String json);

  Printer t(String tag, int methodCount);

  void v(String message, Object... args);

  void w(String message, Object... args);

  void wtf(String message, Object... args);

  void xml(String xml);
}
