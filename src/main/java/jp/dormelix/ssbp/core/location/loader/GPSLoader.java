/*
 * HardwareLoader for the GPS provider, built with a null next loader, unlike NetworkLoader, which
 * takes one.
 */
package jp.dormelix.ssbp.core.location.loader;

import android.content.Context;
import android.location.LocationManager;

import jp.dormelix.ssbp.core.location.LocationOptions;

class GPSLoader extends HardwareLoader {


    public GPSLoader(Context context, LocationOptions options) {
        super(context, options, null);
    }

    @Override
    public String getProvider() {
        return LocationManager.GPS_PROVIDER;
    }


}
