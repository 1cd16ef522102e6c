// Stand-in for Firebase Cloud Messaging (needs Google's servers): the service that push messages are handed to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subclasses override {@link #onMessageReceived}. Nothing delivers messages by itself: a test, or
 * whoever plays the push server, creates the service and calls onMessageReceived with a
 * RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
