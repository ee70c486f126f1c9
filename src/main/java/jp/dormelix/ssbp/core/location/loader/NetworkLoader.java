/*
 * HardwareLoader for the network provider; unlike GPSLoader, it takes a next loader from its
 * caller and passes it up to HardwareLoader.
 */
package jp.dormelix.ssbp.core.location.loader;

import android.content.Context;
import android.location.LocationManager;

import jp.dormelix.ssbp.core.location.LocationOptions;

class NetworkLoader extends HardwareLoader {
    public NetworkLoader(Context context, LocationOptions options, LocationLoader locationLoader) {
        super(context, options, locationLoader);
    }

    @Override
    public String getProvider() {
        return LocationManager.NETWORK_PROVIDER;
    }

}
