/*
 * Lets the user choose a home or work location on a map and stores its address and coordinates in
 * the "CredentialsPrefs" shared preferences. The location can come from tapping the map, from a
 * Places autocomplete search, or from the device's own position. onCreate reads the FROM and TITLE
 * extras, wires the buttons and autocomplete, and starts a fused location request. Map taps, place
 * selections and location results all feed myPlace and the tapped/searched string fields. Reverse
 * geocoding runs on a worker thread and reports back through GeocoderHandler, while LoadMarker
 * downloads a letter image and redraws the only marker on the map.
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

public class LocationSetter extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private static final String TAG = "LocationSetter";
    /**
     * Position the marker should show; place selection and the location callback both set it.
     */
    LatLng myPlace;
    /**
     * Last autocomplete result; the save handler and LoadMarker use it only while tappedAddress is
     * empty.
     */
    Place selectedPlace;
    private GoogleMap mMap;
    private CameraPosition cameraPosition;
    ImageView wordsUsalama, menu1;

    TextView searchResult, timer, cardTimerWords, timerCard;
    CardView cardView, searchTimer;
    Button save_location;
    RelativeLayout halfLayout2;
    private Drawable yourDrawable;
    private FirebaseAnalytics mFirebaseAnalytics;

    /*Location Updates*/
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Latest fix from the fused provider; both stay 0.0 until the first location arrives.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * When true, the location callback picks a position and draws a marker on each fix, and
     * updates keep running. When false, updates are removed after the first delivered fix.
     */
    private boolean isContinue = false;
    /**
     * Written by the GpsUtils callback and set to true in onActivityResult; onCreate reads it to
     * decide whether to start location updates.
     */
    private boolean isGPS = false;
    /**
     * Coordinates of the autocomplete pick as decimal strings; an empty string means no search
     * result has been chosen yet.
     */
    String onSearchedLat = "", onSearchedLong = "";
    /**
     * FROM names the screen to return to, and TITLE selects the "Home" or "Work" preference keys;
     * both stay empty when the intent has no extras.
     */
    String from = "", title = "";

    /*tapped location*/
    String tappedAddress = "", tappedLong = "", tappedLat = "";


    /**
     * Request code for the permission dialog, matched again in onRequestPermissionsResult.
     */
    public static final int LOCATION_REQUEST = 1000;
    /**
     * Result code matched in onActivityResult when GPS has been switched on.
     */
    public static final int GPS_REQUEST = 1001;
    private static final int LOC_REQ_CODE = 1;
    private StringBuilder mResult;
    private LatLng myWalker;
    private double wayLatitude2, wayLongitude2;
    /**
     * Collects the home/work writes and commits them with apply() in the save handler.
     */
    private SharedPreferences.Editor credentialsEditor;

    AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
            getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dark or light theme
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        // Runs after setTheme, so the inflated views take their attributes from the chosen theme.
        setContentView(R.layout.activity_location_setter);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null) {
            // onMapReady runs later, and mMap stays null until then; this is why
            // LoadMarker.onPostExecute checks for null.
            mapFragment.getMapAsync(this);
        }

        menu1 = findViewById(R.id.menu1);
        cardTimerWords = findViewById(R.id.cardTimerWords);
        timerCard = findViewById(R.id.timerCard);
        halfLayout2 = findViewById(R.id.halfLayout2);

        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);

        // Only the titles "Home" and "Work" change the button label and the storage keys. With any
        // other title the card shows it, but saving writes nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("FROM");
            title = extras.getString("TITLE");

            cardTimerWords.setText(title);

            if (title.equals("Home")) {
                timerCard.setText("Set home");
            }
            if (title.equals("Work")) {
                timerCard.setText("Add work");
            }
        }

        // Opens the caller named by from without finishing this activity; any other from value
        // does nothing.
        PushDownAnim.setPushDownAnimTo(menu1).setOnClickListener(view -> {
            if (from.equals("TripTimerLocation")) {
                startActivity(new Intent(LocationSetter.this, TripTimerLocation.class));
            }

            if (from.equals("CheckInLocation")) {
                startActivity(new Intent(LocationSetter.this, CheckInLocation.class));
            }
        });

        // The indefinite snackbar is shown whenever Constants.is_internet is false; onResume
        // repeats the same check.
        if (!Constants.is_internet) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.trip_timer_location), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(LocationSetter.this, R.color.black));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }

        cardView = findViewById(R.id.cardView);

        save_location = findViewById(R.id.save_location);

        // Status and navigation bar colours follow the same dark-mode flag used for the theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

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

        // The tapped or geocoded address wins over the autocomplete result, because
        // onPlaceSelected clears tappedAddress. If neither is set, nothing is written, but apply()
        // and the navigation still run.
        PushDownAnim.setPushDownAnimTo(save_location).setOnClickListener(view -> {

            if (!tappedAddress.equals("")){

                if (title.equals("Home")){
                    credentialsEditor.putString("home_location", tappedAddress);
                    credentialsEditor.putString("home_longitude", tappedLong);
                    credentialsEditor.putString("home_latitude", tappedLat);
                }

                if (title.equals("Work")) {
                    credentialsEditor.putString("work_location", tappedAddress);
                    credentialsEditor.putString("work_longitude", tappedLong);
                    credentialsEditor.putString("work_latitude", tappedLat);
                }

            } else if (selectedPlace != null) {

                // The place name is stored even when it has no LatLng; in that case the previously
                // saved coordinate keys are left unchanged.
                if (title.equals("Home")){
                    credentialsEditor.putString("home_location", selectedPlace.getName());
                    if (selectedPlace.getLatLng() != null) {
                        credentialsEditor.putString("home_longitude", String.valueOf(selectedPlace.getLatLng().longitude));
                        credentialsEditor.putString("home_latitude", String.valueOf(selectedPlace.getLatLng().latitude));
                    }
                }

                if (title.equals("Work")) {
                    credentialsEditor.putString("work_location", selectedPlace.getName());
                    if (selectedPlace.getLatLng() != null) {
                        credentialsEditor.putString("work_longitude", String.valueOf(selectedPlace.getLatLng().longitude));
                        credentialsEditor.putString("work_latitude", String.valueOf(selectedPlace.getLatLng().latitude));
                    }
                }

            }

            // apply() updates the in-memory preferences at once, so the read on the next line
            // already sees the new value.
            credentialsEditor.apply();
            System.out.println("home not set" + Constants.credentialsSharedPreferences.getString("home_location", ""));

            // Passes FROM="LocationSetter" and the TITLE back, so the caller can tell which slot
            // was just saved.
            if (from.equals("TripTimerLocation")) {
                Intent myIntent = new Intent(LocationSetter.this, TripTimerLocation.class);
                myIntent.putExtra("FROM", "LocationSetter");
                myIntent.putExtra("TITLE", title);
                startActivity(myIntent);
            }

            if (from.equals("CheckInLocation")) {
                Intent myIntent1 = new Intent(LocationSetter.this, CheckInLocation.class);
                myIntent1.putExtra("FROM", "LocationSetter");
                myIntent1.putExtra("TITLE", title);
                startActivity(myIntent1);
            }

        });

        wordsUsalama = findViewById(R.id.wordsUsalama);
        menu1 = findViewById(R.id.menu1);

        // Places has to be initialized before the autocomplete fragment or createClient is used;
        // the guard skips initialization if it has already been done.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
        }

        Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            // Clearing tappedAddress makes the save handler and LoadMarker fall back to
            // selectedPlace. The coordinates are kept as strings so that later location callbacks
            // rebuild myPlace from them.
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                Log.i(TAG, "Place: " + place.getLatLng() + ", " + place.getId());
                selectedPlace = place;
                tappedAddress = "";

                System.out.println("PlaceXXXX: " + place.getLatLng());

                myPlace = place.getLatLng();

                if (myPlace != null) {
                    onSearchedLat = String.valueOf(myPlace.latitude);
                    onSearchedLong = String.valueOf(myPlace.longitude);
                }

                // The card title switches from the TITLE extra to the chosen place name.
                cardTimerWords.setText(place.getName());

                FBCustomToast toast = new FBCustomToast(LocationSetter.this);
                toast.setMsg(place.getName());
                toast.setIcon(ContextCompat.getDrawable(LocationSetter.this, R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(LocationSetter.this, R.drawable.home_roundedbutton_green));
                toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                toast.show();

                // tappedAddress is empty by now, so the marker letter comes from the first
                // character of the place name.
                new LoadMarker(myPlace).execute();

            }

            @Override
            public void onError(@NonNull Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });

        Places.createClient(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // High-accuracy updates arrive every 1000 * 120 = 120000 ms (2 minutes), and never faster
        // than every 30000 ms.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000 * 120);
        locationRequest.setFastestInterval(1000 * 30);

        // Only the callback's boolean is used here; it is stored in isGPS.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> isGPS = isGPSEnable);

        // For each fix, myPlace is chosen in this order: tapped coordinates, then searched
        // coordinates, then the stored home/work coordinates, then the current fix. The last case
        // also copies the fix into tappedLat/tappedLong and starts reverse geocoding. Once that
        // reply sets tappedAddress, later fixes take the first branch.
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

                            if (!tappedAddress.equals("")) {
                                // tappedLat/tappedLong come from String.valueOf(double), so they
                                // parse back to the same values.
                                myPlace = new LatLng(Double.parseDouble(tappedLat), Double.parseDouble(tappedLong));
                            } else if (!onSearchedLat.equals("")) {
                                myPlace = new LatLng(Double.parseDouble(onSearchedLat), Double.parseDouble(onSearchedLong));
                            } else {

                                if (title.equals("Home")) {
                                    // getString has "" as its default, so an empty result means no
                                    // home latitude has been saved yet.
                                    if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("home_latitude", "")).equals("")) {
                                        myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("home_longitude", "")));
                                    } else {
                                        myPlace = new LatLng(wayLatitude, wayLongitude);
                                        tappedLat = String.valueOf(wayLatitude);
                                        tappedLong = String.valueOf(wayLongitude);
                                        getAddressFromLocation(myPlace, LocationSetter.this, new GeocoderHandler());
                                    }
                                }

                                if (title.equals("Work")) {
                                    if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("work_latitude", "")).equals("")) {
                                        myPlace = new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("work_longitude", "")));
                                    } else {
                                        myPlace = new LatLng(wayLatitude, wayLongitude);
                                        tappedLat = String.valueOf(wayLatitude);
                                        tappedLong = String.valueOf(wayLongitude);
                                        getAddressFromLocation(myPlace, LocationSetter.this, new GeocoderHandler());
                                    }
                                }

                            }

                            // Applies the current-position fallback for Home when nothing has been
                            // tapped or searched and no home latitude is stored. While the
                            // geocoder reply is pending, tappedAddress is still empty, so this
                            // condition holds in the same pass.
                            if (title.equals("Home") && tappedAddress.equals("") && onSearchedLat.equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("home_latitude", "")).equals("")) {
                                    myPlace = new LatLng(wayLatitude, wayLongitude);
                                    tappedLat = String.valueOf(wayLatitude);
                                    tappedLong = String.valueOf(wayLongitude);
                                    getAddressFromLocation(myPlace, LocationSetter.this, new GeocoderHandler());
                                }
                            }

                            // Same current-position fallback as above, for the Work keys.
                            if (title.equals("Work") && tappedAddress.equals("") && onSearchedLat.equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("work_latitude", "")).equals("")) {
                                    myPlace = new LatLng(wayLatitude, wayLongitude);
                                    tappedLat = String.valueOf(wayLatitude);
                                    tappedLong = String.valueOf(wayLongitude);
                                    getAddressFromLocation(myPlace, LocationSetter.this, new GeocoderHandler());
                                }
                            }


                            System.out.println("myPlace.latitude " + myPlace.latitude + "myPlace.longitude " + myPlace.longitude);

                            // A position with either coordinate exactly 0.0 is not drawn, which
                            // covers the initial wayLatitude/wayLongitude values.
                            if (myPlace.latitude != 0.0 && myPlace.longitude != 0.0) {
                                new LoadMarker(myPlace).execute();
                            }

                        }

                        // In one-shot mode the first usable fix ends the updates.
                        if (!isContinue && (mFusedLocationClient != null)) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }

                    }
                }
            }
        };

        // With GPS reported off at this point, no location request is made here. Updates start
        // later only through the GPS_REQUEST branch of onActivityResult.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        // isContinue is set before getLocation, so getLocation chooses continuous updates instead
        // of the last known location.
        isContinue = true;
        getLocation();

    }

    /**
     * Written by the geocoder thread and read by GeocoderHandler as a fallback when the formatted
     * address ends up empty or a lone comma.
     */
    static String addressLocality = "";

    /**
     * Looks up one address on a new thread and always posts exactly one message to handler from
     * the finally block: what=1 with an "address" string, or what=0. Example: address line "12
     * Main St, Town" with locality "Town" yields "12 Main St, Town, Town". Each GeocoderHandler is
     * created on the calling thread, so the reply is handled on that thread.
     */
    public static void getAddressFromLocation(
            final LatLng location,
            final Context context,
            final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.latitude, location.longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality
                        result = address.getAddressLine(0) + ", " + address.getLocality();
                        addressLocality = address.getLocality();
                    }
                } catch (IOException e) {
                    // On an IOException result stays null, so the reply is sent with what=0.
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
     * Turns the geocoder reply into a short label and stores it in tappedAddress for the save
     * handler, the search box and the card. Example: "12 Main St, Town, Town" is split at the
     * commas, keeps "12 Main St" and becomes "Near 12 Main St". A reply without a comma, such as
     * "Town", becomes "Near Town".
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
                    // On what=0 the address stays null, and tappedAddress is then set to an
                    // empty string.
                    locationAddress = null;
            }

            if (locationAddress != null) {

                if (locationAddress.contains(",")) {
                    String[] locArr = locationAddress.split(",");
                    String firstArr = locArr[0];
                    firstArr.split(",");
                    if (firstArr.contains(",")) {
                        locationAddress = "Near " + firstArr.split(",")[0];
                    } else {
                        locationAddress = "Near " + firstArr;
                    }

                } else if (locationAddress != "" || locationAddress != " ") {
                    locationAddress = "Near " + locationAddress;
                }

                if (locationAddress.equals("") || locationAddress.equals(",")) {
                    locationAddress = addressLocality;
                }

            }

            // After this line, the save handler prefers this address over any autocomplete pick
            // until another place is selected.
            tappedAddress = locationAddress != null ? locationAddress : "";

            AutocompleteSupportFragment autocompleteSupportFragment =
                    (AutocompleteSupportFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.autocomplete_fragment);

            if (autocompleteSupportFragment != null) {
                // Shows the address in the search box, so the search field and the card text
                // agree.
                autocompleteSupportFragment.setText(tappedAddress);
            }

            cardTimerWords.setText(tappedAddress);

            FBCustomToast toast = new FBCustomToast(LocationSetter.this);
            toast.setMsg(tappedAddress);
            toast.setIcon(ContextCompat.getDrawable(LocationSetter.this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(LocationSetter.this, R.drawable.home_roundedbutton_green));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();

            System.out.println("UzitoFC " + locationAddress);
        }
    }

    /**
     * If neither location permission is granted, it asks for both and continues in
     * onRequestPermissionsResult. Otherwise it starts continuous updates, or reads the last
     * location once. With a null Looper, callbacks are delivered on the calling thread's looper.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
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
                        // When there is no cached location, it requests updates. With isContinue
                        // false, the callback removes them again after the first fix.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stored so that map taps and LoadMarker can draw on it; until this runs, mMap is null.
        mMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Finds the view with id 2 inside the parent of the view with id 1 and uses its layout
        // params as RelativeLayout params; those views have to exist with that layout.
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // position the my-location button at the top right
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margins are raw pixels: 280 from the top and 280 from the right.
        rlp.setMargins(0, 280, 280, 0);

        // Dark or light map style
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(new MapStyleOptions(getResources()
                    .getString(R.string.style_json_dark)));
        }else{
            googleMap.setMapStyle(new MapStyleOptions(getResources()
                    .getString(R.string.style_json)));
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        // onMarkerClick returns false, so the map keeps its default marker-tap behaviour.
        mMap.setOnMarkerClickListener(this);
        // A tap centres the camera on the point at zoom 16, redraws the marker, stores the
        // coordinates and starts reverse geocoding. Until the reply arrives, tappedAddress still
        // holds the previous address.
        mMap.setOnMapClickListener(latLng -> {
            cameraPosition = new CameraPosition.Builder()
                    .target(latLng)      // Sets the center of the map to the tapped point
                    .zoom(16)
                    .build();

            System.out.println("user******************************* " + latLng.longitude);

            if (mMap != null) {
                mMap.clear();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // This task starts before the geocoder replies, so its letter comes from whatever
                // tappedAddress held at that moment.
                new LoadMarker(latLng).execute();
                tappedLong = String.valueOf(latLng.longitude);
                tappedLat = String.valueOf(latLng.latitude);
                getAddressFromLocation(latLng, LocationSetter.this, new GeocoderHandler());
            }

        });
    }

    /**
     * Returns a copy the size of bmp1 with bmp2 drawn over it, its top-left corner offset by 24 px
     * horizontally and 26 px vertically.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 24, 26, null);
        return bmOverlay;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Reads tappedAddress and selectedPlace on a background thread to pick a letter and download
     * its image. On the main thread it then replaces every marker on the map with one marker at
     * myMarker.
     */
    class LoadMarker extends AsyncTask<String, Void, Bitmap> {

        LatLng myMarker;

        public LoadMarker(LatLng myMarker)
        {
            this.myMarker = myMarker;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // "u" is used when there is neither a tapped address nor a selected place.
            String letter = "u";
            if (!tappedAddress.equals("")) {
                letter = tappedAddress;
            } else if (selectedPlace != null) {
                letter = selectedPlace.getName();
            }
            try {
                // Only the first lowercased character is used. For example, a geocoded label "Near
                // 12 Main St" requests the image for "n".
                URL url = new URL("https://letters.example/android/client/letters/" + letter.toLowerCase().charAt(0) + ".png");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, which leads to the
                    // plain marker below.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                    connection.disconnect();
                }

            } catch (IOException e) {
                // fall back to a marker without the letter image
            }

            // Null tells onPostExecute to add a marker without the letter image.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mMap == null) {
                return;
            }
            // Clearing first means only one marker is ever shown.
            mMap.clear();
            LatLng pos = new LatLng(myMarker.latitude, myMarker.longitude);

            Marker placeMarker;

            if (bitmap != null) {
                // Here we add Marker with image
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                // The size scales with screen density. For example, density 2.0 gives
                // round(54.857) = 55 px and density 3.0 gives round(82.29) = 82 px.
                int width = (int) Math.round(displayMetrics.density * 27.428571428571);
                int height = (int) Math.round(displayMetrics.density * 27.428571428571);

                System.out.println("CurDensity " + displayMetrics.density);

                Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // The corner radius also scales with density; at 2.0 it is about 6.1 px.
                resized = roundCornerImage(resized, (float) (displayMetrics.density * 3.047619));
                Bitmap setImage = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                Bitmap newBitmap = overlay(setImage, resized);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(newBitmap);
                placeMarker = mMap.addMarker(new MarkerOptions()
                        .position(pos)
                        .title("My Position")
                        .snippet("")
                        .icon(markerIcon));
            } else {
                placeMarker = mMap.addMarker(new MarkerOptions()
                        .position(pos)
                        .title("My Position")
                        .snippet(""));
            }
            // The camera moves to the new marker at zoom 16, the same zoom used for map taps.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(placeMarker.getPosition(), 16));
        }

        /**
         * Draws an opaque rounded rectangle on a transparent ARGB_8888 canvas of the same size. It
         * then draws raw with SRC_IN, so only pixels inside the rounded shape keep the image and
         * the corners stay transparent.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            final int color = Color.parseColor("#000000");
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);

            canvas.drawRoundRect(rectF, round, round, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case LOCATION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same choice as in getLocation, but here a cached location is stored without
                    // a toast.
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
                    // With permission denied, no location source is started, so the map depends on
                    // taps and search.
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GPS_REQUEST is handled; other request codes fall through with no effect.
        switch (requestCode) {
            case GPS_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The flag is updated and continuous updates start.
                    isGPS = true; // GPS was turned on from the settings dialog
                    isContinue = true;
                    getLocation();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Constants.is_internet) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.trip_timer_location), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(LocationSetter.this, R.color.black));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }
        if (isContinue && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onBackPressed() {
        if (from.equals("TripTimerLocation")) {
            startActivity(new Intent(LocationSetter.this, TripTimerLocation.class));
        }

        if (from.equals("CheckInLocation")) {
            startActivity(new Intent(LocationSetter.this, CheckInLocation.class));
        }
    }
}
