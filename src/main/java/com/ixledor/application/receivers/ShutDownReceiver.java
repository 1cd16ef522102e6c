package com.ixledor.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears the device shutting down (ACTION_SHUTDOWN). It only logs; nothing is cleared.
 */
public class ShutDownReceiver extends BroadcastReceiver {

    static final String TAG = "ShutDownReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "shutting down");
    }
}
