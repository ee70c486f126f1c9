/*
 * Settings for location loaders, built through Builder, whose setters can still change values
 * after build. Builder supplies the defaults: a 5000 ms interval and fastest interval,
 * high-accuracy priority and zero minimum distance. FusedLoader copies interval, minimum distance
 * and priority into its LocationRequest when it is constructed, so setter calls made afterwards
 * don't reach an existing FusedLoader.
 */
package jp.dormelix.ssbp.core.location;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;

public class LocationOptions {
    private long interval;
    private long fastestInterval;
    private float minDistance;
    private int priority;
    private Location defaultLocation;






    /**
     * Builder has no default location, so defaultLocation stays null until getDefaultLocation or
     * setDefaultLocation fills it.
     */
    private LocationOptions(Builder builder) {
        interval = builder.interval;
        fastestInterval = builder.fastestInterval;
        priority = builder.priority;
        minDistance = builder.minDistance;
    }

    /**
     * Same as new Builder().build(), so every Builder default applies.
     */
    public static LocationOptions getDefault(){
        return new Builder().build();
    }
    public long getFastestInterval() {
        return fastestInterval;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Creates a placeholder at latitude 0, longitude 0 on first call and keeps it;
     * FusedLoader.isDiff treats exactly that point as no new position.
     */
    public Location getDefaultLocation() {

        if (defaultLocation == null){
            defaultLocation = new Location("");
            defaultLocation.setLatitude(0);
            defaultLocation.setLongitude(0);
        }
        return defaultLocation;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public int getPriority() {
        return priority;
    }


    public void setDefaultLocation(Location defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public static class Builder {
        /**
         * In milliseconds, as LocationRequest.setInterval expects: 5 * 1000 = 5000, five seconds
         * between updates.
         */
        private long interval = 5 * 1000;
        private long fastestInterval = 5 * 1000;
        private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        private float minDistance = 0;

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
            return this;
        }
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinDistance(float minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        public LocationOptions build() {
            return new LocationOptions(this);
        }
    }
}
