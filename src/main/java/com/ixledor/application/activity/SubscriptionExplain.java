/*
 * Shows an explainer screen for one feature, chosen by the "title" string extra. Theme and system
 * bar colors follow the is_dark_mode flag in the shared credentials preferences. The feature key
 * selects the heading text, a description string resource and a watermark drawable, and the user's
 * profile picture is loaded with Picasso. The menu and accepted_policy views and the back key lead
 * to PremiumPayment after finishing the task's activities. The shadow button and the notification
 * icon open the profile and news screens on top of this one.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.Objects;

public class SubscriptionExplain extends AppCompatActivity {
    private String title;
    ImageView menu,notificationNews,profile_pic, watermark_image;
    ShadowLayout shadowbutton;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Drawable yourDrawable;
    TextView titleView, description;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.credentialsSharedPreferences is read before this activity assigns it below, so
        // an earlier activity must already have set it. The theme has to be chosen before
        // setContentView for the inflated views to use it.
        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)) {
            this.setTheme(R.style.DarkTheme);
        }else{
            this.setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_subscription_explain);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)) {
            // setStatusBarColor and setNavigationBarColor exist only from Lollipop, and the window
            // needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for the colors to be drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }else{
            // In light mode only the status bar is recolored, and the navigation bar keeps the
            // theme's color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }

        }
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        titleView = findViewById(R.id.title);
        description = findViewById(R.id.description);
        watermark_image = findViewById(R.id.watermark_image);
        // The feature key comes from the "title" extra. A key matching none of the branches below
        // leaves the heading, description and watermark as the layout defines them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
        }

        if(title.equals("info_emergency_contacts")){
            titleView.setText("My Emergency Contacts");
            description.setText(R.string.emergency_contact_explain);
            watermark_image.setBackgroundResource(R.drawable.ic_notification_phone);
        }else if(title.equals("info_my_circles")){
            titleView.setText("My Circles");
            description.setText(R.string.my_circles_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_network_gray);
        }else if(title.equals("info_info_hub")){
            titleView.setText("Info Hub");
            description.setText(R.string.info_hub_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_info_one);
        }else if(title.equals("info_first_aid")){
            titleView.setText("Smart First Aid");
            description.setText(R.string.first_aid_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_cross);
        }else if(title.equals("info_news_alert")){
            titleView.setText("News & Alerts");
            description.setText(R.string.news_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_bell_subs);
        }else if(title.equals("info_share_location")){
            titleView.setText("Share Location");
            description.setText(R.string.share_location_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_pin_black);
        }else if(title.equals("info_walk_with_me")){
            titleView.setText("Walk With Me");
            description.setText(R.string.walk_with_me_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_barefoot);
        }else if(title.equals("info_check_in")){
            titleView.setText("Check In");
            description.setText(R.string.check_in_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_check_in_sub);
        }else if(title.equals("info_trip_companion")){
            titleView.setText("Trip Companion");
            description.setText(R.string.trip_companion_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_clock);
        }else if(title.equals("info_shortcuts")){
            titleView.setText("Smart Shortcuts");
            description.setText(R.string.smart_shortcuts_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_shortcut);
        }else if(title.equals("info_sms_costs")){
            titleView.setText("Sms Costs");
            description.setText(R.string.sms_costs_explainer);
            watermark_image.setBackgroundResource(R.drawable.ic_dialogue);
        }
        // Calling finishAffinity after starting PremiumPayment closes this activity and those
        // beneath it in the task with the same affinity, so back from PremiumPayment does not
        // return here.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openHomeIntent = new Intent(SubscriptionExplain.this, PremiumPayment.class);
                startActivity(openHomeIntent);
                SubscriptionExplain.this.finish();
                SubscriptionExplain.this.finishAffinity();
            }
        });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.accepted_policy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openHomeIntent = new Intent(SubscriptionExplain.this, PremiumPayment.class);
                startActivity(openHomeIntent);
                SubscriptionExplain.this.finish();
                SubscriptionExplain.this.finishAffinity();
            }
        });
        // The FROM extra tells MyProfileActivity which screen opened it, and this activity stays
        // on the stack beneath it.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Yaay Finished");
                Intent myProfileIntent = new Intent(SubscriptionExplain.this, MyProfileActivity.class);
                myProfileIntent.putExtra("FROM","SubscriptionExplain");
                startActivity(myProfileIntent);
                Animatoo.animateFade(SubscriptionExplain.this);
            }
        });
        // Opens the news and logs screen with the same FROM marker and a slide-left transition,
        // keeping this screen on the stack.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent logNewsIntent = new Intent(SubscriptionExplain.this, TabbedNewsLogsHome.class);
                logNewsIntent.putExtra("FROM","SubscriptionExplain");
                startActivity(logNewsIntent);
                Animatoo.animateSlideLeft(SubscriptionExplain.this);
            }
        });
        // A stored user_pic URL is used when it is not empty; otherwise the image address is built
        // from the stored user_id with a .JPG suffix. fit() waits for the ImageView's measured
        // size and centerCrop() fills it, cropping the overflow.
        if(!Objects.equals(Constants.credentialsSharedPreferences.getString("user_pic", ""), "")){
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }else{
            Picasso.get().load("https://app.example/android/client/userProfileImages/"+ Constants.credentialsSharedPreferences.getString("user_id", "")+ ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }
    }
    /**
     * super is not called, so the default back action is replaced: the task's activities are
     * finished and PremiumPayment opens with a slide-right transition.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        Intent i = new Intent(SubscriptionExplain.this, PremiumPayment.class);
        startActivity(i);
        Animatoo.animateSlideRight(SubscriptionExplain.this);
    }
}
