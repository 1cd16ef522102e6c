package com.ixledor.application.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixledor.application.AccelerometerManager;
import com.ixledor.application.Constants;
import com.ixledor.application.interfaces.AccelerometerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sticky service that posts each passive location fix, with battery level, to the circle
 * coordinates endpoint.
 */
public class MyLocationService extends Service implements AccelerometerListener {
    private static final String TAG = "MyLocationService";

    /**
     * Minimum time (15 000 ms) and minimum distance (100 m) passed to the location request.
     */
    private static final int LOCATION_INTERVAL = 1000 * 15; //every 15 seconds
    private static final int LOCATION_DISTANCE = 100;    //100 metres

    /**
     * Only the passive provider is used, so fixes arrive only when something else on the device
     * requests location.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.PASSIVE_PROVIDER)
    };
    private LocationManager mLocationManager = null;


    public MyLocationService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY: the system recreates the service after killing it, calling this with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; returning null means it cannot be bound.
        return null;
    }


    /**
     * True only when both fine and coarse location are granted.
     */
    public static boolean checkLocationPermission(final Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result is not used; a missing permission shows up as the SecurityException
            // caught below.
            checkLocationPermission(getApplicationContext());
        }

        initializeLocationManager();
        try {
            // Failure is only logged; the service keeps running and still listens to the
            // accelerometer.
            mLocationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }

        // check if accelerometer is supported on this device
        if (AccelerometerManager.isSupported(this)) {
            //Start Accelerometer Listening
            AccelerometerManager.startListening(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        AccelerometerManager.stopListening();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    //Check permissions
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        // Returns only when both permissions are denied, and then skips
                        // removeUpdates for every listener.
                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listener, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE);
        if (mLocationManager == null) {
            // Created once; later calls reuse the same manager.
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Readings are received here but not acted on.
     */
    @Override
    public void onAccelerationChanged(float x, float y, float z) {

    }

    @Override
    public void onShake(float force) {

    }

    private class LocationListener implements android.location.LocationListener {
        /**
         * Copy of the latest fix, updated in onLocationChanged.
         */
        Location mLastLocation;

        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
            // Starts as an empty fix for the provider until the first update arrives.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged: " + location);
            System.out.println("Last Location " + location.getLongitude() + "," + location.getLatitude());
            // Copies the fields instead of keeping the passed-in Location object.
            mLastLocation.set(location);
            // Uploads only when both permissions are granted; the fix is still recorded otherwise.
            if (checkLocationPermission(getApplicationContext())) {
                uploadCircleCoordinates(location);
            }
        }

        private void uploadCircleCoordinates(Location location) {
            // POST whose response is only printed and whose errors are ignored.
            StringRequest recordStringRequest = new StringRequest(Request.Method.POST, Constants.upload_circle_coordinates_service, new Response.Listener<String>() {
                @Override
                public void onResponse(final String json) {
                    System.out.println("uploadCircleCoordinates SERVICE" + json);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                    map.put("my_latitude", String.valueOf(location.getLatitude()));
                    map.put("my_longitude", String.valueOf(location.getLongitude()));
                    map.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                    map.put("my_speed", String.valueOf(location.getSpeed()));
                    // Speed and bearing accuracy exist only from API 26; older devices send "0".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        map.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                    } else {
                        map.put("my_speed_accuracy", "0");
                    }
                    map.put("my_bearing", String.valueOf(location.getBearing()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        map.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                    } else {
                        map.put("my_bearing_accuracy", "0");
                    }
                    map.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                    map.put("my_altitude", String.valueOf(location.getAltitude()));
                    // A whole percentage held in a float, sent as e.g. "57.0".
                    map.put("my_battery_level", String.valueOf(getBatteryLevel()));

                    return map;
                }
            };
            RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
            // Starts at 3 s; with multiplier 1.0 Volley doubles the timeout on each of up to 10
            // retries (3 s, 6 s, 12 s, ...).
            RetryPolicy policy1 = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
            recordStringRequest.setRetryPolicy(policy1);
            requestQueue.add(recordStringRequest);
        }

        public float getBatteryLevel() {
            // Passing a null receiver reads the sticky battery intent once without registering
            // anything.
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Error checking that probably isn't needed but I added just in case.
            if (level == -1 || scale == -1) {
                // 0 is returned when level or scale is unknown, the same value as an empty
                // battery.
                return 0;
            }

            // Level over scale as a rounded percentage: 45 of 50 gives 90.0.
            float b = Math.round(((float) level / (float) scale) * 100);
            System.out.println("BAAAAAATTERY " + b);
            return b;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }
}
