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

/**
 * Cancels an active timer: clears its saved fields, removes the notification and opens Home.
 */
public class TimerDistressReceiver extends BroadcastReceiver {

    private SharedPreferences.Editor credentialsEditor;
    private int notificationId = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Constants.credentialsSharedPreferences = context.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // Empty strings mark the timer as cleared; the keys are kept, so readers must treat "" as
        // no timer.
        credentialsEditor.putString(Constants.timer_hour, "");
        credentialsEditor.putString(Constants.timer_minute, "");
        credentialsEditor.putString(Constants.active_timer, "");
        credentialsEditor.apply();

        FBCustomToast customToast = new FBCustomToast(context);
        customToast.setMsg("Timer cancelled");
        customToast.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_white));
        customToast.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_green));
        customToast.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
        customToast.show();


        // Uses the same id, 1000, as CancelDistressReceiver, so either one cancels whichever
        // notification holds that id.
        NotificationManagerCompat.from(context).cancel(notificationId);
        Intent intent1 = new Intent(context, Home.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
        // Dismisses the notification shade after the toast and the Home launch.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
