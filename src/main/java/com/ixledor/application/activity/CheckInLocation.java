/*
 * Lets the user choose a place to check in from one of several sources: the saved home or work
 * coordinates, a Places autocomplete search, a tap on the map, or the device's own position from
 * fused location updates. Each source writes a shared set of fields: myPlace, tappedAddress with
 * tappedLat and tappedLong, selectedPlace, and onSearchedLat with onSearchedLong. LoadMarker later
 * reads these fields to pick a label, download a letter image and draw the single map marker.
 * Reverse geocoding runs on a worker thread in getAddressFromLocation and reports back through
 * GeocoderHandler on the main thread, which overwrites tappedAddress. Saving copies the current
 * choice into the first empty of three check-in slots in preferences and then opens CheckIn.
 * onCreate starts location updates only if isGPS is already true after the GpsUtils call;
 * otherwise they wait for an OK result on GPS_REQUEST.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.common.api.Status;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity is its own map-ready callback, through getMapAsync(this), and its own marker click
 * listener, through setOnMarkerClickListener(this).
 */
public class CheckInLocation extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {

    private static final String TAG = "CheckInLocation";

    ImageView wordsUsalama;
    ImageView menu1;
    TextView cardTimerWords;
    RelativeLayout halfLayout2;
    TextView home_text, work_text;
    TextView remove_home, remove_work;
    Button save_location;
    /**
     * Editor over Constants.credentialsSharedPreferences, created in onCreate. Every write here
     * goes through it: clearing home or work, and filling a check-in slot. Each group of puts is
     * committed with apply(), which writes to disk asynchronously.
     */
    private SharedPreferences.Editor credentialsEditor;
    TextView timer;
    CardView searchTimer;
    TextView searchResult;
    /**
     * The point currently shown or about to be shown. The home and work handlers, place selection
     * and the location callback each assign it, and it is then handed to LoadMarker.
     */
    LatLng myPlace;
    CardView cardView;
    /**
     * The last autocomplete result. When tappedAddress is empty, its name is the fallback for the
     * marker label, the marker title and the saved slot name.
     */
    Place selectedPlace;
    private Drawable yourDrawable;
    private LatLng myWalker;
    private double wayLatitude2, wayLongitude2;
    private LottieAnimationView loaderMap;

    AutocompleteSupportFragment autocompleteFragment;
    private GoogleMap mMap;
    private CameraPosition cameraPosition;
    /**
     * Coordinates of the last autocomplete pick, kept as strings. They stay empty until a place
     * with a LatLng is chosen. Once they are set, the location callback centres on the searched
     * place instead of the device, unless a tapped choice comes first.
     */
    String onSearchedLat = "";
    String onSearchedLong = "";
    /**
     * Static, so it is shared by every instance. It is written on the geocoder thread and read
     * later by GeocoderHandler as a fallback text.
     */
    static String addressLocality = "";
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Latest device fix. Both values stay 0.0 until the first location arrives.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * True selects continuous updates through requestLocationUpdates. False selects a one-shot
     * read: getLastLocation, or a callback that removes itself after its first fix.
     */
    private boolean isContinue = false;
    /**
     * Set from the GpsUtils callback and from an OK GPS_REQUEST result. The end of onCreate reads
     * it to decide whether to start location updates at once.
     */
    private boolean isGPS = false;
    /**
     * Set only when onPause actually removed updates. onResume can then re-register exactly once,
     * and never registers when updates were never started.
     */
    private boolean updatesPaused = false;

    /**
     * Request code that onActivityResult matches for the GPS result; an OK result there starts
     * continuous updates.
     */
    public static final int GPS_REQUEST = 1001;
    /**
     * Permission request code passed by getLocation and checked again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_REQUEST = 1000;

    private static final int LOC_REQ_CODE = 1;
    private FirebaseAnalytics mFirebaseAnalytics;
    private StringBuilder mResult;
    private String from = "";
    private String title = "";
    /**
     * Label and coordinates of the current non-search choice: Home, Work, a map tap or the
     * geocoded device position. Wherever it is checked, a non-empty tappedAddress wins over
     * selectedPlace: in the saved slot, the downloaded letter and the marker title. Selecting a
     * place clears it.
     */
    String tappedAddress = "";
    String tappedLong = "";
    String tappedLat = "";

    public CheckInLocation() {
        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView because views inflated afterwards take their
        // attributes from the theme in force at inflation time.
        super.onCreate(savedInstanceState);

        // Assigns the shared static preferences object. It must run before any preference read
        // below, and before credentialsEditor is created from it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        boolean isDarkMode = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);


        if (isDarkMode){
            setTheme(R.style.DarkTheme);


        } else{
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_check_in_location);

        if (isDarkMode) {
            // setStatusBarColor and setNavigationBarColor exist only from Lollipop on, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for those colours to be drawn.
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

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The map loads asynchronously and onMapReady is called later. Until then mMap is null, so
        // any LoadMarker that finishes earlier draws nothing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);

        menu1 = findViewById(R.id.menu1);
        cardTimerWords = findViewById(R.id.cardTimerWords);
        halfLayout2 = findViewById(R.id.halfLayout2);
        home_text = findViewById(R.id.home_text);
        work_text = findViewById(R.id.work_text);
        remove_home = findViewById(R.id.remove_home);
        remove_work = findViewById(R.id.remove_work);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        loaderMap = findViewById(R.id.loaderMap);

        if (isDarkMode){
            loaderMap.setAnimation("usalama_large_white.json");

        } else {
            loaderMap.setAnimation("usalama_large.json");
        }
        // With an infinite repeat count and REVERSE mode, the loader animation plays forward and
        // backward continuously.
        loaderMap.playAnimation();
        loaderMap.setRepeatCount(LottieDrawable.INFINITE);

        loaderMap.setRepeatMode(LottieDrawable.REVERSE);

        // FROM and TITLE let the location callback recognise a return from LocationSetter after
        // setting Home or Work. With no extras, both stay empty and those branches never match.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("FROM");
            title = extras.getString("TITLE");
        }

        // The menu button simply opens Home on top of this screen.
        PushDownAnim.setPushDownAnimTo(menu1)
                .setOnClickListener(view -> startActivity(new Intent(CheckInLocation.this, Home.class)));

        cardView = findViewById(R.id.cardView);
        save_location = findViewById(R.id.save_location);

        // Handler for the home title. If a home is stored, it shows that point with the label
        // Home. Otherwise it opens LocationSetter, passing FROM and TITLE so that screen knows
        // what is being set. The same handler body is repeated for the home and home_text views,
        // so a change must be made in all three.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.home_title)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (home_text.getText() != "Set home") {
                // The stored coordinates are decimal strings. Double.parseDouble turns them into
                // the LatLng that is shown and later passed to LoadMarker.
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                //Lets load location
                tappedAddress = "Home";
                // The tapped fields are filled so that save_location and the location callback
                // treat Home like any other tapped choice.
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Home");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Home");
                }

                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg("Home");
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                toast.setTypeface(fontTf);
                toast.show();
                // The marker appears only after the background download finishes. Because
                // tappedAddress is now Home, the label's first letter is h and that letter's image
                // is fetched.
                new LoadMarker(myPlace).execute();
            } else {
                // LocationSetter receives this screen's name as FROM. The location callback checks
                // for the same value when it comes back here with FROM set to LocationSetter.
                Intent intent = new Intent(CheckInLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "CheckInLocation");
                intent.putExtra("TITLE", "Home");
                startActivity(intent);
                Animatoo.animateFade(CheckInLocation.this);
            }
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.home)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (home_text.getText() != "Set home") {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                //Lets load location
                tappedAddress = "Home";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Home");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Home");
                }

                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg("Home");
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                toast.setTypeface(fontTf);
                toast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(CheckInLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "CheckInLocation");
                intent.putExtra("TITLE", "Home");
                startActivity(intent);
                Animatoo.animateFade(CheckInLocation.this);
            }
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.home_text)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (home_text.getText() != "Set home") {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                //Lets load location
                tappedAddress = "Home";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Home");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Home");
                }

                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg("Home");
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                toast.setTypeface(fontTf);
                toast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(CheckInLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "CheckInLocation");
                intent.putExtra("TITLE", "Home");
                startActivity(intent);
                Animatoo.animateFade(CheckInLocation.this);
            }
        });

        // Work counterpart of the home handler. It reads the work_latitude and work_longitude keys
        // and labels the choice Work. The same body is repeated for the work_title and work_text
        // views.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.work)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (work_text.getText() != "Add work") {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                //Lets load location
                tappedAddress = "Work";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Work");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Work");
                }

                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg("Work");
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                toast.setTypeface(fontTf);
                toast.show();
                // Since tappedAddress is Work, LoadMarker picks the letter w for the marker image.
                new LoadMarker(myPlace).execute();
            } else {
                // With no work stored, the user is sent to LocationSetter with TITLE Work.
                Intent intent = new Intent(CheckInLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "CheckInLocation");
                intent.putExtra("TITLE", "Work");
                startActivity(intent);
                Animatoo.animateFade(CheckInLocation.this);
            }
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.work_title)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (work_text.getText() != "Add work") {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                //Lets load location
                tappedAddress = "Work";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Work");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Work");
                }

                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg("Work");
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                toast.setTypeface(fontTf);
                toast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(CheckInLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "CheckInLocation");
                intent.putExtra("TITLE", "Work");
                startActivity(intent);
                Animatoo.animateFade(CheckInLocation.this);
            }
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.work_text)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (work_text.getText() != "Add work") {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                //Lets load location
                tappedAddress = "Work";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Work");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                        getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Work");
                }

                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg("Work");
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                toast.setTypeface(fontTf);
                toast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(CheckInLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "CheckInLocation");
                intent.putExtra("TITLE", "Work");
                startActivity(intent);
                Animatoo.animateFade(CheckInLocation.this);
            }
        });


        // Presence of a work place is decided by the work_location string, while the text shown is
        // built from the separate coordinate keys.
        if (!Constants.credentialsSharedPreferences.getString("work_location", "").equals("")) {
            work_text.setText(Constants.credentialsSharedPreferences.getString("work_location", ""));
            // Each coordinate is cut to at most six characters, and Math.min stops substring from
            // throwing on shorter values. For example, -6.792354 becomes -6.792, while 39.2 stays
            // 39.2 because its length of 4 is under 6.
            String desiredStringLongitude = Constants.credentialsSharedPreferences.getString("work_longitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("work_longitude", "0").length(), 6));
            String desiredStringLatitude = Constants.credentialsSharedPreferences.getString("work_latitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("work_latitude", "0").length(), 6));
            // This overwrites the name set just above, so the row ends up showing the shortened
            // latitude,longitude pair.
            work_text.setText(desiredStringLatitude + "," + desiredStringLongitude);
            remove_work.setVisibility(View.VISIBLE);
        } else {
            remove_work.setVisibility(View.GONE);
            work_text.setText("Add work");
        }


        // Same presence test and six-character shortening for home, keyed on home_location.
        if (!Constants.credentialsSharedPreferences.getString("home_location", "").equals("")) {
            String desiredStringLongitude = Constants.credentialsSharedPreferences.getString("home_longitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("home_longitude", "0").length(), 6));
            String desiredStringLatitude = Constants.credentialsSharedPreferences.getString("home_latitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("home_latitude", "0").length(), 6));
            home_text.setText(desiredStringLatitude + "," + desiredStringLongitude);
            remove_home.setVisibility(View.VISIBLE);
        } else {
            home_text.setText("Set home");
            remove_home.setVisibility(View.GONE);
        }

        // Clearing writes empty strings rather than removing the keys. Every check in this class
        // compares against "", so an empty value counts as not set.
        PushDownAnim.setPushDownAnimTo(remove_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Remove home location
                credentialsEditor.putString("home_location", "");
                credentialsEditor.putString("home_longitude", "");
                credentialsEditor.putString("home_latitude", "");
                // apply() commits the three puts asynchronously, and the label and remove button
                // update at once without waiting for the write.
                credentialsEditor.apply();
                home_text.setText("Set home");
                remove_home.setVisibility(View.GONE);
            }
        });

        // Same clearing for the three work keys, after which the row goes back to its Add work
        // state.
        PushDownAnim.setPushDownAnimTo(remove_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Remove work location
                credentialsEditor.putString("work_location", "");
                credentialsEditor.putString("work_longitude", "");
                credentialsEditor.putString("work_latitude", "");
                credentialsEditor.apply();
                work_text.setText("Add work");
                remove_work.setVisibility(View.GONE);
            }
        });


        // Saves the current choice into the first slot whose location name is empty, checked in
        // the order first, second, third. For example, with first filled and second empty, only
        // the second_check keys are written. If all three are filled, nothing is put, but apply
        // and the move to CheckIn still happen.
        PushDownAnim.setPushDownAnimTo(save_location).setOnClickListener(view -> {
            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {

                // A tapped choice takes priority. If there is neither a tapped choice nor a
                // selected place, the slot stays empty.
                if (!tappedAddress.equals("")) {
                    credentialsEditor.putString("first_check_location", tappedAddress);
                    credentialsEditor.putString("first_check_longitude", tappedLong);
                    credentialsEditor.putString("first_check_latitude", tappedLat);
                } else {
                    if (selectedPlace != null) {
                        credentialsEditor.putString("first_check_location", selectedPlace.getName());
                        // Coordinates are written only when the place carries a LatLng. It can
                        // only carry one because LAT_LNG is among the requested place fields.
                        if (selectedPlace.getLatLng() != null) {
                            credentialsEditor.putString("first_check_longitude", String.valueOf(selectedPlace.getLatLng().longitude));
                            credentialsEditor.putString("first_check_latitude", String.valueOf(selectedPlace.getLatLng().latitude));
                        }
                    }
                }

            } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                if (!tappedAddress.equals("")) {
                    credentialsEditor.putString("second_check_location", tappedAddress);
                    credentialsEditor.putString("second_check_longitude", tappedLong);
                    credentialsEditor.putString("second_check_latitude", tappedLat);
                } else {
                    if (selectedPlace != null) {
                        credentialsEditor.putString("second_check_location", selectedPlace.getName());
                        if (selectedPlace.getLatLng() != null) {
                            credentialsEditor.putString("second_check_longitude", String.valueOf(selectedPlace.getLatLng().longitude));
                            credentialsEditor.putString("second_check_latitude", String.valueOf(selectedPlace.getLatLng().latitude));
                        }
                    }
                }


            } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                if (!tappedAddress.equals("")) {
                    credentialsEditor.putString("third_check_location", tappedAddress);
                    credentialsEditor.putString("third_check_longitude", tappedLong);
                    credentialsEditor.putString("third_check_latitude", tappedLat);
                } else {
                    if (selectedPlace != null) {
                        credentialsEditor.putString("third_check_location", selectedPlace.getName());
                        if (selectedPlace.getLatLng() != null) {
                            credentialsEditor.putString("third_check_longitude", String.valueOf(selectedPlace.getLatLng().longitude));
                            credentialsEditor.putString("third_check_latitude", String.valueOf(selectedPlace.getLatLng().latitude));
                        }
                    }
                }
            }
            // One apply commits whichever puts the branches above made. The CheckIn screen is then
            // started without waiting for the write to reach disk.
            credentialsEditor.apply();
            startActivity(new Intent(CheckInLocation.this, CheckIn.class));
        });


        wordsUsalama = findViewById(R.id.wordsUsalama);
        menu1 = findViewById(R.id.menu1);


        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places must be initialised once per process before any autocomplete use. The
            // isInitialized guard avoids doing it again when the activity is recreated.
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
        }

        Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

// Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

// Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getLatLng() + ", " + place.getId());
                selectedPlace = place;
                tappedAddress = "";
                System.out.println("PlaceXXXX: " + place.getLatLng());
                myPlace = place.getLatLng();
                // getLatLng can be null, so the searched coordinates are only updated when it is
                // present. The older values stay otherwise.
                if (myPlace != null) {
                    onSearchedLat = String.valueOf(myPlace.latitude);
                    onSearchedLong = String.valueOf(myPlace.longitude);
                }
                cardTimerWords.setText(place.getName());
                FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
                toast.setMsg(place.getName());
                toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
                toast.setTypeface(fontTf);
                toast.show();
                new LoadMarker(myPlace).execute();
            }


            @Override
            public void onError(Status status) {
                // Errors from the autocomplete widget are only logged; the current choice is left
                // unchanged.
                Log.i(TAG, "An error occurred: " + status);
            }
        });

        // Construct a PlacesClient
        Places.createClient(this);


        // The fused client serves both the one-shot last-location read and the continuous updates
        // in getLocation, onRequestPermissionsResult and onResume.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // High-accuracy updates about every 2 * 60 * 1000 = 120000 ms, two minutes, but delivered
        // no more often than every 30000 ms when other requests produce fixes sooner.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(2 * 60 * 1000);
        locationRequest.setFastestInterval(30 * 1000);

        // The callback stores whether GPS is on. The end of onCreate reads isGPS right after this
        // call to decide whether to start updates.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            // turn on GPS
            isGPS = isGPSEnable;
        });

        // For each non-null fix it records the device position. In continuous mode it then picks
        // the point to show, in this order: a return from LocationSetter for Home or Work with
        // stored coordinates, then a tapped choice, then a searched place, then the first, second
        // and third saved slots. If none of these apply, it uses the device position itself and
        // reverse-geocodes it.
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
                        if (isContinue) {
                            // Coming back from LocationSetter after setting Home, the stored home
                            // point replaces the device position. tappedLat and tappedLong are
                            // also copied, so saving uses these coordinates.
                            if (from.equals("LocationSetter") && title.equals("Home") && !Constants.credentialsSharedPreferences.getString("home_latitude", "").equals("")) {
                                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "0")),
                                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "0")));
                                tappedLat = Constants.credentialsSharedPreferences.getString("home_latitude", "0");
                                tappedLong = Constants.credentialsSharedPreferences.getString("home_longitude", "0");
                            } else if (from.equals("LocationSetter") && title.equals("Work") && !Constants.credentialsSharedPreferences.getString("work_latitude", "").equals("")) {
                                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "0")),
                                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "0")));
                                tappedLat = Constants.credentialsSharedPreferences.getString("work_latitude", "0");
                                tappedLong = Constants.credentialsSharedPreferences.getString("work_longitude", "0");
                            } else {
                                // Once GeocoderHandler has set a non-empty tappedAddress, later
                                // fixes take this branch. They keep the earlier geocoded point
                                // instead of following the device.
                                if (!tappedAddress.equals("")) {
                                    myPlace = new LatLng(Double.parseDouble(tappedLat), Double.parseDouble(tappedLong));
                                } else if (!onSearchedLat.equals("")) {
                                    myPlace = new LatLng(Double.parseDouble(onSearchedLat), Double.parseDouble(onSearchedLong));
                                } else if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")).equals("")) {
                                    myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")),
                                            Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", "")));
                                } else if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")).equals("")) {
                                    myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")),
                                            Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", "")));
                                } else if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")).equals("")) {
                                    myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")),
                                            Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", "")));
                                } else {
                                    // This is the fallback to the device's own position. The
                                    // geocode result arrives later through GeocoderHandler and
                                    // fills tappedAddress.
                                    myPlace = new LatLng(wayLatitude, wayLongitude);
                                    tappedLat = String.valueOf(wayLatitude);
                                    tappedLong = String.valueOf(wayLongitude);
                                    getAddressFromLocation(myPlace, CheckInLocation.this, new GeocoderHandler());
                                }
                            }

                            // Outside the LocationSetter home or work case, with no tap, no search
                            // and all three slots empty, every fix re-centres on the device and
                            // starts another reverse geocode, so this repeats at the update interval.
                            if (tappedAddress.equals("") && onSearchedLat.equals("")
                                    && !(from.equals("LocationSetter") && (title.equals("Home") || title.equals("Work")))) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")).equals("") &&
                                        Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")).equals("") &&
                                        Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")).equals("")) {
                                    myPlace = new LatLng(wayLatitude, wayLongitude);
                                    tappedLat = String.valueOf(wayLatitude);
                                    tappedLong = String.valueOf(wayLongitude);
                                    getAddressFromLocation(myPlace, CheckInLocation.this, new GeocoderHandler());
                                }
                            }

                            // myPlace is non-null here because every branch of the selection above
                            // assigns it.
                            System.out.println("myPlace.latitude " + myPlace.latitude + "myPlace.longitude " + myPlace.longitude);
                            // A point whose latitude or longitude is exactly 0 gets no marker. 0.0
                            // is also the starting value of wayLatitude and wayLongitude.
                            if (myPlace.latitude != 0 && myPlace.longitude != 0) {
                                new LoadMarker(myPlace).execute();
                            }

                        }
                        // In one-shot mode the callback unregisters itself after handling a
                        // non-null fix, so only one fix is used.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };
        // Without GPS the method returns before isContinue is set, so updates wait for an OK
        // GPS_REQUEST result in onActivityResult.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        // isContinue must be true before getLocation runs, so that it chooses continuous updates
        // over the one-shot read.
        isContinue = true;
        getLocation();

    }


    /**
     * Instances are created with the no-argument Handler constructor from map-click and location
     * callbacks that run on the main thread. handleMessage therefore runs on the main thread and
     * can update views.
     */
    @SuppressLint("HandlerLeak")
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            // what equal to 1 means the geocoder thread found an address and put it in the bundle.
            // Any other value leaves result null, finalAddress empty, and therefore tappedAddress
            // empty.
            String result = (message.what != 1) ? null : message.getData().getString("address");
            // an empty address means no address was found
            String finalAddress = "";
            if (result != null) {
                // Only the text before the first comma is kept, prefixed with Near. For example,
                // 12 Market St, Riverside becomes Near 12 Market St.
                if (result.contains(",")) {
                    String[] exploded = result.split(",");
                    finalAddress = exploded[0];
                    String[] getKijina = finalAddress.split(",");
                    if (finalAddress.contains(",")) {
                        String[] addressArray = finalAddress.split(",");
                        finalAddress = "Near " + addressArray[0];
                    } else {
                        finalAddress = "Near " + getKijina[0];
                    }
                } else {
                    if (result != "" || result != " ") {
                        finalAddress = "Near " + result;
                    }

                }

                // The locality saved by the latest geocode is used as the text when the shortened
                // address is empty or a lone comma.
                if (finalAddress.equals("") || finalAddress.equals(",")){
                    finalAddress = addressLocality;
                }

            }
            // tappedAddress is set even when it is empty. In that case later labels and marker
            // titles fall back to selectedPlace or to Selected Place.
            tappedAddress = finalAddress;

            // The fragment is looked up again on each message. The search box shows the geocoded
            // text, and the null check skips it when the fragment is absent.
            AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                    getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
            if (autocompleteFragment != null) {
                autocompleteFragment.setText(tappedAddress);
            }
            cardTimerWords.setText(tappedAddress);
            FBCustomToast toast = new FBCustomToast(CheckInLocation.this);
            toast.setMsg(tappedAddress);
            toast.setIcon(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInLocation.this, R.drawable.home_roundedbutton_green));
            Typeface fontTf = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            toast.setTypeface(fontTf);
            toast.show();
            System.out.println("UzitoFC " + finalAddress);

        }
    }

    /**
     * Reverse-geocodes one point on a new thread per call, because Geocoder.getFromLocation
     * blocks. The finally block posts a message to the handler whether the lookup found an
     * address, found none or threw.
     */
    public static void getAddressFromLocation(final LatLng location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // At most one result is requested, and only the first address is used.
                    List<Address> list = geocoder.getFromLocation(
                            location.latitude, location.longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality
                        result = address.getAddressLine(0) + ", " + address.getLocality();
                        // Static and written from this worker thread. GeocoderHandler reads it
                        // afterwards on the main thread.
                        addressLocality = address.getLocality();
                    }
                } catch (IOException e) {
                    // An IOException only logs, leaves result null, and lets the finally block
                    // send what set to 0.
                    Log.e("TAG", "Impossible to connect to Geocoder", e);
                } finally {
                    Message msg = Message.obtain();
                    // setTarget followed by sendToTarget queues the message on the handler's
                    // looper, so the handling happens on that handler's thread and not on this
                    // worker.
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
     * Proceeds if either fine or coarse location is granted; only when both are missing does it
     * ask for both. The permission result repeats the same branch in onRequestPermissionsResult.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The request is asynchronous. Nothing more happens here, and updates start from
            // onRequestPermissionsResult if the first permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        } else {
            if (isContinue) {
                // Passing a null Looper delivers callbacks on the calling thread's looper, here
                // the main thread. That is why locationCallback can update views and create
                // GeocoderHandler directly.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // The one-shot path reads the cached last location and only shows it in a toast.
                // If there is no cached location, it falls back to updates that the callback
                // removes after one fix, because isContinue is false.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        Toast.makeText(getApplicationContext(), String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude), Toast.LENGTH_LONG).show();
                    } else {

                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is stored here before anything else, because LoadMarker.onPostExecute and the map
        // click handler do nothing until it is set.
        mMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // The my-location button is reached through its parent view. It is then moved by changing
        // its RelativeLayout rules.
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

        // position the location button at the top
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // setMargins takes raw pixels, so these margins are not scaled by screen density.
        rlp.setMargins(0, 280, 280, 0);

        // The map style JSON comes from string resources and is chosen with the same dark-mode
        // preference that picked the activity theme.
        boolean isDarkMode = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (isDarkMode) {
            // To set custom style for google map screen [ if black than set black  style on screen of map]
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));

        } else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        // onMarkerClick returns false, so the map keeps its default marker click behaviour.
        mMap.setOnMarkerClickListener(this);
        // A tap clears the map, moves the camera to the point at zoom 16, starts a marker for it,
        // stores the point as the tapped coordinates and starts a reverse geocode. The geocode
        // result then sets tappedAddress through GeocoderHandler.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                cameraPosition = new CameraPosition.Builder()
                        .target(point)              // Sets the center of the map
                        .zoom(16)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder

                System.out.println("user******************************* " + point.longitude);


                if (mMap != null) {
                    mMap.clear();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // LoadMarker reads tappedAddress in the background before the geocode result
                    // has arrived, so its label comes from whatever choice was current at that
                    // moment.
                    new LoadMarker(point).execute();

                    //Get the address of the tapped point
                    tappedLong = String.valueOf(point.longitude);
                    tappedLat = String.valueOf(point.latitude);
                    getAddressFromLocation(point, CheckInLocation.this, new GeocoderHandler());
                }

            }
        });
    }

    /**
     * Returns a bitmap the size of bmp1 with bmp1's config. bmp1 is drawn at the origin and bmp2
     * at 24,26 pixels, and any part of bmp2 beyond bmp1's bounds is clipped.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);

        //set bmp2 near the top left
        float left = 24, top = 26;
        canvas.drawBitmap(bmp2, left, top, null);
        return bmOverlay;
    }

    /**
     * Builds and places the single marker for a point. doInBackground downloads a letter image
     * chosen by the current label, and onPostExecute on the main thread scales and rounds that
     * image, overlays it on the holder drawable and adds the marker.
     */
    class LoadMarker extends AsyncTask<String, Void, Bitmap> {

        LatLng myMarker;

        public LoadMarker(LatLng myMarker) {
            this.myMarker = myMarker;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bmImg = null;
            String label;
            // The label order matches the marker title: tappedAddress first, then the selected
            // place's name, then the letter u. For example, a tappedAddress of Work selects the
            // image named w.png.
            if (!tappedAddress.equals("")) {
                label = tappedAddress;
            } else if (selectedPlace != null) {
                label = selectedPlace.getName();
            } else {
                label = "u";
            }
            // The connection is declared outside the try so that the finally block can disconnect
            // it on both success and failure.
            HttpURLConnection connection = null;
            try {
                // Download Image from URL
                URL url = new URL("https://letters.example/android/client/letters/" + label.toLowerCase().charAt(0) + ".png");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // Decode Bitmap
                bmImg = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

            } catch (IOException e) {
                // An IOException leaves a null bitmap, and onPostExecute then adds a marker with
                // the default icon.
                bmImg = null;

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return bmImg;
        }

        @Override
        protected void onPostExecute(Bitmap bmpImg) {
            // If the map is not ready yet, nothing is drawn and the point is simply not shown.
            if (mMap == null) {
                return;
            }
            // Clearing first keeps at most one marker on the map, because every path that shows a
            // place goes through this task.
            mMap.clear();
            LatLng newMyMarker = new LatLng(myMarker.latitude, myMarker.longitude);
            if (bmpImg != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The icon side is density times 27.428571428571, rounded. For example, a density
                // of 2.0 gives 54.857, which rounds to 55 pixels.
                int width = (int) Math.round(metrics.density * 27.428571428571);
                int height = (int) Math.round(metrics.density * 27.428571428571);
                System.out.println("CurDensity " + metrics.density);

                // scale with the screen density
                Bitmap scaled = Bitmap.createScaledBitmap(bmpImg, width, height, false);

                // The corner radius also scales with density. At a density of 2.0 it is about 6.1
                // pixels.
                Bitmap roundedMarker = roundCornerImage(scaled, (float) (metrics.density * 3.047619));

                //Choose your marker icon here
                Bitmap drawable1 = BitmapFactory.decodeResource(CheckInLocation.this.getResources(), R.drawable.small_marker_holder);
                // The rounded letter is placed on top of the holder bitmap, and the combined
                // bitmap becomes the marker icon.
                Bitmap overlay = overlay(drawable1, roundedMarker);

                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(overlay);
                // Title priority is the same as the label used for the download, with Selected
                // Place as the last fallback.
                String myTappedAddress = "Selected Place";
                if (!tappedAddress.equals("")) {
                    myTappedAddress = tappedAddress;
                } else if (selectedPlace != null) {
                    myTappedAddress = selectedPlace.getName();
                }
                final Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(newMyMarker)
                        .title(myTappedAddress)
                        .snippet("")
                        .icon(icon));
                // The camera zooms to 16 on the new marker, the same zoom used for a map tap.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
            } else {
                // Without an image, the marker uses the map's default icon but keeps the same
                // title rules.
                String myTappedAddress = "Selected Place";
                if (!tappedAddress.equals("")) {
                    myTappedAddress = tappedAddress;
                } else if (selectedPlace != null) {
                    myTappedAddress = selectedPlace.getName();
                }
                final Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(newMyMarker)
                        .title(myTappedAddress)
                        .snippet(""));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
            }

        }

        /**
         * Draws an opaque rounded rectangle and then draws the raw bitmap with SRC_IN. Source
         * pixels are kept only where the rectangle has alpha, so the corners outside the rounded
         * shape stay transparent. The output is ARGB_8888 and the same size as the input.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            // Create a TRANSPARENT bitmap
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Draw transparent
            canvas.drawARGB(0, 0, 0, 0);
            final int color = Color.parseColor("#000000");
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, round, round, paint);
            // SRC_IN must be set after the rectangle is drawn. Otherwise the rectangle itself
            // would be drawn with that mode into an empty canvas.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Draw Bitmap
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST:
                // Only the first result decides, which is ACCESS_FINE_LOCATION given the order
                // used in getLocation. A grant of coarse location alone therefore ends in the
                // Permission denied toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isContinue) {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    } else {
                        // Unlike getLocation, this one-shot path stores the fix without showing
                        // it. It still falls back to self-removing updates when there is no last
                        // location.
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GPS_REQUEST is handled. Any result code other than RESULT_OK leaves GPS marked off
        // and updates not started.
        switch (requestCode) {
            case GPS_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Records that GPS is on and starts location updates.
                    isGPS = true; // flag maintain before get location
                    isContinue = true;
                    // With permission already granted, getLocation registers continuous updates;
                    // otherwise it asks for permission first.
                    getLocation();
                }
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default click behaviour for the marker.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only continuous mode is stopped here. The one-shot callback removes itself after its
        // first fix.
        if (isContinue && mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            updatesPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the permission check. If both permissions were revoked while
        // paused, updates are not retried on later resumes.
        if (updatesPaused) {
            updatesPaused = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity. CheckIn is then started fresh with a slide-right transition.
        finishAffinity();
        finish();
        startActivity(new Intent(this, CheckIn.class));
        Animatoo.animateSlideRight(this);
    }


}
