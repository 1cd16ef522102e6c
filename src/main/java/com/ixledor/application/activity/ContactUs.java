/*
 * Runs a contact screen in one of two modes, chosen by the FROM extra. When FROM is "ListHelp", it
 * hides the topic list and shows the chosen topic (the "title" extra), a free-text box and a
 * submit button. Otherwise it shows a scrollable list of topics: most open ListHelp with a topic
 * key and FROM=ContactUs, while News Alerts and First Aid reopen this screen directly in the
 * feedback mode. On submit, a Volley POST to Constants.update_feedback sends user_id, a fixed
 * feedback type, the topic and the typed comment, with a loader shown until the reply arrives. The
 * screen registers as a connectivity listener in onCreate, and onDestroy removes it and stops the
 * request queue.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ContactUs extends AppCompatActivity implements InternetConnectivityListener {
    /**
     * Both start as "". If extras exist but lack a key, getString returns null and overwrites
     * these defaults, so title can become null while from is guarded before use.
     */
    String from="",title="";
    TextView title_text,sub_title,what_else,explain;
    RelativeLayout subscriptions,emergencyContacts,my_circles,walk_with_me,raise_alert,check_in,news_alerts,trip_companion,info_hub,first_aid,submitFeedback;
    ScrollView scroller;
    EditText editTextTellUsMore;
    private SharedPreferences.Editor credentialsEditor;
    private Drawable yourDrawable;
    ShadowLayout shadowbutton;
    ImageView profile_pic, menu,notificationNews;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences go into the shared static Constants field and must be loaded before the
        // dark-mode checks below.
        Constants.credentialsSharedPreferences = this.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            this.setTheme(R.style.DarkTheme);
        } else {
            this.setTheme(R.style.LightTheme);

        }
        setContentView(R.layout.activity_contact_us);
        // init must run before getInstance. The listener added here is removed in onDestroy, and
        // the pair must stay matched.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);

        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)) {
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
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        raise_alert = findViewById(R.id.raise_alert);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        title_text = findViewById(R.id.title);
        sub_title = findViewById(R.id.sub_title);
        what_else = findViewById(R.id.what_else);
        explain = findViewById(R.id.explain);
        scroller = findViewById(R.id.scroller);
        editTextTellUsMore = findViewById(R.id.editTextTellUsMore);
        submitFeedback = findViewById(R.id.submitFeedback);
        subscriptions = findViewById(R.id.subscriptions);
        emergencyContacts = findViewById(R.id.emergencyContacts);
        my_circles = findViewById(R.id.my_circles);
        walk_with_me = findViewById(R.id.walk_with_me);
        check_in = findViewById(R.id.check_in);
        news_alerts = findViewById(R.id.news_alerts);
        trip_companion = findViewById(R.id.trip_companion);
        info_hub = findViewById(R.id.info_hub);
        first_aid = findViewById(R.id.first_aid);


        /**
         * Grab extras from the calling screen
         */
        Bundle extras = getIntent().getExtras();

        // With no extras at all, neither branch runs: title stays "" and the views keep the
        // visibility set in the layout XML.
        if (extras != null) {
            title = extras.getString("title");
            from = extras.getString("FROM");

            // Testing from for null first avoids a NullPointerException when the FROM key is
            // absent.
            if(from!=null&&from.equals("ListHelp")){
                title_text.setText("Here's what you've told us so far:");
                sub_title.setVisibility(View.VISIBLE);
                sub_title.setText(title);
                // Feedback mode hides the topic list and shows the text box and submit button,
                // with sub_title naming the chosen topic.
                scroller.setVisibility(View.GONE);
                what_else.setVisibility(View.VISIBLE);
                explain.setVisibility(View.VISIBLE);
                editTextTellUsMore.setVisibility(View.VISIBLE);
                submitFeedback.setVisibility(View.VISIBLE);
            }else{
                raise_alert = findViewById(R.id.raise_alert);
                sub_title = findViewById(R.id.sub_title);
                title_text.setText("What's this about?");
                scroller.setVisibility(View.VISIBLE);
                what_else = findViewById(R.id.what_else);
                explain = findViewById(R.id.explain);
                editTextTellUsMore = findViewById(R.id.editTextTellUsMore);
                submitFeedback = findViewById(R.id.submitFeedback);
            }
        }


        // Each topic button below starts ListHelp with a topic key in "title" and FROM=ContactUs,
        // and does not finish this screen.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.raise_alert)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "raise_alert");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.subscriptions)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "payment_sub");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.emergencyContacts)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "my_emergency_contact");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.my_circles)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "my_circles");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.check_in)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "check_in");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.news_alerts)).setOnClickListener(view -> {
            // This topic skips ListHelp and opens a new ContactUs with FROM=ListHelp. That
            // instance therefore starts in feedback mode, and "News Alerts" becomes both its
            // sub_title and the area_of_concern sent on submit.
            Intent intent = new Intent(this, ContactUs.class);
            intent.putExtra("title", "News Alerts");
            intent.putExtra("FROM", "ListHelp");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.trip_companion)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "trip_companion");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_hub)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "info_hub");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.first_aid)).setOnClickListener(view -> {
            // Same shortcut as News Alerts: a new ContactUs in feedback mode, with "First Aid" as
            // the topic.
            Intent intent = new Intent(this, ContactUs.class);
            intent.putExtra("title", "First Aid");
            intent.putExtra("FROM", "ListHelp");
            startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.walk_with_me)).setOnClickListener(view -> {
            Intent intent = new Intent(this, ListHelp.class);
            intent.putExtra("title", "walk_with_me");
            intent.putExtra("FROM", "ContactUs");
            startActivity(intent);
        });


        String feedbackText = getResources().getString(R.string.feedback1);
        System.out.println("texttexttext " + feedbackText);
        SpannableString ss = new SpannableString(feedbackText);

        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactUs.this, Settings.class);
                startActivity(intent);
            }
        });

        /**
         * Profile and News Notification
         */
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(this, MyProfileActivity.class);
            // The FROM extra identifies the caller to the profile screen.
            intent.putExtra("FROM", "GiveUsFeedback");
            startActivity(intent);
            Animatoo.animateFade(this);
        });
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "GiveUsFeedback");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);
        });

        // Profile_pic display
        if (!Constants.credentialsSharedPreferences.getString("user_pic", "").equals("")) {
            // A stored "user_pic" URL takes priority. fit() and centerCrop() scale the image to
            // fill the ImageView's measured size.
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit()
                    .centerCrop().placeholder(yourDrawable).into(profile_pic);
        } else {
            // Without a stored picture, the address is built from user_id plus ".JPG". For
            // example, user_id "42" ends in "42.JPG", and a missing user_id leaves only ".JPG".
            Picasso.get().load("https://service.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop().into(profile_pic);
        }


        PushDownAnim.setPushDownAnimTo(submitFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the button while the request is in flight keeps it from being pressed
                // again. Both the success and error callbacks restore it.
                submitFeedback.setVisibility(View.INVISIBLE);
                findViewById(R.id.loader).setVisibility(View.VISIBLE);
                uploadFeedback();
            }
        });
    }


    /**
     * Builds a single POST whose form fields come from getParams, which runs when Volley sends the
     * request, so the comment is read at send time. Any successful reply counts as success without
     * inspecting its body, and only success clears the text box; an error keeps the text so the
     * user can retry.
     */
    public void uploadFeedback() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.update_feedback,
                response -> {
                    submitFeedback.setVisibility(View.VISIBLE);
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    System.out.println("Response uploadFeedback" + response);

                    FBCustomToast toast = new FBCustomToast(this);
                    toast.setMsg("Successfully sent message");
                    toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                    editTextTellUsMore.setText("");
                },
                error -> {
                    submitFeedback.setVisibility(View.VISIBLE);
                    findViewById(R.id.loader).setVisibility(View.GONE);

                    FBCustomToast toast = new FBCustomToast(this);
                    toast.setMsg("Failed! Please try again");
                    toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // When no user_id is stored, the default "0" is sent.
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                params.put("type_of_feedback", "contact_us");
                // The topic taken from the "title" extra in onCreate becomes the feedback's area
                // of concern.
                params.put("area_of_concern", title);
                params.put("comment", editTextTellUsMore.getText().toString());

                return params;
            }
        };
        // The queue is created lazily on the first submit and reused by later ones. The
        // application context ties it to the app rather than to this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The arguments are a 10000 ms timeout, no retries and a backoff multiplier of 1. The POST
        // is sent only once, so the same feedback is never recorded twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        // The queue exists only if feedback was submitted, so it is stopped only when not null.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Writes the global Constants.is_internet flag, which other screens share. A toast appears
        // only on loss of connection, not on reconnection.
        Constants.is_internet = isConnected;
        System.out.println("isConnected_HOME " + isConnected);
        if (!isConnected) {
            FBCustomToast toast = new FBCustomToast(this);
            toast.setMsg("No internet connection detected");
            toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
            toast.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
        }
    }

    /**
     * Holder type grouping a single TextView.
     */
    static class ListContent {
        TextView name;
    }
}
