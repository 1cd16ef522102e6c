// Stand-in for Firebase Cloud Messaging (needs Google's servers): the device's push token, made on the device and kept.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * For the default FirebaseApp, which must be initialised (by FirebaseInitProvider in the app, or
 * FirebaseApp.initializeApp in a test). The token is a random id made on first use and kept in
 * the app's private preferences file {@link #PREFERENCES}, so every call gives the same one.
 */
public final class FirebaseMessaging {

    /** The preferences file that keeps the token, under the key "token". */
    public static final String PREFERENCES = "com.google.firebase.messaging.stand-in";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    /** A task that has already succeeded with the token. */
    public Task<String> getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
