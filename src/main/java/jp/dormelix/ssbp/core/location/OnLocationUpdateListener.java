/*
 * Callback that receives each Location a loader delivers.
 */
package jp.dormelix.ssbp.core.location;

import android.location.Location;

public interface OnLocationUpdateListener {
    void onLocationUpdated(Location location);
}
