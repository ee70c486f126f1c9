/*
 * Mutable logger options that start at methodCount 2, thread info shown and level FULL; setters
 * return this so calls chain, e.g. setMethodCount(3).hideThreadInfo(), and nothing here turns
 * thread info back on once hidden.
 */
package jp.dormelix.ssbp.core.logger;

/**
 * Logger setting.
 */
public final class Settings {

  private int methodCount = 2;
  private boolean showThreadInfo = true;
  private LogLevel logLevel = LogLevel.FULL;

  public LogLevel getLogLevel() {
    return logLevel;
  }

  public int getMethodCount() {
    return methodCount;
  }

  public Settings hideThreadInfo() {
    showThreadInfo = false;
    return this;
  }

  public boolean isShowThreadInfo() {
    return showThreadInfo;
  }

  public Settings setLogLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
    return this;
  }

  public Settings setMethodCount(int methodCount) {
    this.methodCount = methodCount;
    return this;
  }
}
