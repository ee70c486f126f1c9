/*
 * Generic single-method callback that receives one object of type T.
 */
package jp.dormelix.ssbp.core.listener;

public interface SSBPListener<T> {
    void onMyListener(T object);
}
