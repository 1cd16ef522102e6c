package com.ixledor.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.tfb.fbtoast.FBCustomToast;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.Home;

public class CancelDistressReceiver extends BroadcastReceiver {

    private SharedPreferences.Editor credentialsEditor;
    private int notificationId = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-reads the prefs here because a receiver can run before anything else has set this
        // static handle.
        Constants.credentialsSharedPreferences = context.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // The flag is stored as the string "false", not a boolean, so readers must compare
        // strings.
        credentialsEditor.putString("is_active_distress", "false");
        credentialsEditor.apply();

        FBCustomToast customToast = new FBCustomToast(context);
        customToast.setMsg("Distress cancelled");
        customToast.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_white));
        customToast.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_green));
        customToast.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
        customToast.show();


        // Must match the id the distress notification was posted with, or it stays visible.
        NotificationManagerCompat.from(context).cancel(notificationId);
        Intent intent1 = new Intent(context, Home.class);
        // Needed to start an activity from a receiver's context, which is not an activity.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
        // Closes the notification shade so the opened Home screen is visible.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
