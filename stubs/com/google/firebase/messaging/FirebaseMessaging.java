// Stand-in for Firebase Cloud Messaging (needs Google's servers): the device's push token, made on the device and kept.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The token is a random id made on first use in this process, so every call gives the same one.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A task that has already succeeded with the token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
