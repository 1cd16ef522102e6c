/*
 * Shows one help topic whose title and content arrive as intent extras, themed from the dark-mode
 * preference. The title also decides where the menu button leads: it is compared with fixed topic
 * titles, and a match makes the button open ListHelp with the key of that topic's section. Because
 * every listed title is distinct, at most one block matches, and a title matching none leaves the
 * menu without a click listener. The profile and notification buttons open the profile and news
 * screens, and the header picture comes from the stored picture URL or, when that is empty, a path
 * built from the user id.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ParagraphHelp extends AppCompatActivity {

    private Drawable yourDrawable;

    private SharedPreferences.Editor credentialsEditor;

    TextView titleTextView, contentTextView;
    ImageView menu, notificationNews, profile_pic;

    private String title, content;

    ShadowLayout shadowbutton;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared static preferences handle is set before it is read, and the theme must be
        // chosen before setContentView so the layout inflates with it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        boolean isDarkMode = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (isDarkMode){
            setTheme(R.style.DarkTheme);
        }else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_paragraph_help);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Without extras, title and content stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            content = extras.getString("content");
        }

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        contentTextView = (TextView) findViewById(R.id.contentTextView);
        contentTextView.setText(content);

        if (isDarkMode){
            // Status and navigation bar colours can be set only from API 21; light mode colours
            // the status bar alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // the back button returns to the help section the shown topic belongs to
        if (title.equals("What happens when I raise an alert?") || title.equals("How do I cancel an alert?")
                || title.equals("Shortcuts to raising an alert")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title extra carries a section key here rather than a display title; this
                    // screen is not finished, so back returns to it.
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "raise_alert");
                    startActivity(intent);
                }
            });
        }
        // The comparisons are exact and case-sensitive, so any change to a topic's wording must be
        // matched here.
        if (title.equals("What payment method does Usalama accept?") || title.equals("When am I charged for my subscription?")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "payment_sub");
                    startActivity(intent);
                }
            });
        }
        // The two shortcut topics return to the shortcuts section.
        if (title.equals("What shortcuts are available?") || title.equals("Turn off a shortcut")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "shortcuts");
                    startActivity(intent);
                }
            });
        }
        // Account topics return to the my_account section.
        if (title.equals("Editing my account") || title.equals("Changing my profile picture")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "my_account");
                    startActivity(intent);
                }
            });
        }
        // All six circle topics share the my_circles section.
        if (title.equals("What is a circle?") || title.equals("How do I create a circle?")
                || title.equals("What are the roles of circle admins?")
                || title.equals("Who are secondary admins (s. admin)?")
                || title.equals("What does it mean when a circle expires?")
                || title.equals("What happens when I SOS my circles?")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "my_circles");
                    startActivity(intent);
                }
            });
        }
        // The three Walk With Me topics return to walk_with_me.
        if (title.equals("What is Walk With Me?") || title.equals("What happens when someone walks with me?")
                || title.equals("How do I end a Walk With Me session")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "walk_with_me");
                    startActivity(intent);
                }
            });
        }
        // Emergency contact topics return to my_emergency_contact.
        if (title.equals("How do I add emergency contacts?") || title.equals("What happens when I add an emergency contact?")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "my_emergency_contact");
                    startActivity(intent);
                }
            });
        }
        // Check In and Pre-Check In share the check_in section.
        if (title.equals("What is Check In?") || title.equals("What is Pre-Check In?")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "check_in");
                    startActivity(intent);
                }
            });
        }
        // A single topic maps to info_hub.
        if (title.equals("What is info hub?")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "info_hub");
                    startActivity(intent);
                }
            });
        }
        // The three trip companion topics return to trip_companion.
        if (title.equals("What is Trip Companion?") || title.equals("How do I add trip companions?")
                || title.equals("How do I remove trip companions?")){
            PushDownAnim.setPushDownAnimTo((findViewById(R.id.menu))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParagraphHelp.this, ListHelp.class);
                    intent.putExtra("title", "trip_companion");
                    startActivity(intent);
                }
            });
        }


        // The FROM extra names this screen as the caller of the profile screen.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");

            Intent i = new Intent(ParagraphHelp.this, MyProfileActivity.class);
            i.putExtra("FROM", "ParagraphHelp");
            startActivity(i);
            Animatoo.animateFade(ParagraphHelp.this);
        });

        // The notification button opens the news screen with a slide-left transition and the same
        // FROM label.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(ParagraphHelp.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "ParagraphHelp");
            startActivity(intent);
            Animatoo.animateSlideLeft(ParagraphHelp.this);
        });
        // A stored user_pic value is loaded as given; when it is empty, the path is built from
        // user_id with a .JPG suffix, and a missing user_id gives an empty id in that path.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }else {
            Picasso.get().load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }

    }
}
