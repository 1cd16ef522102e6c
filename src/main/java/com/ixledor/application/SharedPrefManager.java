package com.ixledor.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Firebase messaging token in the app's preferences file, under "device_token". One
 * instance per process.
 */
public class SharedPrefManager {

    private static SharedPrefManager mInstance;
    private final SharedPreferences sharedPreferences;

    private SharedPrefManager(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.CREDENTIALSPREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void saveDeviceToken(String token) {
        sharedPreferences.edit().putString("device_token", token).apply();
    }
}
