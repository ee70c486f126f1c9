/*
 * Contract for exposing a LocationEngineManager and checking location permission for a Context.
 */
package jp.dormelix.ssbp.core.location;

import android.content.Context;

public interface LocationEngine {
    LocationEngineManager getLocationEngineManager();

    boolean isAllowed(Context context);
}
