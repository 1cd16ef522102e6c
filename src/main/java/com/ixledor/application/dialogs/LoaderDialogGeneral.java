/*
 * Shows a loader with a looping Lottie animation and a message supplied by the caller. The colours
 * and the animation file are chosen by the is_dark_mode flag in CredentialsPrefs. The message is
 * given to the constructor and applied only in onCreate, so it cannot be changed through this
 * class once the dialog has been created.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

public class LoaderDialogGeneral extends Dialog {
	public Dialog dialog;
    private Activity activity;
    LottieAnimationView loader;
    RelativeLayout base;
    TextView loader_message;
    private String message;
    private FirebaseAnalytics mFirebaseAnalytics;

    public LoaderDialogGeneral(Activity activity,String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reassigns the shared Constants preferences handle before the three dark-mode checks
        // below read it.
        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        activity.setTheme(R.style.LightTheme);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            activity.setTheme(R.style.DarkTheme);
        }else {
            activity.setTheme(R.style.LightTheme);
        }
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loader_dialog_layout);
        base = (RelativeLayout) findViewById(R.id.base);

        // Dark mode fills the base layout with darkBackground; otherwise colorPrimaryDark is used.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            base.setBackgroundColor(ContextCompat.getColor(activity,R.color.darkBackground));
        }else {
            base.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        loader = (LottieAnimationView) findViewById(R.id.loader);
        loader_message = (TextView) findViewById(R.id.loader_message);
        loader_message.setText(message);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            // Lottie loads these JSON files by name from the app's assets folder; the white
            // variant is used on the dark background.
            loader.setAnimation("usalama_large_white.json");
        }else {
            loader.setAnimation("usalama_large.json");
        }
        // Repeat settings are applied after playback starts; INFINITE with REVERSE plays the
        // animation forward, then backward, without end.
        loader.playAnimation();
        loader.setRepeatCount(LottieDrawable.INFINITE);
        loader.setRepeatMode(LottieDrawable.REVERSE);
    }


}
