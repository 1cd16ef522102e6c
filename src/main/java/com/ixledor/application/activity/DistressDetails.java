/*
 * Shows one incoming distress alert on a map with its details. It parses the alert from the
 * launching intent's "data" extra or URI path into fields, logs it to the local database and
 * reports its status to the server, then fills the detail views. Once location permission and GPS
 * are available, fused location updates redraw two markers on each fix: LoadMarker clears the map
 * and places the viewer's own marker, then starts LoadSenderMarker, which adds the sender's marker
 * and fits the camera to both through the shared bounds builder. Marker pictures are fetched over
 * HTTP on background threads, scaled by screen density, given rounded corners and drawn onto
 * holder bitmaps. Header buttons open other screens, and the route button hands driving directions
 * to an external maps app.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.DistressLogs;
import com.ixledor.application.interfaces.TaskLoadedCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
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
 * Acts both as the map-ready listener and as the route callback, so onMapReady and onTaskDone both
 * act on the same mMap field.
 */
public class DistressDetails extends AppCompatActivity implements OnMapReadyCallback, TaskLoadedCallback {

    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView menu,notificationNews,profile_pic,profile_pic1;
    Button startRoute,stopRoute;
    LinearLayout layout_map,halfLayout;
    TextView value_accuracy,value_speed,value_bearing;
    TextView userName,userNameTwo,emergencytypeTwo,emergencytype,emergencyExtraMessage,dateDistress;
    ShadowLayout shadowbutton,shadowbutton1;
    LinearLayout relativeLoader;
    TextView distressAccuracy;
    private GoogleMap mMap;
    private Polyline currentPolyline;
    private CameraUpdate cu;
    /**
     * Camera padding in pixels around both markers; set to 300 by LoadSenderMarker before the
     * camera is animated.
     */
    private int padding;
    /**
     * Not the code matched in onRequestPermissionsResult; getLocation asks with LOCATION_REQUEST
     * instead.
     */
    private static final int LOC_REQ_CODE = 1;
    private FusedLocationProviderClient mFusedLocationClient;
    private MarkerOptions markerOptions2;
    /**
     * The viewer's own position, overwritten on every location fix and read by
     * LoadMarker.onPostExecute for the "My Location" marker.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * The sender's position, parsed once from the alert fields in onCreate and read by
     * LoadSenderMarker.
     */
    private double wayLatitude2, wayLongitude2;
    private LatLng myWalker;
    private Drawable yourDrawable;
    private Drawable yourDrawable1;

    ImageView menu1;
    ImageView notificationNews1;
    /**
     * Shared between the two marker tasks: LoadMarker creates it with the viewer's position and
     * LoadSenderMarker adds the sender's position and builds the bounds, so the sender task relies
     * on the own-marker task having run first.
     */
    LatLngBounds.Builder builder;
    private LatLngBounds bounds;
    LatLng myPlace;
    /**
     * Makes the map slide-in in onWindowFocusChanged run only on the first focus gain.
     */
    boolean hasAnimationStarted;

    TextView distressLogsTwo;

    private SharedPreferences.Editor credentialsEditor;
    /**
     * Alert fields parsed from the intent; type holds a readable label for codes "0" to "3" and
     * the raw code otherwise, and message stays null for unknown codes.
     */
    String type,message,senderName,name,sender_id,distress_id;

    /**
     * Alert time in seconds, filled only when the alert comes from the intent URI; with the "data"
     * extra it stays 0 and timeFormatted holds the display text instead.
     */
    long time;
    private String timeFormatted;
    /**
     * Request code passed by getLocation and matched in onRequestPermissionsResult.
     */
    public static final int LOCATION_REQUEST = 1000;
    /**
     * Request code matched in onActivityResult; a RESULT_OK under it turns on GPS and continuous
     * tracking.
     */
    public static final int GPS_REQUEST = 1001;
    /**
     * When true, getLocation subscribes to repeated updates and every fix redraws the markers;
     * when false, one last-known fix is read and the callback unsubscribes after its first fix.
     */
    private boolean isContinue = false;
    private boolean isGPS = false;
    /**
     * Value of the stored counter preference, read and decremented once in onCreate.
     */
    private int old_counter;
    /**
     * Static so the static InsertTask can reach the database without holding the activity.
     */
    public static AppDatabase db;
    private DistressLogs distressLogs;
    /**
     * Parsed from the third alert field, then rounded to a whole number before display.
     */
    private float accuracy;

    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Sets the theme, binds views, parses and stores the alert, then starts the map and location
     * flow; the last step returns early when GPS is not reported on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences object is kept in a static field of Constants so the marker tasks and
        // uploadStatus read the same instance.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // The theme must be chosen before setContentView so the inflated views pick up the dark or
        // light styles.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        }else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_distress_details);

        // Set status bar color
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Status and navigation bar colors can only be set from API 21 onward, so older
            // devices keep the default bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        menu = (ImageView) findViewById(R.id.menu);
        shadowbutton = (ShadowLayout) findViewById(R.id.shadowbutton);
        notificationNews = (ImageView)findViewById(R.id.notificationNews);
        profile_pic = (ImageView)findViewById(R.id.profile_pic);

        //view bindings
        value_accuracy = (TextView)findViewById(R.id.value_accuracy);
        value_speed = (TextView)findViewById(R.id.value_speed);
        value_bearing = (TextView)findViewById(R.id.value_bearing);
        userName = (TextView)findViewById(R.id.userName);
        userNameTwo = (TextView)findViewById(R.id.userNameTwo);
        emergencytypeTwo = (TextView)findViewById(R.id.emergencytypeTwo);
        emergencytype = (TextView)findViewById(R.id.emergencytype);
        emergencyExtraMessage = (TextView)findViewById(R.id.emergencyExtraMessage);
        dateDistress = (TextView)findViewById(R.id.dateDistress);
        relativeLoader = (LinearLayout)findViewById(R.id.relativeLoader);

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DistressDetails.this, Home.class);
                startActivity(intent);
            }
        });

        // The counter is stored as a string; viewing an alert lowers it by one and never below
        // zero, e.g. "3" becomes "2" while "0" is left as is.
        old_counter = Integer.parseInt(Constants.credentialsSharedPreferences.getString(Constants.counter,"0"));

        if (old_counter > 0){
            old_counter--;
            credentialsEditor.putString(Constants.counter, String.valueOf(old_counter)+"");
            credentialsEditor.apply();
        }

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra("FROM","TabbedNewsLogsHome");
            startActivity(intent);
            Animatoo.animateFade(this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM","DistressDetails");
            startActivity(intent);
            Animatoo.animateSlideLeft(DistressDetails.this);
        });

        // A stored picture address takes priority; otherwise the picture is loaded from the server
        // path keyed by the stored user id, with fit and centerCrop filling the round view.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get()
                    .load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            Picasso.get()
                    .load("https://safety-alerts.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }

        // A second set of header views, wired exactly like the first set above.
        menu1 = (ImageView) findViewById(R.id.menu1);
        shadowbutton1 = (ShadowLayout) findViewById(R.id.shadowbutton1);
        notificationNews1 = (ImageView)findViewById(R.id.notificationNews1);
        profile_pic1 = (ImageView)findViewById(R.id.profile_pic1);

        PushDownAnim.setPushDownAnimTo(menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DistressDetails.this, Home.class);
                startActivity(intent);
            }
        });

        PushDownAnim.setPushDownAnimTo(shadowbutton1).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra("FROM","TabbedNewsLogsHome");
            startActivity(intent);
            Animatoo.animateFade(this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews1).setOnClickListener(view -> {
            Intent intent = new Intent(this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM","DistressDetails");
            startActivity(intent);
            Animatoo.animateSlideLeft(DistressDetails.this);
        });

        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get()
                    .load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable1)
                    .into(profile_pic1);
        } else {
            Picasso.get()
                    .load("https://safety-alerts.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable1)
                    .fit()
                    .centerCrop()
                    .into(profile_pic1);
        }

        //map intent
        // Get the intent that started this activity
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        Uri uri = null;
        String prefix = null;

        // The first path segment is kept only for the debug print below; the alert itself is read
        // from the whole URI string.
        if (data != null) {
            uri = intent.getData();
            List<String> params = uri.getPathSegments();
            prefix = params.size() > 0 ? params.get(0) : null;
        }

        //init db
        db = AppDatabase.getInstance(this);

        System.out.println("Daaaaaata "+ uri+" prefix "+prefix);

        String extra = getIntent().getStringExtra("data");
        String data_compare = null;
        if (uri != null) {
            data_compare = uri.toString();
        }
        // A non-empty "data" extra takes precedence over the URI, and the two sources differ in
        // how the name and time fields are read further down.
        if (extra != null && !extra.equals("")) {
            data_compare = extra;
        }
        if (data_compare != null) {
            // Only the text after the last "/" holds the alert, as comma-separated fields, e.g.
            // ".../12.5,34.1,7.6,2,First&Last,1234,42,99" gives latitude 12.5, longitude 34.1,
            // accuracy 7.6, type "Car Breakdown", name "First&Last", time 1234, sender 42,
            // distress 99.
            String[] splitter = data_compare.split("/");
            String last_part = splitter.length > 0 ? splitter[splitter.length-1] : "";

            String[] splitter2 = last_part.split(",");

            // Fewer than eight fields leaves every alert field unset, so nothing is stored or
            // uploaded further down.
            if (splitter2.length >= 8) {
                try {
                    wayLatitude2 = Double.parseDouble(splitter2[0]);
                    wayLongitude2 = Double.parseDouble(splitter2[1]);
                    accuracy = Float.parseFloat(splitter2[2]);
                    type = splitter2[3];
                    // Codes 0 to 2 get a fixed label and a stock message; any other code but 3
                    // keeps the raw code as its label and has no message.
                    if (type.equals("0")){
                        type = "Crime";
                        message = "Emergency Alert - "+"Crime"+". Urgent Assistance Required.";
                    }
                    if (type.equals("1")){
                        type = "Medical";
                        message = "Emergency Alert - "+"Medical"+". Urgent Assistance Required.";
                    }
                    if (type.equals("2")){
                        type = "Car Breakdown";
                        message = "Emergency Alert - "+"Car Breakdown"+". Urgent Assistance Required.";
                    }
                    // For "Other" the free text comes from an optional ninth field, with "&"
                    // standing for spaces, e.g. "Need&help" shows as "Need help".
                    if (type.equals("3")){
                        type = "Other";
                        if (splitter2.length > 8) {
                            message = splitter2[8].replace("&"," ");
                        }
                    }
                    name = splitter2[4];
                    // From the extra the time arrives preformatted with "#" in place of commas,
                    // since a real comma would split the field; from the URI it is an epoch value
                    // in seconds.
                    if (extra != null && !extra.equals("")) {
                        timeFormatted = splitter2[5].replace("#",",");
                    } else {
                        time = Long.parseLong(splitter2[5]);
                    }
                    sender_id = splitter2[6];
                    distress_id = splitter2[7];
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }



        // distress_id is the last field assigned in the try block, so it is only non-null when
        // every numeric field parsed; a NumberFormatException earlier skips storing and uploading.
        if (distress_id != null) {
            saveIntoDb(name,
                    wayLongitude2,
                    wayLatitude2,
                    accuracy,
                    type,
                    sender_id,
                    message,
                    distress_id,
                    time
            );
        }

        // Names from the extra are shown as is, while names from the URI join first and last name
        // with "&", e.g. "First&Last" is shown as "First Last".
        if (extra != null && !extra.equals("")) {
            userName.setText(name);
            userNameTwo.setText(name);
            senderName = userName.getText().toString();
        } else {
            if (name != null){
                String[] nameParts = name.split("&");
                if (nameParts.length > 1) {
                    userName.setText(String.format("%s %s", nameParts[0], nameParts[1]));
                    userNameTwo.setText(String.format("%s %s", nameParts[0], nameParts[1]));
                } else {
                    userName.setText(name);
                    userNameTwo.setText(name);
                }
            }
            // senderName is read back from the view so LoadSenderMarker can pick a letter picture
            // from it when no photo loads.
            senderName = userName.getText().toString();
        }

        emergencytype.setText(type);
        emergencytypeTwo.setText(type);
        emergencyExtraMessage.setText(message);

        // Extra-sourced alerts show the preformatted text; URI-sourced ones format the epoch
        // seconds with the device's default locale.
        if (extra != null && !extra.equals("")) {
            dateDistress.setText(timeFormatted);
        } else {
            Date date = new Date(time*1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, h:mm a"); // the format of your date
            String formattedDate = sdf.format(date);
            dateDistress.setText(formattedDate);
        }

        layout_map = (LinearLayout) findViewById(R.id.layout_map);
        halfLayout = (LinearLayout) findViewById(R.id.halfLayout);
        startRoute = (Button) findViewById(R.id.startRoute);
        stopRoute = (Button) findViewById(R.id.stopRoute);

        stopRoute.setOnClickListener(view -> {
            Intent intent2 = new Intent(this, TabbedNewsLogsHome.class);
            startActivity(intent2);
            Animatoo.animateSlideLeft(this);
        });

        // Math.round returns an int that is stored back into the float, so 7.6 becomes 8 and is
        // shown as "8.0m".
        accuracy = Math.round(accuracy);
        value_accuracy.setText(String.format("%sm", accuracy));

        distressLogsTwo = (TextView)findViewById(R.id.distressLogsTwo);
        userNameTwo = (TextView)findViewById(R.id.userNameTwo);
        emergencytypeTwo = (TextView)findViewById(R.id.emergencytypeTwo);

        // Hands driving directions to the sender's position to the maps app, falling back to any
        // app that can view the address and finally to a toast.
        PushDownAnim.setPushDownAnimTo(startRoute).setOnClickListener(view -> {
            // Locale.ENGLISH keeps a dot as the decimal separator so the coordinates parse on
            // devices whose locale uses commas.
            String uri2 = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)&mode=driving", wayLatitude2, wayLongitude2, name);
            Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri2));
            intent2.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            try
            {
                startActivity(intent2);
            }
            catch(ActivityNotFoundException ex)
            {
                try
                {
                    Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri2));
                    startActivity(unrestrictedIntent);
                }
                catch(ActivityNotFoundException innerEx)
                {
                    // Shown only when no installed app can open the directions address.
                    FBCustomToast mFBCustomToast = new FBCustomToast(this);
                    mFBCustomToast.setMsg("Please install Google Maps");
                    mFBCustomToast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                    mFBCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
                    Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf");
                    mFBCustomToast.setTypeface(myTypeface);
                    mFBCustomToast.show();
                }
            }
        });

        // onMapReady is invoked once the map is ready; markers added before that are skipped
        // because the marker tasks return early while mMap is null.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Location client and update request
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // High-accuracy updates every 120 seconds (30 × 4000 ms), but accepted as often as every
        // 30 seconds when other apps request location.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 4000);
        locationRequest.setFastestInterval(30 * 1000);

        // The callback records whether GPS is enabled; the check below reads that flag when it
        // gets there.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            // turn on GPS
            isGPS = isGPSEnable;
        });

        // Each delivered fix updates the viewer's position; in continuous mode it redraws both
        // markers, otherwise it stops updates after the first fix.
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
                        if (isContinue){
                            // LoadMarker clears the map and chains LoadSenderMarker, so each fix
                            // rebuilds both markers and the camera bounds from scratch.
                            new LoadMarker().execute();
                        }
                        if (!isContinue && mFusedLocationClient != null){
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };


         // With GPS off nothing is tracked from here; tracking can still start later through the
         // GPS_REQUEST branch of onActivityResult.
         if (!isGPS) {
             Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
             return;
         }
         // Continuous mode is set before getLocation so it subscribes to repeated updates instead
         // of reading one last-known fix.
         isContinue = true;
         getLocation();
    }

    @Override
    public void onBackPressed() {
        // Opens the logs screen and then clears this task's activity stack, so back does not
        // return to this alert.
        startActivity(new Intent(DistressDetails.this,TabbedNewsLogsHome.class));
        Animatoo.animateFade(DistressDetails.this);
        try {
            finishAffinity();
            finish();
        } catch (IllegalStateException ignored) {}
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callback from starting marker tasks after the activity is gone.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }


    /**
     * Posts the distress id and shows speed and bearing from the response's "coordinates" array;
     * since each element overwrites the same two views, the last element wins.
     */
    public void getDistressDetails(final String distress_id){

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.get_package_details,
                response -> {

                    System.out.println("SSSS " + response);

                    if(!response.isEmpty()) {
                        System.out.println("get_distress_details "+distress_id);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("coordinates");
                            // An empty array or a response without "coordinates" leaves the speed
                            // and bearing views unchanged, the latter through the caught
                            // JSONException.
                            if (jsonArray.length() > 0){
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject roleObject = jsonArray.getJSONObject(i);
                                    value_speed.setText(String.format("%sm/s", roleObject.getString("sender_speed")));
                                    value_bearing.setText(roleObject.getString("sender_bearing"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                Throwable::printStackTrace
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new Hashtable<String, String>();
                params.put("distress_id", distress_id);

                return params;
            }
        };
        // Builds a fresh Volley queue for this call, unlike uploadStatus, which uses the shared
        // queue from Constants.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);

    }

    /**
     * Builds a log row with status "1", inserts it off the main thread and reports the status to
     * the server; both happen once per onCreate that parsed a distress id.
     */
    private void saveIntoDb(String name,
                            double longitude,
                            double latitude,
                            float accuracy,
                            String type_distress,
                            String sender_id,
                            String message,
                            String distress_id,
                            long time) {
        distressLogs = new DistressLogs();
        distressLogs.name = name;
        distressLogs.latitude = latitude;
        distressLogs.longitude = longitude;
        distressLogs.accuracy = accuracy;
        distressLogs.type = type_distress;
        distressLogs.sender_id = sender_id;
        distressLogs.message = message;
        distressLogs.distress_id = distress_id;
        // The long time is narrowed to an int by going through its decimal text; extra-sourced
        // alerts store 0 here.
        distressLogs.time = Integer.parseInt(String.valueOf(time));
        distressLogs.status = "1";

        System.out.println("Striiiiing "+distressLogs.toString());
        // The insert runs on a background thread through the static InsertTask, since database
        // writes are not done on the main thread.
        new DistressDetails.InsertTask(DistressDetails.this, distressLogs).execute();
        uploadStatus(distress_id,sender_id);
    }

    /**
     * Posts the distress id, sender id and the viewer's stored user id; the response is only
     * printed and errors are dropped.
     */
    private void uploadStatus(String distress_id, String sender_id) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.upload_distress_status,
                response -> {
                    System.out.println("//////distress_response "+response);
                },
                error -> {

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("distress_id", distress_id);
                params.put("sender_id", sender_id);
                params.put("recipient_id", Constants.credentialsSharedPreferences.getString("user_id", ""));

                return params;
            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        // Timeout and retry count come from Constants, with Volley's default backoff multiplier
        // between attempts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Returns result code 1 with the row's string form under "note" to whichever activity started
     * this one for a result.
     */
    private void setResult(DistressLogs note) {
        setResult(1, new Intent().putExtra("note", note.toString()));
    }

    /**
     * Static with a weak reference so a pending insert does not keep a finished activity alive.
     */
    public static class InsertTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<DistressDetails> activityReference;
        private DistressLogs note;

        InsertTask(DistressDetails context, DistressLogs note) {
            activityReference = new WeakReference<>(context);
            this.note = note;
        }

        /**
         * Inserts the row through the static db field and returns true once insertAll returns.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            DistressDetails activity = activityReference.get();

            // insert note
            db.distressLogsDao().insertAll(note);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Reports the result only when the activity still exists; if it was collected the weak
            // reference yields null and nothing is done.
            if (result) {
                DistressDetails activity = activityReference.get();
                if (activity != null) {
                    activity.setResult(note);
                }
            }
        }

    }

    /**
     * Moves the my-location button to the top right, applies the map style that matches dark mode
     * and enables zoom controls.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Find the my-location button
        View locationButton = ((View) findViewById(Integer.parseInt("1")).
                getParent()).findViewById(Integer.parseInt("2"));
        // The button sits in a RelativeLayout, so its position is changed through relative rules
        // and margins on these params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                locationButton.getLayoutParams();
        // move it to the top right
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margins are raw pixels, not density-independent units, so the offset looks smaller on
        // denser screens.
        layoutParams.setMargins(0, 280, 280, 0);

        // Both styles are JSON strings kept in string resources.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
        }
        else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }


        mMap.getUiSettings().setZoomControlsEnabled(true);
    }


    /**
     * Resumes getLocation's work once the user answers the prompt, choosing continuous or one-shot
     * mode by isContinue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    // In continuous mode updates go to the shared locationCallback, which redraws
                    // the markers on each fix.
                    if (isContinue) {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    } else {
                        // A null last-known location, such as after a reboot, falls back to
                        // requesting updates so a fix still arrives.
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                            if (location != null) {
                                wayLatitude = location.getLatitude();
                                wayLongitude = location.getLongitude();
                                myPlace = new LatLng(wayLatitude, wayLongitude);
                            } else {
                                mFusedLocationClient.requestLocationUpdates(locationRequest,
                                        locationCallback, null);
                            }
                        });
                    }
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //Getting the current location of a user
    @SuppressLint("MissingPermission")
    private void getLocation() {
        // Only asks when neither fine nor coarse permission is granted; either one is enough to go
        // on, and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        }else {
            // Passing null as the looper delivers updates on the calling thread's looper, here the
            // main thread.
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // One-shot mode shows the coordinates in a toast instead of drawing markers.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        Toast.makeText(getApplicationContext(), String.format(Locale.US,"%s - %s", wayLatitude, wayLongitude), Toast.LENGTH_LONG).show();
                    } else {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * A RESULT_OK under GPS_REQUEST means GPS was turned on, so tracking starts in continuous
     * mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GPS_REQUEST:
                if (resultCode == Activity.RESULT_OK){
                    isGPS = true;
                    isContinue = true;
                    getLocation();
                }
                break;
        }
    }


    /**
     * Swaps in a new route line, removing the previous one first so only one route is drawn;
     * values[0] must be PolylineOptions and mMap must be ready.
     */
    @Override
    public void onTaskDone(Object... values) {
        if (currentPolyline != null)
            currentPolyline.remove();

        currentPolyline = mMap.addPolyline((PolylineOptions) values[0]);
    }

    /**
     * Window focus is used because layout sizes are known by then; the first gain shows the map
     * and slides it to the top over two seconds.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasAnimationStarted) {
            hasAnimationStarted = true;
            layout_map.setVisibility(View.VISIBLE);
            // Animates the view's y position to 0, the top of its parent.
            ObjectAnimator mapAnimator = ObjectAnimator.ofFloat(layout_map, "y", 0);
            mapAnimator.setDuration(2000);
            AnimatorSet set = new AnimatorSet();
            set.play(mapAnimator);
            set.start();

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    /**
     * Loads the viewer's marker picture off the main thread, then places the "My Location" marker
     * and starts the sender marker task.
     */
    private class LoadMarker extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Clearing here removes both markers from the previous fix, and any drawn polyline,
            // before new ones are added.
            mMap.clear();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap curMarker = null;
            try {
                // First choice is the photo keyed by the stored user id; any IOException leaves
                // curMarker null for the fallback below.
                URL URL_MARKER_PIC = new URL("https://safety-alerts.example/android/client/markerImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG");
                System.out.println("URL*** picture " + URL_MARKER_PIC);
                HttpURLConnection connection = (HttpURLConnection) URL_MARKER_PIC.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                curMarker = myBitmap;
            } catch (IOException e) {
            }

            // The fallback picture is keyed by the first letter of the stored name, lowercased; an
            // empty name skips it and the task returns null.
            if (curMarker == null && !Constants.credentialsSharedPreferences.getString("name", "").isEmpty()) {
                try {
                    URL URL_MARKER_PIC = new URL("https://safety-alerts.example/android/client/letters/" + Constants.credentialsSharedPreferences.getString("name", "").toLowerCase().charAt(0) + ".png");
                    System.out.println("URL*** Letter " + URL_MARKER_PIC);
                    HttpURLConnection connection = (HttpURLConnection) URL_MARKER_PIC.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    curMarker = myBitmap;
                } catch (IOException ignored) {
                }
            }

            return curMarker;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The task may finish before the map is ready; then no marker is drawn and the sender
            // task is not started.
            if (mMap == null) {
                return;
            }
            //Create the marker as usual
            LatLng myMarkerPos;
            myMarkerPos = new LatLng(wayLatitude, wayLongitude);


            // Create the marker
            if (bitmap != null) {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The icon side scales with screen density, e.g. density 2 gives round(2 ×
                // 27.428571428571) = 55 pixels, and the corner radius 2 × 3.047619 ≈ 6.1 pixels.
                int newWidthIcon = (int) Math.round(displayMetrics.density * 27.428571428571);
                int newHeightIcon = (int) Math.round(displayMetrics.density * 27.428571428571);
                float roundPx = (float) (displayMetrics.density * 3.047619);
                System.out.println("CurDensity "+displayMetrics.density);

                Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, newWidthIcon, newHeightIcon, false);
                Bitmap roundCornerBitmap = roundCornerImage(compressedBitmap, roundPx);
                // The holder image is the marker frame the picture is drawn into by overlay.
                Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(overlay(b1,roundCornerBitmap));

                MarkerOptions markerOptions = new MarkerOptions().position(myMarkerPos).title("My Location").snippet("").icon(markerIcon);
                mMap.addMarker(markerOptions);
                // A new builder is started on every fix, so the bounds only ever cover the current
                // viewer and sender positions.
                builder = new LatLngBounds.Builder();
                builder.include(markerOptions.getPosition());
            } else {
                MarkerOptions markerOptions = new MarkerOptions().position(myMarkerPos).title("My Location").snippet("");
                mMap.addMarker(markerOptions);
                builder = new LatLngBounds.Builder();
                builder.include(markerOptions.getPosition());
            }

            // Started only after the own marker is in place, since the sender task adds to the
            // builder created above.
            new LoadSenderMarker().execute();
        }

        /**
         * Gives a bitmap rounded corners by drawing an opaque rounded rectangle and then the
         * picture with SRC_IN, which keeps picture pixels only where the rectangle was drawn;
         * corners stay transparent.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {

            // Source image size
            int width  = raw.getWidth();
            int height = raw.getHeight();
            // create result bitmap output
            // set result bitmap size
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Starts from a fully transparent canvas so the cut-off corners have no color.
            canvas.drawARGB(0, 0, 0, 0);
            // draw rounded rectangle shape
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            RectF rect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rect, round, round, paint);
            // draw the image only inside the rounded shape
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, null, rect, paint);
            return result;
        }

        /**
         * Renders a view into a bitmap by measuring and laying it out at the full screen size,
         * then drawing it onto a canvas of its measured size.
         */
        private Bitmap createDrawableFromView(Context context, View view) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return bitmap;
        }

        // Draws the picture on top of the marker holder
        private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int baseSize = 32;
            // The picture's top-left offset scales with density, e.g. density 2 gives x = 2 × 32 ×
            // 0.2857 ≈ 18.3 and y = 2 × 32 × 0.3095 ≈ 19.8 pixels; the result keeps the holder's
            // size and config.
            canvas.drawBitmap(bmp2, metrics.density * (baseSize * 0.2857142857142857f), metrics.density * (baseSize * 0.3095238095238095f), null);
            return bmOverlay;
        }
    }

    /**
     * Loads the sender's marker picture off the main thread, adds the sender marker and, when a
     * picture was found, fits the camera to both markers.
     */
    private class LoadSenderMarker extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap curMarker = null;
            try {
                // The photo is keyed by the sender id parsed from the alert.
                URL URL_MARKER_PIC = new URL("https://safety-alerts.example/android/client/markerImages/" + sender_id + ".JPG");
                System.out.println("URL*** picture " + URL_MARKER_PIC);
                HttpURLConnection connection = (HttpURLConnection) URL_MARKER_PIC.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                curMarker = myBitmap;
            } catch (IOException e) {
            }

            // Falls back to a letter picture chosen by the first character of the trimmed sender
            // name; a blank name leaves the result null.
            if (curMarker == null && !senderName.trim().isEmpty()) {
                try {
                    URL URL_MARKER_PIC = new URL("https://safety-alerts.example/android/client/letters/" + senderName.trim().toLowerCase().charAt(0) + ".png");
                    System.out.println("URL*** Letter " + URL_MARKER_PIC);
                    HttpURLConnection connection = (HttpURLConnection) URL_MARKER_PIC.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    curMarker = myBitmap;
                } catch (IOException ignored) {
                }
            }

            return curMarker;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mMap == null) {
                return;
            }
            LatLng myMarkerPos;
            // Uses the sender position parsed in onCreate, which does not change between fixes.
            myMarkerPos = new LatLng(wayLatitude2, wayLongitude2);

            // Create the marker
            if (bitmap != null) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The sender icon is twice the size of the own icon, e.g. density 2 gives round(2
                // × 54.857142857143) = 110 pixels.
                int newWidthIcon = (int) Math.round(displayMetrics.density * 54.857142857143);
                int newHeightIcon = (int) Math.round(displayMetrics.density * 54.857142857143);
                // This corner radius is a fixed 8 pixels rather than scaled by density.
                float roundPx = 8f;

                Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, newWidthIcon, newHeightIcon, false);
                Bitmap roundCornerBitmap = roundCornerImage(compressedBitmap, roundPx);
                Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.marker_sender);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(overlayLarge(b1,roundCornerBitmap));

                MarkerOptions markerOptions = new MarkerOptions().position(myMarkerPos).title(userName.getText().toString()).snippet("").icon(markerIcon);
                mMap.addMarker(markerOptions);
                // Adds the sender to the bounds holding the viewer's position, so the camera move
                // shows both markers with 300 pixels of padding.
                builder.include(markerOptions.getPosition());
                bounds = builder.build();
                padding = 300;
                cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mMap.animateCamera(cu);
            } else {
                // Without a picture the sender gets a default marker with an empty title and the
                // camera is not moved.
                MarkerOptions markerOptions = new MarkerOptions().position(myMarkerPos).title("");
                mMap.addMarker(markerOptions);
            }
        }

        /**
         * Same rounded-corner cut as in LoadMarker: an opaque rounded rectangle, then the picture
         * drawn with SRC_IN so only pixels inside it remain.
         */
        Bitmap roundCornerImage(Bitmap raw, float round) {
            // Source image size
            int width = raw.getWidth();
            int height = raw.getHeight();
            // create result bitmap output
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            // draw rounded rectangle shape
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            RectF rect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rect, round, round, paint);
            // draw the image only inside the rounded shape
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, null, rect, paint);
            return result;
        }

        /**
         * Renders a view into a bitmap sized by its measurement against the full screen
         * dimensions.
         */
        private Bitmap createDrawableFromView(Context context, View view) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return bitmap;
        }

        // Draws the picture on top of the sender marker holder
        private Bitmap overlayLarge(Bitmap bmp1, Bitmap bmp2) {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int baseSize = 48;
            // Offsets for the larger holder, e.g. density 2 gives x = 2 × 48 × 0.2222 ≈ 21.3 and y
            // = 2 × 48 × 0.2381 ≈ 22.9 pixels.
            canvas.drawBitmap(bmp2, metrics.density * (baseSize * 0.2222222223333333f), metrics.density * (baseSize * 0.2380952380952381f), null);
            return bmOverlay;
        }
    }

    /**
     * Builds a Directions web service request as JSON with origin, destination, mode and the key
     * from string resources, e.g. origin (1.5, 2.5), destination (3.0, 4.0) and "driving" give
     * "origin=1.5,2.5&destination=3.0,4.0&mode=driving".
     */
    private String getUrl(LatLng origin, LatLng dest, String directionMode) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Mode
        String mode = "mode=" + directionMode;
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + mode;
        // Output format
        String output = "json";
        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=" + getString(R.string.google_maps_key);
    }
}
