/*
 * Shows the user's active circle on a map and in a member list, and keeps sending the device's
 * location to the server. onCreate can take a circle from a deep link or a "data" extra and store
 * it in shared preferences; it then wires the buttons and starts continuous location updates. Each
 * location is geocoded on a worker thread and uploaded, and the upload reply starts a member fetch
 * that fills the list and places one marker per member through an AsyncTask. Shared preferences
 * hold the state: every request reads the user and circle ids from them, and several replies
 * rewrite them. All Volley requests go through one lazily created queue, which onDestroy stops.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.CircleMemberAdapter;
import com.ixledor.application.beans.CircleMember;
import com.ixledor.application.dialogs.CreateCircle;
import com.ixledor.application.dialogs.CustomDialogCircles;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;
import com.ixledor.application.dialogs.LoaderDialogGeneral;
import com.ixledor.application.services.MyLocationService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map-ready callback, member-list click receiver and connectivity listener; the
 * map reference stays null until onMapReady runs.
 */
public class MyCirclesActivity extends AppCompatActivity implements OnMapReadyCallback, CircleMemberAdapter.CircleMemberClick, GoogleMap.OnMarkerClickListener, InternetConnectivityListener {

    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult matches it to dial the
     * number saved in clickedPhone.
     */
    public static final int REQUEST_PHONE_CALL = 3;
    ShadowLayout shadowbutton, add_contact, add_contact2;

    /**
     * Created once in onCreate over Constants.credentialsSharedPreferences. Each write path ends
     * with apply, so later reads see the new values at once while the disk write happens in the
     * background.
     */
    private SharedPreferences.Editor credentialsEditor;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the last confirmation dialog built by a click or a status reply, so onPause and onStop
     * can dismiss it.
     */
    CustomDialogClassGeneric cdd;

    LatLng myPlace;
    LatLng myCircles2;

    /**
     * Coordinates of the latest location, written by the location callback and by the
     * last-known-location reads.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;

    private FusedLocationProviderClient mFusedLocationClient;


    /**
     * Static list shared with CircleMemberAdapter. It is cleared and refilled in place, so any
     * adapter built over it shows the new rows once notified or rebound.
     */
    public static List<CircleMember> circleMemberList;
    RelativeLayout relativeSwitchCircle, relativeCreateCircle;
    private RecyclerView rv;

    RelativeLayout firstLayout, secondLayout;

    LatLng myCircles5;
    LatLng myCircles3;
    LatLng myCircles4;


    private double wayLatitude2 = 0.0, wayLongitude2 = 0.0;
    private double wayLatitude3 = 0.0, wayLongitude3 = 0.0;
    private double wayLatitude4 = 0.0, wayLongitude4 = 0.0;
    private double wayLatitude5 = 0.0, wayLongitude5 = 0.0;

    //location updates
    private boolean isContinue = false;

    //GPS
    private boolean isGPS = false;
    /**
     * Built in onCreate. getLocation, onStart and the permission and GPS results register it, and
     * onStop removes it.
     */
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;


    /**
     * Request code for the SEND_SMS prompt. onRequestPermissionsResult has no case for it, so the
     * answer only changes the permission state.
     */
    private static final int SMS_REQ_CODE = 1;
    /**
     * Locality of the last geocoded address. The geocoder's worker thread writes it, and
     * GeocoderHandler reads it as a fallback.
     */
    static String addressLocality = "";

    /**
     * Request code used when fine and coarse location are asked for together.
     */
    public static final int LOCATION_REQUEST = 1000;
    /**
     * Request code that onActivityResult treats as the answer to the turn-on-GPS prompt.
     */
    public static final int GPS_REQUEST = 1001;
    LottieAnimationView loader;
    ImageView muted_logo;
    CircleMemberAdapter circleMemberAdapter;
    /**
     * True from onStart or onResume until onPause or onStop. checkCircleStatus shows the expired
     * dialog only while it is set, so a late reply does not open a dialog over a hidden screen.
     */
    static boolean active;
    public LoaderDialogGeneral loaderDialogGeneral;
    TextView circleName, inviteCircleCode, circles_title;
    private String circle_id;
    private String circle_name;
    private String circle_creator_id;
    ImageView menu, inviteSent, notificationNews, profile_pic;
    private GoogleMap mMap;
    LinearLayout chat, exit, share_circles;
    TextView expiryDateText, pressPlus;
    /**
     * Number of the member whose call button was pressed last, kept so the dial can happen after
     * the permission prompt returns.
     */
    String clickedPhone = "";

    TextView letsGetStarted;
    RelativeLayout counter_holder;
    TextView counter_text, load_text, muted_text, inviteExpire;

    SlidingUpPanelLayout sliding_layout;
    ImageView refresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = this.getSharedPreferences("CredentialsPrefs", 0);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // The theme has to be set before setContentView inflates the layout, or the views keep the
        // default theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_my_circles);
        // Registers this activity for connectivity changes; onDestroy removes the listener again.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        exit = findViewById(R.id.exit);
        chat = findViewById(R.id.chat);
        refresh = findViewById(R.id.refresh);

        counter_holder = findViewById(R.id.counter_holder);
        counter_text = findViewById(R.id.counter_text);

        // Asks for SEND_SMS right away if it is not yet granted; the upload path repeats this
        // check for every location it sends.
        checkForSmsPermission();
        // The counter badge shows only when the stored circle counter is not "0"; a missing value
        // counts as "0" and hides the badge.
        if (!Constants.credentialsSharedPreferences.getString(Constants.circle_counter, "0").equals("0")) {
            counter_holder.setVisibility(View.VISIBLE);
            counter_text.setText(Constants.credentialsSharedPreferences.getString(Constants.circle_counter, "0"));
        } else {
            counter_holder.setVisibility(View.INVISIBLE);
        }
        if (counter_text.getText().toString().equals("0")) {
            counter_holder.setVisibility(View.INVISIBLE);
        }
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Bar colours can only be set from Lollipop on, so older devices keep the theme's
            // bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
                window.setStatusBarColor(Color.parseColor("#202C38"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        // getMapAsync calls onMapReady later on the main thread, and mMap stays null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCirclesActivity.this, Home.class);
                startActivity(intent);
            }
        });


        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent i1 = new Intent(this, MyProfileActivity.class);
            i1.putExtra("FROM", "MyCirclesActivity");                               //pass intent to next page
            startActivity(i1);
            Animatoo.animateFade(this);
        });


        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent i = new Intent(this, TabbedNewsLogsHome.class);
            i.putExtra("FROM", "MyCirclesActivity");
            startActivity(i);
            Animatoo.animateSlideLeft(this);
        });


        if (!Constants.credentialsSharedPreferences.getString("user_pic", "").equals("")) {
            Picasso.get()
                    .load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable) //this is optional the image to display while the url image is downloading
                    .into(profile_pic);
        } else {
            Picasso.get()
                    .load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable) //this is optional the image to display while the url image is downloading
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }

        // A circle invite can arrive as link data or as a "data" extra; when both are present and
        // the extra is non-empty, the extra wins.
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        Uri data = null;
        String prefix = null;
        if (appLinkData != null) {
            data = getIntent().getData();
            List<String> params = data.getPathSegments();

            if (params.size() > 0)
                prefix = params.get(0);
        }
        //Would you like to join the circle?
        String stringExtra = getIntent().getStringExtra("data");
        System.out.println("Daaaaaata " + data + " prefix " + prefix);
        String circle_url = null;
        if (data != null) {
            circle_url = data.toString();
        }
        if (stringExtra != null && !stringExtra.equals(""))
            circle_url = stringExtra;

        // The last path segment is split on commas into id, name and creator. For a last segment
        // of "42,Family,7" the active circle becomes 42, named Family, owned by user 7. With fewer
        // than three parts nothing is stored.
        if (circle_url != null) {
            String[] array = circle_url.split("/");
            String coarr = array[array.length - 1];

            String[] circle_coarr = coarr.split(",");
            System.out.println("coarr " + coarr);
            if (circle_coarr.length >= 3) {
                circle_id = String.valueOf(circle_coarr[0]);
                circle_name = String.valueOf(circle_coarr[1]);
                circle_creator_id = String.valueOf(circle_coarr[2]);
                credentialsEditor.putString(Constants.current_active_circle, circle_id);
                credentialsEditor.putString(Constants.current_active_circle_name, circle_name);
                credentialsEditor.putString(Constants.current_active_circle_owner_id, circle_creator_id);
                // The invite carries no expiry, so the expiry is blanked here and later replies
                // fill it in.
                credentialsEditor.putString(Constants.current_active_circle_expiry, "");
                credentialsEditor.apply();
                System.out.println("Would you like to join the circle?");
                System.out.println("Circle ID" + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0") + " Circle name " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "0") + " Circle owner ID " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0"));
            }


        }
        muted_logo = findViewById(R.id.muted_logo);
        loader = findViewById(R.id.loader);
        load_text = findViewById(R.id.load_text);
        muted_text = findViewById(R.id.muted_text);

        share_circles = findViewById(R.id.share_circles);
        expiryDateText = findViewById(R.id.expiryDateText);
        pressPlus = findViewById(R.id.pressPlus);
        rv = findViewById(R.id.rv);

        // The list starts empty on every create; getCircleMembers fills it, and initializeData
        // binds the adapter to it.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        circleMemberList = new ArrayList<>();
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        inviteCircleCode = findViewById(R.id.inviteCircleCode);
        circles_title = findViewById(R.id.circles_title);

        letsGetStarted = findViewById(R.id.letsGetStarted);

        circleName = findViewById(R.id.circleName);

        relativeCreateCircle = findViewById(R.id.relativeCreateCircle);


        inviteExpire = findViewById(R.id.inviteExpire);
        inviteSent = findViewById(R.id.inviteSent);
        sliding_layout = findViewById(R.id.sliding_layout);

        firstLayout = findViewById(R.id.firstLayout);
        secondLayout = findViewById(R.id.secondLayout);
        add_contact = findViewById(R.id.add_contact);
        add_contact2 = findViewById(R.id.add_contact2);
        // Only one of the two SOS buttons is visible at a time; the panel listener below swaps
        // them as the panel changes state.
        add_contact2.setVisibility(View.GONE);
        relativeSwitchCircle = findViewById(R.id.relativeSwitchCircle);


        PushDownAnim.setPushDownAnimTo(relativeCreateCircle).setOnClickListener(view -> {

            // A Lite user may create a circle only while the stored total is below the stored
            // allowance. For example, a total of 2 and an allowance of 3 opens the dialog, while a
            // total of 3 falls through. Both values are parsed with Integer.parseInt, so a
            // non-numeric stored value throws here.
            if (Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite") && Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_total_circle_number", "0")) < Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_circle_number", "0"))) {
                CreateCircle cdd = new CreateCircle(MyCirclesActivity.this);
                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                cdd.show();
            } else {
                // Any package other than Lite may always create another circle.
                if (!Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite")) {
                    CreateCircle cdd = new CreateCircle(MyCirclesActivity.this);
                    Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    cdd.show();

                }
                // Reached for a stored Lite package at or above its allowance: offers the
                // subscription screen instead of the create dialog.
                if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                    Snackbar snackbar = Snackbar.make(sliding_layout, "Upgrade to premium to add more circles", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyCirclesActivity.this, R.color.colorAccent));
                    // change snackbar text font
                    int snackbarTextId = com.google.android.material.R.id.snackbar_text;
                    TextView textView = snackbar.getView().findViewById(snackbarTextId);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite"))
                        snackbar.setAction("Upgrade", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(MyCirclesActivity.this, Subscriptions.class));
                                Animatoo.animateSlideLeft(MyCirclesActivity.this);
                            }
                        });
                    snackbar.show();
                }
            }
        });
        // Queues a status check, then recreates the screen by finishing and restarting with the
        // same intent, so onCreate runs again with whatever circle is stored.
        PushDownAnim.setPushDownAnimTo(refresh).setOnClickListener(view -> {
            checkCircleStatus();
            refresh.setColorFilter(Color.parseColor("#d9d9d9"));
            finish();
            startActivity(getIntent());
        });
        PushDownAnim.setPushDownAnimTo(chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCirclesActivity.this, CirclesChat.class);
                startActivity(intent);
                Animatoo.animateSlideUp(MyCirclesActivity.this);
            }
        });


        PushDownAnim.setPushDownAnimTo(exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("Pleeeeease " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0") + " " + Constants.credentialsSharedPreferences.getString("user_id", ""));
                // The circle's owner gets the admin exit dialog and every other member gets the
                // plain one; the two differ only in the type string passed to
                // CustomDialogClassGeneric.
                if (Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0").equals(Constants.credentialsSharedPreferences.getString("user_id", ""))) {

                    cdd = new CustomDialogClassGeneric("Confirmation", "EXIT_CIRCLE_ADMIN", MyCirclesActivity.this, "", "", "");
                    Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                    if (!cdd.isShowing()) {
                        cdd.show();
                    }
                } else {
                    cdd = new CustomDialogClassGeneric("Confirmation", "EXIT_CIRCLE", MyCirclesActivity.this, "", "", "");
                    Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                    if (!cdd.isShowing()) {
                        cdd.show();
                    }
                }
            }
        });

        PushDownAnim.setPushDownAnimTo(relativeSwitchCircle).setOnClickListener(view -> {
            CustomDialogCircles cdd = new CustomDialogCircles(MyCirclesActivity.this);
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            cdd.show();
        });


        //Animation for CIRCLE SENT
        PushDownAnim.setPushDownAnimTo(inviteSent).setOnClickListener(view -> {
            // The panel swap waits for onAnimationEnd so the fade-out is visible before the
            // invite-sent layout is hidden.
            Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            secondLayout.startAnimation(animationFadeOut);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    secondLayout.setVisibility(View.INVISIBLE);
                    firstLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        });
        // Both SOS buttons open the same confirmation; which one is on screen depends on the
        // sliding panel's state.
        PushDownAnim.setPushDownAnimTo(add_contact2).setOnClickListener(view -> {
            cdd = new CustomDialogClassGeneric("Confirmation", "SEND_SOS", this, "", "", "");
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
            if (!cdd.isShowing()) {
                cdd.show();
            }
        });

        PushDownAnim.setPushDownAnimTo(add_contact).setOnClickListener(view -> {
            cdd = new CustomDialogClassGeneric("Confirmation", "SEND_SOS", this, "", "", "");
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
            if (!cdd.isShowing()) {
                cdd.show();
            }
        });


        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                System.out.println("Slided");

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Animation animationFadeOut = AnimationUtils.loadAnimation(MyCirclesActivity.this, R.anim.fade_out);
                Animation animationFadeIn = AnimationUtils.loadAnimation(MyCirclesActivity.this, R.anim.fade_in);
                System.out.println("previousState.toString()" + previousState.toString());
                System.out.println("newState.toString()" + newState.toString());
                // The state is compared by name. Any state other than COLLAPSED, including
                // expanded, anchored or dragging, shows the second SOS button.
                if (newState.toString().equals("COLLAPSED")) {
                    add_contact2.setVisibility(View.GONE);
                    add_contact.setVisibility(View.VISIBLE);
                } else {
                    add_contact2.setVisibility(View.VISIBLE);
                    add_contact.setVisibility(View.GONE);
                }
            }
        });

        //Finding current location
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks for high-accuracy locations every two minutes, and accepts them as often as every
        // 30 seconds when they are available sooner.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(120000);
        locationRequest.setFastestInterval(30000);
        GpsUtils gpsUtils = new GpsUtils(this);
        // The callback stores whether GPS is on in isGPS, and the check after the callback setup
        // reads that value.
        gpsUtils.turnGPSOn(isGPSEnable -> isGPS = isGPSEnable);
        PushDownAnim.setPushDownAnimTo(share_circles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCirclesActivity.this, CircleContacts.class);
                startActivity(intent);
            }

        });
        System.out.println("Circle Name Saved " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0"));
        // A stored circle id other than "0" means a circle is active; "0" is the value written
        // when no circle is set or the circle expired.
        if (!Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
            //Circle name and Invite code
            circles_title.setVisibility(View.GONE);
            letsGetStarted.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
            circleName.setText(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "Circle Name"));


            // Only the circle's owner gets the share button.
            if (Constants.credentialsSharedPreferences.getString("user_id", "0").equals(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0"))) {
                if (!(share_circles.getVisibility() == View.VISIBLE)) {
                    share_circles.setVisibility(View.VISIBLE);
                }

            } else {
                share_circles.setVisibility(View.INVISIBLE);
            }
            expiryDateText.setText("Expires on: " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_expiry, ""));
            // With a stored circle, refreshes the user's circle total and checks whether the
            // circle is still valid.
            updateCircleStatus();
            checkCircleStatus();
        } else {
            // prepare the loader dialog
            loaderDialogGeneral = new LoaderDialogGeneral(MyCirclesActivity.this, "Loading Circles...");
            Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            // The loader is prepared but not shown here; getLatestCircle dismisses it only when it
            // exists.
            loaderDialogGeneral.setCancelable(false);
        }

        // Chat and exit are hidden here in every case. onResume, which runs after onCreate, and
        // the location callback show them again while a circle is active.
        chat.setVisibility(View.GONE);
        exit.setVisibility(View.GONE);
        //update circle status and Circles counter
        updateCircleStatus();


        // Runs on the main thread for each batch of locations. Each location stores its
        // coordinates, starts a geocode and empties the member list. With an active circle and
        // continuous mode, it also clears the map, refreshes the circle total and uploads the
        // location. Without continuous mode, the callback unregisters itself after the first
        // location, which makes the request one-shot.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        getAddressFromLocation(location, MyCirclesActivity.this, new GeocoderHandler());
                        // The list is emptied so the coming member fetch does not add to stale
                        // rows. The adapter is told at once so it never shows rows that are gone.
                        circleMemberList.clear();
                        if (circleMemberAdapter != null) {
                            circleMemberAdapter.notifyDataSetChanged();
                        }
                        if (!Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
                            chat.setVisibility(View.VISIBLE);
                            exit.setVisibility(View.VISIBLE);
                            if (isContinue) {
                                // The map is wiped before the upload, because the upload's reply
                                // triggers a member fetch that redraws every member's marker.
                                mMap.clear();
                                updateCircleStatus();
                                uploadCircleCoordinates(location);
                            }
                            if (!isContinue && mFusedLocationClient != null) {
                                mFusedLocationClient.removeLocationUpdates(locationCallback);
                            }
                        } else {
                            boolean IC = isContinue;
                            if (!isContinue && mFusedLocationClient != null) {
                                mFusedLocationClient.removeLocationUpdates(locationCallback);
                            }
                        }
                    }

                }
            }
        };



        // Without GPS the rest of startup is skipped. When the GPS prompt returns RESULT_OK,
        // onActivityResult runs the same three steps.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }

        // Continuous mode makes getLocation register for repeated updates instead of reading the
        // last known location.
        isContinue = true;
        getLocation();


        // MyLocationService runs in addition to this screen's own location updates.
        startService(new Intent(this, MyLocationService.class));



        getPackageDetails();

    }

    /**
     * Fetches the user's package and stores its fields. Each entry in package_bundle overwrites
     * the shared keys, so the last entry wins, while the two counts are set only by entries with
     * the matching description. The changes are applied whenever the reply is non-empty, even if
     * parsing stops part way with a JSONException, so whatever was put before the error is kept.
     */
    public void getPackageDetails() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.get_package_details, response -> {
            System.out.println("SSSS " + response);
            if (!response.isEmpty()) {
                try {
                    //Getting package_bundle json array
                    JSONArray package_bundle = new JSONObject(response).getJSONArray("package_bundle");
                    if (package_bundle.length() > 0) {
                        for (int i = 0; i < package_bundle.length(); i++) {
                            JSONObject package_d = package_bundle.getJSONObject(i);

                            credentialsEditor.putString("package_id", package_d.getString("package_id"));
                            credentialsEditor.putString("package_bundle_id", package_d.getString("package_bundle_id"));
                            credentialsEditor.putString("package_name", package_d.getString("name"));
                            if (package_d.getString("package_description").equals("My Emergency Contacts"))
                                credentialsEditor.putString("my_emergency_contact_number", package_d.getString("quantity"));

                            if (package_d.getString("package_description").equals("My Circles(number)"))
                                credentialsEditor.putString("my_circle_number", package_d.getString("quantity"));

                            credentialsEditor.putString("package_bundle_description", package_d.getString("package_bundle_description"));
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                credentialsEditor.apply();
            }
        }, error -> {
            //printing the error if it occurs
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {
                //creating a hashtable object to send parameters to the url
                Map<String, String> params = new Hashtable<>();
                // The "0" default keeps the value non-null, which the Hashtable requires, since it
                // throws NullPointerException on null values.
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));


                return params;
            }
        };

        //creating a request queue
        RequestQueue requestQueue = getRequestQueue();

        //adding the string request to request queue
        requestQueue.add(stringRequest);

    }

    private void exitCircles() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.exit_user_from_circle, s -> {
            System.out.println("my_circles " + s);
            loaderDialogGeneral.dismiss();
        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0"));
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server whether the active circle is still valid. "EXPIRED" resets the stored
     * circle, shows a non-cancelable dialog only while the screen is active, and prepares a
     * loader. "INACTIVE" shows a non-cancelable dialog whether or not the screen is active. Any
     * other reply, and any network error, changes nothing.
     */
    private void checkCircleStatus() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.check_circles_expiry, s -> {
            System.out.println("checkCircleStatus " + s);
            if (s.equals("EXPIRED")) {
                // Writing "0" as the circle id makes every later active-circle check fail until
                // another circle is stored.
                credentialsEditor.putString(Constants.current_active_circle_owner_id, "0");
                credentialsEditor.putString(Constants.current_active_circle_name, "Circle Name");
                credentialsEditor.putString(Constants.current_active_circle, "0");
                credentialsEditor.putString(Constants.current_active_circle_expiry, "Expires on:");
                credentialsEditor.apply();
                cdd = new CustomDialogClassGeneric("Expired Circle", "EXPIRED_CIRCLE", this, "", "", "");
                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                if (!cdd.isShowing()) {
                    if (active)
                        cdd.show();
                }

                // After the reset the label shows the default "Circle Name".
                circleName.setText(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "Circle Name"));
                // Cancelable is turned off after show. The dialog stays in cdd either way, so
                // onPause and onStop can still dismiss it.
                cdd.setCancelable(false);

                // prepare the loader dialog
                loaderDialogGeneral = new LoaderDialogGeneral(MyCirclesActivity.this, "Loading Circles...");
                Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                loaderDialogGeneral.setCancelable(false);
            } else if (s.equals("INACTIVE")) {
                cdd = new CustomDialogClassGeneric("Inactive Circle", "INACTIVE_CIRCLE", this, "", "", "");
                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                if (!cdd.isShowing()) {
                    cdd.show();
                }
                //Dialog cannot be dismissed by the user
                cdd.setCancelable(false);

                loaderDialogGeneral = new LoaderDialogGeneral(this, "Adding you to Circles...");
                Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                loaderDialogGeneral.setCancelable(false);
            }
        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("current_active_circle", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, ""));
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    private Circle lastUserCircle;
    private long pulseDuration = 1000;
    private ValueAnimator lastPulseAnimator;


    private void addPulsatingEffect(LatLng userLatlng, Location location, float radius) {


        if (lastPulseAnimator != null) {
            lastPulseAnimator.cancel();
            Log.d("onLocationUpdated: ", "cancelled");

        }

        if (lastUserCircle != null)
            lastUserCircle.setCenter(userLatlng);

        lastPulseAnimator = valueAnimate(getDisplayPulseRadius(location.getAccuracy()), pulseDuration, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (lastUserCircle != null) {
                    lastUserCircle.setRadius(getDisplayPulseRadius(radius));
                    lastUserCircle.setFillColor(adjustAlpha(getResources().getColor(R.color.colorAccent), 1 - animation.getAnimatedFraction()));
                } else {
                    lastUserCircle = mMap.addCircle(new CircleOptions()
                            .center(userLatlng)
                            .radius((Float) animation.getAnimatedValue())
                            .strokeColor(getResources().getColor(R.color.colorAccent))
                            .fillColor(getResources().getColor(R.color.colorAccent)));

                }
            }
        });
    }


    /**
     * Scales only the alpha channel and keeps red, green and blue. For example, alpha 255 with
     * factor 0.25 gives round(63.75) = 64.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Multiplies a radius by a factor that grows with how far the camera is zoomed out from the
     * map's maximum zoom. With a maximum of 21 and a camera zoom of 17, the difference is 4, which
     * falls in the below-4.50 band, so a radius of 10 becomes 40. Differences under 3 return the
     * radius unchanged, and each wider band uses a larger multiplier.
     */
    protected float getDisplayPulseRadius(float radius) {
        float realDifference = mMap.getMaxZoomLevel() - mMap.getCameraPosition().zoom;

        if (realDifference < 3)   // so as to make the radius of pulse correspond to immediate zoom Levels
        {
            return radius;

        } else if (realDifference < 3.70) {
            return radius * (realDifference / 2);
        } else if (realDifference < 4.50) {
            return radius * (realDifference);
        } else if (realDifference < 5.50) {
            return radius * (realDifference) * 1.5f;
        } else if (realDifference < 7) {
            return radius * (realDifference) * 2;
        } else if (realDifference < 7.80) {
            return radius * (realDifference) * 3.5f;
        } else if (realDifference < 8.50) {
            return radius * (realDifference) * 5;
        } else if (realDifference < 10) {
            return radius * (realDifference) * 10;
        } else if (realDifference < 12) {
            return radius * (realDifference) * 18;
        } else if (realDifference < 13) {
            return radius * (realDifference) * 28;
        } else if (realDifference < 16) {
            return radius * (realDifference) * 40;
        } else if (realDifference < 18) {
            return radius * (realDifference) * 60;
        } else
            return radius * (realDifference) * 80;


    }


    /**
     * Starts an animator from 0 to the given value that restarts forever. It keeps running until
     * the returned animator is cancelled.
     */
    protected ValueAnimator valueAnimate(float accuracy, long duration, final ValueAnimator.AnimatorUpdateListener updateListener) {

        Log.d("valueAnimate: ", "called");
        ValueAnimator va = ValueAnimator.ofFloat(0, accuracy);
        va.setDuration(duration);
        va.addUpdateListener(updateListener);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.RESTART);
        va.start();
        return va;
    }



    private void addUserToCircle() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.add_user_to_circle, s -> {
            System.out.println("my_circles " + s);
            loaderDialogGeneral.dismiss();
            try {
                //Getting my_circles json array
                JSONArray my_circles = new JSONObject(s).getJSONArray("my_circles");
                if (my_circles.length() > 0) {
                    for (int i = 0; i < my_circles.length(); i++) {
                        JSONObject circles_info = my_circles.getJSONObject(i);
                        System.out.println("creator_id" + circles_info.getString("creator_id"));
                        credentialsEditor.putString(Constants.current_active_circle_owner_id, circles_info.getString("creator_id"));
                        credentialsEditor.putString(Constants.current_active_circle_name, circles_info.getString("circle_name"));
                        credentialsEditor.putString(Constants.current_active_circle, circles_info.getString("circle_id"));

                        credentialsEditor.putString(Constants.current_active_circle_expiry, "Expires on:" + circles_info.getString("circle_expiry"));
                        credentialsEditor.apply();
                    }
                }
                finish();
                startActivity(getIntent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0"));
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Stores the fourth '#'-separated field of the reply as the user's circle total, which the
     * create-circle button compares with the allowance. A reply such as "a#b#c#2" stores "2". A
     * reply with fewer than four fields throws ArrayIndexOutOfBoundsException inside the listener.
     * Network errors are ignored.
     */
    public void updateCircleStatus() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.update_circle_status, s -> {
            System.out.println("update_circles " + s);

            credentialsEditor.putString("my_total_circle_number", s.split("#")[3]);
            credentialsEditor.apply();

        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Asks for the user's latest circle. For each entry it stores the circle's owner, name, id and
     * expiry, so the last entry wins; a non-empty list then triggers getCircleMembers. An empty
     * list closes this task and opens MyCirclesIntro. A JSONException leaves the stored circle as
     * it was.
     */
    private void getLatestCircle() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.get_latest_circle, s -> {
            System.out.println("my_circles " + s);
            // The loader exists only on some paths, either no circle at create or an EXPIRED
            // status, so the dismiss needs the null check.
            if (loaderDialogGeneral != null) {
                loaderDialogGeneral.dismiss();
            }
            try {
                //Getting my_circles json array
                JSONArray my_circles = new JSONObject(s).getJSONArray("my_circles");
                if (my_circles.length() > 0) {
                    for (int i = 0; i < my_circles.length(); i++) {
                        JSONObject circles_info = my_circles.getJSONObject(i);
                        credentialsEditor.putString(Constants.current_active_circle_owner_id, circles_info.getString("creator_id"));
                        credentialsEditor.putString(Constants.current_active_circle_name, circles_info.getString("circle_name"));
                        credentialsEditor.putString(Constants.current_active_circle, circles_info.getString("circle_id"));
                        // The expiry is stored with its label prefix here, whereas
                        // getCircleMembers stores the raw expiry_date.
                        credentialsEditor.putString(Constants.current_active_circle_expiry, "Expires on:" + circles_info.getString("circle_expiry"));
                        credentialsEditor.apply();
                    }
                    getCircleMembers();
                } else {

                    // finishAffinity closes this activity and the ones below it in the task, so
                    // Back from the intro screen does not return here.
                    finishAffinity();
                    finish();
                    startActivity(new Intent(this, MyCirclesIntro.class));
                    Animatoo.animateSlideRight(this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Single Volley queue for every request in this class; getRequestQueue creates it on first
     * use, and onDestroy stops it.
     */
    private RequestQueue coordinatesQueue;

    /**
     * Each new Volley queue starts its own cache and network threads, so one shared queue avoids a
     * new set of threads per request.
     */
    private RequestQueue getRequestQueue() {
        if (coordinatesQueue == null) {
            coordinatesQueue = Volley.newRequestQueue(MyCirclesActivity.this);
        }
        return coordinatesQueue;
    }

    /**
     * Posts one location with the stored address and the battery level. Volley calls getParams
     * when it sends the request, so the address is whatever GeocoderHandler has stored by then,
     * which may still belong to an earlier location because geocoding runs in parallel. Any reply
     * while a circle is active starts the loading animation and fetches the members; network
     * errors are ignored.
     */
    private void uploadCircleCoordinates(Location location) {
        // The SMS permission check and the circle-total refresh repeat for every location
        // uploaded.
        checkForSmsPermission();
        updateCircleStatus();
        System.out.println("uploadCircleCoordinates called");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.upload_circle_coordinates, s -> {
            System.out.println("uploadCircleCoordinates " + s);

            if (!Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {

                muted_logo.setVisibility(View.INVISIBLE);
                loader.setVisibility(View.VISIBLE);
                pressPlus.setVisibility(View.INVISIBLE);
                load_text.setVisibility(View.VISIBLE);
                muted_text.setVisibility(View.INVISIBLE);
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    loader.setAnimation("usalama_large_white.json");
                } else {
                    loader.setAnimation("usalama_large.json");
                }
                loader.playAnimation();
                loader.setRepeatCount(Animation.INFINITE);
                loader.setRepeatMode(ValueAnimator.REVERSE);
                //Get An updated list of the members in this  circle
                getCircleMembers();
            }

        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("current_active_circle", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, ""));
                params.put("my_latitude", String.valueOf(location.getLatitude()));
                params.put("my_longitude", String.valueOf(location.getLongitude()));
                params.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                params.put("my_speed", String.valueOf(location.getSpeed()));
                // Speed and bearing accuracy exist only from API 26 on; older devices send "0" for
                // both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                } else {
                    params.put("my_speed_accuracy", "0");
                }
                params.put("my_bearing", String.valueOf(location.getBearing()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                } else params.put("my_bearing_accuracy", "0");
                params.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                params.put("my_altitude", String.valueOf(location.getAltitude()));
                // Sent as a whole-number percentage in float form, such as "37.0".
                params.put("my_battery_level", String.valueOf(getBatteryLevel()));

                return params;
            }

        };
        //adding the string request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        getRequestQueue().add(stringRequest);

    }

    /**
     * Prompts only while SEND_SMS is not granted; once it is granted, this call does nothing.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    SMS_REQ_CODE);

        }
    }

    /**
     * Reads the sticky battery broadcast by passing a null receiver, so nothing stays registered.
     * Returns level over scale as a rounded percentage: level 150 of scale 200 gives 75.0. Missing
     * extras give 0.0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level or scale unavailable
        if (level == -1 || scale == -1) {
            return 0.0f;
        }
        float roundofBattery = Math.round(((float) level / (float) scale) * 100.0f);
        System.out.println("BAAAAAATTERY " + roundofBattery);
        return roundofBattery;
    }


    /**
     * Each call binds a fresh adapter over the shared static list, so the RecyclerView draws every
     * row from the list's current content.
     */
    private void initializeData() {
        circleMemberAdapter = new CircleMemberAdapter(circleMemberList, MyCirclesActivity.this);
        rv.setAdapter(circleMemberAdapter);

    }

    //Call this function in whatever activity you want
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        // Geocoding blocks on I/O, so it runs on a new thread, and the outcome goes back as a
        // Message handled on the handler's thread. what = 1 carries the text in the "address"
        // bundle entry. what = 0 means no address, whether the lookup threw or found nothing.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                List<Address> list = null;
                try {
                    list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality
                        result = address.getAddressLine(0) + ", " + address.getLocality();
                        // Written from the worker thread into the static field that
                        // GeocoderHandler reads as a fallback.
                        addressLocality = address.getLocality();
                    }
                } catch (IOException e) {
                    Log.e("TAG", "Impossible to connect to Geocoder", e);
                } finally {
                    // Because this sits in finally, exactly one message is sent per call, even
                    // when the lookup throws.
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result != null) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        msg.setData(bundle);
                    } else
                        msg.what = 0;
                    msg.sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Copies the state into the shared Constants.is_internet flag. Going offline shows a snackbar
     * that stays until replaced. Coming back shows a short one, which replaces the offline
     * snackbar because only one snackbar is on screen at a time.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        Constants.is_internet = isConnected;
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.firstParentLayout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            // change snackbar text font
            int snackbarTextId = com.google.android.material.R.id.snackbar_text;
            TextView textView = snackbar.getView().findViewById(snackbarTextId);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();

        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.firstParentLayout), "Yaay,back online!", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            // change snackbar text font
            int snackbarTextId = com.google.android.material.R.id.snackbar_text;
            TextView textView = snackbar.getView().findViewById(snackbarTextId);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }

    }

    /**
     * Runs after onCreate and on every return to the screen. With a stored circle it shows chat
     * and exit again and reloads the latest circle, whose reply fetches the members. The package
     * details and the counter badge are refreshed every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        active = true;
        if (!Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
            circles_title.setVisibility(View.GONE);
            letsGetStarted.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
            getLatestCircle();
        }
        getPackageDetails();
        if (!Constants.credentialsSharedPreferences.getString(Constants.circle_counter, "0").equals("0")) {
            counter_holder.setVisibility(View.VISIBLE);
            counter_text.setText(Constants.credentialsSharedPreferences.getString(Constants.circle_counter, "0"));
        } else {
            counter_holder.setVisibility(View.INVISIBLE);
        }
        if (counter_text.getText().toString().equals("0")) {
            counter_holder.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Back closes this task and opens Home instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(this, Home.class));
        Animatoo.animateSlideRight(this);
    }

    private Drawable yourDrawable;

    /**
     * Reloads the active circle's members. The first entry also carries the circle's owner, name,
     * id and expiry, which are stored and shown. Each entry becomes a CircleMember, and active
     * members with coordinates also get a marker through LoadMarkerCircles. After the loop the
     * adapter is rebound, and the number of entries chooses between the loaded and the empty
     * state.
     */
    private void getCircleMembers() {
        // The list is cleared before the request as well as in the reply, so it stays empty while
        // the fetch is in flight.
        circleMemberList.clear();
        if (circleMemberAdapter != null) {
            circleMemberAdapter.notifyDataSetChanged();
        }
        StringRequest stringRequest2 = new StringRequest(com.android.volley.Request.Method.POST, Constants.get_circle_members, s -> {
            System.out.println("//////circleMemberList " + s);
            try {
                //Getting circle_users json array
                JSONArray circle_users = new JSONObject(s).getJSONArray("circle_users");
                if (circle_users.length() > 0) {
                    // Cleared again so this reply replaces, rather than adds to, rows that another
                    // overlapping fetch already put in the list.
                    circleMemberList.clear();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < circle_users.length(); i++) {
                        JSONObject circles_info = circle_users.getJSONObject(i);

                        //The first entry carries the details of the current active circle
                        if (i == 0) {

                            credentialsEditor.putString(Constants.current_active_circle_owner_id, circles_info.getString("creator_id"));
                            credentialsEditor.putString(Constants.current_active_circle_name, circles_info.getString("circle_name"));
                            credentialsEditor.putString(Constants.current_active_circle, circles_info.getString("circle_id"));
                            credentialsEditor.putString(Constants.current_active_circle_expiry, circles_info.getString("expiry_date"));

                            credentialsEditor.apply();
                            circleName.setText(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "Circle Name"));
                            expiryDateText.setText(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_expiry, ""));


                            if (Constants.credentialsSharedPreferences.getString("user_id", "0").equals(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0"))) {
                                if (!(share_circles.getVisibility() == View.VISIBLE)) {
                                    share_circles.setVisibility(View.VISIBLE);
                                }

                            } else {
                                share_circles.setVisibility(View.INVISIBLE);
                            }
                        }
                        // A member whose status is not ACTIVE keeps a row, but the address is
                        // replaced by "LOCKED".
                        if (!circles_info.getString("current_active_circle_status").equals("ACTIVE")) {
                            //inactive or expired member
                            circleMemberList.add(new CircleMember(circles_info.getString("id"),
                                    circles_info.getString("user_id"), circles_info.getString("name"),
                                    "LOCKED", //address
                                    circles_info.getString("location_time"),
                                    circles_info.getString("battery_info"),
                                    circles_info.getString("location_time_date"),
                                    circles_info.getString("phone_number")));
                        } else
                            circleMemberList.add(new CircleMember(circles_info.getString("id"),
                                    circles_info.getString("user_id"), circles_info.getString("name"),
                                    circles_info.getString("address"),
                                    circles_info.getString("location_time"),
                                    circles_info.getString("battery_info"),
                                    circles_info.getString("location_time_date"),
                                    circles_info.getString("phone_number")));

                        // The server sends the text "null" for a member without coordinates. Those
                        // members, and inactive ones, get a row but no marker.
                        if (!circles_info.getString("latitude").equals("null") && (circles_info.getString("current_active_circle_status").equals("ACTIVE"))) {
                            circles_title.setVisibility(View.GONE);
                            letsGetStarted.setVisibility(View.GONE);
                            chat.setVisibility(View.VISIBLE);
                            exit.setVisibility(View.VISIBLE);
                            // This clear runs on the main thread before any of this reply's marker
                            // tasks can post, because onPostExecute also runs on the main thread
                            // and waits until this listener returns. So it removes only markers
                            // from earlier replies. mMap must already have been set by onMapReady.
                            mMap.clear();

                            myCircles5 = new LatLng(Double.parseDouble(circles_info.getString("latitude")), Double.parseDouble(circles_info.getString("longitude")));
                            LoadMarkerCircles loadMarkerCircles8 = new LoadMarkerCircles(circles_info.getString("id"), circles_info.getString("name"), myCircles5, builder, circles_info.getString("bearing"), circles_info.getString("speed"), circles_info.getString("location_accuracy"));
                            loadMarkerCircles8.execute();
                        }
                    }


                }
                // Runs for an empty reply as well, so the view is rebound to the now-empty list.
                initializeData();
                // A non-empty reply hides the loading and muted states and shows the list; an
                // empty one shows the muted logo and the press-plus hint.
                if (circle_users.length() > 0) {
                    muted_logo.setVisibility(View.INVISIBLE);
                    muted_text.setVisibility(View.INVISIBLE);

                    loader.setVisibility(View.INVISIBLE);
                    load_text.setVisibility(View.INVISIBLE);
                    muted_text.setVisibility(View.INVISIBLE);
                    rv.setVisibility(View.VISIBLE);
                    //change animation to static
                    loader.cancelAnimation();
                    loader.setImageResource(R.drawable.ic_usalama_muted);
                } else {
                    muted_logo.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.INVISIBLE);
                    loader.cancelAnimation();
                    load_text.setVisibility(View.INVISIBLE);
                    muted_text.setVisibility(View.VISIBLE);
                    pressPlus.setVisibility(View.VISIBLE);
                    loader.setImageResource(R.drawable.ic_usalama_muted);

                    System.out.println("Nothing to see here ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }, volleyError -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("current_active_circle", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, ""));
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                return params;
            }
        };
        RequestQueue requestQueue2 = getRequestQueue();
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue2.add(stringRequest2);
    }

    /**
     * One marker per member id. onPostExecute stores each new marker here and takes the marker it
     * replaces off the map.
     */
    private final Map<String, Marker> memberMarkers = new HashMap<>();

    /**
     * Fetches a member's marker picture off the main thread, then places the marker on the map.
     * The constructor captures everything the marker needs, because the loop that starts these
     * tasks moves on before they finish.
     */
    private class LoadMarkerCircles extends AsyncTask<String, Void, Bitmap> {
        String id, name, bearing, speed, location_accuracy;
        LatLng myCircles5;
        LatLngBounds.Builder builder;

        public LoadMarkerCircles(String id, String name, LatLng myCircles5, LatLngBounds.Builder builder, String bearing, String speed, String location_accuracy) {
            this.id = id;
            this.name = name;
            this.myCircles5 = myCircles5;
            this.builder = builder;
            this.bearing = bearing;
            this.speed = speed;
            this.location_accuracy = location_accuracy;
        }


        @Override
        protected void onPreExecute() {
        }

        /**
         * Tries the picture named after the member id first. If that throws or does not decode, it
         * falls back to a picture chosen by the first letter of the lower-cased name. When both
         * fail it returns null, and onPostExecute then draws a default marker.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            Bitmap bitmap_letters = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL("https://app.example/android/client/markerImages/" + id + ".JPG");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which also leads to the
                // letter fallback below.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                // fall back to the letter image below
            } finally {
                if (connection != null) {
                    // Disconnecting in finally releases the connection whether the read succeeded
                    // or threw.
                    connection.disconnect();
                }
            }
            if (bitmap == null) {
                try {
                    URL url = new URL("https://app.example/android/client/letters/" + name.toLowerCase().charAt(0) + ".png");
                    System.out.println("URL*** Letter " + url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bitmap_letters = BitmapFactory.decodeStream(input);
                    input.close();
                    return bitmap_letters;

                } catch (IOException ee) {
                    // no image available
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return bitmap;
        }


        /**
         * Runs on the main thread. A picture is scaled to a density-dependent square, given
         * rounded corners and drawn over the marker holder; at density 2.0 the side is
         * round(54.857) = 55 px. The snippet joins id, speed, accuracy, bearing and name with "#",
         * for example "5#0.0#12.0#90.0#name".
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Without a map the marker is dropped, and nothing retries it.
            if (mMap == null) {
                return;
            }
            LatLng position = new LatLng(myCircles5.latitude, myCircles5.longitude);
            Marker marker;
            if (bitmap != null) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int iconSize = (int) Math.round(dm.density * 27.428571428571);
                int iconSize_height = (int) Math.round(dm.density * 27.428571428571);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize_height, false);
                float radius = (float) (dm.density * 3.047619);

                Bitmap output = roundCornerImage(scaledBitmap, radius);

                System.out.println("CurDensity " + dm.density);
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);

                // Combine the marker holder and the rounded image into one icon
                BitmapDescriptor smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(overlay(largeIcon, output));

                // The user's own marker is found by comparing names, not ids, so another member
                // with the same name is also titled "Me".
                if (name.equals(Constants.credentialsSharedPreferences.getString("name", ""))) {
                    marker = mMap.addMarker(new MarkerOptions().position(position)
                            .title("Me")
                            .snippet(id + "#" + speed + "#" + location_accuracy + "#" + bearing + "#" + name)
                            .icon(smallMarkerIcon));
                } else {
                    marker = mMap.addMarker(new MarkerOptions().position(position)
                            .title("" + name).snippet(id + "#" + speed + "#" + location_accuracy + "#" + bearing + "#" + name)
                            .icon(smallMarkerIcon));
                }
                builder.include(marker.getPosition());
            } else {
                // Without a picture the marker uses the map's default pin and gets no snippet.
                marker = mMap.addMarker(new MarkerOptions().position(position)
                        .title("" + name));
                builder.include(marker.getPosition());
            }
            // a task of an earlier reply may add its marker after a later clear: one marker a member
            Marker earlier = memberMarkers.put(id, marker);
            if (earlier != null) {
                earlier.remove();
            }
            System.out.println("Maps for sender is visible");
            if (name.equals(Constants.credentialsSharedPreferences.getString("name", ""))) {
                // Only the user's own marker moves the camera, centring on it at zoom 11.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 11));
            }
        }

        /**
         * Draws an opaque rounded rectangle the size of raw, then draws raw with SRC_IN, which
         * keeps raw's pixels only where the rectangle was drawn. The corners outside the radius
         * therefore become transparent.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Starts from fully transparent pixels so the clipped corners stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            String colorString = "#000000";
            paint.setColor(Color.parseColor(colorString));

            int left = 0;
            int top = 0;
            int right = width;
            int bottom = height;
            Rect src = new Rect(left, top, right, bottom);
            final RectF rectf = new RectF(src);
            canvas.drawRoundRect(rectf, round, round, paint);

            // Make sure that our rounded corner is draw on top of the BitMap
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, src, src, paint);
            return result;
        }
    }

    /**
     * Handles the geocoder's message on the thread that created it, which is the main thread in
     * the location callback. It stores a short address under current_user_address for the next
     * upload. what = 1 turns "X, Y" into "Near X"; text without a comma becomes "Near " plus the
     * whole text. what = 0 stores null.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            if (locationAddress != null){

                if (locationAddress.contains(",")){
                    // Keeps only the text before the first comma: for "X, Y" this is "X".
                    String before_first_comma = locationAddress.split(",")[0];
                    String[] commasArray =  before_first_comma.split(",");
                    if (before_first_comma.contains(","))
                    {
                        locationAddress = "Near " + before_first_comma.split(",")[0];
                    }
                    else locationAddress = "Near " +before_first_comma;
                    }
                else
                    locationAddress = "Near "+locationAddress;
                if (locationAddress.equals(""))
                    locationAddress = addressLocality;
                if (locationAddress.equals(","))
                    locationAddress = addressLocality;
            }
            // Written even when the lookup failed, in which case the stored value is null.
            credentialsEditor.putString("current_user_address", locationAddress);
            credentialsEditor.apply();
            System.out.println("UzitoFC " + locationAddress);
        }
    }


    /**
     * Draws bmp2 over a copy of bmp1, offset 24 px right and 26 px down from the top-left corner.
     * The result has bmp1's size and config, so any part of bmp2 past its edges is cut off.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // Create an unscaled bitmap with MUTABLE configuration
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());

        // Create a canvas to draw on the new image
        Canvas canvas = new Canvas(bmOverlay);

        // Draw the base bitmap, then the second one at a fixed offset
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 24f, 26f, null);

        return bmOverlay;
    }

    /**
     * Prompts for permission only when both fine and coarse location are denied. With either one
     * granted, it registers continuous updates in continuous mode, or reads the last known
     * location and falls back to updates when there is none. The prompt's answer continues in
     * onRequestPermissionsResult under LOCATION_REQUEST.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);

        } else {
            if (isContinue) {
                // A null looper delivers the callbacks on the calling thread's looper, here the
                // main thread.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        // The one-shot path only shows the coordinates in a toast; it does not
                        // upload them.
                        Toast.makeText(getApplicationContext(), String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude), Toast.LENGTH_LONG).show();
                    } else {

                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * Stores the map, moves the my-location button, applies the light or dark style, and installs
     * the info window adapter and the click handlers. Every map call elsewhere in this class
     * depends on mMap being set here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Locate the my-location button next to view 1 of the map
        View btnMyLocation = findViewById(Integer.parseInt("1"));
        // The cast below holds only while the button's parent is a RelativeLayout; a view that
        // cannot be found makes these lookups return null.
        View locationButton = ((View) btnMyLocation.getParent()).findViewById(Integer.parseInt("2"));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

// position it at the top
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // Clearing the rule with 0 and then setting it to TRUE leaves the button aligned to the
        // top of its parent.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

// Set margins by providing values in px
        layoutParams.setMargins(0, 280, 280, 0);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(
                    new MapStyleOptions(getResources()
                            .getString(R.string.style_json_dark)));
        } else {
            googleMap.setMapStyle(
                    new MapStyleOptions(getResources()
                            .getString(R.string.style_json)));
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMarkerClickListener(this);
        // use class to set custom info window
        mMap.setInfoWindowAdapter(new CustomInfoWindow(this));

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // Locale.ENGLISH keeps "." as the decimal separator whatever the device locale;
                // the marker title follows in parentheses.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)&mode=driving", marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle());

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Aims at the maps app first. If it is missing, the same URI goes to any app that
                // handles ACTION_VIEW, and only when none does is the install toast shown.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {

                    try {
                        Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        FBCustomToast toast = new FBCustomToast(MyCirclesActivity.this);
                        toast.setMsg("Please install Google Maps");
                        toast.setIcon(ContextCompat.getDrawable(MyCirclesActivity.this, R.drawable.ic_info));
                        toast.setBackgroundDrawable(ContextCompat.getDrawable(MyCirclesActivity.this, R.drawable.home_roundedbutton));
                        toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        toast.show();
                    }
                }
            }
        });

        // Returning true consumes the click, so the map does not run its own centring and
        // info-window handling. This handler zooms to 15 and toggles the info window itself.
        mMap.setOnMarkerClickListener(marker -> {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST:

                // grantResults[0] is the fine-location answer, since fine is listed first in the
                // request. On a grant, this continues the same way getLocation does.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (isContinue) {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    } else {
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                            if (location != null) {
                                wayLatitude = location.getLatitude();
                                wayLongitude = location.getLongitude();
                            } else {
                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                            }
                        });
                    }
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PHONE_CALL:
                // Dials clickedPhone, the number saved when the member's call button was pressed.
                if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Uri number = Uri.parse("tel:" + clickedPhone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
                break;

        }
    }


    /**
     * A RESULT_OK from the GPS prompt runs the startup steps onCreate skipped. The isContinue
     * check lets them run only once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GPS_REQUEST:
                if (resultCode == RESULT_OK) {
                    isGPS = true;
                    if (!isContinue) {
                        isContinue = true;
                        getLocation();
                        startService(new Intent(this, MyLocationService.class));
                        getPackageDetails();
                    }
                }
                break;
        }
    }

    /**
     * Chooses by the clicked view's id. The call button dials the member's phone after the
     * CALL_PHONE check. The remove button opens a confirmation carrying the member's id and name.
     */
    @Override
    public void OnCircleMemberClick(int pos, View v, List<CircleMember> circleMembers) {
        switch (v.getId()) {
            case R.id.ic_call_answer:

                System.out.println("clicked call" + pos);
                clickedPhone = circleMembers.get(pos).phone;
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                } else {
                    Uri number = Uri.parse("tel:" + clickedPhone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
                break;
            case R.id.remove:

                String delete = circleMembers.get(pos).id;
                String name = circleMembers.get(pos).name;

                cdd = new CustomDialogClassGeneric("Confirmation", "EXIT_CIRCLE_MEMBER", MyCirclesActivity.this, delete, name, "");
                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                if (!cdd.isShowing()) {
                    cdd.show();
                }
                break;
        }
    }

    /**
     * Registers continuous updates again after onStop removed them, if continuous mode is on and
     * either location permission is granted.
     */
    @Override
    public void onStart() {
        super.onStart();
        active = true;
        if (isContinue && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Stops this screen's location updates while it is hidden and closes any open dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
        active = false;
        mFusedLocationClient.removeLocationUpdates(locationCallback);
        if (cdd != null)
            cdd.dismiss();
    }

    /**
     * active turns false here, before onStop, and the last dialog is dismissed so it is not left
     * over a paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        active = false;
        if (cdd != null)
            cdd.dismiss();
    }

    /**
     * Removes the connectivity listener, then stops the shared Volley queue so its dispatch
     * threads end.
     */
    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        super.onDestroy();
        if (coordinatesQueue != null) {
            coordinatesQueue.stop();
        }
    }
}
