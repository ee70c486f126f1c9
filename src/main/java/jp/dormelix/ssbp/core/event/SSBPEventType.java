/*
 * Two kinds of SSBPEvent outcome: a normal result or an error.
 */
package jp.dormelix.ssbp.core.event;

public enum SSBPEventType {
    RESULT,
    ERROR
}
