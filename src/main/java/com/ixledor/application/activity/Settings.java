package com.ixledor.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.Objects;

/**
 * Settings screen, opened from Home's drawer. It holds the dark-mode switch and leads to the help
 * center, contact, feedback, shortcuts and first-aid screens; the header leads to the profile and
 * the news logs, which come back here.
 */
public class Settings extends AppCompatActivity {

    ImageView menu, notificationNews, profile_pic;
    ShadowLayout shadowbutton;
    SwitchCompat dark_mode_switch;
    private SharedPreferences.Editor credentialsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences(Constants.CREDENTIALSPREFERENCES, MODE_PRIVATE);
        // setTheme has to come before setContentView to apply to the views.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_settings);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        dark_mode_switch = findViewById(R.id.dark_mode_switch);

        // Set before the listener, so showing the stored state writes nothing.
        dark_mode_switch.setChecked(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false));
        dark_mode_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every screen reads the flag in onCreate, so this one is recreated to show it at once.
            credentialsEditor.putBoolean("is_dark_mode", isChecked);
            credentialsEditor.apply();
            recreate();
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.help_center)).setOnClickListener(v -> open(HelpCenter.class));
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.contact_us)).setOnClickListener(v -> open(ContactUs.class));
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.give_us_feedback)).setOnClickListener(v -> open(GiveUsFeedback.class));
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.shortcuts)).setOnClickListener(v -> open(Shortcuts.class));
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.smart_first_aid)).setOnClickListener(v -> open(SmartFirstAid.class));

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(v -> onBackPressed());

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.this, MyProfileActivity.class);
            // The profile screen returns here on Back.
            intent.putExtra("FROM", "Settings");
            startActivity(intent);
            Animatoo.animateFade(Settings.this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "Settings");
            startActivity(intent);
            Animatoo.animateSlideLeft(Settings.this);
        });

        // The stored picture if there is one, otherwise the server copy named after the user id.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .placeholder(R.drawable.placeholder_icon).fit().centerCrop()
                    .into(profile_pic);
        } else {
            Picasso.get().load("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(R.drawable.placeholder_icon).fit().centerCrop()
                    .into(profile_pic);
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(Settings.this, screen));
        Animatoo.animateSlideLeft(Settings.this);
    }

    @Override
    public void onBackPressed() {
        // As on the sibling screens, Back starts Home afresh instead of returning through the
        // stack.
        finishAffinity();
        finish();
        startActivity(new Intent(Settings.this, Home.class));
        Animatoo.animateSlideRight(Settings.this);
    }
}
