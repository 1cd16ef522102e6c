/*
 * Shows the check-in map screen, with its theme and bar colors taken from the dark-mode flag in
 * the shared credentials preferences. onCreate wires four header controls to other activities,
 * asks for the Google map asynchronously, and registers for connectivity changes. When onMapReady
 * later receives the map, it moves the my-location button and applies a JSON style that matches
 * the theme. It also sets a marker listener that zooms to the tapped marker and toggles its info
 * window. Each connectivity change updates the shared Constants.is_internet flag and shows a
 * styled snackbar, and onDestroy removes the connectivity listener that onCreate added.
 */
package com.ixledor.application.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

/**
 * The map and connectivity callbacks only arrive after onCreate registers this activity with
 * getMapAsync and InternetAvailabilityChecker.
 */
public class CheckInHome extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, InternetConnectivityListener {
    /**
     * Null until onMapReady runs, so code that touches the map before the async callback would hit
     * null.
     */
    private GoogleMap mMap;
    ImageView menu, notificationNews,profile_pic;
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
        // Stored in a shared static field, so onMapReady and other screens read this same
        // preferences instance; it must be assigned before any dark-mode lookup below.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // setTheme has to run before setContentView, or the inflated views keep the manifest
        // theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_check_in_home);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // setStatusBarColor needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
            // for the bar colors to take effect; only the dark branch also colors the navigation
            // bar.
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
        menu = (ImageView) findViewById(R.id.menu);
        parent = (RelativeLayout) findViewById(R.id.parent);
        shadowbutton = (ShadowLayout) findViewById(R.id.shadowbutton);
        notificationNews = (ImageView) findViewById(R.id.notificationNews);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        createCircle =(ShadowLayout) findViewById(R.id.createCircle);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // If the layout lacks the map fragment, getMapAsync is skipped and onMapReady never runs,
        // so mMap stays null.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // PushDownAnim adds a press-scale animation and forwards the tap to the given listener.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(view -> {
                    Intent intent = new Intent(this, Home.class);
                    startActivity(intent);
                });

        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {
                    System.out.println("Yaay Finished");
                    Intent intent = new Intent(this, MyProfileActivity.class);
                    // The FROM extra tells the profile screen which activity launched it.
                    intent.putExtra("FROM", "CheckInHome");
                    startActivity(intent);
                    Animatoo.animateFade(this);
                });
        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(view -> {
                    Intent intent = new Intent(this, TabbedNewsLogsHome.class);
                    intent.putExtra("FROM", "CheckInHome");
                    startActivity(intent);
                    Animatoo.animateSlideLeft(this);
                });
        PushDownAnim.setPushDownAnimTo(createCircle)
                .setOnClickListener(view -> {
                    startActivity(new Intent(this, CheckIn.class));
                    Animatoo.animateSlideLeft(this);
                });
        // init must come before getInstance. The listener added here is removed in onDestroy, so
        // the singleton does not keep calling a destroyed activity.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        View mapView = findViewById(Integer.parseInt("1"));
        // reposition the my-location button (view id 2, a sibling of the map view with id 1)
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ((View) mapView.getParent()).findViewById(Integer.parseInt("2")).getLayoutParams();
        // Passing 0 clears the rule and TRUE then sets it, so the button ends up pinned to the top
        // of its parent.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margins are in pixels, so the 280 px top and right offset looks smaller on denser
        // screens.
        rlp.setMargins(0, 280, 280, 0);
        // Uses the same dark-mode flag as onCreate, so the map style always matches the activity
        // theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
        } else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(new CustomInfoWindow(this));
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Centers the camera on the tapped marker with an animation at zoom level 15.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0f));
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                // Returning true consumes the tap, so the map skips its default centering and info
                // window; the toggle above is the only info-window handling.
                return true;
            }
        });
    }
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // A static flag that other code can read to learn the latest connectivity state.
        Constants.is_internet = isConnected;
        if (!isConnected) {
            // An indefinite snackbar stays until it is dismissed or replaced by another snackbar,
            // such as the back-online one below.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.firstParentLayout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black)); // change Snackbar's background color;
            // snackbar_text is the Material library's message view, and the asset font is loaded
            // again on every change.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.firstParentLayout), "Yaay,back online!", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.green)); // change Snackbar's background color;
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

            snackbar.show();
        }
    }

    /**
     * Returning false leaves the map's default marker behavior in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
