/*
 * Serves as the entry screen for Check-In. It applies the dark or light theme from the shared
 * credentials preferences and stops MyLocationService when no active circle is stored. The create
 * button gates the move to CheckInHome on the SEND_SMS permission, offering a snackbar that asks
 * again or opens the app's settings page. The permission result in onRequestPermissionsResult may
 * then show the CreateCircle dialog or an upgrade prompt, depending on the stored package and
 * circle counts. The profile image comes from a stored address or one built from the user id.
 * onResume redirects to MyCirclesActivity whenever an active circle is stored, and back clears the
 * task and returns to Home.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.CreateCircle;
import com.ixledor.application.services.MyLocationService;

import java.util.Objects;

/**
 * Every permission request here uses request code 1, which is the only code that
 * onRequestPermissionsResult handles.
 */
public class CheckInIntro extends AppCompatActivity {
    ImageView menu, notificationNews, profile_pic;
    RelativeLayout parent;
    Snackbar snackbarSMS = null;
    private SharedPreferences.Editor credentialsEditor;
    ShadowLayout shadowbutton, createCircle;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Drawable yourDrawable;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned to the shared static field before any lookup, so onResume and other screens
        // read the same instance.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // setTheme must run before setContentView so the inflated views use the chosen theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_check_in_intro);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Bar colors need API 21 and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; only the dark theme
            // also colors the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#202C38"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        // A missing key returns the default "0", so no active circle also stops the service;
        // stopService on a service that is not running just returns false.
        if (Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
            Intent serviceIntent = new Intent(CheckInIntro.this, MyLocationService.class);
            stopService(serviceIntent);
        }
        menu = (ImageView) findViewById(R.id.menu);
        parent = (RelativeLayout) findViewById(R.id.parent);
        shadowbutton = (ShadowLayout) findViewById(R.id.shadowbutton);
        notificationNews = (ImageView) findViewById(R.id.notificationNews);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        createCircle = (ShadowLayout) findViewById(R.id.createCircle);
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(CheckInIntro.this, Home.class);
                        startActivity(intent);
                    }
                });
        PushDownAnim.setPushDownAnimTo(createCircle)
                .setOnClickListener(view -> {
                    // The permission request is asynchronous, so the check below still sees the
                    // old state. When permission is missing, the first tap shows both the system
                    // dialog and the snackbar.
                    checkForSmsPermission();
                    if (ContextCompat.checkSelfPermission(CheckInIntro.this,
                            Manifest.permission.SEND_SMS) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // Starting CheckInHome and then calling finishAffinity removes this
                        // activity and those below it in the task, so back from CheckInHome won't
                        // return here.
                        startActivity(new Intent(this, CheckInHome.class));
                        finish();
                        finishAffinity();
                    } else {
                        snackbarSMS = Snackbar
                                .make(findViewById(R.id.parent), "SMS permission is needed to use Check-In", Snackbar.LENGTH_INDEFINITE)
                                .setAction("ALLOW", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The rationale check is true after an earlier plain
                                        // denial, so it asks again. Otherwise, as after "don't ask
                                        // again", it opens the app details settings page where the
                                        // user can grant the permission by hand.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(CheckInIntro.this, Manifest.permission.SEND_SMS)) {
                                            ActivityCompat.requestPermissions(CheckInIntro.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                                        } else {
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
                                            startActivity(intent);
                                        }
                                    }
                                });
                        snackbarSMS.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black)); // change Snackbar's background color;
                        TextView textView = (TextView) snackbarSMS.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        snackbarSMS.show();
                    }
                });
        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {
                    System.out.println("Yaay Finished");
                    Intent intent = new Intent(this, MyProfileActivity.class);
                    intent.putExtra("FROM", "CheckInIntro");
                    startActivity(intent);
                    Animatoo.animateFade(this);
                });
        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(view -> {
                    Intent intent = new Intent(this, TabbedNewsLogsHome.class);
                    intent.putExtra("FROM", "CheckInIntro");
                    startActivity(intent);
                    Animatoo.animateSlideLeft(this);
                });
        // A non-empty stored user_pic is loaded directly; otherwise an image address is built from
        // user_id, which has an empty id segment if user_id is missing.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            Picasso.get()
                    .load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Dismisses any pending SMS snackbar as soon as the permission is held, whatever the
        // request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(CheckInIntro.this,
                Manifest.permission.SEND_SMS) ==
                PackageManager.PERMISSION_GRANTED) {
            if (snackbarSMS != null) {
                snackbarSMS.dismiss();
            }
        }
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // snackbarSMS is non-null when the flow began from the create button, since
                    // that tap shows the snackbar right after requesting.
                    if (snackbarSMS != null) {
                        snackbarSMS.dismiss();
                        // For example, Lite with my_total_circle_number "2" and my_circle_number
                        // "3" gives 2 < 3 and opens the dialog. With "3" and "3" it falls to the
                        // else branch. Either count that is not numeric makes parseInt throw
                        // NumberFormatException.
                        if (Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite")
                                && Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_total_circle_number", "0"))
                                < Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_circle_number", "0"))) {
                            CreateCircle createNoticeDialog = new CreateCircle(this);
                            createNoticeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            createNoticeDialog.show();
                        } else {
                            // Packages other than Lite always get the CreateCircle dialog,
                            // whatever the counts.
                            if (!Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite")) {
                                CreateCircle createNoticeDialog = new CreateCircle(this);
                                createNoticeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                createNoticeDialog.show();
                            }
                            if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                                Snackbar snackbar = Snackbar
                                        .make(parent, "Upgrade to premium to add more circles", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent)); // change Snackbar's background color;
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                                    // The Upgrade action opens Subscriptions with a slide-left
                                    // transition.
                                    snackbar.setAction("Upgrade", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(CheckInIntro.this, Subscriptions.class));
                                            Animatoo.animateSlideLeft(CheckInIntro.this);
                                        }
                                    });
                                }
                                snackbar.show();
                            }
                        }
                    }
                } else {
                    // Shows the denial snackbar only while the parent view exists, which avoids
                    // passing null to Snackbar.make.
                    if (findViewById(R.id.parent) != null) {
                        snackbarSMS = Snackbar
                                .make(findViewById(R.id.parent), "SMS permission is needed to invite Circle Members", Snackbar.LENGTH_INDEFINITE);
                        snackbarSMS.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black)); // change Snackbar's background color;
                        TextView textView = (TextView) snackbarSMS.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        snackbarSMS.setAction("ALLOW", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Asks again when the system still allows a prompt; returning
                                // skips the extra request issued below.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(CheckInIntro.this, Manifest.permission.SEND_SMS)) {
                                    ActivityCompat.requestPermissions(CheckInIntro.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                                    return;
                                } else {
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
                                    startActivity(intent);
                                }
                                // This runs right after the settings page is opened. While the
                                // permission is still missing, it issues another request with code 1.
                                checkForSmsPermission();
                            }
                        });
                        snackbarSMS.show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Requests SEND_SMS with code 1 only when it is not yet granted. When it is already held, no
     * request is made and onRequestPermissionsResult is not called.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(CheckInIntro.this,
                Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(CheckInIntro.this,
                    new String[]{Manifest.permission.SEND_SMS},
                    1
            );
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already set the static preferences by now. Every resume with an active
        // circle starts MyCirclesActivity again and leaves this activity beneath it.
        if (!Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
            Intent intent = new Intent(this, MyCirclesActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // finishAffinity clears this task's activities, and Home is then started fresh with a
        // slide-right transition that suits going back.
        finishAffinity();
        finish();
        startActivity(new Intent(this, Home.class));
        Animatoo.animateSlideRight(this);
    }
}
