/*
 * Shows the corporate payment screen: it picks a light or dark theme from the stored
 * "is_dark_mode" flag, tints the system bars to match, and gives four views a press-down animation
 * and a tap action. The static preferences handle in Constants is set first. It is then read for
 * the theme, the bar colours and the profile picture, so it must be assigned before any of those
 * steps run. Two of the tapped views, the menu and the shadowed button, open other screens, and so
 * does the news icon. The profile picture is loaded last, either from a stored address or from one
 * built from the user id.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.Objects;

public class CorporatePayment extends AppCompatActivity {
    ImageView menu;
    ImageView notificationNews;
    ImageView profile_pic;
    Button payCorporate;
    ShadowLayout shadowbutton;
    private Drawable yourDrawable;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handle is reassigned on every create, so this screen and later ones read the same
        // private "CredentialsPrefs" file; the theme check just below depends on it being set
        // here.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        boolean isDarkModeOn = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        // setTheme has to run before setContentView, or the layout is inflated with the previous
        // theme; a missing flag defaults to the light theme.
        if (isDarkModeOn) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_corporate_payment);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        payCorporate = findViewById(R.id.payCorporate);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reads the same key with the same default as the theme check above, so both branches
        // agree with the chosen theme.
        final boolean isDarkMode = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (isDarkMode) {
            // Bar colours can only be set from API 21 on, and the window needs the system bar
            // background flag to draw them; older devices keep their default bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The light theme tints only the status bar; the navigation bar keeps its default
                // colour.
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is started on top of this screen, which stays on the back stack beneath it.
                Intent intent = new Intent(CorporatePayment.this, Home.class);
                startActivity(intent);

            }
        });

        PushDownAnim.setPushDownAnimTo(payCorporate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FBCustomToast f = new FBCustomToast(CorporatePayment.this);
                f.setMsg("Invalid code");
                f.setIcon(ContextCompat.getDrawable(CorporatePayment.this, R.drawable.ic_cancel_white));
                f.setBackgroundDrawable(ContextCompat.getDrawable(CorporatePayment.this, R.drawable.home_roundedbutton));
                f.setTypeface(Typeface.createFromAsset(CorporatePayment.this.getAssets(), "fonts/century-gothic.ttf"));
                f.show();
            }
        });

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener( view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(this, MyProfileActivity.class);
            // The profile and news screens both get the same "FROM" extra, "CorporatePayment".
            intent.putExtra("FROM", "CorporatePayment");
            startActivity(intent);
            // The fade is applied after startActivity because it sets the transition for the
            // activity change just requested.
            Animatoo.animateFade(this);

        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener( view -> {

            Intent intent = new Intent(this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "CorporatePayment");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);

        });

        // A non-empty stored "user_pic" address is loaded as is. An empty or missing one falls
        // back to a path built from "user_id", so an id of "42" loads ".../42.JPG". fit() waits
        // until the view is measured, and centerCrop fills it and crops the overflow.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop().placeholder(yourDrawable).into(profile_pic);
        } else {
            Picasso.get().load("https://app-server.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }

    }
}
