/*
 * Stand-in for smart-location (io.nlopez.smartlocation:library and :rx) written for this build:
 * Maven Central does not serve it. Location comes from android.location.LocationManager (the GPS
 * and network providers that are enabled), which the system or, under Robolectric,
 * ShadowLocationManager supplies. How often and after how much movement locations are wanted.
 */
package io.nlopez.smartlocation.location.config;

public class LocationParams {

    private final long interval;
    private final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    /** Shortest time between updates, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    /** Smallest movement between updates, in metres. */
    public float getDistance() {
        return distance;
    }

    public static class Builder {

        private long interval = 500;
        private float distance = 0;

        public LocationParams build() {
            return new LocationParams(interval, distance);
        }
    }
}
