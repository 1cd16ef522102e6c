/*
 * Lets the user choose a destination for a trip timer on a map and saves it to the
 * CredentialsPrefs shared preferences under the first_timer_location keys before opening
 * TripCompanion. A pick can come from the saved home or work shortcuts, the Places autocomplete
 * field, a tap on the map, or the device position from the fused location client. Each source
 * writes into the shared fields myPlace, tappedAddress, tappedLat, tappedLong, onSearchedLat,
 * onSearchedLong and selectedPlace. LoadMarker reads tappedAddress and selectedPlace to pick a
 * letter image and title for the marker, and GeocoderHandler writes a "Near ..." label back into
 * tappedAddress after a reverse geocode on a worker thread. Markers appear only once onMapReady
 * has stored mMap, and location updates start from onCreate only if isGPS is true by its end,
 * otherwise after a RESULT_OK for GPS_REQUEST.
 */
package com.ixledor.application.activity;

import android.Manifest;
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
import com.google.android.material.snackbar.Snackbar;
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

public class TripTimerLocation extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Request code passed to requestPermissions in getLocation; onRequestPermissionsResult acts
     * only on this code.
     */
    public static final int LOCATION_REQUEST = 1000;
    /**
     * Result code checked in onActivityResult; a RESULT_OK there sets isGPS and starts location
     * updates.
     */
    public static final int GPS_REQUEST = 1001;
    private static final int LOC_REQ_CODE = 1;
    /**
     * Log tag used by the place selection listener's messages.
     */
    private static final String TAG = TripTimerLocation.class.getSimpleName();
    CardView cardView, searchTimer;
    Button save_location;
    /**
     * Destination coordinate currently shown; reassigned by the home and work shortcuts, place
     * selection and the location callback, and handed to a new LoadMarker each time.
     */
    LatLng myPlace;
    private LatLng myWalker;
    TextView timer, cardTimerWords, searchResult, home_text, work_text, remove_home, remove_work;
    RelativeLayout halfLayout2;
    ImageView menu1;
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private StringBuilder mResult;
    private CameraPosition cameraPosition;
    private LocationCallback locationCallback;
    /**
     * Editor over CredentialsPrefs created once in onCreate; each group of puts below ends with
     * apply(), which updates the in-memory preferences at once and writes to disk asynchronously.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Decimal strings of the last autocomplete pick's coordinates; once non-empty they outrank the
     * saved timer location and the device position in the location callback.
     */
    String onSearchedLat = "";
    String onSearchedLong = "";
    private String from = "";
    private String title = "";
    /**
     * Label of the current non-search pick: "Home", "Work", or a geocoded "Near ..." text, with
     * tappedLat and tappedLong holding its coordinates as strings. Place selection empties it,
     * which makes save_location and LoadMarker fall back to selectedPlace.
     */
    String tappedAddress = "";
    String tappedLong = "";
    String tappedLat = "";
    /**
     * Locality of the last reverse geocode, written from the geocoding thread and read by
     * GeocoderHandler as a fallback label.
     */
    static String addressLocality = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView wordsUsalama;

    private Drawable yourDrawable;
    /**
     * Each listener below looks the fragment up again into a local of the same name rather than
     * using this field.
     */
    AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

    private double wayLatitude2;
    private double wayLongitude2;

    /**
     * Last Place from autocomplete, with only ID, NAME and LAT_LNG requested; used by
     * save_location and LoadMarker when tappedAddress is empty.
     */
    Place selectedPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the static Constants field; every read of the home, work, dark mode and timer
        // keys below goes through it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // The theme has to be set before setContentView so the inflated layout uses the chosen
        // style; a missing key counts as light mode.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else if (!Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_trip_timer_location);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Map setup finishes later in onMapReady. Until then mMap is null, and
        // LoadMarker.onPostExecute draws nothing.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // FROM and TITLE tell the location callback whether the user came back from LocationSetter
        // after setting Home or Work; without an extras bundle both stay empty strings.
        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            from = bundleExtra.getString("FROM");
            title = bundleExtra.getString("TITLE");
        }
        menu1 = findViewById(R.id.menu1);
        cardTimerWords = findViewById(R.id.cardTimerWords);
        halfLayout2 = findViewById(R.id.halfLayout2);

        home_text = findViewById(R.id.home_text);
        work_text = findViewById(R.id.work_text);
        remove_home = findViewById(R.id.remove_home);
        remove_work = findViewById(R.id.remove_work);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // The menu button opens Home.
        PushDownAnim.setPushDownAnimTo(menu1)
                .setOnClickListener(view -> startActivity(new Intent(TripTimerLocation.this, Home.class)));
        // Home and its two sibling views below share one handler body. "Set home" is the text
        // shown whenever no home is stored: then the tap opens LocationSetter tagged with FROM and
        // TITLE. Otherwise the stored home_latitude and home_longitude are parsed into myPlace,
        // recorded as the tapped "Home" pick and put on the map through LoadMarker.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.home_title)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (!home_text.getText().equals("Set home")) {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                tappedAddress = "Home";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Home");
                // Setting the autocomplete text to "Home" shows the pick in the search field
                // without touching selectedPlace, which save_location ignores while tappedAddress
                // is non-empty.
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Home");
                }
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg("Home");
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(TripTimerLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "TripTimerLocation");
                intent.putExtra("TITLE", "Home");
                startActivity(intent);
                Animatoo.animateFade(this);
            }
        });
        // Same behaviour as the home_title handler, bound to the home view.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.home)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (!home_text.getText().equals("Set home")) {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                tappedAddress = "Home";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Home");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Home");
                }
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg("Home");
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(TripTimerLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "TripTimerLocation");
                intent.putExtra("TITLE", "Home");
                startActivity(intent);
                Animatoo.animateFade(this);
            }
        });
        // Same behaviour again, bound to the home_text label itself.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.home_text)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (!home_text.getText().equals("Set home")) {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                tappedAddress = "Home";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Home");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Home");
                }
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg("Home");
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(TripTimerLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "TripTimerLocation");
                intent.putExtra("TITLE", "Home");
                startActivity(intent);
                Animatoo.animateFade(this);
            }
        });

        // Work counterpart of the home handlers, with "Add work" as the sentinel text and the
        // work_latitude and work_longitude keys.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.work)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (!work_text.getText().equals("Add work")) {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                tappedAddress = "Work";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Work");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Work");
                }
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg("Work");
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(TripTimerLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "TripTimerLocation");
                intent.putExtra("TITLE", "Work");
                startActivity(intent);
                Animatoo.animateFade(this);
            }
        });

        // Same work handler, bound to work_title.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.work_title)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (!work_text.getText().equals("Add work")) {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                tappedAddress = "Work";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Work");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Work");
                }
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg("Work");
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(TripTimerLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "TripTimerLocation");
                intent.putExtra("TITLE", "Work");
                startActivity(intent);
                Animatoo.animateFade(this);
            }
        });

        // Same work handler, bound to the work_text label.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.work_text)).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            if (!work_text.getText().equals("Add work")) {
                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                tappedAddress = "Work";
                tappedLat = String.valueOf(myPlace.latitude);
                tappedLong = String.valueOf(myPlace.longitude);
                cardTimerWords.setText("Work");
                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
                if (autocompleteFragment != null) {
                    autocompleteFragment.setText("Work");
                }
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg("Work");
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            } else {
                Intent intent = new Intent(TripTimerLocation.this, LocationSetter.class);
                intent.putExtra("FROM", "TripTimerLocation");
                intent.putExtra("TITLE", "Work");
                startActivity(intent);
                Animatoo.animateFade(this);
            }
        });

        // The Snackbar is indefinite, so it stays until dismissed whenever Constants.is_internet
        // is false; onResume shows it again on each return.
        if (!Constants.is_internet) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.trip_timer_location), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            TextView mainTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            mainTextView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }
        cardView = findViewById(R.id.cardView);
        save_location = findViewById(R.id.save_location);

        // A stored work_location switches the label from "Add work" to the coordinates and shows
        // the remove control.
        if (!Constants.credentialsSharedPreferences.getString("work_location", "").equals("")) {
            work_text.setText(Constants.credentialsSharedPreferences.getString("work_location", ""));
            // Keeps at most the first six characters of each stored coordinate, so "36.817223"
            // becomes "36.817" and a short value such as "0" stays whole; the label then reads
            // like "-1.286,36.817", replacing the work_location text set just above.
            String longi = Constants.credentialsSharedPreferences.getString("work_longitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("work_longitude", "0").length(), 6));
            String lati = Constants.credentialsSharedPreferences.getString("work_latitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("work_latitude", "0").length(), 6));

            work_text.setText(lati + "," + longi);
            remove_work.setVisibility(View.VISIBLE);
        } else {
            remove_work.setVisibility(View.GONE);
            work_text.setText("Add work");
        }

        // Home uses the same truncation; the "Set home" and "Add work" texts set here and in the
        // remove handlers are what the shortcut handlers compare against, so the wording must stay
        // identical everywhere.
        if (!Constants.credentialsSharedPreferences.getString("home_location", "").equals("")) {
            String longi = Constants.credentialsSharedPreferences.getString("home_longitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("home_longitude", "0").length(), 6));
            String lati = Constants.credentialsSharedPreferences.getString("home_latitude", "0").substring(0, Math.min(Constants.credentialsSharedPreferences.getString("home_latitude", "0").length(), 6));
            home_text.setText(lati + "," + longi);
            remove_home.setVisibility(View.VISIBLE);
        } else {
            home_text.setText("Set home");
            remove_home.setVisibility(View.GONE);
        }

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Status and navigation bar colors can only be set from API 21, hence the version
            // check; the light branch changes only the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#202C38"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else if (!Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        // Clearing all three home keys to empty strings makes the next onCreate show "Set home",
        // and resetting the label now makes the next shortcut tap open LocationSetter instead of
        // parsing the cleared coordinates.
        PushDownAnim.setPushDownAnimTo(remove_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                credentialsEditor.putString("home_location", "");
                credentialsEditor.putString("home_longitude", "");
                credentialsEditor.putString("home_latitude", "");
                credentialsEditor.apply();
                home_text.setText("Set home");
                remove_home.setVisibility(View.GONE);
            }
        });

        // Work counterpart of remove_home, clearing the three work keys.
        PushDownAnim.setPushDownAnimTo(remove_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                credentialsEditor.putString("work_location", "");
                credentialsEditor.putString("work_longitude", "");
                credentialsEditor.putString("work_latitude", "");
                credentialsEditor.apply();
                work_text.setText("Add work");
                remove_work.setVisibility(View.GONE);
            }
        });

        PushDownAnim.setPushDownAnimTo(save_location)
                .setOnClickListener(view -> {
                    // A non-empty tappedAddress wins, so a home, work, map-tap or device-position
                    // label is saved with tappedLat and tappedLong. Otherwise the autocomplete
                    // place is saved if there is one, with coordinates only when it has LAT_LNG.
                    // With neither, no key is written and the earlier first_timer_location values
                    // stay, yet TripCompanion still opens.
                    if (!tappedAddress.equals("")) {
                        credentialsEditor.putString("first_timer_location", tappedAddress);
                        credentialsEditor.putString("first_timer_location_long", tappedLong);
                        credentialsEditor.putString("first_timer_location_lat", tappedLat);
                    } else {
                        if (selectedPlace != null) {
                            credentialsEditor.putString("first_timer_location", selectedPlace.getName());
                            if (selectedPlace.getLatLng() != null) {
                                credentialsEditor.putString("first_timer_location_long", String.valueOf(selectedPlace.getLatLng().longitude));
                                credentialsEditor.putString("first_timer_location_lat", String.valueOf(selectedPlace.getLatLng().latitude));
                            }
                        }
                    }
                    credentialsEditor.apply();
                    System.out.println("first_timer_location not set" + Constants.credentialsSharedPreferences.getString("first_timer_location", ""));
                    startActivity(new Intent(TripTimerLocation.this, TripCompanion.class));
                });
        wordsUsalama = findViewById(R.id.wordsUsalama);
        menu1 = findViewById(R.id.menu1);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
        }

        Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only these three fields come back on the Place, so name and coordinates are all the
        // listener can rely on.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getLatLng() + ", " + place.getId());
                // Emptying tappedAddress hands priority to the search pick in save_location,
                // LoadMarker and the location callback.
                selectedPlace = place;
                tappedAddress = "";
                System.out.println("PlaceXXXX: " + place.getLatLng());
                myPlace = place.getLatLng();
                // A place without coordinates leaves onSearchedLat and onSearchedLong at the
                // previous search's values.
                if (myPlace != null) {
                    onSearchedLat = String.valueOf(myPlace.latitude);
                    onSearchedLong = String.valueOf(myPlace.longitude);
                }
                cardTimerWords.setText(place.getName());
                FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
                fBCustomToast.setMsg(place.getName());
                fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
                fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
                fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fBCustomToast.show();
                new LoadMarker(myPlace).execute();
            }

            @Override
            public void onError(@NonNull Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });
        Places.createClient(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // High accuracy, with updates every 2 * 60 * 1000 = 120000 ms and never faster than 30 *
        // 1000 = 30000 ms.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(2 * 60 * 1000);
        locationRequest.setFastestInterval(30 * 1000);

        // The GpsUtils callback stores whether GPS is on; isGPS is read at the end of onCreate to
        // decide whether to start updates.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            isGPS = isGPSEnable;
        });
        // Each fix stores the device position in wayLatitude and wayLongitude. In continuous mode
        // it then picks myPlace in this order: a just-set home or work when returning from
        // LocationSetter, the tapped pick, the search pick, the saved first_timer location, and
        // finally the device position, which also starts a reverse geocode to label it.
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
                            // Returning from LocationSetter with TITLE "Home" and a stored home
                            // latitude reuses that home as the pick and copies its coordinates
                            // into tappedLat and tappedLong.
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
                            } else if (!tappedAddress.equals("")) {
                                // A non-empty tappedAddress means tappedLat and tappedLong already
                                // hold the pick, as set by a shortcut, a map tap or an earlier
                                // fix.
                                myPlace = new LatLng(Double.parseDouble(tappedLat), Double.parseDouble(tappedLong));
                            } else if (!onSearchedLat.equals("")) {
                                myPlace = new LatLng(Double.parseDouble(onSearchedLat), Double.parseDouble(onSearchedLong));
                            } else if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")).equals("")) {
                                myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "")));
                            } else {
                                myPlace = new LatLng(wayLatitude, wayLongitude);
                                tappedLat = String.valueOf(wayLatitude);
                                tappedLong = String.valueOf(wayLongitude);
                                getAddressFromLocation(myPlace, TripTimerLocation.this, new GeocoderHandler());
                            }
                            // Applies the device position again whenever there is no tap, no
                            // search and no saved timer latitude, unless coming from LocationSetter.
                            if (tappedAddress.equals("") && onSearchedLat.equals("") && !from.equals("LocationSetter")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")).equals("")) {
                                    myPlace = new LatLng(wayLatitude, wayLongitude);
                                    tappedLat = String.valueOf(wayLatitude);
                                    tappedLong = String.valueOf(wayLongitude);
                                    getAddressFromLocation(myPlace, TripTimerLocation.this, new GeocoderHandler());
                                }
                            }
                            System.out.println("myPlace.latitude "+myPlace.latitude+"myPlace.longitude "+myPlace.longitude);
                            // Either coordinate being exactly 0, as with the 0.0 defaults of
                            // wayLatitude and wayLongitude or a stored "0", skips drawing the
                            // marker.
                            if (myPlace.latitude != 0 && myPlace.longitude != 0) {
                                new LoadMarker(myPlace).execute();
                            }
                        }
                        // In one-shot mode the callback unregisters itself after handling a fix.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }


            }
        };

        // Without GPS, location updates are not started from onCreate. A later RESULT_OK for
        // GPS_REQUEST starts them from onActivityResult.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        // isContinue must be true before getLocation so it takes the continuous
        // requestLocationUpdates branch rather than the last-known-location branch.
        isContinue = true;
        getLocation();
    }

    /**
     * Reverse-geocodes location on a new thread, since Geocoder.getFromLocation blocks, and
     * reports back through handler. The message has what 1 and an "address" string of the form
     * "first address line, locality" when a result is found, or what 0 otherwise; the finally
     * block sends it also when getFromLocation throws, so the handler hears back once per call.
     */
    public static void getAddressFromLocation(final LatLng location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // One result is enough because only the first address is used.
                    List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.getAddressLine(0)).append(", ");
                        sb.append(address.getLocality());
                        result = sb.toString();
                        // Also stored in the static field for GeocoderHandler's fallback.
                        addressLocality = address.getLocality();

                    }
                } catch (IOException e) {
                    Log.e("TAG", "Impossible to connect to Geocoder", e);
                } finally {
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
     * Last device fix from either location path, 0.0 until the first one arrives.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * When true, getLocation, onRequestPermissionsResult and onResume register for continuous
     * updates and the callback keeps running; when false, a single last-known fix is tried and the
     * callback removes itself after one result.
     */
    private boolean isContinue = false;
    /**
     * Set by the GpsUtils callback or by a RESULT_OK for GPS_REQUEST; read only at the end of
     * onCreate.
     */
    private boolean isGPS = false;

    /**
     * Requests both location permissions if neither is granted; the answer arrives in
     * onRequestPermissionsResult, which repeats the branch below. With either permission it
     * registers continuous updates, or in one-shot mode reads the last known location, shows it in
     * a toast, and falls back to updates when the provider has none.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQUEST);
        } else {
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                        Toast.makeText(getApplicationContext(), String.format(Locale.US, "%s - %s", wayLatitude,
                                wayLongitude), Toast.LENGTH_LONG).show();
                    } else {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour of showing the info window and
     * centring on the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Stores the map for LoadMarker, moves the my-location button, applies a day or night style
     * JSON from string resources, and installs a tap listener that makes the tapped point the new
     * pick.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // mMap must be set before any LoadMarker finishes, or onPostExecute draws nothing.
        mMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Get the button view
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                locationButton.getLayoutParams();
        // move the my-location button to the top of the map
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 8 * 35, 8 * 35, 0);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
        } else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMarkerClickListener(this);

        // Create a listener for the click event on the map. When a location on the map is
        // tapped a new marker is added there.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                cameraPosition = new CameraPosition.Builder()
                        .target(latLng) // Sets the center of the map to specified Latitude and Longitude.
                        .zoom(16)       // Sets the zoom level
                        .build();       // Creates a CameraPosition from the builder
                System.out.println("user******************************* " + latLng.longitude);
                if (mMap != null) {
                    // finding all the markers on the map and deleting them thereby
                    // allowing a new marker to be added on tap
                    mMap.clear();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    new LoadMarker(latLng).execute();
                    tappedLong = String.valueOf(latLng.longitude);
                    tappedLat = String.valueOf(latLng.latitude);
                    getAddressFromLocation(latLng, TripTimerLocation.this, new GeocoderHandler());
                }
            }
        });
    }

    /**
     * Builds the marker for one coordinate: the background step downloads a letter image, and
     * onPostExecute on the UI thread replaces every marker on the map with the new one and zooms
     * to it.
     */
    class LoadMarker extends AsyncTask<String, Void, Bitmap> {
        LatLng myMarker;

        public LoadMarker(LatLng latlng) {
            myMarker = latlng;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The letter is the lowercase first character of the pick's label, or "u" with neither
            // a tapped label nor a selected place; "Home" fetches h.png and any geocoded "Near
            // ..." label fetches n.png.
            String name = "u";
            if (!tappedAddress.equals("")) {
                name = tappedAddress;
            } else if (selectedPlace != null) {
                name = selectedPlace.getName();
            }
            Bitmap bmp = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://app.example/android/client/letters/" + String.valueOf(name.toLowerCase().charAt(0)) + ".png");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bmp = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap myBitmap) {
            // Before onMapReady there is no map; this marker is dropped and nothing retries it.
            if (mMap == null) {
                return;
            }
            mMap.clear();
            MarkerOptions markerOptions;
            Marker marker;
            LatLng latLng = new LatLng(myMarker.latitude, myMarker.longitude);
            if (myBitmap != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                double density = metrics.density;
                // The letter is scaled to a square of density times 27.428571 px, e.g. round(2.0 *
                // 27.428571) = 55 px at density 2.0 or 82 px at 3.0, with corner radius about 6.1
                // px at 2.0, then drawn onto the small_marker_holder image.
                int width = (int) Math.round(density * 27.428571428571);
                int height = (int) Math.round(density * 27.428571428571);
                System.out.println("CurDensity " + metrics.density);
                Bitmap myMarkerRounded = roundCornerImage(Bitmap.createScaledBitmap(myBitmap, width, height, false), (float) (density * 3.047619));
                Bitmap myBmp = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                BitmapDescriptor image = BitmapDescriptorFactory.fromBitmap(overlay(myBmp, myMarkerRounded));

                // Title precedence matches the letter choice: tapped label, then selected place
                // name, then "Selected Place".
                String title = "Selected Place";
                if (!tappedAddress.equals("")) {
                    title = tappedAddress;
                } else if (selectedPlace != null) {
                    title = selectedPlace.getName();
                }
                markerOptions = new MarkerOptions().position(latLng).title(title).snippet("").icon(image);
                marker = mMap.addMarker(markerOptions);
            } else {
                String title = "Selected Place";
                if (!tappedAddress.equals("")) {
                    title = tappedAddress;
                } else if (selectedPlace != null) {
                    title = selectedPlace.getName();
                }
                markerOptions = new MarkerOptions().position(latLng).title(title).snippet("");
                marker = mMap.addMarker(markerOptions);
            }
            // Both branches zoom to the new marker at level 16, the same zoom a map tap uses.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
        }

        /**
         * Clips raw to a rounded rectangle with corner radius round: a black rounded rectangle is
         * drawn on a transparent ARGB_8888 canvas of the same size, then SRC_IN paints raw only
         * where that shape has alpha, leaving the corners transparent.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int widthLight = raw.getWidth();
            int heightLight = raw.getHeight();
            Bitmap result =
                    Bitmap.createBitmap(widthLight, heightLight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            Rect rect = new Rect(0, 0, widthLight, heightLight);
            RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, round, round, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }
    }

    /**
     * Turns the geocoder's message into a short "Near ..." label and makes it the current pick's
     * label: tappedAddress, the autocomplete text, the card text and a toast all receive it.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            // what 1 carries the address; any other value, such as the 0 sent on failure, yields
            // no label.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            if (locationAddress != null) {
                // Keeps only the first comma-separated part, so "12 Main St, Springfield" becomes
                // "Near 12 Main St".
                if (locationAddress.contains(",")) {
                    String[] before = locationAddress.split(",")[0].split(",");
                    if (locationAddress.split(",")[0].contains(",")) {
                        locationAddress = "Near " + locationAddress.split(",")[0].split(",")[0];
                    } else {
                        locationAddress = "Near " + locationAddress.split(",")[0];
                    }
                } else {
                    // An address without a comma gets the prefix in front of the whole text.
                    if (!locationAddress.equals("") || !locationAddress.equals(" ")) {
                        locationAddress = "Near " + locationAddress;
                    }
                }
                if (locationAddress.equals("") || locationAddress.equals(",")) {
                    locationAddress = addressLocality;
                }
            }
            // A failed geocode empties tappedAddress, so save_location then falls back to
            // selectedPlace, and the search field, card and toast show empty text.
            tappedAddress = locationAddress != null ? locationAddress : "";
            AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
            if (autocompleteFragment != null) {
                autocompleteFragment.setText(tappedAddress);
            }
            cardTimerWords.setText(tappedAddress);
            FBCustomToast fBCustomToast = new FBCustomToast(TripTimerLocation.this);
            fBCustomToast.setMsg(tappedAddress);
            fBCustomToast.setIcon(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.ic_info));
            fBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripTimerLocation.this, R.drawable.home_roundedbutton_green));
            fBCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fBCustomToast.show();
            System.out.println("UzitoFC " + locationAddress);
        }
    }

    /**
     * Returns a new bitmap with the size and config of bmp1, with bmp2 drawn over it at (24, 26)
     * px, from 3 * 8 and 13 / 0.5f; LoadMarker passes the holder image as bmp1 and the rounded
     * letter as bmp2.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 3 * 8, 13 / 0.5f, null);
        return bmOverlay;
    }

    /**
     * Only grantResults[0] is checked, which is the fine-location entry because getLocation
     * requests it first. A grant repeats getLocation's granted branch without its toast; a denial
     * or an empty result, as from a cancelled dialog, shows "Permission denied".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case LOCATION_REQUEST:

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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A RESULT_OK for GPS_REQUEST records that GPS is on and starts location updates.
            case GPS_REQUEST:
                // Other request codes and results other than RESULT_OK leave isGPS and isContinue
                // as they were.
                if (resultCode == Activity.RESULT_OK) {
                    isGPS = true;
                    isContinue = true;
                    getLocation();
                }
                break;
        }
    }

    /**
     * Re-registers continuous updates when coming back to the screen, pairing with the removal in
     * onPause; nothing is registered until isContinue has been set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.is_internet) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.trip_timer_location), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            TextView mainTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            mainTextView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }
        if (isContinue && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Updates stop whenever the screen is paused, so the callback does not fire while the activity
     * is in the background; onResume restores them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Back finishes every activity in this task below and including this one, then opens
     * TripCompanion with a slide-right transition instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(TripTimerLocation.this, TripCompanion.class));
        Animatoo.animateSlideRight(this);
    }
}
