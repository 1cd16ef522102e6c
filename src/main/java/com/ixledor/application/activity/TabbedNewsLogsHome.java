/*
 * Hosts a two-tab pager, news at index 0 and alert logs at index 1, reached from many screens that
 * pass their own name in the "FROM" extra. onCreate applies the dark-mode theme and bar colours
 * and reads the FROM and query extras. It passes the query to the logs fragment, picks the
 * starting tab, and wires the header buttons and profile picture. On back, FROM decides the
 * destination: most origins are started fresh while the task is cleared, three simply finish to
 * reveal the screen beneath, and an empty or unmatched origin reopens Home.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.TabAdapter;
import com.ixledor.application.fragments.DistressLogsHomeFragment;
import com.ixledor.application.fragments.NewsHomeFragment;

import java.util.Objects;

/**
 * Implements both fragments' interaction callbacks so they can call the host; the single shared
 * onFragmentInteraction does nothing.
 */
public class TabbedNewsLogsHome extends AppCompatActivity implements NewsHomeFragment.OnFragmentInteractionListener, DistressLogsHomeFragment.OnFragmentInteractionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    /**
     * Starts as "" and is read with a "" default, so it is never null when onBackPressed calls
     * equals on it.
     */
    String from = "";
    /**
     * Stays null if extras exist without a "query" key, since getString without a default returns
     * null.
     */
    private String query;

    ImageView menu;
    ShadowLayout shadowbutton;
    ImageView notificationNews;
    ImageView profile_pic;
    private Drawable yourDrawable;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_tabbed_news_logs_home);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        // "all" survives only when the intent carries no extras at all; any extras bundle
        // overwrites it, possibly with null.
        query = "all";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("FROM", "");
            query = extras.getString("query");
        }

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Tab order follows addFragment order, so index 1 is the alert logs tab targeted by every
        // setCurrentItem call below.
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new NewsHomeFragment(), "News");
        // The logs fragment receives query unchanged, including null.
        adapter.addFragment(DistressLogsHomeFragment.newInstance(query), "Alert Logs");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // A "Navigation" origin opens directly on the logs tab.
        if (from.equals("Navigation")) {
            viewPager.setCurrentItem(1, true);
        }

        System.out.println("Query:: " + query);

        // Traced cases: "sent", "received", "all" or null select the logs tab. Any other string
        // leaves the tab as already set, which is news unless FROM was "Navigation".
        if (query != null) {
            if (query.equals("sent")) {
                viewPager.setCurrentItem(1, true);
            }
            if (query.equals("received")) {
                viewPager.setCurrentItem(1, true);
            }
            if (query.equals("all")) {
                viewPager.setCurrentItem(1, true);
            }
        } else {
            viewPager.setCurrentItem(1, true);
        }

        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        // Opens Home without finishing, so back from Home returns here.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabbedNewsLogsHome.this, Home.class);
                startActivity(intent);
            }
        });

        // Passes this screen's name as FROM so MyProfileActivity knows where it came from.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(TabbedNewsLogsHome.this, MyProfileActivity.class);
            intent.putExtra("FROM", "TabbedNewsLogsHome");
            startActivity(intent);
            Animatoo.animateFade(TabbedNewsLogsHome.this);
        });

        // Same picture rule as the other header screens: a stored user_pic wins, otherwise the
        // path is built from user_id.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            Picasso.get().load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }
    }

    /**
     * Fragment interactions carrying a Uri are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Each matched origin is started before finishAffinity, so the new screen is the one left once
     * this activity and those below it in the task are closed. The new screens get no extras, so
     * they open in their default state.
     */
    @Override
    public void onBackPressed() {

        if (from.equals("WalkWithMeHome")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, WalkWithMeHome.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("MyProfileActivity")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, MyProfileActivity.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("CheckInContacts")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, CheckInContacts.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("WalkerContacts")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, WalkerContacts.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("TimerHome")) {
            System.out.println("Yaay Finished");
            // The "TimerHome" origin reopens TripCompanion, not a class of that name.
            startActivity(new Intent(this, TripCompanion.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("TabbedNewsLogsHome")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, TabbedNewsLogsHome.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("Settings")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, Settings.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("Subscriptions")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, Subscriptions.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("InfoHubActivity")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, InfoHubActivity.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("EmergencyContactActivity")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, EmergencyContactActivity.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("DistressTimer")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, DistressTimer.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("DistressStatus")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, DistressStatus.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("DistressDetails")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, DistressDetails.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("Contacts")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, Contacts.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("CircleContacts")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, CircleContacts.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("MyCirclesActivity")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, MyCirclesActivity.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("SmartFirstAid")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, SmartFirstAid.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("NewsContributor")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, NewsContributor.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("CorporatePayment")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, CorporatePayment.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("PremiumPayment")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, PremiumPayment.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("SubscriptionExplain")) {
            System.out.println("Yaay Finished");
            // SubscriptionExplain is still below, with the extras it was opened with and reads.
            Animatoo.animateFade(this);
            finish();
        } else if (from.equals("GiveUsFeedback")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, GiveUsFeedback.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("ShareLocationContacts")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, ShareLocationContacts.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("HelpCenter")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, HelpCenter.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("ParagraphHelp")) {
            System.out.println("Yaay Finished");
            // ParagraphHelp is still below, with the extras it was opened with and reads.
            Animatoo.animateFade(this);
            finish();
        } else if (from.equals("ListHelp")) {
            System.out.println("Yaay Finished");
            // ListHelp is still below, with the extras it was opened with and reads.
            Animatoo.animateFade(this);
            finish();
        } else if (from.equals("Shortcuts")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, Shortcuts.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("MyCirclesIntro")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, MyCirclesIntro.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("CheckInIntro")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, CheckInIntro.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else if (from.equals("CheckInHome")) {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, CheckInHome.class));
            Animatoo.animateFade(this);
            finishAffinity();
            finish();
        } else {
            startActivity(new Intent(this, Home.class));
            Animatoo.animateSlideLeft(this);
            finishAffinity();
            finish();
        }

    }
}
