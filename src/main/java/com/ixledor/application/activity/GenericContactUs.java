/*
 * Shows a contact form that sends the user's email and message, tagged with a subject passed in
 * the launching Intent, to a feedback endpoint. onCreate applies the light or dark theme and the
 * system bar colours from the shared "is_dark_mode" preference, reads the "title" and "FROM"
 * extras, and wires up the menu and submit buttons. Tapping submit swaps the button for a loader
 * and calls uploadFeedback. Its Volley callbacks undo that swap and report the result in a toast.
 * For its whole lifetime the activity is also registered as a connectivity listener, copying the
 * state into Constants.is_internet and warning when the connection drops.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.HashMap;
import java.util.Map;

public class GenericContactUs extends AppCompatActivity implements InternetConnectivityListener {


    ImageView menu;
    ImageView profile_pic;
    private Drawable yourDrawable;
    TextView title_text, sub_title;
    TextView explain, what_else;
    EditText editTextTellUsMore;
    RelativeLayout submitFeedback;
    ImageView notificationNews;
    EditText email;
    ShadowLayout shadowbutton;
    RelativeLayout check_in, trip_companion, walk_with_me, first_aid, raise_alert, my_circles, info_hub, emergencyContacts,
            news_alerts, subscriptions;
    String from = "", title = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.credentialsSharedPreferences is a shared static, so it is assigned here before
        // being read. setTheme has to run before setContentView, otherwise the layout inflates
        // with the default theme.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        boolean isDark = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_generic_contact_us);
        // init must come before getInstance. This registration is paired with the removal in
        // onDestroy.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        title_text = findViewById(R.id.title);
        sub_title = findViewById(R.id.sub_title);
        what_else = findViewById(R.id.what_else);
        explain = findViewById(R.id.explain);

        email = findViewById(R.id.email);
        editTextTellUsMore = findViewById(R.id.editTextTellUsMore);
        submitFeedback = findViewById(R.id.submitFeedback);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // title is later sent as area_of_concern. It stays "" only when the Intent has no
            // extras at all; a bundle without a "title" key makes getString return null.
            title = extra.getString("title");
            from = extra.getString("FROM");


            raise_alert = findViewById(R.id.raise_alert);

            sub_title = findViewById(R.id.sub_title);
            // The heading is fixed text; the passed title is not shown here and only goes into the
            // request.
            title_text.setText("What's this about?");

            what_else = findViewById(R.id.what_else);
            explain = findViewById(R.id.explain);
            editTextTellUsMore = findViewById(R.id.editTextTellUsMore);
            submitFeedback = findViewById(R.id.submitFeedback);

        }

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Window bar colour calls exist only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // needed for the window to paint the colours set next. On older devices the bars keep
            // their theme defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }

        } else {
            // Light mode recolours only the status bar, so the navigation bar keeps the theme's
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        menu = findViewById(R.id.menu);

        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent signUp = new Intent(GenericContactUs.this, SignUp.class);
                        startActivity(signUp);
                    }
                });


        PushDownAnim.setPushDownAnimTo(submitFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // INVISIBLE keeps the button's layout space, so nothing shifts while the loader
                // shows. An invisible view also receives no touches, so it cannot be tapped again
                // while the request is pending.
                submitFeedback.setVisibility(View.INVISIBLE);
                findViewById(R.id.loader).setVisibility(View.VISIBLE);
                uploadFeedback();
            }
        });


    }

    /**
     * Builds a form-encoded POST to Constants.update_feedback and queues it. Volley delivers both
     * callbacks on the main thread, which is why they can touch views directly.
     */
    public void uploadFeedback() {

        StringRequest feedbackRequest = new StringRequest(Request.Method.POST, Constants.update_feedback,

                response -> {
                    submitFeedback.setVisibility(View.VISIBLE);
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    System.out.println("Response uploadFeedback" + response);

                    FBCustomToast fbCustomToast = new FBCustomToast(GenericContactUs.this);
                    fbCustomToast.setMsg("Successfully sent message");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(GenericContactUs.this, R.drawable.ic_info));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(GenericContactUs.this, R.drawable.home_roundedbutton_green));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                    // Only the message box is cleared on success; the email stays filled in for a
                    // later message.
                    editTextTellUsMore.setText("");


                },
                error -> {
                    // restore the button so the user can retry
                    submitFeedback.setVisibility(View.VISIBLE);
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    FBCustomToast fbCustomToast = new FBCustomToast(GenericContactUs.this);
                    fbCustomToast.setMsg("Failed! Please try again");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(GenericContactUs.this, R.drawable.ic_info));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(GenericContactUs.this, R.drawable.home_roundedbutton_black));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_email", email.getText().toString());
                params.put("type_of_feedback", "contact_us");
                params.put("area_of_concern", title);
                params.put("comment", editTextTellUsMore.getText().toString());


                return params;
            }
        };

        // A new queue is created for each submission. The finished listener stops it once this
        // single request completes, whether it succeeded or failed, so its worker threads do not
        // keep running.
        RequestQueue rQueue = Volley.newRequestQueue(GenericContactUs.this);
        rQueue.addRequestFinishedListener(request -> rQueue.stop());
        // The POST is sent once with a 10 s timeout and is not retried, so a slow server cannot
        // receive the same feedback twice; on timeout the error callback restores the button.
        feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(feedbackRequest);
    }

    private SharedPreferences.Editor credentialsEditor;


    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onDestroy() {
        // Unregisters from the process-wide checker so it no longer holds or calls back into this
        // destroyed activity.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        // Constants.is_internet is shared static state, so other screens see the latest value
        // reported here.
        Constants.is_internet = isConnected;

        System.out.println("isConnected_HOME " + isConnected);

        // Only a lost connection produces a toast; reconnecting just updates the flag.
        if (isConnected == false) {

            FBCustomToast fbCustomToast = new FBCustomToast(GenericContactUs.this);
            fbCustomToast.setMsg("No internet connection detected");
            fbCustomToast.setIcon(ContextCompat.getDrawable(GenericContactUs.this, R.drawable.ic_info));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(GenericContactUs.this, R.drawable.home_roundedbutton_black));
            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fbCustomToast.show();
        }
    }


    static class ListContent {

        TextView name;

    }
}
