/*
 * Generic callback that hands one result of type T to onResult.
 */
package jp.dormelix.ssbp.core.event;

public interface SSBPEventResult<T> {
    void onResult(T data);
}
