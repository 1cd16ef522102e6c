/*
 * Runs a trip timer: the user picks an arrival time, a destination and up to five contacts, all
 * kept in Constants.credentialsSharedPreferences. Starting the timer texts the contacts, starts
 * and binds TimerService, posts the trip to the server and launches a CountDownRunner thread that
 * posts doWork to the UI thread each second. doWork redraws the countdown and the arc and calls
 * confirmTimer every two minutes of remaining time and at the arrival time. confirmTimer compares
 * the last fix with the destination and texts arrival or failure. Texts go out one number at a
 * time, chained by the SMS_SENT receiver, while location updates redraw the map markers and
 * request a route.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.interfaces.TaskLoadedCallback;
import com.ixledor.application.receivers.TimerDistressReceiver;
import com.ixledor.application.services.TimerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixledor.application.Constants.active_timer;
import static com.ixledor.application.Constants.timer_hour;
import static com.ixledor.application.Constants.timer_minute;
import static com.ixledor.application.Constants.timer_set;
import static com.ixledor.application.Constants.timer_time;

/**
 * The three interfaces bring in onMapReady, onTaskDone and onInternetConnectivityChanged below.
 * Timer state lives in shared preferences rather than in fields, so a new instance of this screen
 * rebuilds itself in onCreate and onResume from active_timer, timer_hour, timer_minute, timer_set,
 * the first_timer_* destination keys and the five name and phone slots.
 */
public class TripCompanion extends AppCompatActivity implements OnMapReadyCallback, TaskLoadedCallback, InternetConnectivityListener {

    /**
     * Containers switched between the two screen states: setUpTimer shows while no timer runs,
     * stop_layout and timerAnimator while one does. Every state change sets all of these views
     * together, so a view added to either state has to be toggled in each such block: onCreate,
     * the stop and start handlers, doWork, confirmTimer and onResume.
     */
    RelativeLayout setUpTimer, mainTimer, stop_layout;
    /**
     * Last values chosen in the time picker. doWork and onResume declare locals with the same
     * names for the countdown, so these fields only hold the picked time; the countdown itself
     * reads the persisted copies in timer_hour and timer_minute.
     */
    private int hours, minutes;
    ImageView setTimer, stopTimer, switch_key, ic_cancel, add_location, first_location_action, firstCancel, secondCancel,
    thirdCancel, fourthCancel, fifthCancel, add_contact;
    TextView time_message, destination_text, first_location, textSwitch, stopTimerText, digitalTimer, no_contacts, destination_title,
            firstCheckInName, secondCheckInName, thirdCheckInName, fourthCheckInName, fifthCheckInName, time_message_after;
    LinearLayout firstCheckIn, secondCheckIn, thirdCheckIn, fourthCheckIn, fifthCheckIn, checkInContacts, first_location_layout;
    double currentTimeMillis, fixedMills;
    /**
     * One editor, created in onCreate, carries every preference write in the class. Each batch of
     * puts ends with apply(), which updates the in-memory values at once, so a getString right
     * after apply() already sees the new value even before it reaches disk.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Numbers to text, rebuilt in slot order from the five phone keys by updateTimerCompanions,
     * confirmTimer and onResume, with empty slots skipped. The SMS chain indexes it with
     * mMessageSentCount, so rebuilding it while a batch is still going out changes which number
     * the next index points to. Being static, it is shared by every instance of the activity.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    /**
     * Body that sendSMS receives for every number in a batch. sendNextMessage reads this field
     * rather than a parameter, so each caller assigns it before calling startSendMessages.
     */
    public static String message;
    RelativeLayout timerAnimator;
    static boolean stop = false;
    /**
     * The countdown runnable and the thread running it. Stop paths interrupt the thread and null
     * both references, and doWork drops a queued tick once the thread reports itself interrupted.
     */
    Runnable myRunnableThread;
    Thread myThread;
    ImageView time_message_icon;
    private String text_message;
    DecoView arcView;
    /**
     * series1Index is the index DecoView returned for the current progress series; each progress
     * DecoEvent targets it, so it is reassigned whenever a new progress series is added. padding
     * is the margin in pixels kept around the two markers when LoadMarker fits the camera.
     */
    private int series1Index,
            padding;
    /**
     * Shared by LoadOriginMarker and LoadMarker: each task replaces markerOptions and builder when
     * it adds its marker, and LoadMarker builds bounds and cu from builder to move the camera.
     */
    private MarkerOptions markerOptions;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LatLngBounds bounds;
    private CameraUpdate cu;
    LatLngBounds.Builder builder;
    /**
     * Locality of the last geocoded address, written by the background thread in
     * getAddressFromLocation.
     */
    static String addressLocality = "";
    private Marker mainMarker;
    /**
     * Id of the 15-second warning notification, used by notificationShow to post it and by doWork
     * and confirmTimer to cancel it when the trip ends.
     */
    private int notificationId = 1000;
    /**
     * Notification channel id, also used as the group key of the warning notification.
     */
    private static final String CHANNEL_ID = "com.ixledor.application";
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    /**
     * Flags set by the SMS receivers when a part reports a successful send or a successful
     * delivery.
     */
    boolean is_sent_once;
    boolean is_delivered_once = false;
    boolean sent = false;
    private String txtBody;
    private String type;
    private Bitmap bitmap;
    private AlertDialog.Builder dialog;
    String currentPhoneNumber;
    /**
     * receiver listens for SMS_DELIVERED and receiverTwo for SMS_SENT. Both are registered on the
     * application context by registerBroadCastReceivers, so they can outlive this activity;
     * receiverTwo is the one that drives the send chain from number to number.
     */
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverTwo;
    /**
     * Set by serviceConnection once the bind connects and cleared on disconnect; startTracking
     * calls into it, so it is only usable between those two callbacks.
     */
    public TimerService timerService;
    public boolean mTracking = false;
    /**
     * Number of sendMultipartTextMessage calls in the current batch: startSendMessages resets it,
     * sendSMS increments it, and both sendSMS and the SMS_SENT receiver compare it with the list
     * size.
     */
    private int count;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    /**
     * Request codes: LOCATION_REQUEST is matched in onRequestPermissionsResult and GPS_REQUEST in
     * onActivityResult.
     */
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
    /**
     * Coordinates of the latest fix, 0.0 until the first one arrives; uploadTimer sends them as
     * the position at trip start.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * When true the location callback keeps receiving updates and redraws the map; when false it
     * removes its updates after the first fix. onCreate sets it only after the GPS check passes.
     */
    private boolean isContinue = false;
    /**
     * Set from the GpsUtils callback in onCreate and from onActivityResult; onCreate stops early
     * while it is false.
     */
    private boolean isGPS = false;

    private static final int LOC_REQ_CODE = 1;
    /**
     * Request code for the fine-location request made in startTracking.
     */
    private final int PERMISSION_REQUEST_CODE = 200;

    private GoogleMap mMap;
    /**
     * Fused location client, created in onCreate together with the request and callback below;
     * onDestroy removes the callback's updates.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Latest fix from the callback, handed to confirmTimer. It stays null until a fix arrives, and
     * confirmTimer treats a null fix as being away from the destination.
     */
    private Location thisLocation;
    /**
     * Current position as a LatLng; the marker tasks read it when they finish, and LoadMarker fits
     * the camera to it and the destination.
     */
    LatLng myPlace;
    Intent intentService;
    /**
     * Request code for SEND_SMS; its case in onRequestPermissionsResult restarts the location
     * requests.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;

    /**
     * Builds the screen from stored preferences: theme first, then views, click handlers, the
     * running or idle layout and the location start-up. When GPS is off it returns early after a
     * toast, so location updates, the final layout restore and getPackageDetails are left to
     * onResume and onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference file is opened before setContentView because the theme read from it has
        // to be applied before the layout is inflated.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // Enable dark theme if the user selected it
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.Theme_Transparent_Black);
        } else {
            setTheme(R.style.Theme_Transparent_White);
        }

        setContentView(R.layout.activity_trip_companion);
        // Starts connectivity callbacks into onInternetConnectivityChanged, which keeps
        // Constants.is_internet current; onDestroy removes the listener again.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);

        // Colours the status bar, and in dark mode the navigation bar too, to match the theme;
        // setStatusBarColor needs API 21, hence the version check on each branch.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = getWindow();

                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = getWindow();

                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Credential
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);

        //Text Time
        time_message_icon = findViewById(R.id.time_message_icon);
        time_message = findViewById(R.id.time_message);
        time_message_after = findViewById(R.id.time_message_after);
        destination_text = findViewById(R.id.destination_text);
        mainTimer = findViewById(R.id.mainTimer);
        destination_title = findViewById(R.id.destination_title);
        //Stop
        stop_layout = findViewById(R.id.stop_layout);
        timerAnimator = findViewById(R.id.timerAnimator);
        //Timer
        setUpTimer = findViewById(R.id.setUpTimer);
        //Close
        ic_cancel = findViewById(R.id.ic_cancel);
        //Add Images
        add_location = findViewById(R.id.add_location);
        first_location = findViewById(R.id.first_location);
        setTimer = findViewById(R.id.setTimer);
        stopTimer = findViewById(R.id.stopTimer);
        stopTimerText = findViewById(R.id.stopTimerText);
        switch_key = findViewById(R.id.switch_key);
        digitalTimer = findViewById(R.id.digitalTimer);
        checkInContacts = findViewById(R.id.checkInContacts);
        firstCheckIn = findViewById(R.id.firstCheckIn);
        secondCheckIn = findViewById(R.id.secondCheckIn);
        thirdCheckIn = findViewById(R.id.thirdCheckIn);
        fourthCheckIn = findViewById(R.id.fourthCheckIn);
        fifthCheckIn = findViewById(R.id.fifthCheckIn);
        no_contacts = findViewById(R.id.no_contacts);
        firstCheckInName = findViewById(R.id.firstCheckInName);
        secondCheckInName = findViewById(R.id.secondCheckInName);
        thirdCheckInName = findViewById(R.id.thirdCheckInName);
        fourthCheckInName = findViewById(R.id.fourthCheckInName);
        fifthCheckInName = findViewById(R.id.fifthCheckInName);
        firstCancel = findViewById(R.id.firstCancel);
        secondCancel = findViewById(R.id.secondCancel);
        thirdCancel = findViewById(R.id.thirdCancel);
        fourthCancel = findViewById(R.id.fourthCancel);
        fifthCancel = findViewById(R.id.fifthCancel);
        first_location_action = findViewById(R.id.first_location_action);
        first_location_layout = findViewById(R.id.first_location_layout);
        add_contact = findViewById(R.id.add_contact);
        arcView = findViewById(R.id.dynamicArcView);
        arcView.disableHardwareAccelerationForDecoView();

        // Constants.is_internet is the last value reported to onInternetConnectivityChanged; while
        // it is false a toast and a snackbar both report the missing connection, as onResume and
        // the connectivity callback also do.
        if (!Constants.is_internet) {
            FBCustomToast fbCustomToast = new FBCustomToast(this);
            fbCustomToast.setMsg("No internet connection detected");
            fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_info));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton_black));
            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fbCustomToast.show();
            final Snackbar snackBar = Snackbar.make(findViewById(R.id.mainTimer), "No internet connection detected", Snackbar.LENGTH_LONG);
            View snackView = snackBar.getView();
            snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            TextView textView = snackView.findViewById(R.id.snackbar_text);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(typeFace);
            snackBar.show();
        }

        // Background track: a full ring, range 0 to 100 starting at 100, that stays hidden until
        // an EVENT_SHOW event. The progress series is added on top of it only when a timer starts
        // or resumes.
        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#E82949"))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(2f)
        .build());

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            new SeriesItem.Builder(Color.parseColor("#58F63A"))
                    .setRange(0, 100, 0)
                    .setLineWidth(20f)
                    .setInterpolator(new LinearInterpolator())
                    .setInitialVisibility(false)
                    .setShadowSize(30f)
                    .setShadowColor(Color.parseColor("#58F63A"))
            .build();
        } else {
            new SeriesItem.Builder(Color.parseColor("#4A39F6"))
                    .setRange(0, 100, 0)
                    .setLineWidth(20f)
                    .setInterpolator(new LinearInterpolator())
                    .setInitialVisibility(false)
                    .setShadowSize(30f)
                    .setShadowColor(Color.parseColor("#4A39F6"))
            .build();
        }

        System.out.println("first_timer_location :" + Constants.credentialsSharedPreferences.getString("first_timer_location", ""));

        // first_timer_status is "checked" once confirmTimer has handled the destination; the
        // action icon shows a check mark then and a cancel mark otherwise. Below API 21 the
        // single-argument getDrawable is used, because the overload taking a theme does not exist
        // there.
        if (Constants.credentialsSharedPreferences.getString("first_timer_status", "").equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                Drawable myIcon = getResources().getDrawable(R.drawable.ic_check_mark);
                first_location_action.setImageDrawable(myIcon);
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            } else {
                Drawable myIcon = getResources().getDrawable(R.drawable.ic_cancel_red);
                first_location_action.setImageDrawable(myIcon);
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }

        if (first_location.getText() != "Loading current location...") {
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                first_location.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                first_location.setTextColor(Color.parseColor("#000000"));
            }
        }

        // Upgrade prompt for Lite users without the trip feature. The flags come from earlier
        // getPackageDetails responses, because this run's request is only sent at the end of
        // onCreate.
        if (!Constants.credentialsSharedPreferences.getString("trip_companion", "false").equals("true")
        && Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
            final Snackbar snackBar = Snackbar.make(findViewById(R.id.mainTimer), "Upgrade to premium to use Trip Companion", Snackbar.LENGTH_LONG);
            View snackView = snackBar.getView();
            snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            TextView textView = snackView.findViewById(R.id.snackbar_text);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(typeFace);
            if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                snackBar.setAction("Upgrade", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(TripCompanion.this, Subscriptions.class));
                        Animatoo.animateSlideLeft(TripCompanion.this);
                    }
                });
            }
            snackBar.show();
        }

        // Each of the five contact slots shows its row when its stored name is non-empty, and any
        // filled slot swaps the no_contacts text for the list. Example: with only the second and
        // fourth names stored, two rows show and no_contacts is hidden.
        if (!Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            firstCheckIn.setVisibility(View.VISIBLE);
            firstCheckInName.setText(Constants.credentialsSharedPreferences.getString("first_timer_name", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            secondCheckIn.setVisibility(View.VISIBLE);
            secondCheckInName.setText(Constants.credentialsSharedPreferences.getString("second_timer_name", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            thirdCheckIn.setVisibility(View.VISIBLE);
            thirdCheckInName.setText(Constants.credentialsSharedPreferences.getString("third_timer_name", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            fourthCheckIn.setVisibility(View.VISIBLE);
            fourthCheckInName.setText(Constants.credentialsSharedPreferences.getString("fourth_timer_name", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            fifthCheckIn.setVisibility(View.VISIBLE);
            fifthCheckInName.setText(Constants.credentialsSharedPreferences.getString("fifth_timer_name", ""));
        }

        // Opens a 24-hour time picker seeded with the current time; the dark and light branches
        // differ only in the dialog theme. The chosen time is saved, but no timer starts until
        // setTimer is pressed.
        PushDownAnim.setPushDownAnimTo(switch_key)
                .setOnClickListener(v -> {
                    final Calendar c = Calendar.getInstance();
                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                    int mMinute = c.get(Calendar.MINUTE);

                    TimePickerDialog timePickerDialog;

                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                        timePickerDialog = new TimePickerDialog(TripCompanion.this, android.R.style.Theme_Holo_Dialog_NoActionBar,
                                (view, _hours, _minutes) -> {
                                    hours = _hours;
                                    minutes = _minutes;

                                    // Each part is zero-padded for display and timer_time: 9 and 5
                                    // become "09:05 HRS". timer_hour and timer_minute keep the
                                    // unpadded numbers "9" and "5", which the countdown later
                                    // joins as hour:minute:00 and parses.
                                    String hoursOutcome = String.valueOf(hours).length() == 1 ? "0"+hours : String.valueOf(hours);
                                    String minutesOutcome = String.valueOf(minutes).length() == 1 ? "0"+minutes : String.valueOf(minutes);

                                    time_message.setText(String.format("%s:%s HRS", hoursOutcome, minutesOutcome));
                                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                                        time_message.setTextColor(Color.parseColor("#FFFFFF"));
                                    } else {
                                        time_message.setTextColor(Color.parseColor("#000000"));
                                    }
                                    time_message_icon.setVisibility(View.GONE);
                                    time_message_after.setVisibility(View.GONE);

                                    credentialsEditor.putString(timer_time, hoursOutcome+":"+minutesOutcome);
                                    credentialsEditor.putString(timer_hour, String.valueOf(hours));
                                    credentialsEditor.putString(timer_minute, String.valueOf(minutes));
                                    credentialsEditor.apply();

                                }, mHour, mMinute, true);
                    } else {
                        timePickerDialog = new TimePickerDialog(TripCompanion.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                                (view, _hours, _minutes) -> {
                                    hours = _hours;
                                    minutes = _minutes;
                                    String hoursOutcome = String.valueOf(hours).length() == 1 ? "0"+hours : String.valueOf(hours);
                                    String minutesOutcome = String.valueOf(minutes).length() == 1 ? "0"+minutes : String.valueOf(minutes);

                                    time_message.setText(String.format("%s:%s HRS", hoursOutcome, minutesOutcome));

                                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                                        time_message.setTextColor(Color.parseColor("#FFFFFF"));
                                    } else {
                                        time_message.setTextColor(Color.parseColor("#000000"));
                                    }
                                    time_message_icon.setVisibility(View.GONE);
                                    time_message_after.setVisibility(View.GONE);

                                    credentialsEditor.putString(timer_time, hoursOutcome+":"+minutesOutcome);
                                    credentialsEditor.putString(timer_hour, String.valueOf(hours));
                                    credentialsEditor.putString(timer_minute, String.valueOf(minutes));
                                    credentialsEditor.apply();

                                }, mHour, mMinute, true);
                    }
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                });

        // Shows the saved arrival time only when both timer_time and timer_hour are set. Stopping
        // or finishing a timer clears timer_hour but leaves timer_time, so after that the prompt
        // icon and hint come back instead.
        if (!Constants.credentialsSharedPreferences.getString(timer_time, "").equals("") && !Constants.credentialsSharedPreferences.getString(timer_hour, "").equals("")) {
            time_message.setText(String.format("%s HRS", Constants.credentialsSharedPreferences.getString(timer_time, "")));
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                time_message.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                time_message.setTextColor(Color.parseColor("#000000"));
            }
            time_message_icon.setVisibility(View.GONE);
            time_message_after.setVisibility(View.GONE);
        } else {
            time_message_icon.setVisibility(View.VISIBLE);
            time_message_after.setVisibility(View.VISIBLE);
            time_message.setTextColor(Color.parseColor("#707070"));
            time_message.setVisibility(View.VISIBLE);
        }

        // Removes the destination, allowed only while active_timer is empty. The three location
        // keys are cleared before the check below, and apply() makes the cleared value visible at
        // once, so the row comes back showing the add prompt.
        PushDownAnim.setPushDownAnimTo(first_location_action)
        .setOnClickListener(v-> {
            if (Constants.credentialsSharedPreferences.getString(active_timer, "").equals("")) {
                first_location_layout.setVisibility(View.GONE);
                credentialsEditor.putString("first_timer_location", "");
                credentialsEditor.putString("first_timer_location_long", "");
                credentialsEditor.putString("first_timer_location_lat", "");
                credentialsEditor.apply();

                // This is where we remove first location when creating a new timer
                if (Constants.credentialsSharedPreferences.getString("first_timer_location", "").equals("")) {
                    first_location_layout.setVisibility(View.VISIBLE);
                    first_location.setText("Press + to add location");
                    first_location_action.setVisibility(View.INVISIBLE);
                } else {
                    first_location_layout.setVisibility(View.VISIBLE);
                    first_location.setText(Constants.credentialsSharedPreferences.getString("first_timer_location", ""));
                    destination_text.setText(String.format("%s", Constants.credentialsSharedPreferences.getString("first_timer_location", "")));
                    first_location_action.setVisibility(View.VISIBLE);
                }
            } else {
                // With a timer running the press is only logged, so the destination cannot change
                // mid-trip.
                System.out.println("active_timer true" + Constants.credentialsSharedPreferences.getString(active_timer, ""));
            }
       });

        // Each cancel button empties its slot's name and phone and hides its row; when all five
        // names are then empty, the list is swapped for no_contacts. The phone list is not rebuilt
        // here; onResume, updateTimerCompanions and confirmTimer do that.
        PushDownAnim.setPushDownAnimTo(firstCancel)
        .setOnClickListener(v -> {
            System.out.println("Cancel 11 First");
            firstCheckIn.setVisibility(View.GONE);
            credentialsEditor.putString("first_timer_name", "");
            credentialsEditor.putString("first_timer_phone", "");
            credentialsEditor.apply();
            if (Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);
            }
        });
        PushDownAnim.setPushDownAnimTo(secondCancel)
        .setOnClickListener(v -> {
            System.out.println("Cancel 22 Second");
            secondCheckIn.setVisibility(View.GONE);
            credentialsEditor.putString("second_timer_name", "");
            credentialsEditor.putString("second_timer_phone", "");
            credentialsEditor.apply();
            if (Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);
            }
        });
        PushDownAnim.setPushDownAnimTo(thirdCancel)
        .setOnClickListener(v -> {
            thirdCheckIn.setVisibility(View.GONE);
            credentialsEditor.putString("third_timer_name", "");
            credentialsEditor.putString("third_timer_phone", "");
            credentialsEditor.apply();
            if (Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);
            }
        });
        PushDownAnim.setPushDownAnimTo(fourthCancel)
        .setOnClickListener(v -> {
            fourthCheckIn.setVisibility(View.GONE);
            credentialsEditor.putString("fourth_timer_name", "");
            credentialsEditor.putString("fourth_timer_phone", "");
            credentialsEditor.apply();
            if (Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);
            }
        });
        PushDownAnim.setPushDownAnimTo(fifthCancel)
        .setOnClickListener(v -> {
            fifthCheckIn.setVisibility(View.GONE);
            credentialsEditor.putString("fifth_timer_name", "");
            credentialsEditor.putString("fifth_timer_phone", "");
            credentialsEditor.apply();
            if (Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
            Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);
            }
        });
        PushDownAnim.setPushDownAnimTo(add_contact)
        .setOnClickListener(v -> {
            // Five filled names is the limit: the toast appears only when every slot has a name;
            // otherwise TimerContacts opens.
            if (!Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
            !Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
            !Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
            !Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
            !Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                FBCustomToast fbCustomToast = new FBCustomToast(this);
                fbCustomToast.setMsg("Only a maximum of 5 contacts allowed");
                fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_cancel_white));
                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
                fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fbCustomToast.show();
            } else {
                startActivity(new Intent(TripCompanion.this, TimerContacts.class));
            }
        });

        // Stops a running trip: texts a cancel notice, restores the idle layout, stops and unbinds
        // TimerService, clears the timer keys and ends the countdown thread. The notice goes to
        // allPhoneNumbers as last rebuilt, normally by onResume or when the timer started.
        PushDownAnim.setPushDownAnimTo(stopTimer)
        .setOnClickListener(v -> {
            String destination = Constants.credentialsSharedPreferences.getString("first_timer_location", "");
            // replace removes every "Near" in the stored destination, so "Near X" is sent as " X".
            text_message = "I have cancelled my trip to the destination: "+destination.replace("Near", "");
            // message is assigned first because the SMS chain reads this static field, not the
            // argument.
            message = text_message;
            startSendMessages(text_message);

            setUpTimer.setVisibility(View.VISIBLE);
            switch_key.setVisibility(View.VISIBLE);
            timerAnimator.setVisibility(View.INVISIBLE);
            destination_text.setVisibility(View.INVISIBLE);
            destination_title.setVisibility(View.INVISIBLE);
            setTimer.setVisibility(View.VISIBLE);
            stopTimer.setVisibility(View.INVISIBLE);
            stop_layout.setVisibility(View.INVISIBLE);
            stopTimerText.setVisibility(View.INVISIBLE);
            // textSwitch is looked up later in onCreate; this handler can only run after onCreate
            // returns, so the view is set by then.
            textSwitch.setText("Set Timer");
            digitalTimer.setVisibility(View.INVISIBLE);

            // The STOP action is delivered as a start command. unbindService throws
            // IllegalArgumentException when this connection is not bound, for example in an
            // instance that never started the timer, so that case is caught and logged.
            Intent intent = new Intent(getApplication(), TimerService.class);
            intent.setAction("STOP");
            startService(intent);
            try {
                getApplication().unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Clearing active_timer stops CountDownRunner from posting doWork even before the
            // interrupt lands. timer_set is left as it is; the next start overwrites it.
            credentialsEditor.putString(timer_hour, "");
            credentialsEditor.putString(timer_minute, "");
            credentialsEditor.putString(active_timer, "");
            credentialsEditor.apply();
            time_message_icon.setVisibility(View.VISIBLE);
            time_message_after.setVisibility(View.VISIBLE);
            time_message.setTextColor(Color.parseColor("#707070"));
            time_message.setVisibility(View.VISIBLE);
            time_message.setText("Press");

            // An interrupt during the thread's one-second sleep ends its loop; nulling the
            // references lets the next start create a fresh thread.
            if (myThread != null) {
                myThread.interrupt();
            }
            myRunnableThread = null;
            myThread = null;
            // Leaves only the background track, so the ring reads as idle.
            arcView.deleteAll();
            arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#E82949"))
                    .setRange(0, 100, 100)
                    .setInitialVisibility(false)
                    .setLineWidth(2f)
            .build());
        });

        // Starts a trip after checks in this order: trip feature enabled, destination set, at
        // least one contact named, arrival time picked, arrival time later today. Each failed
        // check shows its own message, and no timer key is written unless all of them pass.
        PushDownAnim.setPushDownAnimTo(setTimer)
        .setOnClickListener(v -> {
            arcView.deleteAll();
            if (Constants.credentialsSharedPreferences.getString("trip_companion", "false").equals("true")) {
                if (!Constants.credentialsSharedPreferences.getString("first_timer_location", "").equals("")) {
                    if (Constants.credentialsSharedPreferences.getString("first_timer_name", "").equals("") &&
                    Constants.credentialsSharedPreferences.getString("second_timer_name", "").equals("") &&
                    Constants.credentialsSharedPreferences.getString("third_timer_name", "").equals("") &&
                    Constants.credentialsSharedPreferences.getString("fourth_timer_name", "").equals("") &&
                    Constants.credentialsSharedPreferences.getString("fifth_timer_name", "").equals("")) {
                        FBCustomToast fbCustomToast = new FBCustomToast(this);
                        fbCustomToast.setMsg("Please add at least one contact");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_cancel_white));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        fbCustomToast.show();
                    } else {
                        if (!Constants.credentialsSharedPreferences.getString(timer_hour, "").equals("")) {
                            //Format current time
                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                            // Now and the picked time are both parsed from HH:mm:ss strings, so
                            // they fall on the same calendar day and difference is a plain
                            // time-of-day gap. Example: now 23:30 and arrival 00:15 give a
                            // negative difference, so an arrival after midnight is refused.
                            String time = dateFormat.format(Calendar.getInstance().getTime());
                            Date time1 = null, time2 = null;
                            try {
                                time1 = dateFormat.parse(time);
                                // The picker writes timer_minute together with timer_hour, so once
                                // the check above passes the null defaults are not reached.
                                time2 = dateFormat.parse(Constants.credentialsSharedPreferences.getString(timer_hour, null)+":"+Constants.credentialsSharedPreferences.getString(timer_minute, null)+":00");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long difference = time2.getTime() - time1.getTime();
                            if (difference > 0) {
                                // active_timer "true" marks a running trip for every other path in
                                // the class; timer_set holds the start in wall-clock milliseconds,
                                // which doWork and onResume use as the zero point of the progress
                                // ring.
                                credentialsEditor.putString(active_timer, "true");
                                credentialsEditor.putString(timer_set, String.valueOf(System.currentTimeMillis()));
                                credentialsEditor.apply();

                                setUpTimer.setVisibility(View.INVISIBLE);
                                switch_key.setVisibility(View.INVISIBLE);
                                timerAnimator.setVisibility(View.VISIBLE);
                                destination_text.setVisibility(View.VISIBLE);
                                destination_title.setVisibility(View.VISIBLE);
                                setTimer.setVisibility(View.INVISIBLE);
                                stopTimer.setVisibility(View.VISIBLE);
                                stop_layout.setVisibility(View.VISIBLE);
                                stopTimerText.setVisibility(View.VISIBLE);
                                textSwitch.setText("Expected Arrival Time");
                                digitalTimer.setVisibility(View.VISIBLE);
                                // The deleteAll at the top of this handler removed every series,
                                // so the background track is added again before the show event
                                // reveals it after a 500 ms delay over 1000 ms.
                                arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#E82949"))
                                        .setRange(0, 100, 100)
                                        .setInitialVisibility(false)
                                        .setLineWidth(2f)
                                        .build());
                                arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                                        .setDelay(500)
                                        .setDuration(1000)
                                        .build());

                                SeriesItem seriesItem1 = null;
                                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                                    seriesItem1 = new SeriesItem.Builder(Color.parseColor("#58F63A"))
                                            .setRange(0, 100, 0)
                                            .setLineWidth(20f)
                                            .setInterpolator(new LinearInterpolator())
                                            .setInitialVisibility(false)
                                            .setShadowSize(30f)
                                            .setShadowColor(Color.parseColor("#58F63A"))
                                            .build();
                                } else {
                                    seriesItem1 = new SeriesItem.Builder(Color.parseColor("#4A39F6"))
                                            .setRange(0, 100, 0)
                                            .setLineWidth(20f)
                                            .setInterpolator(new LinearInterpolator())
                                            .setInitialVisibility(false)
                                            .setShadowSize(30f)
                                            .setShadowColor(Color.parseColor("#4A39F6"))
                                            .build();
                                }

                                // The progress series starts at 0 of 100; its index is kept so
                                // each tick's DecoEvent moves this series and not the track.
                                series1Index = arcView.addSeries(seriesItem1);

                                // The service is started with START and also bound;
                                // onServiceConnected then calls startTracking. A started service
                                // keeps running after it is unbound until it is stopped, which the
                                // stop handler asks for with STOP.
                                Intent intent = new Intent(getApplication(), TimerService.class);
                                intent.setAction("START");
                                startService(intent);
                                getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                                // Any earlier countdown thread is interrupted before a new one
                                // starts, so only one thread posts ticks.
                                if (myThread != null) {
                                    myThread.interrupt();
                                }
                                myThread = null;
                                // active_timer was written a few lines above, so the thread always
                                // starts on this path.
                                if (!Constants.credentialsSharedPreferences.getString(active_timer, "").equals("")) {
                                    myRunnableThread = new CountDownRunner();
                                    myThread = new Thread(myRunnableThread);
                                    myThread.start();
                                }
                                //Update timer
                                updateTimerCompanions();
                                // updateTimerCompanions runs first: it rebuilds allPhoneNumbers
                                // and texts the start notice, so the upload's number_size counts
                                // the contacts just loaded.
                                uploadTimer();
                            } else {
                                FBCustomToast fbCustomToast = new FBCustomToast(this);
                                fbCustomToast.setMsg("Time of destination must be in the future");
                                fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_cancel_white));
                                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
                                fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                fbCustomToast.show();
                            }
                        } else {
                            FBCustomToast fbCustomToast = new FBCustomToast(this);
                            fbCustomToast.setMsg("Please set time Expected Time of Arrival");
                            fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_cancel_white));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            fbCustomToast.show();
                        }
                    }
                } else {
                    FBCustomToast fbCustomToast = new FBCustomToast(this);
                    fbCustomToast.setMsg("Please the destination location");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_cancel_white));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }
            } else if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                final Snackbar snackBar = Snackbar.make(findViewById(R.id.mainTimer), "Upgrade to premium to use Trip Companion", Snackbar.LENGTH_LONG);
                View snackView = snackBar.getView();
                snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                TextView textView = snackView.findViewById(R.id.snackbar_text);
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                textView.setTypeface(typeFace);
                if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                    snackBar.setAction("Upgrade", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(TripCompanion.this, Subscriptions.class));
                            Animatoo.animateSlideLeft(TripCompanion.this);
                        }
                    });
                }
                snackBar.show();
            }
        });

        // Opens Home without finishing this activity; the back button instead finishes the task
        // first.
        PushDownAnim.setPushDownAnimTo(ic_cancel)
        .setOnClickListener(v -> {
            startActivity(new Intent(TripCompanion.this, Home.class));
        });

        // Asks for SEND_SMS when the screen opens so texts can go out when a timer starts; sendSMS
        // checks the permission again before each send.
        checkForSmsPermission();

        textSwitch= findViewById(R.id.textSwitch);

        // While a trip runs, the destination row shows the stored location with its action icon;
        // otherwise the row shows the add prompt and hides the action.
        if (Constants.credentialsSharedPreferences.getString(active_timer, "").equals("true")) {
            System.out.println("Here Checked");
            textSwitch.setTextColor(Color.parseColor("#E82949"));

            first_location.setText("Press + to add location");
            first_location.setTextColor(Color.parseColor("#707070"));

            if (!Constants.credentialsSharedPreferences.getString("first_timer_location", "").equals("")) {
                first_location.setText(Constants.credentialsSharedPreferences.getString("first_timer_location", "Press + to add location"));
                destination_text.setText(String.format("%s", Constants.credentialsSharedPreferences.getString("first_timer_location", "")));

                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    first_location.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    first_location.setTextColor(Color.parseColor("#000000"));
                }
                first_location_action.setVisibility(View.VISIBLE);
            }
        } else {
            System.out.println("Here Checked NOT");
            first_location_action.setVisibility(View.INVISIBLE);
            first_location.setText("Press + to add location");
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                first_location.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                first_location.setTextColor(Color.parseColor("#000000"));
            }
        }

        //Set Timer to Add Location
        PushDownAnim.setPushDownAnimTo(add_location)
        .setOnClickListener(v -> startActivity(new Intent(TripCompanion.this, TripTimerLocation.class)));

        // The destination row is filled from preferences whether or not a trip runs, so a
        // destination chosen before starting stays on screen.
        if (!Constants.credentialsSharedPreferences.getString("first_timer_location", "").equals("")) {
            first_location.setText(Constants.credentialsSharedPreferences.getString("first_timer_location", "Press + to add location"));
            destination_text.setText(String.format("%s", Constants.credentialsSharedPreferences.getString("first_timer_location", "")));

            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                first_location.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                first_location.setTextColor(Color.parseColor("#000000"));
            }
            first_location_action.setVisibility(View.VISIBLE);
        }

        // The map loads asynchronously; mMap is assigned in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // High accuracy with a 60 s interval and a 15 s fastest interval: fixes arrive about once
        // a minute, or as often as every 15 s when another client is already receiving them.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = com.google.android.gms.location.LocationRequest.create();
        locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000 * 60);
        locationRequest.setFastestInterval(1000 * 15);
        // GpsUtils reports whether GPS is on; isGPS stays false until it does, and
        // onActivityResult sets it when the GPS_REQUEST dialog returns RESULT_OK.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            isGPS = isGPSEnable;
        });

        // Handles each batch of fixes: stores the latest coordinates and thisLocation, and in
        // continuous mode geocodes the fix when online and redraws the map, with both markers and
        // a route when a destination is stored, or centred on the user at zoom 13 when none is.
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

                        thisLocation = location;
                        if (isContinue) {
                            // Get address
                            if (Constants.is_internet) {
                                // Geocoding runs on its own thread; GeocoderHandler stores the
                                // resulting address in current_user_address.
                                getAddressFromLocation(location, TripCompanion.this, new GeocoderHandler());
                            }

                            myPlace = new LatLng(wayLatitude, wayLongitude);
                            if (!Constants.credentialsSharedPreferences.getString("first_timer_location", "").equals("")) {
                                // LoadOriginMarker clears the map before it runs and then adds the
                                // user marker; it starts LoadMarker for the destination itself, so
                                // the destination marker is added after the clear. FetchURL gets
                                // the Directions URL for a driving route from this fix to the
                                // stored destination coordinates.
                                new LoadOriginMarker(myPlace).execute();
                                FetchURL FetchUrl = new FetchURL(TripCompanion.this);
                                FetchUrl.execute(getUrl(new LatLng(wayLatitude, wayLongitude), new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "0")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "0"))), "driving"), "driving");
                            } else {
                                myPlace = new LatLng(wayLatitude, wayLongitude);
                                if (mMap == null) {
                                    // Without a map yet this fix is not drawn, but later fixes in
                                    // the batch are still stored.
                                    continue;
                                }
                                mMap.clear();
                                // setMyLocationEnabled needs a location permission, so when
                                // neither is held the whole callback returns here and the rest of
                                // the batch is dropped.
                                if (ActivityCompat.checkSelfPermission(TripCompanion.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TripCompanion.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                mMap.setMyLocationEnabled(true);
                                if (myPlace != null) {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));    // 13 is the zoom level
                                }
                            }
                        }
                        // In one-shot mode updates stop after the first non-null fix.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };

        // Without GPS onCreate stops here: no updates are requested and the layout restore and
        // getPackageDetails below do not run; onResume, which follows onCreate, restores the
        // layout and requests the package details.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        // Continuous mode is set before getLocation so it requests updates rather than a single
        // last location.
        isContinue = true;
        getLocation();

        // An idle start clears first_timer_status so the destination icon shows the cancel mark
        // until confirmTimer checks a new trip.
        if (Constants.credentialsSharedPreferences.getString(active_timer, "").equals("true")) {
            setUpTimer.setVisibility(View.INVISIBLE);
            switch_key.setVisibility(View.INVISIBLE);
            timerAnimator.setVisibility(View.VISIBLE);
            destination_text.setVisibility(View.VISIBLE);
            destination_title.setVisibility(View.VISIBLE);
            setTimer.setVisibility(View.INVISIBLE);
            stopTimer.setVisibility(View.VISIBLE);
            stop_layout.setVisibility(View.VISIBLE);
            stopTimerText.setVisibility(View.VISIBLE);
            textSwitch.setText("Expected Arrival Time");
            digitalTimer.setVisibility(View.VISIBLE);
        } else {
            setUpTimer.setVisibility(View.VISIBLE);
            switch_key.setVisibility(View.VISIBLE);
            timerAnimator.setVisibility(View.INVISIBLE);
            destination_text.setVisibility(View.INVISIBLE);
            destination_title.setVisibility(View.INVISIBLE);
            setTimer.setVisibility(View.VISIBLE);
            stopTimer.setVisibility(View.INVISIBLE);
            stop_layout.setVisibility(View.INVISIBLE);
            stopTimerText.setVisibility(View.INVISIBLE);
            textSwitch.setText("Set Timer");
            digitalTimer.setVisibility(View.INVISIBLE);

            credentialsEditor.putString("first_timer_status", "");
            credentialsEditor.apply();
        }

        getPackageDetails();

    }

    /**
     * Posts user_id, default "0", and copies each entry of the response's package_bundle array
     * into preferences. Scalar keys such as package_name are overwritten per entry, so the last
     * entry wins; trip_companion and check_in are only ever set to "true" here, never cleared.
     * Example: entries "Trip Companion" then "Check In" set both flags and keep the second entry's
     * name.
     */
    public void getPackageDetails() {
        // Request the user's package details from the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_package_details, response -> {
            System.out.println("SSSS "+response);

            // An empty body leaves the preferences unchanged.
            if (!response.isEmpty()) {

                //JSON manipulation
                JSONObject json_data;

                try {
                    json_data= new JSONObject(response);

                    //Get the JSON Array
                    JSONArray json_events = json_data.getJSONArray("package_bundle");

                    if (json_events.length() > 0) {
                        for (int i = 0; i < json_events.length(); i++) {
                            JSONObject json_event = json_events.getJSONObject(i);
                            credentialsEditor.putString("package_id", json_event.getString("package_id"));
                            credentialsEditor.putString("package_bundle_id", json_event.getString("package_bundle_id"));
                            if (json_event.getString("package_description").equals("Trip Companion")) {
                                credentialsEditor.putString("trip_companion", "true");
                            }
                            if (json_event.getString("package_description").equals("Check In")) {
                                credentialsEditor.putString("check_in", "true");
                            }
                            credentialsEditor.putString("package_name", json_event.getString("name"));
                            credentialsEditor.putString("package_bundle_description", json_event.getString("package_bundle_description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // apply() runs after the catch, so puts made before a JSON error are still saved.
                credentialsEditor.apply();

                String packageName = Constants.credentialsSharedPreferences.getString("package_name", "Lite");
            }

        }, error -> {
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));
                return params;
            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Called when the service connects. With fine location granted it starts the service's
     * tracking and records mTracking; otherwise it only asks for the permission with
     * PERMISSION_REQUEST_CODE.
     */
    public void startTracking() {
        System.out.println("We are tracking.....");
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            timerService.startTracking();
            mTracking = true;
        } else {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * One countdown tick: computes the time left and the elapsed share, redraws the digits and
     * ring, raises the warning notification 15 s before arrival, calls confirmTimer every two
     * minutes of remaining time, and at zero calls it a last time and resets the screen and timer
     * keys. Any exception, such as a parse failure, ends the tick through the catch.
     */
    public void doWork() {

        // The work runs on the UI thread because it updates views and the DecoView; it starts when
        // the UI thread takes it, not when CountDownRunner posts it.
        runOnUiThread(() -> {
            try {
                // Drops a tick that was queued before the countdown thread was interrupted.
                if (myThread.isInterrupted()) {return;}

                //Now use today date.
                long utilDate = System.currentTimeMillis();
                // java.sql.Date prints as yyyy-MM-dd; below it is joined with the arrival time to
                // give today's arrival as a full timestamp.
                java.sql.Date currentDate = new java.sql.Date(utilDate);
                System.out.println(currentDate);

                SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date time1 = null, time2 = null;

                //Format current time
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                // Now is formatted and parsed back with the same HH:mm:ss pattern, so it lands on
                // the same day as the parsed arrival time and the subtraction below compares times
                // of day only.
                String time = dateFormat.format(Calendar.getInstance().getTime());
                time1 = dateFormat.parse(time);

                //Format preset time - in that instance will be forward looking
                double difference = 0;
                // difference is the ETA's time of day minus the current time of day, in
                // milliseconds. Example: now 14:00:00 and ETA 14:30 give 1,800,000. An ETA that is
                // already past counts as 0, so a tick that skips the ETA second still runs the
                // ETA handling below.
                if (!Constants.credentialsSharedPreferences.getString(timer_hour, "").equals("")) {
                    time2 = dateFormat.parse(Constants.credentialsSharedPreferences.getString(timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(timer_minute, null) + ":00");
                    difference = Math.max(0, time2.getTime() - time1.getTime());
                    System.out.println("--------------------------------------------millsex  " + difference);
                }

                double millsBetween = 0.0, millsFromStart = 0.0;
                if (!Constants.credentialsSharedPreferences.getString(timer_set, "").equals("")) {
                    // millsBetween is the whole trip, arrival minus start, and millsFromStart the
                    // part already elapsed. Example: start 14:00, arrival 14:30, now 14:10 gives
                    // 600,000 of 1,800,000 ms, so the ring shows 33.
                    Date oldDate =  sdfs.parse(currentDate +" "+Constants.credentialsSharedPreferences.getString(timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(timer_minute, null) + ":00");
                    millsFromStart = (double) System.currentTimeMillis() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(timer_set, "0"));
                    millsBetween = (double) oldDate.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(timer_set, "0"));

                    System.out.println("--------------------------------------------millsen  " + oldDate.getTime());
                }

                if (difference >= 0) {
                    double millis = Math.abs( difference );

                    // Elapsed share of the trip as a percentage
                    double fraction = (millsFromStart / millsBetween) * 100;

                    // Without timer_set both values stay 0, fraction is NaN and Math.round gives
                    // 0, so the ring stays empty.
                    System.out.println("FRAAAAAAAACTION " + fraction);
                    System.out.println();

                    // Splits the remaining milliseconds into clock parts. Example: 1,815,000 ms
                    // gives 0 h, 30 min and 15 s, shown as "00:30:15". The gap is always less than
                    // a day, so hours stay below 24.
                    int hours = (int) (millis / (1000 * 60 * 60));
                    int minutes = (int) (millis / (1000 * 60)) % 60;
                    long seconds = (int) (millis / 1000) % 60;
                    String hoursOutcome = String.valueOf(hours).length() == 1 ? "0"+hours : String.valueOf(hours);
                    String minutesOutcome = String.valueOf(minutes).length() == 1 ? "0"+minutes : String.valueOf(minutes);
                    String secondsOutcome = String.valueOf(seconds).length() == 1 ? "0"+seconds : String.valueOf(seconds);

                    String dateMsg = hoursOutcome+":"+minutesOutcome+":"+secondsOutcome;

                    //Draw Pie
                    digitalTimer.setText(dateMsg);
                    // The ring moves to the rounded percentage of elapsed trip time on the stored
                    // progress series.
                    arcView.addEvent(new DecoEvent.Builder(Math.round(fraction)).setIndex(series1Index).build());

                    //Notification
                    if (difference == 15000) {
                        // Both times are whole seconds, so difference is a multiple of 1000 and
                        // this matches only the tick that lands 15 s before arrival; a tick that
                        // skips that second raises no warning.
                        notificationShow();
                    }

                    // Every 120,000 ms of remaining time confirmTimer checks whether the user is
                    // already near the destination. Example: a 30-minute gap checks at 30:00,
                    // 28:00 and so on; at these nonzero values it can only report arrival, because
                    // the failure text is sent only at zero.
                    double remainder = difference % 120000;
                    System.out.println("Loooooper " + remainder);

                    if (remainder == 0 && difference != 0) {
                        confirmTimer(thisLocation, difference);
                    }
                    // At zero confirmTimer sends the arrival or failure text first, and then the
                    // screen and keys are reset here. If confirmTimer already found the user
                    // arrived, it has done the same reset and this block repeats it.
                    if (difference == 0) {
                        confirmTimer(thisLocation, difference);
                        System.out.println("We have an active timer");
                        setUpTimer.setVisibility(View.VISIBLE);
                        switch_key.setVisibility(View.VISIBLE);
                        timerAnimator.setVisibility(View.INVISIBLE);
                        destination_text.setVisibility(View.INVISIBLE);
                        destination_title.setVisibility(View.INVISIBLE);
                        setTimer.setVisibility(View.VISIBLE);
                        stopTimer.setVisibility(View.INVISIBLE);
                        stop_layout.setVisibility(View.INVISIBLE);
                        stopTimerText.setVisibility(View.INVISIBLE);
                        textSwitch.setText("Set Timer");
                        digitalTimer.setVisibility(View.INVISIBLE);

                        credentialsEditor.putString(timer_hour, "");
                        credentialsEditor.putString(timer_minute, "");
                        credentialsEditor.putString(active_timer, "");
                        credentialsEditor.apply();
                        time_message_icon.setVisibility(View.VISIBLE);
                        time_message_after.setVisibility(View.VISIBLE);
                        time_message.setTextColor(Color.parseColor("#707070"));
                        time_message.setVisibility(View.VISIBLE);
                        time_message.setText("Press");

                        // Removes the 15-second warning if it is showing.
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                        notificationManager.cancel(notificationId);

                        if (myThread != null) {
                            myThread.interrupt();
                        }
                        myRunnableThread = null;
                        myThread = null;
                        // A track and a fresh progress series are added for the next trip, and
                        // series1Index is pointed at the new progress series.
                        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#E82949"))
                                .setRange(0, 100, 100)
                                .setInitialVisibility(false)
                                .setLineWidth(2f)
                                .build());

                        SeriesItem seriesItem2 = null;
                        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            seriesItem2 = new SeriesItem.Builder(Color.parseColor("#58F63A"))
                                    .setRange(0, 100, 0)
                                    .setLineWidth(20f)
                                    .setInterpolator(new LinearInterpolator())
                                    .setInitialVisibility(false)
                                    .setShadowSize(30f)
                                    .setShadowColor(Color.parseColor("#58F63A"))
                             .build();
                        } else {
                            seriesItem2 = new SeriesItem.Builder(Color.parseColor("#4A39F6"))
                                    .setRange(0, 100, 0)
                                    .setLineWidth(20f)
                                    .setInterpolator(new LinearInterpolator())
                                    .setInitialVisibility(false)
                                    .setShadowSize(30f)
                                    .setShadowColor(Color.parseColor("#4A39F6"))
                             .build();
                        }


                        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                                .setDelay(500)
                                .setDuration(1000)
                                .build());
                        series1Index = arcView.addSeries(seriesItem2);
                    }
                } else {
                    // Not reached: a passed ETA counts as 0 above. Clearing active_timer stops
                    // CountDownRunner from posting doWork again, though its thread keeps polling
                    // until interrupted.
                    credentialsEditor.putString(active_timer, "");
                    credentialsEditor.apply();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Countdown loop run on myThread: while active_timer is non-empty it posts doWork once a
     * second, and it exits when interrupted. The preference is read here, off the UI thread, so
     * clearing active_timer pauses the posting without ending the loop.
     */
    class CountDownRunner implements Runnable{

        @Override
        public void run() {
            while(!Thread.currentThread().isInterrupted()){
                try {
                    if (!Constants.credentialsSharedPreferences.getString(active_timer, "").equals(""))
                        {
                            doWork();
                        }
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws, so the flag is set again
                    // here for the while condition to see and end the loop.
                    Thread.currentThread().interrupt();
                } catch(Exception e){
                    // Other exceptions are logged and the loop carries on.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the warning that texts follow in 15 seconds: tapping the body reopens this screen with
     * its parent stack, and the Cancel action broadcasts ACTION_CANCEL to TimerDistressReceiver.
     * The device vibrates for 2000 ms first. The notification is not auto-cancelled; doWork and
     * confirmTimer remove it by notificationId when the trip ends.
     */
    private void notificationShow() {
        Intent activityIntent = new Intent(TripCompanion.this, TripCompanion.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(activityIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        //Action Buttons
        Intent cancelIntent = new Intent(this, TimerDistressReceiver.class);
        cancelIntent.setAction(ACTION_CANCEL);
        cancelIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        cancelIntent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, 0);

        Vibrator v = (android.os.Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(2000);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle("Saferoute Timer")
                .setContentText("Timer will send message in the next 15 seconds. Press here to deactivate")
                .setGroup(CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Timer will send message in the next 15 seconds. Press here to deactivate"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .addAction(R.drawable.ic_cancel_switch, "Cancel", cancelPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Posting with the same notificationId replaces an earlier warning instead of adding a
        // second one.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Rebuilds allPhoneNumbers from the five phone slots in order, skipping empty ones, then texts
     * every number a start notice with the destination, a map link built from the stored latitude
     * and longitude, and the arrival time. Example: phones only in slots one and three give a list
     * of two numbers, texted in that order.
     */
    private void updateTimerCompanions() {
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE "+allPhoneNumbers.size());

        if (!Constants.credentialsSharedPreferences.getString("first_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("second_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("third_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fourth_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fifth_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_timer_phone", ""));
        }
        System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());

        //SEND MESSAGE TO NUMBERS IN TIMER
        String destination = Constants.credentialsSharedPreferences.getString("first_timer_location", "");
        String lat = Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "");
        String longitude = Constants.credentialsSharedPreferences.getString("first_timer_location_long", "");
        text_message = "Hi, I have put you as my Trip companion on the Saferoute App to time my trip to my destination "+destination+"(https://maps.google.com/?q="+lat+","+longitude+"). My expected time of arrival is "+String.format("%s HRS", Constants.credentialsSharedPreferences.getString(timer_time, ""));
        message = text_message;
        startSendMessages(text_message);
    }

    /**
     * Rebuilds allPhoneNumbers, then acts only while active_timer is "true". Within 1000 m of the
     * stored destination it marks the trip checked, resets the screen, keys and countdown thread,
     * and texts a safe-arrival message. Farther away, or with no fix, it texts a failure message,
     * but only when fixedMills is 0, the arrival tick. Then the destination icon is set from
     * first_timer_status.
     */
    private void confirmTimer(Location location, double fixedMills) {
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE "+allPhoneNumbers.size());

        if (!Constants.credentialsSharedPreferences.getString("first_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("second_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("third_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fourth_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fifth_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_timer_phone", ""));
        }
        System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());

        System.out.println("active_timer confirmTimer " + Constants.credentialsSharedPreferences.getString(active_timer, ""));

        if (Constants.credentialsSharedPreferences.getString(active_timer, "").equals("true")) {
            double distanceOne = 0.0;
            // distanceOne stays 0.0 when there is no fix or no stored latitude; a fix without a
            // stored latitude therefore reaches the arrival branch, whose latitude check then does
            // nothing.
            if (location != null && !Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")) {
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "")));
            }

            System.out.println("distanceOnedistanceOne " + distanceOne);

            // A missing fix counts as not arrived; the null check comes first, so no distance is
            // read for it.
            if (location == null || distanceOne > 1000) {
                System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());
                if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")) {
                    // fixedMills here is the parameter, the time left passed in by doWork.
                    // Example: at 120,000 the failure text is skipped; at 0 it is sent.
                    if (fixedMills == 0) {
                        // first_timer_status becomes "checked" on failure too, so the check-mark
                        // icon shows that the destination was checked, not which way it went.
                        credentialsEditor.putString("first_timer_status", "checked");
                        credentialsEditor.apply();

                        //SEND MESSAGES ALERTING USER'S FAILURE TO GET TO DESTINATION
                        String destination = Constants.credentialsSharedPreferences.getString("first_timer_location", "");
                        destination = destination.replace("Near", "");
                        // The failure text adds a map link to the current fix only when there is
                        // one.
                        text_message = "Hi, I failed to arrive at my destination "+destination+" at "+String.format("%s HRS", Constants.credentialsSharedPreferences.getString(timer_time, ""))+" as planned."+(location != null ? "My current exact location is: https://maps.google.com/?q="+location.getLatitude()+","+location.getLongitude() : "");
                        message = text_message;
                        startSendMessages(text_message);
                    }
                }
            } else {
                if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")) {
                    if (distanceOne <= 1000) {
                        credentialsEditor.putString("first_timer_status", "checked");
                        credentialsEditor.apply();
                        System.out.println("We have an active timer");
                        setUpTimer.setVisibility(View.VISIBLE);
                        switch_key.setVisibility(View.VISIBLE);
                        timerAnimator.setVisibility(View.INVISIBLE);
                        destination_text.setVisibility(View.INVISIBLE);
                        destination_title.setVisibility(View.INVISIBLE);
                        setTimer.setVisibility(View.VISIBLE);
                        stopTimer.setVisibility(View.INVISIBLE);
                        stop_layout.setVisibility(View.INVISIBLE);
                        stopTimerText.setVisibility(View.INVISIBLE);
                        textSwitch.setText("Set Timer");
                        digitalTimer.setVisibility(View.INVISIBLE);
                        // Clearing active_timer stops CountDownRunner from posting more ticks.
                        // When this runs from a two-minute check, doWork's zero-time reset never
                        // comes, so this block is the only reset for that trip.
                        credentialsEditor.putString(timer_hour, "");
                        credentialsEditor.putString(timer_minute, "");
                        credentialsEditor.putString(active_timer, "");
                        credentialsEditor.apply();
                        time_message_icon.setVisibility(View.VISIBLE);
                        time_message_after.setVisibility(View.VISIBLE);
                        time_message.setTextColor(Color.parseColor("#707070"));
                        time_message.setVisibility(View.VISIBLE);
                        time_message.setText("Press");
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                        notificationManager.cancel(notificationId);
                        if (myThread != null) {
                            myThread.interrupt();
                        }
                        myRunnableThread = null;
                        myThread = null;
                        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#E82949"))
                                .setRange(0, 100, 100)
                                .setInitialVisibility(false)
                                .setLineWidth(2f)
                                .build());

                        SeriesItem seriesItem = null;
                        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            seriesItem = new SeriesItem.Builder(Color.parseColor("#58F63A"))
                                    .setRange(0, 100, 0)
                                    .setLineWidth(20f)
                                    .setInterpolator(new LinearInterpolator())
                                    .setInitialVisibility(false)
                                    .setShadowSize(30f)
                                    .setShadowColor(Color.parseColor("#58F63A"))
                                    .build();
                        } else {
                            seriesItem = new SeriesItem.Builder(Color.parseColor("#4A39F6"))
                                    .setRange(0, 100, 0)
                                    .setLineWidth(20f)
                                    .setInterpolator(new LinearInterpolator())
                                    .setInitialVisibility(false)
                                    .setShadowSize(30f)
                                    .setShadowColor(Color.parseColor("#4A39F6"))
                                    .build();
                        }

                        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                                .setDelay(500)
                                .setDuration(1000)
                                .build());
                        series1Index = arcView.addSeries(seriesItem);

                        //SEND MESSAGES ALERTING USER'S SAFE ARRIVAL AT DESTINATION
                        Calendar calendar = Calendar.getInstance();
                        // "h:mm a" formats the arrival moment as, for example, "2:05 PM".
                        System.out.println("Current time => " + calendar.getTime());
                        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
                        String formattedDate = df.format(calendar.getTime());
                        System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());
                        // location is non-null here, since this branch is reached only with a fix
                        // within 1000 m.
                        text_message = "Hi,I arrived safely at my destination "+Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "")+" at "+formattedDate+" .My current exact location is: https://maps.google.com/?q="+location.getLatitude()+","+location.getLongitude();
                        message = text_message;
                        startSendMessages(text_message);
                    }
                }
            }

            // Updates the icon for either outcome; when active_timer is not "true" the method
            // leaves it alone.
            if (Constants.credentialsSharedPreferences.getString("first_timer_status", "").equals("checked")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                    first_location_action.setColorFilter(Color.parseColor("#16C833"));
                } else {
                    Drawable myIcon = getResources().getDrawable(R.drawable.ic_check_mark);
                    first_location_action.setImageDrawable(myIcon);
                    first_location_action.setColorFilter(Color.parseColor("#16C833"));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                    first_location_action.setColorFilter(Color.parseColor("#E82949"));
                } else {
                    Drawable myIcon = getResources().getDrawable(R.drawable.ic_cancel_red);
                    first_location_action.setImageDrawable(myIcon);
                    first_location_action.setColorFilter(Color.parseColor("#E82949"));
                }
            }
        }
    }

    /**
     * Starts a batch: fresh receivers, counters at zero, then the first number. txtBody only gates
     * the send; the text itself comes from the static message. Each later number is sent by the
     * SMS_SENT receiver once every part for the previous one has reported, and an empty list sends
     * nothing.
     */
    private void startSendMessages(String txtBody) {
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        count = 0;
        if (txtBody != null) {
            if (allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(allPhoneNumbers.get(mMessageSentCount), message);
            }
        }
    }

    /**
     * Per-number progress: mMessageSentParts counts SMS_SENT results for the current number,
     * mMessageSentTotalParts is how many parts its text was split into, and mMessageSentCount is
     * the index of the number being sent.
     */
    private int mMessageSentParts;
    private int mMessageSentTotalParts;
    private int mMessageSentCount;

    /**
     * Sends to the number at mMessageSentCount while that index is inside the list; called from
     * the SMS_SENT receiver after it advances the index.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message != null){
                currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
                sendSMS(allPhoneNumbers.get(mMessageSentCount), message);
            }
        }
    }

    /**
     * True while the index has not passed the last number; with 3 numbers it turns false once
     * mMessageSentCount reaches 3.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }

    /**
     * Replaces both SMS receivers with new ones. The old ones are unregistered first because every
     * registered SMS_SENT receiver counts the same broadcasts, and two of them would advance the
     * index twice per number and skip contacts.
     */
    private void registerBroadCastReceivers() {
        if (receiverTwo != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        receiverTwo = null;
        class myReceiverTwo extends BroadcastReceiver {
            int sentCalls = 0;
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // During a normal batch count is at most the list size, so results are handled;
                // the check ignores broadcasts once more sends were made than there are numbers.
                if (count <= allPhoneNumbers.size()) {
                    // Each part of a split message reports separately. The index moves to the
                    // next number once every part of the current one has reported, sent or
                    // failed, so a failed part does not stop the later numbers.
                    mMessageSentParts++;
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;
                        sendNextMessage();
                        // After onDestroy the receiver keeps the chain going and unregisters
                        // itself once the last number has been sent.
                        if (isDestroyed() && !thereAreSmsToSend()) {
                            getApplicationContext().unregisterReceiver(this);
                        }
                    }
                    // A successful part records alreadySentWalkRequest in preferences and sets
                    // is_sent_once; other result codes only count toward the parts above.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();
                            if (!is_sent_once)
                                is_sent_once = true;

                            break;
                    }
                }

                sentCalls++;
            }
        }
        receiverTwo = new myReceiverTwo();
        try {
            getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The delivery receiver only records a successful delivery in is_delivered_once; it does
        // not drive the chain.
        class myReceiver extends BroadcastReceiver {
            int delivered = 0;
            @Override
            public void onReceive(Context arg0, Intent intent) {
                switch (getResultCode()) {

                    case Activity.RESULT_OK:
                        if (!is_delivered_once) {
                            is_delivered_once = true;
                        }
                        break;

                }
                delivered++;
            }
        }
        receiver = new myReceiver();
        try {
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Directions web service request for JSON output, with origin and destination as
     * latitude,longitude pairs, the travel mode and the key from R.string.google_maps_key.
     * Example: origin (1.5, 2.5), destination (3.0, 4.0) and "driving" give the query
     * origin=1.5,2.5&destination=3.0,4.0&mode=driving, followed by the key.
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

    /**
     * Looks up one address for the fix on a new thread and posts the result to handler: what 1
     * with the text in the "address" bundle entry, or what 0 when there is none. The message is
     * sent in finally, so the handler gets one reply even after a Geocoder failure.
     */
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality

                        result = address.getAddressLine(0) + ", "+address.getLocality();
                        // The text joins the first address line and the locality; a missing
                        // locality appears as "null", which GeocoderHandler strips.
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
     * Receives the geocoder reply; on what 1 it saves the address to current_user_address with ",
     * null" removed, so "Line one, null" is stored as "Line one". A what 0 reply leaves the stored
     * address unchanged.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress = null;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }

            if (locationAddress != null) {
                credentialsEditor.putString("current_user_address", locationAddress.replace(", null", ""));
                credentialsEditor.apply();
            }
            System.out.println("Uzito"+"FC "+locationAddress);

        }
    }

    /**
     * Splits the text into SMS parts and sends them to one number, with SMS_SENT and SMS_DELIVERED
     * broadcasts as the per-part results. The send needs a non-empty number, count within the list
     * size and SEND_SMS granted; when any of these fails no result arrives, so the chain stops at
     * this number.
     */
    private void sendSMS(final String phoneNumber, String message) {
        SmsManager sms = SmsManager.getDefault();
        // if message length is too long messages are divided
        ArrayList<String> messages = sms.divideMessage(message);
        // The part counters must be set before sendMultipartTextMessage, because the SMS_SENT
        // receiver compares them as results arrive. Example: a 200-character plain text splits
        // into 2 parts, so two broadcasts are needed before the next number.
        mMessageSentTotalParts = messages.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        Intent sentInt = new Intent("SMS_SENT");

        // Request code 0 and no flags mean every part of every send shares one sent PendingIntent
        // and one delivery PendingIntent.
        PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, sentInt, 0);
        Intent deliveryInt = new Intent("SMS_DELIVERED");

        PendingIntent deliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, deliveryInt, 0);
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliverPI);
        }
        // Reset before sending so the receiver counts this number's parts from zero.
        mMessageSentParts = 0;

        if (!phoneNumber.equals("") && count <= allPhoneNumbers.size()
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;

                sms.sendMultipartTextMessage(phoneNumber, null, messages, sentIntents, deliveryIntents);

                // count rises once per number actually sent and is reset by startSendMessages.
                count = count + 1;
        }
    }


    /**
     * Returns the first result of Location.distanceBetween, the distance in metres, which
     * confirmTimer compares with 1000.
     */
    private float getDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        float[] dist = new float[2];

        Location.distanceBetween(lat1, lng1, lat2, lng2, dist);
        return dist[0];
    }

    /**
     * Copies bmp1 into a new bitmap of its size and config and draws bmp2 on top at an offset
     * scaled by display density. Example: at density 2 the offset is about 18.3 px across and 19.8
     * px down.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);

        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        canvas.drawBitmap(bmp2, (float) (9.1428571428571 * metrics.density), (float) (9.9047619047619 * metrics.density), null);
        return bmOverlay;
    }

    /**
     * Opens the connection, decodes the body as a bitmap and closes the stream and the connection
     * in finally. decodeStream returns null for data it cannot decode; connection errors throw
     * IOException, which the marker tasks catch and ignore.
     */
    private static Bitmap downloadBitmap(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }
    }




    // ----------------------Inner Class -------------------------------- //

    private class LoadOriginMarker extends AsyncTask<String, Void, Bitmap> {
        /**
         * Background task for the user's marker picture: it tries the profile image for user_id,
         * then a letter image as fallback. On the UI thread it adds the marker at myPlace as it is
         * when the task finishes, then starts LoadMarker for the destination.
         */
        LatLng origin;

        LoadOriginMarker(LatLng myPlace){
            this.origin = myPlace;
            System.out.println("LoadOriginMarker Called ");
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download and removes the previous markers and
            // route.
            mMap.clear();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            try {
                java.net.URL url = new URL("https://cdn.example/android/client/markerImages/"+Constants.credentialsSharedPreferences.getString("user_id", "")+".JPG");
                System.out.println("URL*** picture "+url);

                //Get Bitmap - Convert to bitmap
                bmp = downloadBitmap(url);
            } catch (IOException ignored) {
            }
            if (bmp == null && !Constants.credentialsSharedPreferences.getString("name", "").isEmpty()) {
                try {
                    // The letter image is chosen by the first character of the stored name; with
                    // no stored name there is no letter image.
                    java.net.URL url = new URL("https://cdn.example/android/client/letters/"+Constants.credentialsSharedPreferences.getString("name", "").toLowerCase().charAt(0)+".png");
                    System.out.println("URL*** Letter "+url);

                    //Get Bitmap - Convert to bitmap
                    return downloadBitmap(url);
                } catch (IOException ignored) {
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (mMap == null) {
                return;
            }

            // A downloaded picture is scaled to a square, corner-rounded and drawn into the
            // small_marker_holder image to form the icon; without one the marker uses the default
            // pin.
            if (image != null){

                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();

                // The side length in pixels scales with density; at density 2.0 it is 55 px, 27.43
                // × 2 rounded.
                int width_logo = (int) Math.round(27.428571428571 * (double)metrics.density);
                int height_logo = (int) Math.round(27.428571428571 * (double)metrics.density);
                double densityRatio = metrics.density;

                System.out.println("CurDensity "+ metrics.density);

                image = Bitmap.createScaledBitmap(image, width_logo, height_logo, false);
                //Round Cornered Logo
                image = roundCornerImage(image, (float) (3.047619 * densityRatio));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                bmp = overlay(bmp, image);
                BitmapDescriptor bitmapDescriptor
                        = BitmapDescriptorFactory.fromBitmap(bmp);

                markerOptions = new MarkerOptions().position(myPlace)
                        .title("My Location")
                        .snippet("")
                        .icon(bitmapDescriptor);

                mMap.addMarker(markerOptions);

                builder = new LatLngBounds.Builder();
                builder.include(markerOptions.getPosition());
                builder.include(myPlace);
            } else {
                markerOptions = new MarkerOptions().position(myPlace)
                        .title("My Location")
                        .snippet("");

                builder = new LatLngBounds.Builder();
                builder.include(markerOptions.getPosition());
                builder.include(myPlace);

                mMap.addMarker(markerOptions);
            }

            // The destination marker is started from here so it is added after this task's clear;
            // its coordinates default to 0 when the keys are missing.
            new LoadMarker(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "0")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "0")))).execute();
        }

        /**
         * Draws an opaque rounded rectangle, then the picture with SRC_IN, which keeps the picture
         * only where the rectangle was drawn, so the corners outside it stay transparent. round is
         * the corner radius in pixels.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            // round is the corner radius
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, round, round, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }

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
    }

    /**
     * Loads a letter image picked by the first character of the destination name, trying the same
     * download a second time when the first returns nothing, then adds the destination marker and
     * fits the camera to it and myPlace.
     */
    private class LoadMarker extends AsyncTask<String, Void, Bitmap> {
        LatLng destination;

        LoadMarker(LatLng myPlace){
            this.destination = myPlace;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            try {
                // charAt(0) needs a non-empty destination; the location callback starts this chain
                // only when first_timer_location is set.
                java.net.URL url = new URL("https://cdn.example/android/client/letters/"+Constants.credentialsSharedPreferences.getString("first_timer_location", "").toLowerCase().charAt(0)+".png");
                System.out.println("URL*** picture "+url);
                bmp = downloadBitmap(url);
            } catch (IOException ignored) {
            }
            if (bmp == null) {
                try {
                    java.net.URL url = new URL("https://cdn.example/android/client/letters/"+Constants.credentialsSharedPreferences.getString("first_timer_location", "").toLowerCase().charAt(0)+".png");
                    System.out.println("URL*** Letter "+url);
                    return downloadBitmap(url);
                } catch (IOException ignored) {
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (mMap == null) {
                return;
            }

            // With an image the camera animates to bounds holding the destination and myPlace, 30
            // px in from the map edges; without one the plain marker is added and the camera stays
            // where it is.
            if (image != null){
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                int width_logo = (int) Math.round(27.428571428571 * (double)metrics.density);
                int height_logo = (int) Math.round(27.428571428571 * (double)metrics.density);
                double densityRatio = metrics.density;
                System.out.println("CurDensity "+ metrics.density);

                image = Bitmap.createScaledBitmap(image, width_logo, height_logo, false);
                image = roundCornerImage(image, (float) (3.047619 * densityRatio));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                bmp = overlay(bmp, image);
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);

                markerOptions = new MarkerOptions().position(destination)
                        .title(Constants.credentialsSharedPreferences.getString("first_timer_location", ""))
                        .snippet("")
                        .icon(bitmapDescriptor);

                mMap.addMarker(markerOptions);

                builder = new LatLngBounds.Builder();
                builder.include(markerOptions.getPosition());
                builder.include(TripCompanion.this.myPlace);
                bounds = builder.build();

                padding = 30; // offset from edges of the map in pixels
                cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                mMap.animateCamera(cu);
            } else {
                markerOptions = new MarkerOptions().position(destination)
                        .title(Constants.credentialsSharedPreferences.getString("first_timer_location", ""))
                        .snippet("");
                mMap.addMarker(markerOptions);
                builder = new LatLngBounds.Builder();
                builder.include(markerOptions.getPosition());
            }
        }

        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            // round is the corner radius
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, round, round, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }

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
    }

    /**
     * Matches the connecting service by class name; for TimerService it keeps the service from the
     * binder and starts tracking. Disconnection clears the reference.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            String serviceName = name.getClassName();
            System.out.println("Service connected+++");
            if (serviceName.endsWith("TimerService")) {
                timerService = ((TimerService.LocationServiceBinder) service).getService();
                startTracking();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            if (name.getClassName().endsWith("TimerService")) {
                timerService = null;
            }
        }
    };

    /**
     * Repeating wakeup alarm starting now, at an interval of 600,000 ms, that is every 10 minutes.
     */
    public void startAlarm() {
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        int interval = 600000;

        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }

    /**
     * Posts the trip to Constants.upload_timer: the user id, all five contact slots, the position
     * of the last fix (0.0 if none), the arrival hour and minute, the start in seconds, the
     * destination and the count of allPhoneNumbers. The response is only logged and errors are
     * ignored.
     */
    private void uploadTimer() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.upload_timer,
                response -> System.out.println("uploadTimer "+response),
                error -> {}
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("first_timer_name", Constants.credentialsSharedPreferences.getString("first_timer_name", ""));
                params.put("first_timer_phone", Constants.credentialsSharedPreferences.getString("first_timer_phone", ""));
                params.put("second_timer_name", Constants.credentialsSharedPreferences.getString("second_timer_name", ""));
                params.put("second_timer_phone", Constants.credentialsSharedPreferences.getString("second_timer_phone", ""));
                params.put("third_timer_name", Constants.credentialsSharedPreferences.getString("third_timer_name", ""));
                params.put("third_timer_phone", Constants.credentialsSharedPreferences.getString("third_timer_phone", ""));
                params.put("fourth_timer_name", Constants.credentialsSharedPreferences.getString("fourth_timer_name", ""));
                params.put("fourth_timer_phone", Constants.credentialsSharedPreferences.getString("fourth_timer_phone", ""));
                params.put("fifth_timer_name", Constants.credentialsSharedPreferences.getString("fifth_timer_name", ""));
                params.put("fifth_timer_phone", Constants.credentialsSharedPreferences.getString("fifth_timer_phone", ""));
                params.put("longitude", String.valueOf(wayLongitude));
                params.put("latitude", String.valueOf(wayLatitude));
                params.put("hour", Constants.credentialsSharedPreferences.getString(timer_hour, ""));
                params.put("minutes", Constants.credentialsSharedPreferences.getString(timer_minute, ""));
                // Milliseconds divided by 1000 with integer division, so 90,500 ms becomes 90.
                params.put("start_time", String.valueOf(System.currentTimeMillis()/1000));
                params.put("location", Constants.credentialsSharedPreferences.getString("first_timer_location", ""));
                params.put("number_size", String.valueOf(allPhoneNumbers.size()));
                return params;
            }
        };
        RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        // A 3000 ms timeout and no retries, so a slow answer does not record the same timer again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT));
        queue.add(postRequest);
    }

    /**
     * Refreshes the screen each time it comes to the front: resets the ring, requests the package
     * details again, and for a running trip recomputes the countdown, draws it once and starts a
     * fresh countdown thread. It then rebuilds allPhoneNumbers from the phone slots so a stop or a
     * check texts the numbers now stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.is_internet) {
            FBCustomToast fbCustomToast = new FBCustomToast(this);
            fbCustomToast.setMsg("No internet connection detected");
            fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_info));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton_black));
            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fbCustomToast.show();
            final Snackbar snackBar = Snackbar.make(findViewById(R.id.mainTimer), "No internet connection detected", Snackbar.LENGTH_LONG);
            View snackView = snackBar.getView();
            snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            TextView textView = snackView.findViewById(R.id.snackbar_text);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(typeFace);
            snackBar.show();
        }

        // deleteAll drops the progress series too; it is added again only in the running-trip
        // branch below.
        arcView.deleteAll();
        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#E82949"))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(2f)
                .build());

        System.out.println("SIZE####BEFORE "+allPhoneNumbers.size());
        setTimer.setVisibility(View.VISIBLE);

        // The response is applied later; the checks below read the values already stored.
        getPackageDetails();

        if (Constants.credentialsSharedPreferences.getString(active_timer, "").equals("true")) {
            setUpTimer.setVisibility(View.INVISIBLE);
            switch_key.setVisibility(View.INVISIBLE);
            timerAnimator.setVisibility(View.VISIBLE);
            destination_text.setVisibility(View.VISIBLE);
            destination_title.setVisibility(View.VISIBLE);
            setTimer.setVisibility(View.INVISIBLE);
            stopTimer.setVisibility(View.VISIBLE);
            stop_layout.setVisibility(View.VISIBLE);
            stopTimerText.setVisibility(View.VISIBLE);
            textSwitch.setText("Expected Arrival Time");
            digitalTimer.setVisibility(View.VISIBLE);
            //When activity is resumed

             if (!Constants.credentialsSharedPreferences.getString(timer_hour, "").equals("")) {
                //Format current time
                 SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                 String time = dateFormat.format(Calendar.getInstance().getTime());
                 Date time1 = null, time2 = null;
                 try {
                 time1 = dateFormat.parse(time);
                 time2 = dateFormat.parse(Constants.credentialsSharedPreferences.getString(timer_hour, null)+":"+Constants.credentialsSharedPreferences.getString(timer_minute, null)+":00");
                 } catch (ParseException e) {
                    e.printStackTrace();
                 }
             // Same time-of-day rule as the start button: an arrival time at or before now shows
             // the toast and starts no countdown thread, while active_timer stays as stored.
             long difference = time2.getTime() - time1.getTime();
             if (difference > 0) {
                 credentialsEditor.putString(active_timer, "true");
                 // timer_set is written here only when missing, so progress is measured from the
                 // original start.
                 if (Constants.credentialsSharedPreferences.getString(timer_set, "").equals("")) {
                     credentialsEditor.putString(timer_set, String.valueOf(System.currentTimeMillis()));
                 }
                 credentialsEditor.apply();

                 setUpTimer.setVisibility(View.INVISIBLE);
                 switch_key.setVisibility(View.INVISIBLE);
                 timerAnimator.setVisibility(View.VISIBLE);
                 destination_text.setVisibility(View.VISIBLE);
                 destination_title.setVisibility(View.VISIBLE);
                 setTimer.setVisibility(View.INVISIBLE);
                 stopTimer.setVisibility(View.VISIBLE);
                 stop_layout.setVisibility(View.VISIBLE);
                 stopTimerText.setVisibility(View.VISIBLE);
                 textSwitch.setText("Expected Arrival Time");
                 digitalTimer.setVisibility(View.VISIBLE);

                 arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                         .setDelay(500)
                         .setDuration(1000)
                         .build());

                 //Now use today date.
                 long utilDate = System.currentTimeMillis();
                 java.sql.Date currentDate = new java.sql.Date(utilDate);
                 System.out.println(currentDate);

                 SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                 Date time3 = null,time4 = null;

                 //Format current time
                 SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
                 // Computes one frame now so the digits and the ring are filled when the screen
                 // appears, before the thread's first tick a second later.
                 String time2s = dateFormat2.format(Calendar.getInstance().getTime());
                try {
                    time3 = dateFormat2.parse(time2s);

                 if (!Constants.credentialsSharedPreferences.getString(timer_hour, "").equals("")) {
                     time4 = dateFormat2.parse(Constants.credentialsSharedPreferences.getString(timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(timer_minute, null) + ":00");
                     difference = time4.getTime() - time3.getTime();
                     System.out.println("--------------------------------------------millsex  " + (double) difference);
                    }
                    double millsBetween = 0.0, millsFromStart = 0.0;

                    if (!Constants.credentialsSharedPreferences.getString(timer_set, "").equals("")) {
                    Date oldDate = sdfs.parse(currentDate + " " + Constants.credentialsSharedPreferences.getString(timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(timer_minute, null) + ":00");
                    millsFromStart = (double) System.currentTimeMillis() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(timer_set, "0"));
                    millsBetween = (double) oldDate.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(timer_set, "0"));

                    System.out.println("--------------------------------------------millsen  " + oldDate.getTime());
                     }

                     if (difference >= 0) {
                         double millis = Math.abs( difference );

                         // Elapsed share of the trip as a percentage
                         double fraction = (millsFromStart / millsBetween) * 100;

                         System.out.println("FRAAAAAAAACTION " + fraction);
                         System.out.println();

                         int hours = (int) (millis / (1000 * 60 * 60));
                         int minutes = (int) (millis / (1000 * 60)) % 60;
                         long seconds = (int) (millis / 1000) % 60;
                         String hoursOutcome = String.valueOf(hours).length() == 1 ? "0"+hours : String.valueOf(hours);
                         String minutesOutcome = String.valueOf(minutes).length() == 1 ? "0"+minutes : String.valueOf(minutes);
                         String secondsOutcome = String.valueOf(seconds).length() == 1 ? "0"+seconds : String.valueOf(seconds);

                         SeriesItem seriesItem1 = null;
                         if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                             seriesItem1 = new SeriesItem.Builder(Color.parseColor("#58F63A"))
                                     .setRange(0, 100, 0)
                                     .setLineWidth(20f)
                                     .setInterpolator(new LinearInterpolator())
                                     .setInitialVisibility(false)
                                     .setShadowSize(30f)
                                     .setShadowColor(Color.parseColor("#58F63A"))
                             .build();
                         } else {
                             seriesItem1 = new SeriesItem.Builder(Color.parseColor("#4A39F6"))
                                     .setRange(0, 100, 0)
                                     .setLineWidth(20f)
                                     .setInterpolator(new LinearInterpolator())
                                     .setInitialVisibility(false)
                                     .setShadowSize(30f)
                                     .setShadowColor(Color.parseColor("#4A39F6"))
                                     .build();
                         }

                         // A new progress series is added because deleteAll above removed the
                         // previous one; its index replaces series1Index for the thread's ticks.
                         series1Index = arcView.addSeries(seriesItem1);
                         String dateMsg = hoursOutcome+":"+minutesOutcome+":"+secondsOutcome;
                         //Draw Pie
                         digitalTimer.setText(dateMsg);
                         arcView.addEvent(new DecoEvent.Builder(Math.round(fraction)).setIndex(series1Index).build());
                }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                 // onResume runs on every return to the screen, so the old thread is interrupted
                 // first; otherwise each return would add another thread posting ticks.
                 if (myThread != null) {
                     myThread.interrupt();
                 }
                 myThread = null;
                 if (!Constants.credentialsSharedPreferences.getString(active_timer, "").equals("")) {
                        myRunnableThread = new CountDownRunner();
                        myThread = new Thread(myRunnableThread);
                        myThread.start();
                 }
             } else {
                 FBCustomToast fbCustomToast = new FBCustomToast(this);
                 fbCustomToast.setMsg("Time of destination must be in the future");
                 fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_cancel_white));
                 fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
                 fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                 fbCustomToast.show();
                 }
            }
        } else {
            // No running trip: first_timer_status is cleared and the idle layout shown.
            credentialsEditor.putString("first_timer_status", "");
            credentialsEditor.apply();

            setUpTimer.setVisibility(View.VISIBLE);
            switch_key.setVisibility(View.VISIBLE);
            timerAnimator.setVisibility(View.INVISIBLE);
            destination_text.setVisibility(View.INVISIBLE);
            destination_title.setVisibility(View.INVISIBLE);
            setTimer.setVisibility(View.VISIBLE);
            stopTimer.setVisibility(View.INVISIBLE);
            stop_layout.setVisibility(View.INVISIBLE);
            stopTimerText.setVisibility(View.INVISIBLE);
            textSwitch.setText("Set Timer");
            digitalTimer.setVisibility(View.INVISIBLE);
        }

        if (Constants.credentialsSharedPreferences.getString("first_timer_status", "").equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                Drawable myIcon = getResources().getDrawable( R.drawable.ic_check_mark );
                first_location_action.setImageDrawable(myIcon);
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            } else {
                Drawable myIcon = getResources().getDrawable( R.drawable.ic_cancel_red );
                first_location_action.setImageDrawable(myIcon);
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }

        // Rebuilt on each resume so a stop or a check texts the numbers stored now.
        allPhoneNumbers.clear();
        if (!Constants.credentialsSharedPreferences.getString("first_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("second_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("third_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fourth_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_timer_phone", ""));
        }
        if (!Constants.credentialsSharedPreferences.getString("fifth_timer_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_timer_phone", ""));
        }
        System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());

        if (Constants.credentialsSharedPreferences.getString(active_timer, "").equals("true")) {
            setUpTimer.setVisibility(View.INVISIBLE);
            switch_key.setVisibility(View.INVISIBLE);
            timerAnimator.setVisibility(View.VISIBLE);
            destination_text.setVisibility(View.VISIBLE);
            destination_title.setVisibility(View.VISIBLE);
            setTimer.setVisibility(View.INVISIBLE);
            stopTimer.setVisibility(View.VISIBLE);
            stop_layout.setVisibility(View.VISIBLE);
            stopTimerText.setVisibility(View.VISIBLE);
            textSwitch.setText("Expected Arrival Time");
            digitalTimer.setVisibility(View.VISIBLE);
        } else {
            setUpTimer.setVisibility(View.VISIBLE);
            switch_key.setVisibility(View.VISIBLE);
            timerAnimator.setVisibility(View.INVISIBLE);
            destination_text.setVisibility(View.INVISIBLE);
            destination_title.setVisibility(View.INVISIBLE);
            setTimer.setVisibility(View.VISIBLE);
            stopTimer.setVisibility(View.INVISIBLE);
            stop_layout.setVisibility(View.INVISIBLE);
            stopTimerText.setVisibility(View.INVISIBLE);
            textSwitch.setText("Set Timer");
            digitalTimer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests SEND_SMS when it is not granted; the result arrives in onRequestPermissionsResult
     * under MY_PERMISSIONS_REQUEST_SEND_SMS.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * When neither location permission is held it asks for both, and the LOCATION_REQUEST result
     * starts the updates. With one granted, continuous mode requests updates to locationCallback,
     * while one-shot mode uses the last known fix and falls back to updates when there is none.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        } else {
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {

                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        mMap.clear();
                        myPlace = new LatLng(wayLatitude, wayLongitude);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));    // 13 is the zoom level
                    } else {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * mMap is null until this runs. The location callback and the marker tasks skip the map until then.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        // move the my-location button to the top of the map
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // setMargins takes pixels: 280 px from the top and 10 × 28 = 280 px from the right.
        layoutParams.setMargins(0, 280, (int) ((double)10 * 28), 0);

        // The map style JSON comes from string resources, dark or light to match the theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(
                    (new MapStyleOptions(getResources().getString(R.string.style_json_dark))));
        } else {
            googleMap.setMapStyle(
                    (new MapStyleOptions(getResources().getString(R.string.style_json))));
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onTaskDone(Object... values) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The SEND_SMS grant itself is not acted on here; sendSMS checks the permission at
            // send time.
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                // A location request made while this one was pending got empty results; ask again.
                if (isContinue) {
                    getLocation();
                }
                break;
            case LOCATION_REQUEST:
                // Only grantResults[0], the fine-location result, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Location granted: the same continuous or one-shot start as in getLocation.
                    if (isContinue) {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    } else {
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                            if (location != null) {
                                wayLatitude = location.getLatitude();
                                wayLongitude = location.getLongitude();
                                mMap.clear();
                                myPlace = new LatLng(wayLatitude, wayLongitude);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));
                            } else {
                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                            }
                        });
                    }
                } else if (grantResults.length > 0) {
                    // A denial shows a toast; an empty result, as when the request is interrupted,
                    // shows nothing.
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks GPS as available when the GPS_REQUEST dialog returns RESULT_OK and starts the
        // location updates that onCreate skipped while GPS was off.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == GPS_REQUEST) {
                    isGPS = true; // flag maintain before get location
                    isContinue = true;
                    getLocation();
                }
                break;
        }
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Keeps the shared Constants.is_internet flag current; the location callback checks it
        // before geocoding, and onCreate and onResume check it before warning.
        Constants.is_internet = isConnected;

        System.out.println("isConnected "+isConnected);

        if (!Constants.is_internet) {
            FBCustomToast fbCustomToast = new FBCustomToast(this);
            fbCustomToast.setMsg("No internet connection detected");
            fbCustomToast.setIcon(ContextCompat.getDrawable(TripCompanion.this, R.drawable.ic_info));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(TripCompanion.this, R.drawable.home_roundedbutton));
            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fbCustomToast.show();
            final Snackbar snackBar = Snackbar.make(findViewById(R.id.mainTimer), "No internet connection detected", Snackbar.LENGTH_LONG);
            View snackView = snackBar.getView();
            snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            TextView textView = snackView.findViewById(R.id.snackbar_text);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(typeFace);
            snackBar.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: the connectivity listener, the service binding, the
        // receivers, the countdown thread and the location updates. TimerService was also started,
        // so unbinding does not stop it; the stop handler's STOP command is what asks it to stop.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        try {
            getApplication().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // While texts are still to go, the SMS_SENT receiver stays to send them and removes
        // itself after the last one.
        if (receiverTwo != null && !thereAreSmsToSend()) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverTwo = null;
        }
        // The delivery receiver is removed whether or not texts are pending, since it does not
        // drive the chain.
        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        // Interrupting ends CountDownRunner's loop; otherwise it would keep posting doWork for
        // this destroyed activity.
        if (myThread != null) {
            myThread.interrupt();
        }
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity, then Home is started fresh with a slide animation.
        finishAffinity();
        finish();
        startActivity(new Intent(TripCompanion.this, Home.class));
        Animatoo.animateSlideRight(TripCompanion.this);
    }

}
