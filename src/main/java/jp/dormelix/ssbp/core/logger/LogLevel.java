/*
 * Two output levels for the logger, FULL or NONE; Settings starts at FULL.
 */
package jp.dormelix.ssbp.core.logger;

public enum LogLevel {
    FULL,
    NONE
}
