// Stand-in for Google Play services location (needs Play services): how often location updates are wanted.
package com.google.android.gms.location;

/**
 * Made by {@link #create}; the intervals are in milliseconds. The fastest interval, unless set,
 * is a sixth of the interval.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3_600_000L;
    private long fastestInterval = -1;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval >= 0 ? fastestInterval : interval / 6;
    }
}
