/*
 * Generic callback that reports either a typed result or an SSBPError.
 */
package jp.dormelix.ssbp.lite.listener;

import jp.dormelix.ssbp.core.model.SSBPError;

public interface SSBPResponseListener<T> {
    void onSuccess(T data);
    void onFailure(SSBPError error);
}
