/*
 * Shows a premium gift screen whose two buttons both open PremiumPayment with a slide-left
 * transition. onCreate picks a transparent black or white theme from the shared "is_dark_mode"
 * preference before inflating the layout. It then colours the system bars to match on API 21 and
 * later: both bars are darkened in dark mode, but only the status bar changes in light mode.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

public class GiftPremiumActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared preferences static is assigned first so the theme can be chosen from it.
        // setTheme must come before setContentView to take effect.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        boolean isDark = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (isDark) {
            setTheme(R.style.Theme_Transparent_Black);
        } else {
            setTheme(R.style.Theme_Transparent_White);
        }
        setContentView(R.layout.activity_gift_premium);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar
            // colours set next to be painted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        findViewById(R.id.readMore).setOnClickListener(v -> {
            Intent premium = new Intent(GiftPremiumActivity.this, PremiumPayment.class);
            startActivity(premium);
            // The animation call must follow startActivity immediately, because it overrides the
            // transition of the launch just made.
            Animatoo.animateSlideLeft(GiftPremiumActivity.this);
        });


        findViewById(R.id.buyPremium).setOnClickListener(v -> {
            // Inside a lambda, this is the activity itself, so this Intent is built the same way
            // as the one for readMore.
            Intent premium = new Intent(this, PremiumPayment.class);
            startActivity(premium);
            Animatoo.animateSlideLeft(GiftPremiumActivity.this);
        });
    }
}
