/*
 * Shows a password-reset screen that sends the entered email to a server and reports the reply in
 * a toast. onCreate reads the dark-mode preference to pick the theme before inflating the layout,
 * colours the system bars and chooses the loader animation. Tapping the reset button hides the
 * button and logo, loops the loader and calls uploadEmailForgotPassword, which posts the email
 * with Volley. Both the response and error handlers restore the button, logo and loader before
 * showing a toast. The request queue is created on the first send and stopped in onDestroy.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    Button buttonResetPassword;
    EditText emailAddress;
    LottieAnimationView loader;
    ImageView mainLogo;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigns the shared static preferences field, so other code reading Constants sees this
        // instance; the theme must be set before setContentView for the inflated views to use it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
          setTheme(R.style.DarkTheme);
        }else {
          setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_forgot_password);

        // System bar colours need Lollipop or later; dark mode colours both bars, light mode only
        // the status bar.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        buttonResetPassword = (Button) findViewById(R.id.buttonResetPassword);
        emailAddress = (EditText) findViewById(R.id.emailAddress);
        loader = (LottieAnimationView) findViewById(R.id.loader);
        mainLogo = (ImageView) findViewById(R.id.mainLogo);

        // The loader animation asset follows the same dark-mode flag as the theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            loader.setAnimation("usalama_large_white.json");
        }else {
            loader.setAnimation("usalama_large.json");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ForgotPassword.this);

        // Hides the button and shows the looping loader while the request is in flight; the
        // response and error handlers restore them.
        PushDownAnim.setPushDownAnimTo(buttonResetPassword).setOnClickListener(v -> {
            buttonResetPassword.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            loader.setRepeatCount(LottieDrawable.INFINITE);
            loader.setRepeatMode(LottieDrawable.REVERSE);
            loader.playAnimation();
            mainLogo.setVisibility(View.INVISIBLE);
            uploadEmailForgotPassword();
        });

        // Opens LogIn with a slide-left transition.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.back_arrow)).setOnClickListener(view -> {
            startActivity(new Intent(ForgotPassword.this, LogIn.class));
            Animatoo.animateSlideLeft(this);
        });

    }

    private void uploadEmailForgotPassword() {
        // Volley runs these callbacks on the main thread, so the handlers can change views
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.upload_email_forgot_password, response -> {
            System.out.println("user+++ " + response);
            buttonResetPassword.setVisibility(View.VISIBLE);
            mainLogo.setVisibility(View.VISIBLE);
            loader.setVisibility(View.INVISIBLE);

            try {
                // Both stay null when the "user" array is empty, and then no toast is shown.
                String login = null;
                String message = null;

                JSONObject jsonObject1 = new JSONObject(response);
                JSONArray jsonArray1 = jsonObject1.getJSONArray("user");

                // Only the last element's login and message survive the loop; with two entries,
                // the second one's values are shown.
                if (jsonArray1.length() > 0) {
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject6 = jsonArray1.getJSONObject(i);
                        login = jsonObject6.getString("login");
                        message = jsonObject6.getString("message");
                    }
                    if (login != null) {
                        // "valid" gives a green info toast; any other value gives a black cancel
                        // toast with the server's message.
                        if (login.equals("valid")) {
                            FBCustomToast toasty = new FBCustomToast(ForgotPassword.this);
                            toasty.setMsg(message);
                            toasty.setIcon(ContextCompat.getDrawable(ForgotPassword.this, R.drawable.ic_info));
                            toasty.setBackgroundDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.drawable.home_roundedbutton_green));
                            toasty.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toasty.show();
                        } else {
                            FBCustomToast toasty = new FBCustomToast(ForgotPassword.this);
                            toasty.setMsg(message);
                            toasty.setIcon(ContextCompat.getDrawable(ForgotPassword.this, R.drawable.ic_cancel_white));
                            toasty.setBackgroundDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.drawable.home_roundedbutton_black));
                            toasty.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toasty.show();
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON or a missing "user", "login" or "message" key ends here without a
                // toast; the views were already restored above.
                e.printStackTrace();
            }


        }, error -> {
            // Reached on network failure or when the timeout and retries run out; shows a fixed
            // message instead of the server's.
            buttonResetPassword.setVisibility(View.VISIBLE);
            mainLogo.setVisibility(View.VISIBLE);
            loader.setVisibility(View.INVISIBLE);
            FBCustomToast toasty = new FBCustomToast(ForgotPassword.this);
            toasty.setMsg("Server not responding, try again.");
            toasty.setIcon(ContextCompat.getDrawable(ForgotPassword.this, R.drawable.ic_cancel_white));
            toasty.setBackgroundDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.drawable.home_roundedbutton_black));
            toasty.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toasty.show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form body of the POST; the email is read when Volley builds the
                // body, not when the button is tapped.
                Map<String, String> holder = new HashMap<>();
                holder.put("email", emailAddress.getText().toString());
                return holder;
            }
        };

        // A single queue is created lazily and reused on later taps.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Initial timeout of 10000 ms; the retry count and backoff multiplier come from Constants.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no request was ever sent; stopping it halts the queue's dispatch threads when
        // the screen closes.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
