// Stand-in for Google Play services location (needs Play services): told of each location update.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
