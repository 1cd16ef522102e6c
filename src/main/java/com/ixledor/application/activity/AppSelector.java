/*
 * Shows a chooser screen that sends the user either to the Home flow or to the ChurchSelection
 * flow, and saves the choice under Constants.appSelection in the shared "CredentialsPrefs" store.
 * onCreate reads the dark-mode flag from those preferences to pick the theme and bar colors, binds
 * the header buttons and loads the profile picture. The SMS permission callback takes one of two
 * paths. After a grant it dismisses a held snackbar and decides between the CreateCircle dialog
 * and an upgrade prompt, based on the stored package and circle counts. After a denial it shows a
 * persistent snackbar whose ALLOW action asks again, and that request returns to the same callback
 * under request code 1.
 */
package com.ixledor.application.activity;

import android.Manifest;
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

import java.util.Objects;

public class AppSelector extends AppCompatActivity {

    ShadowLayout shadowbutton;
    ImageView menu,notificationNews,profile_pic;
    RelativeLayout parent;
    /**
     * Stays null until an SMS permission request is denied in this activity. It is held so that a
     * later grant can dismiss the indefinite snackbar.
     */
    Snackbar snackbarSMS = null;
    /**
     * Editor on the shared credentials preferences, used by the two chooser buttons to store the
     * selection.
     */
    private SharedPreferences.Editor credentialsEditor;
    ShadowLayout createCircle;



    private Drawable yourDrawable;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigns the app-wide static preferences handle, so any other code that reads
        // Constants.credentialsSharedPreferences sees the store opened here.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // The theme must be set before setContentView inflates the layout, or the inflated views
        // keep the default theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_app_selector);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

            // Bar colors need API 21, so older devices keep the default bars. Dark mode tints both
            // the status and navigation bars, while light mode tints only the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#202C38"));


                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }

        } else {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }


        }

        menu=findViewById(R.id.menu);
        parent=findViewById(R.id.parent);
        shadowbutton=findViewById(R.id.shadowbutton);
        notificationNews=findViewById(R.id.notificationNews);
        profile_pic=findViewById(R.id.profile_pic);

        createCircle=findViewById(R.id.createCircle);



        // Opens Home without finishing this activity, so back returns to the chooser.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(AppSelector.this, Home.class);
                        startActivity(intent);

                    }
                });

        // Starts Home, stores "safety" as the selection, then finishes this activity and those
        // below it in the task with the same affinity, so back from Home does not land here.
        // apply() writes to disk asynchronously, but the in-memory value is visible at once.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.usalama_safety))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(AppSelector.this, Home.class);
                        startActivity(intent);
                        credentialsEditor.putString(Constants.appSelection, "safety");
                        credentialsEditor.apply();
                        finish();
                        finishAffinity();

                    }
                });

        // Same pattern as the safety choice, but it routes to ChurchSelection and stores
        // "kanisani".
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.usalama_kanisani))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(AppSelector.this, ChurchSelection.class);
                        startActivity(intent);
                        credentialsEditor.putString(Constants.appSelection, "kanisani");
                        credentialsEditor.apply();

                        finish();
                        finishAffinity();

                    }
                });



        // The FROM extra tells MyProfileActivity which screen opened it.
        PushDownAnim.setPushDownAnimTo(shadowbutton)

                .setOnClickListener(view -> {

                    System.out.println("Yaay Finished");

                    Intent intent = new Intent(AppSelector.this, MyProfileActivity.class);
                    intent.putExtra("FROM", "CheckInIntro");
                    startActivity(intent);
                    Animatoo.animateFade(AppSelector.this);

                });

        PushDownAnim.setPushDownAnimTo(notificationNews)

                .setOnClickListener(view -> {

                    Intent intent = new Intent(this, TabbedNewsLogsHome.class);

                    intent.putExtra("FROM", "CheckInIntro");
                    startActivity(intent);
                    Animatoo.animateSlideLeft(this);

                });



        // A stored user_pic address takes precedence; otherwise the image address is built from
        // the saved user_id plus a .JPG suffix.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals(""))
        {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }
        else {
            Picasso.get().load("https://images.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences
                    .getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }

    }

    /**
     * Dismisses the SMS snackbar whenever SEND_SMS is held, whatever request produced this
     * callback. It then handles request code 1, which is the code used by checkForSmsPermission
     * and by the ALLOW action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(AppSelector.this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED){
            if (snackbarSMS!=null){
                snackbarSMS.dismiss();

            }
        }


        if (requestCode == 1) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The circle logic below runs only while the snackbar exists, that is, after an
                // earlier denial in this activity created it.
                if (snackbarSMS!=null){
                    snackbarSMS.dismiss();




                    // Lite users may add a circle while my_total_circle_number is below
                    // my_circle_number. With "2" and "3" the dialog opens; with "3" and "3"
                    // control falls to the else branch. Both values go through Integer.parseInt,
                    // which throws NumberFormatException on non-numeric text. A missing
                    // package_name counts as Lite in this check.
                    if(Constants.credentialsSharedPreferences.getString("package_name","Lite").equals("Lite") && Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_total_circle_number", "0"))
                            < Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_circle_number", "0"))){

                        CreateCircle cdd = new CreateCircle(this);
                        cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        cdd.show();
                    }else {
                        // Non-Lite packages always get the dialog. The next check defaults to ""
                        // rather than "Lite", so with no package_name stored, neither the dialog
                        // nor the upgrade snackbar appears.
                        if (!Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite")){
                            CreateCircle cdd = new CreateCircle(this);
                            cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            cdd.show();

                        }
                        if(Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")){
                            // A Lite user at the circle limit gets an upgrade prompt whose action
                            // opens Subscriptions with a left slide.
                            Snackbar snackBar = Snackbar.make(parent, "Upgrade to premium to add more circles", Snackbar.LENGTH_LONG);
                            View sbView = snackBar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(AppSelector.this, R.color.colorAccent));
                            TextView mainTextView1 = (sbView).findViewById(R.id.snackbar_text);
                            mainTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            if(Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")){
                                snackBar.setAction("Upgrade", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(AppSelector.this, Subscriptions.class);
                                        startActivity(intent);
                                        Animatoo.animateSlideLeft(AppSelector.this);
                                    }
                                });
                            }

                            snackBar.show();
                        }



                    }

                }

            } else {
                // Denied or cancelled: this builds an indefinite snackbar, which stays up until a
                // later grant dismisses it.
                if (findViewById(R.id.parent) != null) {
                    snackbarSMS = Snackbar
                            .make(findViewById(R.id.parent), "SMS permission is needed to invite Circle Members", Snackbar.LENGTH_INDEFINITE);

                    View sbView = snackbarSMS.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(AppSelector.this, R.color.black));
                    TextView mainTextView = sbView.findViewById(R.id.snackbar_text);
                    mainTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    snackbarSMS.setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Returns true after an ordinary denial, so the request is simply
                            // repeated. When it returns false here, the system will not show the
                            // prompt again, so the app details settings screen is opened instead.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(AppSelector.this, Manifest.permission.SEND_SMS)) {
                                ActivityCompat.requestPermissions(AppSelector.this,
                                        new String[]{Manifest.permission.SEND_SMS},
                                        1);

                            } else {
                                // Linking the user to the setting page
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
                                startActivity(intent);
                            }
                            checkForSmsPermission();
                        }
                    });

                    snackbarSMS.show();




                }

            }


        }
    }


    /**
     * Requests SEND_SMS under code 1 only when it is not yet granted, and does nothing otherwise;
     * the answer arrives in onRequestPermissionsResult.
     */
    private void checkForSmsPermission() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {

            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(AppSelector.this,
                    new String[]{Manifest.permission.SEND_SMS},
                    1);

        }
    }


    @Override
    public void onResume() {
        super.onResume();


    }



    /**
     * Finishes this activity and those under it with the same affinity, then opens LogIn with a
     * right slide, so back from here leads to the login screen rather than an earlier one.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(AppSelector.this, LogIn.class));
        Animatoo.animateSlideRight(AppSelector.this);

    }




}
