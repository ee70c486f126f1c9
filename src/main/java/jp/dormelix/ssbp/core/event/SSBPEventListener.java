/*
 * Callback interface that receives each SSBPEvent through result.
 */
package jp.dormelix.ssbp.core.event;

import java.util.EventListener;

public interface SSBPEventListener extends EventListener {
    public void result(SSBPEvent event);
}
