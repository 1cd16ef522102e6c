package com.ixledor.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Checks that location is on before a screen asks for fixes. The listener hears true at once when
 * the GPS or the network provider is on; otherwise an activity opens the system location
 * settings with request code 1001, each caller's GPS_REQUEST.
 */
public class GpsUtils {

    private final Context context;
    private final LocationManager locationManager;

    public GpsUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            onGpsListener.gpsStatus(true);
        } else if (context instanceof Activity) {
            // Fully qualified: this package has its own Settings screen.
            ((Activity) context).startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1001);
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
