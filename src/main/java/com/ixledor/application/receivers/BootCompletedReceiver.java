package com.ixledor.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

    static final String TAG = "BootCompletedReceiver";


    /**
     * Only writes a warning to the log; nothing else happens on this broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "starting service...");
    }
}
