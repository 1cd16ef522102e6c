/*
 * Runs the home screen shown after sign-in. onCreate requests location permission, fetches and
 * uploads the messaging token, and reads the "CredentialsPrefs" flags. Those flags can send the
 * user to LogIn or DistressStatus. It also wires the drawer entries and buttons to other screens,
 * and sets up a test-mode switch that swaps the circle artwork and stores "is_testmode". A long
 * press on the central circle opens DistressTimer only while hasContacts is true. setResult sets
 * that flag from the local contact count that CheckContacts reads on every onStart, and
 * loadContactsOnline also sets it after it fetches contacts and stores them through InsertTask.
 * All network calls share one lazily created Volley queue, and Constants.is_internet, kept current
 * by the connectivity callback, decides between online and offline paths.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.SharedPrefManager;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;
import com.ixledor.application.receivers.ShutDownReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InternetConnectivityListener so that onInternetConnectivityChanged receives
 * connectivity changes. onCreate registers this activity with the checker and onDestroy removes
 * it.
 */
public class Home extends AppCompatActivity implements InternetConnectivityListener {
    /**
     * Holds the indefinite test-mode snackbar so the switch observer can dismiss it when test mode
     * is switched off. It stays null until test mode is turned on in this instance.
     */
    com.google.android.material.snackbar.Snackbar snackbar;
    /**
     * True after a container click has slid the test-mode container fully into view, false after
     * the next click slides it back. The switch observer also sets it to true.
     */
    boolean isTestModeOpen;
    LinearLayout testModeContainer;
    TextView testModeText;
    /**
     * One editor, taken once in onCreate, is reused for every preference write in this activity.
     * Each group of puts ends with apply, which writes asynchronously.
     */
    SharedPreferences.Editor credentialsEditor;
    /**
     * Last value the test-mode switch delivered to its observer.
     */
    boolean testModeState;

    /**
     * Request code passed to every requestPermissions call in checkLocationPermission. It
     * identifies the location request when the permission result comes back.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Rebuilt on each long press made while contacts exist. It plays the X and Y scale-up of
     * outer_circle together.
     */
    AnimatorSet scaleUp;
    ImageView profile;
    ImageView first_accent_circle, second_accent_circle, third_accent_circle;
    ImageView first_accent_circle_test, second_accent_circle_test, third_accent_circle_test;
    String user_gender;
    /**
     * Set to true the first time the window gains focus and never cleared afterwards.
     */
    boolean hasAnimationStarted;
    /**
     * Static so that the static CheckContacts and InsertTask can reach the database from their
     * background threads. It is assigned in onCreate, which runs before onStart starts the first
     * CheckContacts.
     */
    public static AppDatabase db;
    /**
     * Created on first use by getRequestQueue and shared by uploadToken, uploadImage,
     * loadContactsOnline and isUserActive. onDestroy stops it.
     */
    RequestQueue rQueue;
    /**
     * Request body of the most recent profile-image upload; uploadImage replaces it on every call.
     */
    JSONObject jsonObject;
    ImageView toolbar_profile;
    ImageView menu;
    ImageView notificationNews;
    private FirebaseAnalytics mFirebaseAnalytics;
    RelativeLayout relativeTimer;
    TextView trip_timer, packages, distressLogs;
    ImageView outer_circle, inner_circle, inner_circle_test;
    ImageView settings;
    TextView nameEt, emailEt, logout;
    ImageView logout_icon;
    ShadowLayout checkIn;
    RelativeLayout checkInWords;
    ShadowLayout shadowbutton, distressButton;
    RelativeLayout generalCircle;
    RMSwitch testMode;
    /**
     * Request code for the gallery picker started from the profile image. onActivityResult handles
     * only results carrying this code.
     */
    private final int GALLERY = 1;
    /**
     * Placeholder for the profile images. It comes from the drawable named after the user's first
     * letter, or from a gender default when no such drawable opens.
     */
    private Drawable yourDrawable;
    private static final String TAG = "MyFirebaseIIDService";
    Button walk_button, myCirclesButton;
    private GoogleSignInClient mGoogleSignInClient;
    private NotificationManager notificationManager;
    private ShutDownReceiver mReceiver;


    private InternetAvailabilityChecker mInternetAvailabilityChecker;


    /**
     * The generic dialog created most recently, either for silent mode or for contacts.
     * onActivityResult dismisses it if it is still showing after a new photo is picked.
     */
    CustomDialogClassGeneric cdd;
    /**
     * Overwritten by every saveIntoDb call, so it holds the last contact queued for insertion.
     */
    private EmergencyContact emergencyContact;

    /**
     * not_triggered starts true and is set to false by the menu, back-arrow and logout handlers.
     */
    boolean not_slide = false;
    boolean not_triggered = true;
    /**
     * Gate for the distress long press. setResult and loadContactsOnline set it; it starts false
     * until the first contact check answers.
     */
    boolean hasContacts;
    Animation anim1;
    boolean isFromBack;
    /**
     * Counts back presses made while the drawer is closed. The first press shows a hint and every
     * later press exits, because the count is never reset.
     */
    int backPressCount = 0;
    /**
     * Counts lost-connection events. Once it is above zero, each reconnect shows the back-online
     * snackbar.
     */
    int disconnectCount = 0;


    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // The shared static preferences handle is assigned before anything below reads credentials
        // through Constants.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);

        menu = (ImageView) findViewById(R.id.menu);

        //noinspection SimplifiableIfStatement
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // For Android versions of 6.0 or higher.
            checkLocationPermission();
        }


        //Initialize the firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Fetch the messaging token, then upload and save it once it arrives
        final String token[] = {""};
        // The token is kept in a one-element array because the anonymous listener can only capture
        // effectively final locals. The fetch completes asynchronously, after onCreate has
        // returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // Only a successful fetch uploads and stores the token. A failed task
                        // leaves both untouched, and nothing here retries.
                        if (task.isSuccessful()) {
                            token[0] = task.getResult();
                            Log.e("AppConstants", "onComplete: new Token got: " + token[0]);

                            uploadToken(token[0]);

                            SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token[0]);
                        }
                    }
                });


        //Test Mode declarations
        testModeContainer = findViewById(R.id.testModeContainer);
        testModeText = findViewById(R.id.testModeText);

        // Assigns the same preferences handle again before taking the single shared editor from
        // it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();


        // Defaults to "0" when no gender is stored. Any value other than "Male" therefore takes
        // the woman_other fallback.
        user_gender = Constants.credentialsSharedPreferences.getString("gender", "0");
        Objects.requireNonNull(user_gender);
        String storedName = Constants.credentialsSharedPreferences.getString("name", "");
        // Takes the first character of the stored name, lowercases it and maps it to a drawable
        // resource URI through getLetterPic. For example, a name starting with 'K' gives "k",
        // which points at a drawable named k.
        Uri uri = Uri.parse(getLetterPic(storedName == null || storedName.isEmpty() ? "" : String.valueOf(storedName.charAt(0)).toLowerCase()));


        // Opening an android.resource URI for a drawable that does not exist throws
        // FileNotFoundException. The catch then falls back to the gender default image.
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            yourDrawable = Drawable.createFromStream(inputStream, uri.toString());
            closeStream(inputStream);
        } catch (FileNotFoundException e) {
            if (user_gender.equals("Male")) {
                yourDrawable = getResources().getDrawable(R.drawable.man_default);

            } else {
                yourDrawable = getResources().getDrawable(R.drawable.woman_other);

            }
        }


        //Check do not disturb permission if it's not on, ask the user to enable it
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification-policy access exists only from API 23. Without it, the silent-mode dialog
        // is shown. requireNonNull throws if the notification service is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Objects.requireNonNull(notificationManager).isNotificationPolicyAccessGranted()) {

            cdd = new CustomDialogClassGeneric("Silent Mode", "SILENT_MODE", Home.this, "", "", "");
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

            // The dialog has just been created, so isShowing is false and show always runs here.
            if (!cdd.isShowing()) {
                cdd.show();
            }

        }


        first_accent_circle = findViewById(R.id.first_accent_circle);
        second_accent_circle = findViewById(R.id.second_accent_circle);
        third_accent_circle = findViewById(R.id.third_accent_circle);

        first_accent_circle_test = findViewById(R.id.first_accent_circle_test);
        second_accent_circle_test = findViewById(R.id.second_accent_circle_test);
        third_accent_circle_test = findViewById(R.id.third_accent_circle_test);
        inner_circle_test = findViewById(R.id.inner_circle_test);
        testMode = findViewById(R.id.testMode);

        //Test mode click listener for opening and closing the mode container to reveal the switch
        testModeContainer.setOnClickListener(v -> {
            if (!isTestModeOpen) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float dpWidthScreen = metrics.widthPixels / metrics.density;
                // Logs the container size and the screen width in dp, which is pixels divided by
                // density.
                System.out.println("testModeContainerWidth " + testModeContainer.getWidth() / metrics.density + " testModeContainerHeight " + testModeContainer.getHeight() / metrics.density + " dpWidthScreen " + dpWidthScreen);
                ObjectAnimator anim = ObjectAnimator.ofFloat(testModeContainer, "x", metrics.widthPixels - testModeContainer.getWidth());
                anim.setDuration(1000);
                anim.start();

                isTestModeOpen = true;


            } else {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                ObjectAnimator anim = ObjectAnimator.ofFloat(testModeContainer, "x", metrics.widthPixels - (testModeContainer.getWidth() / 4));
                anim.setDuration(1000);
                anim.start();
                isTestModeOpen = false;

            }


        });

        //Test Mode switch logic
        //depending on the state of the switch, make UI change
        // i.e fade out the outer and first accent circles when in
        //test mode and bring them back once switched off

        testMode.addSwitchObserver((switchView, isChecked) -> {
            testModeState = isChecked;
            isTestModeOpen = true;
            if (testMode.isChecked()) {

                // Turning on: slides the container to its quarter-visible position, darkens the
                // label, stores the flag, then fades out the standard outer circles.
                if (!Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    ObjectAnimator anim = ObjectAnimator.ofFloat(testModeContainer, "x", metrics.widthPixels - (testModeContainer.getWidth() / 4));
                    anim.setDuration(1000);
                    anim.start();
                    testModeText.setTextColor(getResources().getColor(R.color.black));
                    credentialsEditor.putBoolean("is_testmode", true);
                    credentialsEditor.apply();
                    // One fade instance drives both views. Its listener is attached after
                    // startAnimation, which still works because onAnimationEnd fires only after
                    // the fade's duration.
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

                    first_accent_circle.startAnimation(animationFadeOut);
                    outer_circle.startAnimation(animationFadeOut);
                    animationFadeOut.setAnimationListener(new Animation.AnimationListener() {


                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // When the fade ends, the standard circles are hidden and the
                            // test-coloured set is shown, so only one set is visible at a time.
                            second_accent_circle.setVisibility(View.INVISIBLE);
                            third_accent_circle.setVisibility(View.INVISIBLE);

                            //change the color circles of the animation to show it's in test mode
                            first_accent_circle_test.setVisibility(View.VISIBLE);
                            second_accent_circle_test.setVisibility(View.VISIBLE);
                            third_accent_circle_test.setVisibility(View.VISIBLE);
                            inner_circle_test.setVisibility(View.VISIBLE);
                            first_accent_circle.setVisibility(View.INVISIBLE);
                            outer_circle.setVisibility(View.INVISIBLE);
                            inner_circle.setVisibility(View.INVISIBLE);

                            // The indefinite snackbar stays on screen until the user taps "Exit
                            // Test" or test mode is switched off elsewhere.
                            snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.drawer_layout), "You are in test mode. Distress not sent", com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE);
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                            textView.setTypeface(font);
                            snackbar.setAction("Exit Test", v -> {

                                // Toggling the switch runs this observer again through its off
                                // branch, which clears the stored flag and restores the standard
                                // circles.
                                testMode.toggle();

                                snackbar.dismiss();


                            });

                            snackbar.show();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                }

            } else if (!testMode.isChecked()) {
                // Turning off happens only if the stored flag says test mode was on, which keeps
                // the exit path from running twice.
                if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    ObjectAnimator anim = ObjectAnimator.ofFloat(testModeContainer, "x", metrics.widthPixels - (testModeContainer.getWidth() / 4));
                    anim.setDuration(1000);
                    anim.start();
                    testModeText.setTextColor(getResources().getColor(R.color.pure_white));


                    // The snackbar can be null here when the stored flag was already true from an
                    // earlier session, so none was created in this instance.
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                    credentialsEditor.putBoolean("is_testmode", false);
                    credentialsEditor.apply();
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);


                    // Only the first test circle fades. When its fade ends, all test circles are
                    // hidden and the standard set is shown again.
                    first_accent_circle_test.startAnimation(animationFadeOut);

                    animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            second_accent_circle.setVisibility(View.VISIBLE);
                            third_accent_circle.setVisibility(View.VISIBLE);

                            first_accent_circle_test.setVisibility(View.INVISIBLE);
                            second_accent_circle_test.setVisibility(View.INVISIBLE);
                            third_accent_circle_test.setVisibility(View.INVISIBLE);
                            inner_circle_test.setVisibility(View.INVISIBLE);
                            first_accent_circle.setVisibility(View.VISIBLE);
                            outer_circle.setVisibility(View.VISIBLE);
                            inner_circle.setVisibility(View.VISIBLE);


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                }


            }


        });

        //the google sign in client to be used when signing out
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());


        //Registering the internet connectivity status
        InternetAvailabilityChecker.init(this);

        // The checker is a singleton. Adding this activity as a listener makes it call
        // onInternetConnectivityChanged, which keeps Constants.is_internet current for the rest of
        // the screen.
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();

        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
        // Any value other than "true", including the "0" default, sends the user to LogIn and
        // closes every activity in the task. finish only schedules closing, so the rest of
        // onCreate still runs.
        String is_logged = Constants.credentialsSharedPreferences.getString("logged_in", "0");
        Objects.requireNonNull(is_logged);
        if (!is_logged.equals("true")) {
            Intent intent = new Intent(Home.this, LogIn.class);
            startActivity(intent);
            finish();
            finishAffinity();
        }

        System.out.println("credentialsSharedPreferences" + Constants.credentialsSharedPreferences.getString("is_active_distress", "false"));
        // An unfinished distress shows DistressStatus on top of Home without finishing Home, so
        // back returns here.
        String is_active_distress = Constants.credentialsSharedPreferences.getString("is_active_distress", "false");
        Objects.requireNonNull(is_active_distress);
        if (is_active_distress.equals("true")) {
            startActivity(new Intent(this, DistressStatus.class));
        }
        // Must be set before onStart, whose CheckContacts reads db on a background thread.
        db = AppDatabase.getInstance(this);

        generalCircle = findViewById(R.id.generalCircle);

        distressButton = findViewById(R.id.distressButton);
        trip_timer = findViewById(R.id.trip_timer);
        profile = findViewById(R.id.profile);
        toolbar_profile = findViewById(R.id.toolbar_profile);
        packages = findViewById(R.id.packages);
        distressLogs = findViewById(R.id.distressLogs);
        outer_circle = findViewById(R.id.outer_circle);
        inner_circle = findViewById(R.id.inner_circle);
        settings = findViewById(R.id.settings);

        myCirclesButton = findViewById(R.id.myCirclesButton);


        logout_icon = findViewById(R.id.logout_icon);
        logout = findViewById(R.id.logout);

        notificationNews = findViewById(R.id.notificationNews);
        shadowbutton = findViewById(R.id.shadowbutton);
        checkIn = findViewById(R.id.checkIn);
        checkInWords = findViewById(R.id.checkInWords);

        nameEt = findViewById(R.id.name);
        emailEt = findViewById(R.id.email);
        user_gender = Constants.credentialsSharedPreferences.getString("gender", "0");
        Objects.requireNonNull(user_gender);
        // Starts an asynchronous status check; an "Inactive" answer logs the user out from its
        // response handler.
        isUserActive();

        //Load the profile pic
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {

            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop().placeholder(yourDrawable).into(profile);
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop().placeholder(yourDrawable).into(toolbar_profile);

        } else {

            Picasso.get().load("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").placeholder(yourDrawable).fit().centerCrop().into(profile);
            Picasso.get().load("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").placeholder(yourDrawable).fit().centerCrop().into(toolbar_profile);
        }

        // The picker opens only while online, because onActivityResult uploads the chosen picture
        // straight away. Offline, a dismissible snackbar is shown instead.
        PushDownAnim.setPushDownAnimTo(profile).setOnClickListener((view ->
        {

            if (Constants.is_internet) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, GALLERY);

            } else {

                com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.drawer_layout), "No internet connection detected", com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(Home.this, R.color.black));
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                textView.setTypeface(font);
                snackbar.setAction("Dismiss", v -> snackbar.dismiss());
                snackbar.show();
            }
        }));


        String[] names;
        // The name is split on single spaces and at most the first two words are shown: "A B C"
        // shows "A B". With no stored name, the "0" default is shown.
        names = Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("name", "0")).split(" ");
        if (names.length >= 2) {

            nameEt.setText(String.format("%s %s", names[0], names[1]));
        } else {
            nameEt.setText(names[0]);

        }
        emailEt.setText(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("email", "0")));

        // Logout stores logged_in as false and starts the Google sign-out without waiting for it.
        // It then opens LogIn and clears the task so back cannot return to Home.
        PushDownAnim.setPushDownAnimTo(logout).setOnClickListener((view -> {
            not_triggered = false;

            FullDrawerLayout drawer1 = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer1.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E86A7F"));
            }
            credentialsEditor.putString("logged_in", "false");
            credentialsEditor.apply();
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(this, task -> {

                    });
            startActivity(new Intent(Home.this, LogIn.class));
            Animatoo.animateFade(this);
            finish();
            finishAffinity();
        }));
        // The icon repeats the logout text's handler step for step, so the two must be changed
        // together.
        PushDownAnim.setPushDownAnimTo(logout_icon).setOnClickListener((view -> {
            not_triggered = false;

            FullDrawerLayout drawer1 = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer1.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E86A7F"));
            }
            credentialsEditor.putString("logged_in", "false");
            credentialsEditor.apply();
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(this, task -> {

                    });
            startActivity(new Intent(Home.this, LogIn.class));
            Animatoo.animateFade(this);
            finish();
            finishAffinity();
        }));


        // Drawer entries follow one pattern: close the drawer, set the drawer-open status-bar
        // colour, open the target screen with a slide transition.
        PushDownAnim.setPushDownAnimTo(trip_timer).setOnClickListener((view -> {
            FullDrawerLayout drawer = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E86A7F"));
            }
            startActivity(new Intent(Home.this, TripCompanion.class));
            Animatoo.animateSlideLeft(this);
        }));

        // The check-in card and its label below both open CheckInIntro, directly and without
        // touching the drawer.
        PushDownAnim.setPushDownAnimTo(checkIn).setOnClickListener((view -> {
            startActivity(new Intent(Home.this, CheckInIntro.class));
            Animatoo.animateSlideLeft(this);
        }));

        PushDownAnim.setPushDownAnimTo(distressLogs).setOnClickListener((view -> {
            FullDrawerLayout drawer = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E86A7F"));
            }
            startActivity(new Intent(Home.this, TabbedNewsLogsHome.class));
            Animatoo.animateSlideLeft(this);
        }));
        PushDownAnim.setPushDownAnimTo(packages).setOnClickListener((view -> {
            FullDrawerLayout drawer = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E86A7F"));
            }
            startActivity(new Intent(Home.this, Subscriptions.class));
            Animatoo.animateSlideLeft(this);
        }));
        PushDownAnim.setPushDownAnimTo(settings).setOnClickListener((view -> {
            FullDrawerLayout drawer = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E86A7F"));
            }
            startActivity(new Intent(Home.this, Settings.class));
            Animatoo.animateSlideLeft(this);
        }));

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener((view -> {
            startActivity(new Intent(Home.this, TabbedNewsLogsHome.class));
            Animatoo.animateSlideLeft(this);

        }));
        PushDownAnim.setPushDownAnimTo(checkInWords).setOnClickListener((view -> {
            startActivity(new Intent(Home.this, CheckInIntro.class));
            Animatoo.animateSlideLeft(this);
        }));
        PushDownAnim.setPushDownAnimTo(myCirclesButton).setOnClickListener((view -> {
            startActivity(new Intent(Home.this, MyCirclesActivity.class));
            Animatoo.animateSlideLeft(this);

        }));
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(v -> {
            System.out.println("Yaay Finished");
            startActivity(new Intent(Home.this, MyProfileActivity.class));
            Animatoo.animateFade(Home.this);

        });
        walk_button = findViewById(R.id.walk_button);
        PushDownAnim.setPushDownAnimTo(walk_button).setOnClickListener(v -> {
            Intent i = new Intent(this, WalkWithMeHome.class);
            // Always sends has_contact as false, whatever hasContacts currently holds.
            i.putExtra("has_contact", false);
            startActivity(i);
            Animatoo.animateSlideUp(Home.this);

        });


        // Keeps the status-bar colour in step with the drawer, whether it is opened or closed by a
        // swipe or by code.
        FullDrawerLayout drawer = (FullDrawerLayout) findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor("#AFBEF7"));
                }

                if (not_triggered) {

                }
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                System.out.println("Wueeeeeeeeeeh");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor("#E86A7F"));
                }

                if (not_triggered) {

                }

            }

        });

        // Unlike the entries above, info hub and emergency contacts switch to the closed-drawer
        // colour before leaving, because the drawer is closing.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.infohub)).setOnClickListener((view ->
        {
            FullDrawerLayout drawer1 = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer1.closeDrawers();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#AFBEF7"));
            }

            startActivity(new Intent(Home.this, InfoHubActivity.class));
            Animatoo.animateSlideLeft(this);


        }));


        PushDownAnim.setPushDownAnimTo(findViewById(R.id.emergencyContacts)).setOnClickListener((view ->
        {
            FullDrawerLayout drawer1 = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawer1.closeDrawers();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#AFBEF7"));
            }

            startActivity(new Intent(Home.this, EmergencyContactActivity.class));
            Animatoo.animateSlideLeft(this);


        }));

        // Share-location closes the drawer but leaves the status-bar colour for the drawer
        // listener to reset.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.shareMyLocation)).setOnClickListener((view -> {
            ((FullDrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
            startActivity(new Intent(Home.this, ShareMyLocation.class));
            Animatoo.animateSlideLeft(this);
        }));

        // The distress button runs the alpha animation from resources as soon as the screen is
        // built.
        anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha);
        distressButton.startAnimation(anim1);
        // A short tap only shows a hint; a distress needs the long press handled below.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.generalCircle)).setOnClickListener((view) -> {
            FBCustomToast fBCustomToast = new FBCustomToast(this);
            fBCustomToast.setMsg("Please long press to distress");
            fBCustomToast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
            fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
            fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fBCustomToast.show();
        });

        // With contacts, it vibrates for 50 ms, scales outer_circle up to 600 times its size over
        // 5 s and opens DistressTimer. Without contacts, it re-counts them, which can trigger the
        // online fetch or the contacts dialog. Returning true consumes the press so the click hint
        // does not follow.
        generalCircle.setOnLongClickListener(view -> {
            if (hasContacts) {

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                Objects.requireNonNull(v).vibrate(50);
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(outer_circle, "scaleX", 600);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(outer_circle, "scaleY", 600);
                scaleUpX.setDuration(5_000);
                scaleUpY.setDuration(5_000);
                scaleUp = new AnimatorSet();
                scaleUp.play(scaleUpX).with(scaleUpY);
                scaleUp.start();

                Intent i = new Intent(this, DistressTimer.class);
                startActivity(i);
                Animatoo.animateFade(Home.this);

                // The listener is attached after start and every callback in it is empty.
                scaleUp.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


            } else {
                new CheckContacts(Home.this).execute();
            }

            return true;
        });

        // Opens the drawer only when it is closed, and switches the status bar to the drawer-open
        // colour.
        findViewById(R.id.menu).setOnClickListener(v -> {


            not_triggered = false;

            FullDrawerLayout drawer1 = findViewById(R.id.drawer_layout);
            if (!drawer1.isDrawerOpen(GravityCompat.START)) {

                drawer1.openDrawer(GravityCompat.START);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor("#E86A7F"));
                }

            }

        });

        // The back arrow inside the drawer closes it and restores the closed-drawer colour.
        findViewById(R.id.back_arrow).setOnClickListener(v -> {


            not_triggered = false;

            FullDrawerLayout drawerLayout = (FullDrawerLayout) findViewById(R.id.drawer_layout);

            drawerLayout.closeDrawers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#AFBEF7"));
            }


        });


    }

    /**
     * Posts the messaging token and user_id as form parameters to Constants.upload_token. The
     * response is only logged and errors are ignored.
     */
    private void uploadToken(String token) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_token,
                response -> System.out.println("//////distress_response " + response),
                error -> {
                    //handle the error from volley
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so user_id is read at send time
                // rather than when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                String user_id = Constants.credentialsSharedPreferences.getString("user_id", "0");
                Objects.requireNonNull(user_id);
                params.put("user_id", user_id);
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        // Timeout, retry count and backoff multiplier all come from Constants and are shared by
        // every request here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,  //Initial timeout in milliseconds
                Constants.MAX_RETRIES,
                Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Maps one character to a drawable resource URI. Android resource names cannot begin with a
     * digit or contain '.', so these map to spelled names: "7" gives ".../drawable/seven". Any
     * other character is used as the name unchanged. If no drawable matches, the callers' attempt
     * to open the URI fails and they use the gender default.
     */
    private String getLetterPic(String s) {

        String imageUri = "android.resource://com.ixledor.application/drawable/" + s;
        if (s.equals(".")) {
            imageUri = "android.resource://com.ixledor.application/drawable/dot";

        }
        if (s.equals("0")) {
            imageUri = "android.resource://com.ixledor.application/drawable/zero";

        }
        if (s.equals("1")) {
            imageUri = "android.resource://com.ixledor.application/drawable/one";

        }
        if (s.equals("2")) {
            imageUri = "android.resource://com.ixledor.application/drawable/two";

        }
        if (s.equals("3")) {
            imageUri = "android.resource://com.ixledor.application/drawable/three";

        }
        if (s.equals("4")) {
            imageUri = "android.resource://com.ixledor.application/drawable/four";

        }
        if (s.equals("5")) {
            imageUri = "android.resource://com.ixledor.application/drawable/five";

        }
        if (s.equals("6")) {
            imageUri = "android.resource://com.ixledor.application/drawable/six";

        }
        if (s.equals("7")) {
            imageUri = "android.resource://com.ixledor.application/drawable/seven";

        }
        if (s.equals("8")) {
            imageUri = "android.resource://com.ixledor.application/drawable/eight";

        }
        if (s.equals("9")) {
            imageUri = "android.resource://com.ixledor.application/drawable/nine";

        }
        return imageUri;
    }


    /**
     * Shows an indefinite snackbar whose action opens the notification-policy access settings. It
     * does so only if access is still missing when the action is tapped.
     */
    private void explainDoNotDisturb() {


        com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.drawer_layout), "Please Grant 'Do Not Disturb'", com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE).setAction("Grant Access", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Objects.requireNonNull(notificationManager).isNotificationPolicyAccessGranted()) {


                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        snackbar.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-counts contacts every time the screen becomes visible, so contacts added on another
        // screen update hasContacts on return.
        new CheckContacts(this).execute();

    }

    /**
     * A cancelled pick returns straight away. Otherwise the image is decoded from the file path in
     * the MediaStore DATA column, or from the content URI when that path is missing or unreadable,
     * and it is turned upright from its EXIF orientation before upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns for any request code before anything is read.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == GALLERY) {
            if (data != null) {

                Uri contentURI = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};


                // Reads the file path from the MediaStore DATA column. Some providers give no row
                // or no such column, and picturePath stays null.
                Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }

                // Decodes from the file path first. If that fails or there is no path, it decodes
                // from the content stream.
                Bitmap bmp = picturePath != null ? BitmapFactory.decodeFile(picturePath) : null;
                if (bmp == null) {
                    try {
                        InputStream imageStream = getContentResolver().openInputStream(contentURI);
                        bmp = BitmapFactory.decodeStream(imageStream);
                        closeStream(imageStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (bmp == null) {
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    return;
                }


                // EXIF is read only from a file path. A URI-only pick keeps ORIENTATION_NORMAL and
                // the bitmap is not rotated.
                ExifInterface ei = null;
                if (picturePath != null) {
                    try {
                        File pictureFile = new File(picturePath);
                        ei = new ExifInterface(pictureFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                int orientation = ExifInterface.ORIENTATION_NORMAL;

                if (ei != null) {
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                }


                // Only the three pure rotations are handled. Flipped or transposed orientations
                // leave the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bmp = rotateBitmap(bmp, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bmp = rotateBitmap(bmp, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bmp = rotateBitmap(bmp, 270);
                        break;

                }
                // bmp is non-null here; an image that could not be decoded returned above before
                // anything was uploaded.
                Objects.requireNonNull(bmp);


                // The upload is queued before the views are updated and runs asynchronously on the
                // shared queue.
                uploadImage(bmp);

                try {
                    // Rebuilds the placeholder the same way onCreate does, so the new image loads
                    // over the user's letter or gender default.
                    String storedName = Constants.credentialsSharedPreferences.getString("name", "");
                    Uri uri = Uri.parse(getLetterPic(storedName == null || storedName.isEmpty() ? "" : String.valueOf(storedName.charAt(0)).toLowerCase()));
                    Drawable drawable;
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        drawable = Drawable.createFromStream(inputStream, uri.toString());
                        closeStream(inputStream);
                    } catch (FileNotFoundException e) {
                        if (user_gender.equals("Male")) {
                            drawable = getResources().getDrawable(R.drawable.man_default);

                        } else {
                            drawable = getResources().getDrawable(R.drawable.woman_other);

                        }
                    }
                    // Decodes the picked image again. It throws IOException if the image cannot be
                    // read, which skips saving user_pic and shows the failure toast.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    Picasso.get().load(contentURI).placeholder(drawable).fit().centerCrop().into(profile);
                    System.out.println("we have it " + contentURI);

                    // Closes a silent-mode or contacts dialog that is still up, since the user is
                    // back on this screen.
                    if (cdd != null && cdd.isShowing()) {
                        cdd.dismiss();
                    }

                    if (bitmap != null) {

                        // Storing the URI makes onCreate load this local image next time instead
                        // of the server copy.
                        credentialsEditor.putString("user_pic", String.valueOf(contentURI));
                        credentialsEditor.apply();
                        Picasso.get().load(contentURI).placeholder(drawable).fit().centerCrop().into(toolbar_profile);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * Rotates about the origin. createBitmap sizes the result to the rotated bounds, so a 400x300
     * bitmap turned 90 degrees becomes 300x400. Passing true filters pixels during the transform.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Accepts null and swallows a failing close after printing it, so callers need no try block of
     * their own.
     */
    private static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the queue on first use and returns that same instance afterwards, so all requests
     * share one cache and one set of dispatchers.
     */
    private RequestQueue getRequestQueue() {
        if (rQueue == null) {
            rQueue = Volley.newRequestQueue(this);
        }
        return rQueue;
    }

    /**
     * Removes the connectivity listener so the checker stops calling this activity, then stops the
     * queue's dispatchers if a queue was ever created.
     */
    @Override
    protected void onDestroy() {
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        if (rQueue != null) {
            rQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it. DEFAULT encoding adds
     * line breaks, and the text is about four thirds of the JPEG size: 3 MB becomes about 4 MB. It
     * is posted as JSON with a millisecond-timestamp name and the user_id.
     */
    private void uploadImage(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        try {
            // If a put throws, the catch only logs it, and the partly filled object is still sent
            // below.
            jsonObject = new JSONObject();
            String imgname = String.valueOf(Calendar.getInstance().getTimeInMillis());
            jsonObject.put("name", imgname);
            jsonObject.put("image", encodedImage);
            String user_id = Constants.credentialsSharedPreferences.getString("user_id", "0");
            Objects.requireNonNull(user_id);
            jsonObject.put("user_id", user_id);

        } catch (JSONException e) {
            Log.e("JSONObject Here", e.toString());
        }

        // The response handler clears the queue's cache. Errors are only logged and the local
        // image is already set, so a failed upload is not shown to the user.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , Constants.upload_gallery_image
                , jsonObject, response -> {
            Log.e("aaaaaaa", response.toString());

            // rQueue is set by getRequestQueue before the request is added, so it is set by the
            // time this response runs.
            rQueue.getCache().clear();
        }, error -> Log.e("aaaaaaa", error.toString()));

        getRequestQueue().add(jsonObjectRequest);

    }


    //Checks location permission on android 6.0 and above
    public boolean checkLocationPermission() {


        // Returns true only when fine location is already granted. Otherwise it requests the
        // permission and returns false, and the user's answer arrives later through the permission
        // result callback.
        if (ContextCompat.checkSelfPermission(Home.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, the explanation snackbar is shown and the permission is
            // also requested at once. Its "Grant Access" action can request it again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Home.this, Manifest.permission.ACCESS_FINE_LOCATION)) {


                com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.distressTimerHome), "The app needs to know your location so that it may accurately send your distress during an emergency.", com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE).setAction("Grant Access", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(Home.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                });
                snackbar.show();


                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                ActivityCompat.requestPermissions(Home.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {

                ActivityCompat.requestPermissions(Home.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {

            return true;
        }


    }

    /**
     * Counts the stored emergency contacts off the main thread and hands the count to setResult.
     * The weak reference lets a closed screen be collected; the count is then null and setResult
     * is skipped.
     */
    public static class CheckContacts extends AsyncTask<Void, Void, Integer> {

        public Context context;
        private WeakReference<Home> activityReference;

        public CheckContacts(Home context) {
            this.context = context;

            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Void... objs) {
            Home activity = activityReference.get();
            if (activity != null) {


                // Uses the static db, so it works only after onCreate has assigned it.
                return db.emergencyContactDao().totalRows();


            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Home activity = activityReference.get();
            // Null when the screen has gone before the count came back; the result is null only
            // then.
            if (activity != null) {
                activity.setResult(result);
            }

        }
    }

    /**
     * Zero or fewer stored contacts means none are known. Online, they are fetched from the
     * server; offline, the contacts dialog is shown and the long press stays blocked. For example,
     * 0 rows while online calls loadContactsOnline, and 3 rows set hasContacts to true. The
     * Integer is unboxed, so it must not be null here.
     */
    private void setResult(Integer result) {

        if (result <= 0) {

            //Check if phone is online then fetch the contacts from online server and save to database.
            if (Constants.is_internet) {
                loadContactsOnline();

            } else {

                cdd = new CustomDialogClassGeneric("Contacts", "CONTACTS", Home.this, "", "", "");

                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                if (!cdd.isShowing()) {
                    cdd.show();
                }

                hasContacts = false;
            }

        } else {
            hasContacts = true;
        }

    }


    @SuppressLint("ShowToast")
    private void loadContactsOnline() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.check_contacts,
                response -> {

                    if (!response.isEmpty()) {
                        System.out.println("SSSS " + response);
                        String error = "";
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.getJSONArray("emergency_contacts");
                            if (array.length() > 0) {

                                for (int n = 0; n < array.length(); n++) {
                                    JSONObject object = array.getJSONObject(n);
                                    error = object.getString("error");
                                    // getString throws when a key is missing, which ends the loop
                                    // and leaves error at the last value read.
                                    object.getString("message");

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Objects.requireNonNull(error);
                        if (error.equals("0")) {

                            // hasContacts is set before the inserts finish, so a long press
                            // straight after this can reach DistressTimer while rows are still
                            // being written.
                            hasContacts = true;

                            try {
                                JSONObject json = new JSONObject(response);
                                JSONArray array = json.getJSONArray("emergency_contacts");
                                if (array.length() > 0) {

                                    for (int n = 0; n < array.length(); n++) {

                                        JSONObject object = array.getJSONObject(n);

                                        String name = object.getString("name");
                                        String phone_number = object.getString("phone");
                                        String usalama_id = object.getString("usalama_id");

                                        // Each contact gets its own InsertTask; two entries with
                                        // error "0" start two background inserts.
                                        saveIntoDb(name, phone_number, usalama_id);


                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {

                            cdd = new CustomDialogClassGeneric("Contacts", "CONTACTS", Home.this, "", "", "");

                            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

                            if (!cdd.isShowing()) {
                                cdd.show();
                            }

                            hasContacts = false;
                        }


                    } else {

                        cdd = new CustomDialogClassGeneric("Contacts", "CONTACTS", Home.this, "", "", "");

                        Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

                        if (!cdd.isShowing()) {
                            cdd.show();
                        }

                        hasContacts = false;

                    }


                }, volleyError -> {
            System.out.println("volleyError response " + volleyError.getMessage());

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                String user_id = Constants.credentialsSharedPreferences.getString("user_id", "0");
                Objects.requireNonNull(user_id);
                params.put("user_id", user_id);

                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,  //Initial timeout in milliseconds
                Constants.MAX_RETRIES,
                Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Copies the three fields into a new entity and queues its insertion. The shared
     * emergencyContact field is replaced on every call.
     */
    private void saveIntoDb(String name, String phone_number, String usalama_id) {

        emergencyContact = new EmergencyContact();
        emergencyContact.name = name;
        emergencyContact.phone_number = phone_number;
        emergencyContact.usalama_id = usalama_id;


        new InsertTask(Home.this, emergencyContact).execute();

    }

    /**
     * Inserts one contact on a background thread and always reports success. A failing insert
     * throws inside doInBackground instead of returning false.
     */
    public static class InsertTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Home> activityReference;
        private EmergencyContact contact;

        InsertTask(Home context, EmergencyContact contact) {
            activityReference = new WeakReference<>(context);

            //hold a reference to contact for later
            this.contact = contact;
        }

        @Override
        protected Boolean doInBackground(Void... objs) {
            Home activity = activityReference.get();

            System.out.println("Performing insertion " + contact.usalama_id);


            //insert into the database
            db.emergencyContactDao().insertAll(contact);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            // The background step always returns true, so this branch runs whenever onPostExecute
            // is reached.
            if (result) {
                //send the saved contact back as the activity result
                Home activity = activityReference.get();
                if (activity != null) {
                    activity.setResultInsert(contact);
                }
                System.out.println("Note string " + contact.toString());
            }
        }

    }

    /**
     * Sets the Activity's own result code 1 with the contact's toString under "note". Each insert
     * overwrites the previous one, and it matters only if Home was started for a result.
     */
    private void setResultInsert(EmergencyContact contact) {
        setResult(1, new Intent().putExtra("note", contact.toString()));

    }

    /**
     * Posts user_id to Constants.check_active_user and reads "status" from the last element of the
     * "user" array. "Inactive" clears the active and login flags and sends the user to LogIn.
     * "Active", any other value, an empty response or a network error leaves the user where they
     * are.
     */
    public void isUserActive() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.check_active_user,
                response -> {
                    if (!response.isEmpty()) {
                        System.out.println("SSSS " + response);
                        String status = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("user");
                            if (jsonArray.length() > 0) {
                                for (int n = 0; n < jsonArray.length(); n++) {
                                    JSONObject object = jsonArray.getJSONObject(n);
                                    status = object.getString("status");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // status starts as "" and stays so when parsing fails, which matches
                        // neither branch.
                        if (Objects.requireNonNull(status).equals("Active")) {

                        } else if (status.equals("Inactive")) {
                            credentialsEditor.putString("is_active", "false");
                            credentialsEditor.putString("logged_in", "false");
                            credentialsEditor.apply();
                            Intent intent = new Intent(Home.this, LogIn.class);
                            startActivity(intent);
                            finish();
                            finishAffinity();
                        }
                    }
                }, volleyError -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                String user_id = Constants.credentialsSharedPreferences.getString("user_id", "0");
                Objects.requireNonNull(user_id);
                params.put("user_id", user_id);

                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,  //Initial timeout in milliseconds
                Constants.MAX_RETRIES,
                Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TAG", "Measurement Log Activity has Resumed.");
        FullDrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Returning to this screen with the drawer open closes it and restores the closed-drawer
        // colour. The close-button handlers also close the drawer before leaving, and this covers
        // a drawer left open by a swipe.
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawers();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#AFBEF7"));
            }

        }

    }

    @Override
    public void onBackPressed() {

        FullDrawerLayout drawer = (FullDrawerLayout) findViewById(R.id.drawer_layout);


        // Back closes an open drawer first and does not count toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawers();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#AFBEF7"));
            }

        } else {

            backPressCount = backPressCount + 1;
            if (backPressCount == 1) {

                FBCustomToast fBCustomToast = new FBCustomToast(this);
                fBCustomToast.setMsg("Press back again to exit");
                fBCustomToast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From API 21, finishAndRemoveTask also removes the task from recents. Older
                    // versions only finish the activities in the task.
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }

            }


        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // The flag is set the first time the window gains focus; later focus changes leave it
        // unchanged.
        if (hasFocus) {
            if (!hasAnimationStarted) {
                hasAnimationStarted = true;

            }
        }

    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        // Updates the shared flag read by the profile picker and by setResult to choose between
        // online and offline paths.
        Constants.is_internet = isConnected;


        if (!isConnected) {

            disconnectCount = disconnectCount + 1;
        } else {


            // The back-online snackbar appears only after at least one disconnect. Starting online
            // shows nothing; a drop raises the count to 1, and the next reconnect shows it.
            if (disconnectCount > 0) {

                com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.drawer_layout), "Yaay,back online!", com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.green));
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                textView.setTypeface(font);
                snackbar.show();

            }


        }


    }

}
