/*
 * Volley POST for starting a walk, whose form fields Volley asks for through getParams when it
 * builds the body. The fields combine the sender id, walker phones and last known location and
 * speed from the shared preferences, the owner dialog's chosen duration, and the current battery
 * level.
 */
package com.ixledor.application.dialogs;

import android.os.Build;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import static com.ixledor.application.Constants.credentialsSharedPreferences;

class WalkWithMeUploadRequest extends StringRequest {
    /**
     * The setup dialog whose duration choice and battery reading fill the request.
     */
    final WalkWithMeSetUp owner;

    WalkWithMeUploadRequest(final WalkWithMeSetUp owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener error) {
        super(method, url, listener, error);
        this.owner = owner;
    }

    /**
     * Read when the body is built, so the choice current at that moment is sent.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sender_id", credentialsSharedPreferences.getString("user_id", ""));
        params.put("walker_one_phone", credentialsSharedPreferences.getString("walker_one_phone", ""));
        params.put("walker_two_phone", credentialsSharedPreferences.getString("walker_two_phone", ""));
        // Custom example: date text "5-3-Y", hour 14, minute 5 send date "5-3-Y", hour "14" and
        // minute "5", not zero-padded as in the time field. A preset of 3 hours sends date
        // "custom", hour "3" and minute "custom".
        if (owner.isCustomTime){
            params.put("date", owner.date.getText().toString());
            params.put("hour", String.valueOf(owner.hours));
            params.put("minute", String.valueOf(owner.minutes));
        }else {
            params.put("date", "custom");
            params.put("hour", String.valueOf(owner.hours));
            params.put("minute", "custom");
        }
        params.put("sender_latitude", credentialsSharedPreferences.getString("latitude", ""));
        params.put("sender_longitude", credentialsSharedPreferences.getString("longitude", ""));
        params.put("sender_location_accuracy", credentialsSharedPreferences.getString("location_accuracy", ""));
        params.put("sender_speed", credentialsSharedPreferences.getString("speed", ""));
        // Below Android O the stored speed accuracy is replaced by "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.put("sender_speed_accuracy", credentialsSharedPreferences.getString("speed_accuracy", ""));
       }else {
            params.put("sender_speed_accuracy", "0");
        }
        params.put("sender_bearing", credentialsSharedPreferences.getString("bearing", ""));
        params.put("sender_altitude", credentialsSharedPreferences.getString("altitude", ""));
        params.put("my_address", credentialsSharedPreferences.getString("current_user_address", ""));
        // Sent as the float's text, for example "45.0", or "0.0" when the level is missing.
        params.put("my_battery_level", String.valueOf(owner.getBatteryLevel()));
        return params;
    }
}
