/*
 * Builds a help-center screen whose theme and system bar colours follow the "is_dark_mode" flag in
 * the "CredentialsPrefs" preferences, which onCreate stores in the static
 * Constants.credentialsSharedPreferences before reading it. Each help topic tile opens ListHelp
 * with a "title" extra naming the topic, so ListHelp chooses its content from that string alone.
 * The menu, profile and news buttons open Settings, MyProfileActivity and TabbedNewsLogsHome, and
 * the profile picture is loaded with Picasso. Pressing back clears the task and restarts Settings.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

public class HelpCenter extends AppCompatActivity {

    ImageView menu, notificationNews, profile_pic;

    ShadowLayout shadowbutton;
    private SharedPreferences.Editor credentialsEditor;
    private FirebaseAnalytics mFirebaseAnalytics;
    private android.graphics.drawable.Drawable yourDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field is assigned here, before every read of it below, so the preference
        // reads in this method depend on this line running first.
        Constants.credentialsSharedPreferences = this.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);

        // setTheme has to run before setContentView so the inflated views pick up the theme's
        // attributes; calling it after inflation would not restyle views already created.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_help_center);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // setStatusBarColor and setNavigationBarColor exist from API 21, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the given colours.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = HelpCenter.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            // The light branch sets only the status bar colour, so the navigation bar keeps
            // whatever the theme gives it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = HelpCenter.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // PushDownAnim adds a press-scale effect to the view and returns a builder that installs
        // the click listener passed to it.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, Settings.class);
            startActivity(intent);
        });


        // Each topic tile sends a "title" value equal to its view id name, so tapping raise_alert
        // sends "raise_alert"; a new tile needs a matching value that ListHelp understands.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.raise_alert)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "raise_alert");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.payment_sub)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "payment_sub");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.my_emergency_contact)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "my_emergency_contact");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.check_in)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "check_in");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.shortcuts)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "shortcuts");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.my_account)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "my_account");
            startActivity(intent);


        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.my_circles)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "my_circles");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.walk_with_me)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "walk_with_me");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_hub)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "info_hub");
            startActivity(intent);

        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.trip_companion)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "trip_companion");
            startActivity(intent);

        });

        // Only this topic tile also sends FROM = "HelpCenter", letting ListHelp tell where the
        // about page was opened from.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.about_usalama)).setOnClickListener(v -> {

            Intent intent = new Intent(HelpCenter.this, ListHelp.class);
            intent.putExtra("title", "about_usalama");
            intent.putExtra("FROM", "HelpCenter");
            startActivity(intent);

        });

        // Animatoo is called after startActivity so its fade replaces the default transition of
        // the activity just started.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(v -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(HelpCenter.this, MyProfileActivity.class);
            intent.putExtra("FROM", "HelpCenter");
            startActivity(intent);
            Animatoo.animateFade(HelpCenter.this);

        });

        // News opens with a left slide, which mirrors the right slide used when going back to
        // Settings.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(v -> {
            Intent intent = new Intent(HelpCenter.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "HelpCenter");
            startActivity(intent);
            Animatoo.animateSlideLeft(HelpCenter.this);
        });

        // Use the stored picture if there is one, otherwise the server copy named after the user id
        if (!Constants.credentialsSharedPreferences.getString("user_pic", "").equals("")) {
            // fit() makes Picasso wait until profile_pic has been measured, then scales the image
            // to that size before centre-cropping it.
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", "")).fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            // The file name is the stored user_id followed by ".JPG", so a user id of 42 requests
            // 42.JPG in that folder; the extension case must match the server file exactly.
            Picasso.get().load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable).fit().centerCrop()
                    .into(profile_pic);
        }

    }

    /**
     * finishAffinity closes this activity and every one beneath it in the task, so the Settings
     * started next is the only screen left and back from it will not return here.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        Intent intent = new Intent(HelpCenter.this, Settings.class);
        startActivity(intent);
        Animatoo.animateSlideRight(HelpCenter.this);
    }
}
