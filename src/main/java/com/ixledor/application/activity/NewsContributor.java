/*
 * Lets the user sign up as a news contributor by posting their stored user_id to
 * Constants.upload_contributor, then shows the server's reply in a toast. onCreate loads
 * preferences into the shared Constants field, applies the theme, and registers with
 * InternetAvailabilityChecker. Its callbacks keep the static Constants.is_internet flag current,
 * and the notify button reads that flag before sending. The Volley queue is created on the first
 * send, and onDestroy stops it and unregisters the connectivity listener.
 */
package com.ixledor.application.activity;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.material.snackbar.Snackbar;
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

public class NewsContributor extends AppCompatActivity implements
        InternetConnectivityListener {

    Button notifyMe;
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView menu,notificationNews,profile_pic;
    ShadowLayout shadowbutton;
    private Drawable yourDrawable;
    /**
     * Stays null until the first upload and is reset to null in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);

        } else {
            setTheme(R.style.LightTheme);

        }

        setContentView(R.layout.activity_news_contributor);
        // init must precede getInstance(). The listener added here is removed in onDestroy.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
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
        notifyMe = findViewById(R.id.notifyMe);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        PushDownAnim.setPushDownAnimTo(notifyMe).setOnClickListener((View view) -> {

            // The flag is written in onInternetConnectivityChanged. When it is false, nothing is
            // sent and an indefinite offline snackbar is shown instead.
            if (Constants.is_internet) {
                uploadContributor();
            } else {
                Snackbar snackbar =
                        Snackbar.make(findViewById(R.id.drawer_layout),
                                "No internet connection detected", Snackbar.LENGTH_INDEFINITE);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

                snackbar.show();
            }


        });

        // Unlike the profile button, this navigation has no transition animation.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener((View view) -> {
            startActivity(new Intent(NewsContributor.this, Home.class));

        });

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener((view) -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(NewsContributor.this, MyProfileActivity.class);
            intent.putExtra("FROM", "NewsContributor");
            startActivity(intent);
            Animatoo.animateFade(NewsContributor.this);

        });

        // Same picture choice as elsewhere: a stored user_pic URL, or otherwise a URL built from
        // user_id plus ".JPG".
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop().
                    placeholder(yourDrawable).into(profile_pic);
        } else {
            Picasso.get().load("https://circles.example/android/client/userProfileImages/" +
                    Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").
                    placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }

    }

    /**
     * On success the raw response body becomes the toast text on a green background. On failure a
     * fixed "Try again" toast uses the plain rounded background. Volley delivers both callbacks on
     * the main thread, so touching views there is allowed.
     */
    private void uploadContributor() {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, Constants.upload_contributor,
                        (String response) -> {
                            System.out.println("//////get_news_comment " + response);
                            FBCustomToast toast = new FBCustomToast(this);
                            toast. setMsg(response);
                            toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                            toast.
                                    setBackgroundDrawable
                                            (ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
                            toast. setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();


                        }, (VolleyError error) -> {


                    FBCustomToast toast = new FBCustomToast(this);
                    toast. setMsg("Try again");
                    toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                    toast.
                            setBackgroundDrawable
                                    (ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
                    toast. setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                    findViewById(R.id.like_news_article).setVisibility(View.VISIBLE);


                }) {



                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("user_id",
                                Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));

                        return params;
                    }
                };


        // One request queue is shared by this screen; every tap still sends its own independent request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The timeout is 3000 ms and a timed-out POST is not resent, so the server receives each
        // request once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Called by InternetAvailabilityChecker on every connectivity change. Only a loss shows the
     * indefinite snackbar. A reconnect updates the flag but does not dismiss a snackbar already
     * showing.
     */
    @Override
    public void
    onInternetConnectivityChanged(boolean isConnected) {
        Constants.is_internet = isConnected;
        System.out.println("isConnected_HOME " + isConnected);
        if (!isConnected) {
            Snackbar snackbar =
                    Snackbar.make(findViewById(R.id.drawer_layout),
                            "No internet connection detected", Snackbar.LENGTH_INDEFINITE);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));

            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

            snackbar.show();
        }
    }



    /**
     * Removing the listener stops the checker singleton from calling back into this destroyed
     * activity. Stopping the queue halts its dispatcher threads, and clearing the reference means
     * a later upload would build a new queue.
     */
    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Back opens TabbedNewsLogsHome and then closes this task's activities.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(NewsContributor.this, TabbedNewsLogsHome.class));
        finish();
        finishAffinity();

    }

}
