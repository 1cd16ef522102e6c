/*
 * Runs the check-in screen. Up to five contacts and three places live in the CredentialsPrefs
 * preferences under slot keys such as first_check_phone and first_check_latitude. With the switch
 * off, send shows a dialog with a text that quotes the stored current address, and posts a MANUAL
 * check-in. With the switch on, send writes Constants.active_pre_check_in as "true" and starts a
 * repeating alarm and CheckInService. From then on each location fix runs confirmPreCheckIn, which
 * texts every contact once per saved place reached within 1000 m; texts go out one number at a
 * time, and each SMS_SENT result moves the chain on.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rm.rmswitch.RMSwitch;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.CustomDialogCheckIn;
import com.ixledor.application.interfaces.TaskLoadedCallback;
import com.ixledor.application.receivers.AlarmReceiver;
import com.ixledor.application.services.CheckInService;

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
 * onMapReady stores the map that the location callback and LoadMarkerPlace draw on.
 * onInternetConnectivityChanged copies each connectivity change into Constants.is_internet, and
 * the location callback reads that flag before it geocodes a fix.
 */
public class CheckIn extends AppCompatActivity implements OnMapReadyCallback, TaskLoadedCallback, InternetConnectivityListener {

    LottieAnimationView loader_msg;
    public ImageView ic_cancel, add_location, sendCheckIn, add_contact;
    ImageView view_check_in_one, view_check_in_two, view_check_in_three;
    TextView first_location, second_location, third_location, firstCheckInName, secondCheckInName, thirdCheckInName, fourthCheckInName, fifthCheckInName, no_contacts;
    public ImageView firstCancel, secondCancel, thirdCancel, fourthCancel, fifthCancel;
    /**
     * Request code of the SEND_SMS prompt in checkForSmsPermission. When its answer arrives,
     * onRequestPermissionsResult runs getLocation again if continuous updates are already on.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Each flag turns true on the first RESULT_OK its receiver sees, one for a sent part and one
     * for a delivered part. No code in this class sets either flag back to false.
     */
    boolean is_sent_once, is_delivered_once = false;
    /**
     * Delivery and sent-result receivers of the current SMS chain. registerBroadCastReceivers
     * registers both on the application context, and sendNextMessage unregisters them and sets
     * them to null once nothing is left to send.
     */
    private BroadcastReceiver receiver, receiverTwo;
    /**
     * The alarm that startAlarm sets fires pendingIntent, a broadcast to AlarmReceiver that the
     * send button builds just before it calls startAlarm.
     */
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    /**
     * A single editor on Constants.credentialsSharedPreferences, created in onCreate and reused by
     * every method. apply updates the in-memory preferences at once, so a read that follows an
     * apply already sees the new values. The nested empty checks that run after a slot is cleared
     * depend on this.
     */
    private SharedPreferences.Editor credentialsEditor;
    ImageView third_location_action, first_location_action, second_location_action;
    LinearLayout first_location_layout, second_location_layout, third_location_layout,
            firstCheckIn, secondCheckIn, thirdCheckIn, fourthCheckIn, fifthCheckIn, checkInContacts;
    /**
     * The text the SMS chain sends. sendSMS is always handed this static field, not the parameter
     * of startSendMessages, so confirmPreCheckIn sets it before it starts a chain.
     */
    public static String message;
    RelativeLayout cancelCheckIn, thumb_up;
    /**
     * Set from the binder in serviceConnection and set back to null on disconnect. mTracking turns
     * true only after the service has been told to track with fine location granted.
     */
    public CheckInService gpsService;
    public boolean mTracking = false;
    private MarkerOptions markerOptions;
    private Marker mainMarker;
    private GoogleMap mMap;
    private String txtBody;
    private String type;
    /**
     * Static list of the non-empty phone slots, in slot order. onResume and every
     * confirmPreCheckIn rebuild it from preferences, and the cancel buttons take numbers out of
     * it. The SMS chain indexes it with mMessageSentCount, so each step reads whatever the list
     * holds at that moment.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    static boolean stop = false;
    RMSwitch switch_key;
    TextView textSwitch;
    /**
     * mMessageSentTotalParts is the part count of the text last given to sendSMS, and
     * mMessageSentParts counts the SMS_SENT results for that text. mMessageSentCount is the index
     * in allPhoneNumbers of the number now being served.
     */
    private int mMessageSentParts, mMessageSentTotalParts, mMessageSentCount;
    // The text going out, and the texts for check points reached while it still is
    private String sendingMessage;
    /**
     * Queued texts are kept in arrival order, and sendNextMessage takes index 0 first.
     */
    private final ArrayList<String> waitingMessages = new ArrayList<>();
    private String text_message;
    String currentPhoneNumber;
    /**
     * Latest fix, written by the location callback and by the last-known-location lookups. Both
     * values stay 0.0 until the first fix. The manual text and uploadCheckIn use them as they
     * stand at that moment, so a check-in sent before any fix carries 0.0,0.0.
     */
    private double wayLatitude = 0.0;
    private double wayLongitude = 0.0;
    /**
     * False until onCreate finds GPS on or the GPS dialog returns OK. While it is false,
     * getLocation asks only for the last known location, and the callback removes itself after its
     * first batch.
     */
    private boolean isContinue = false;
    boolean sent = false;

    /**
     * Receives the CheckInService binder after the send button binds the service, and starts
     * tracking at once. The class-name check makes sure only that service's connection sets or
     * clears gpsService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            String name = className.getClassName();
            System.out.println("Service connected+++");
            if (name.endsWith("CheckInService")) {
                gpsService = ((CheckInService.LocationServiceBinder) service).getService();
                startTracking();

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().endsWith("CheckInService")) {
                gpsService = null;

            }
        }
    };
    /**
     * Starts tracking through the bound service only when fine location is granted; gpsService
     * must already be set, which onServiceConnected does just before calling this method. Without
     * the permission it asks with PERMISSION_REQUEST_CODE (200) and leaves mTracking false.
     */
    public void startTracking() {
        System.out.println("We are tracking.....");
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsService.startTracking();
            mTracking = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    private Bitmap bitmap;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request code that onActivityResult compares against to learn that the GPS settings dialog
     * returned.
     */
    public static final int GPS_REQUEST = 1001;
    private static final int LOC_REQ_CODE = 1;
    /**
     * Request code of the location permission prompt in getLocation. A grant under this code
     * starts updates in onRequestPermissionsResult.
     */
    public static final int LOCATION_REQUEST = 1000;
    private final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Set through the GpsUtils callback in onCreate and by onActivityResult. onCreate reads it
     * right after turnGPSOn returns, to decide whether to start continuous updates.
     */
    private boolean isGPS = false;

    /**
     * How many numbers sendMultipartTextMessage has been given in the current chain. It is reset
     * together with mMessageSentCount. sendSMS sends only while it is not greater than
     * allPhoneNumbers.size(); with two numbers, sends happen at counts 0 and 1.
     */
    private int count;

    /**
     * The theme is set before setContentView so that the dark or light style applies to the
     * inflated layout. After that, onCreate wires every control, restores the switch, contact rows
     * and place rows from preferences, and starts location updates when GPS is on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.credentialsSharedPreferences is shared static state. Assigning it here sends
        // every later read in this class to the CredentialsPrefs file, opened with mode 0, which
        // is MODE_PRIVATE.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", 0);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.Theme_Transparent_Black);
        } else {
            setTheme(R.style.Theme_Transparent_White);
        }
        setContentView(R.layout.activity_check_in);
        // Registers for connectivity changes; each change is copied into Constants.is_internet by
        // onInternetConnectivityChanged, and onDestroy removes the listener.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        // The status bar and navigation bar colours follow the same is_dark_mode flag as the
        // theme. In light mode only the status bar is coloured, and below Lollipop neither bar is
        // changed.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window2 = getWindow();
                window2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window2.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window2.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        switch_key = findViewById(R.id.switch_key);

        ic_cancel = findViewById(R.id.ic_cancel);
        thumb_up = findViewById(R.id.thumb_up);
        add_location = findViewById(R.id.add_location);
        first_location = findViewById(R.id.first_location);
        second_location = findViewById(R.id.second_location);
        third_location = findViewById(R.id.third_location);
        view_check_in_one = findViewById(R.id.view_check_in_one);
        view_check_in_two = findViewById(R.id.view_check_in_two);
        view_check_in_three = findViewById(R.id.view_check_in_three);
        cancelCheckIn = findViewById(R.id.cancelCheckIn);
        sendCheckIn = findViewById(R.id.sendCheckIn);
        loader_msg = findViewById(R.id.loader_msg);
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
        second_location_action = findViewById(R.id.second_location_action);
        third_location_action = findViewById(R.id.third_location_action);

        first_location_layout = findViewById(R.id.first_location_layout);
        second_location_layout = findViewById(R.id.second_location_layout);
        third_location_layout = findViewById(R.id.third_location_layout);
        add_contact = findViewById(R.id.add_contact);

        // The upgrade snackbar appears only when the check_in flag is not "true" and the package
        // is named Lite. getPackageDetails refreshes both values from the server, but it runs at
        // the end of onCreate, after this check.
        if (!Constants.credentialsSharedPreferences.getString("check_in", "false").equals("true")) {
            if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_checkin), "Upgrade to premium to use Check In", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                    snackbar.setAction("Upgrade", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CheckIn.this, Subscriptions.class));
                            Animatoo.animateSlideLeft(CheckIn.this);
                        }
                    });
                }
                snackbar.show();
            }
        }
        // Shows a green tick or a red cross for each place slot, taken from its status key.
        // confirmPreCheckIn writes "checked" to that key and cancelCheckIn clears it. The same
        // three blocks run again in confirmPreCheckIn and onResume.
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_status", "")).equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#E82949"));

            } else {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_status", "")).equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                second_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                second_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                second_location_action.setColorFilter(Color.parseColor("#E82949"));

            } else {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                second_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_status", "")).equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                third_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                third_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                third_location_action.setColorFilter(Color.parseColor("#E82949"));

            } else {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                third_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }
        if (first_location.getText() != "Loading current location...") {
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                first_location.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                first_location.setTextColor(Color.parseColor("#000000"));
            }
        }

        // A contact row is shown only when its name slot is non-empty, and any non-empty slot
        // hides the no_contacts text. The slots are independent, so row three can show while slot
        // one is empty.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            firstCheckIn.setVisibility(View.VISIBLE);
            firstCheckInName.setText(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            secondCheckIn.setVisibility(View.VISIBLE);
            secondCheckInName.setText(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            thirdCheckIn.setVisibility(View.VISIBLE);
            thirdCheckInName.setText(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            fourthCheckIn.setVisibility(View.VISIBLE);
            fourthCheckInName.setText(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            fifthCheckIn.setVisibility(View.VISIBLE);
            fifthCheckInName.setText(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")));
        }
        // An armed automatic check-in swaps the send button for the cancel button.
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "")).equals("true")) {
            sendCheckIn.setVisibility(View.GONE);
            thumb_up.setVisibility(View.GONE);
            cancelCheckIn.setVisibility(View.VISIBLE);
        }
        // Tapping a place icon draws that slot's marker. The stored coordinate strings go through
        // Double.parseDouble, so the slot needs numeric latitude and longitude strings saved.
        PushDownAnim.setPushDownAnimTo(view_check_in_one).setOnClickListener(
                v -> new LoadMarkerPlace(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", ""))), Constants.credentialsSharedPreferences.getString("first_check_location", "")).execute()
        );
        PushDownAnim.setPushDownAnimTo(view_check_in_two).setOnClickListener(
                v -> new LoadMarkerPlace(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", ""))), Constants.credentialsSharedPreferences.getString("second_check_location", "")).execute()
        );
        PushDownAnim.setPushDownAnimTo(view_check_in_three).setOnClickListener(
                v -> new LoadMarkerPlace(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", ""))), Constants.credentialsSharedPreferences.getString("third_check_location", "")).execute()
        );
        // A place can be removed only while no automatic check-in is armed, that is while
        // active_pre_check_in is empty. Removal clears slot one's location and both coordinates
        // and hides its row. If all three slots are then empty, row one comes back as the add
        // prompt. The slot's status key is left as it is.
        PushDownAnim.setPushDownAnimTo(first_location_action).setOnClickListener(
                v -> {
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "")).equals("")) {
                        first_location_layout.setVisibility(View.GONE);
                        credentialsEditor.putString("first_check_location", "");
                        credentialsEditor.putString("first_check_longitude", "");
                        credentialsEditor.putString("first_check_latitude", "");
                        credentialsEditor.apply();
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                                    first_location_layout.setVisibility(View.VISIBLE);
                                    first_location.setText("Press + to add location");
                                    first_location_action.setVisibility(View.INVISIBLE);
                                    view_check_in_one.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else {
                        System.out.println("Check in is true" + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
                    }
                });

        // Same removal as for slot one, applied to slot two. When all slots end up empty, it is
        // still row one, not row two, that comes back as the prompt.
        PushDownAnim.setPushDownAnimTo(second_location_action).setOnClickListener(
                v -> {
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "")).equals("")) {
                        second_location_layout.setVisibility(View.GONE);
                        credentialsEditor.putString("second_check_location", "");
                        credentialsEditor.putString("second_check_longitude", "");
                        credentialsEditor.putString("second_check_latitude", "");
                        credentialsEditor.apply();
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                                    first_location_layout.setVisibility(View.VISIBLE);
                                    first_location.setText("Press + to add location");
                                    first_location_action.setVisibility(View.INVISIBLE);
                                    view_check_in_one.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                });
        // Same removal as for slot one, applied to slot three. The fallback again restores row
        // one.
        PushDownAnim.setPushDownAnimTo(third_location_action).setOnClickListener(
                v -> {
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "")).equals("")) {
                        third_location_layout.setVisibility(View.GONE);
                        credentialsEditor.putString("third_check_location", "");
                        credentialsEditor.putString("third_check_longitude", "");
                        credentialsEditor.putString("third_check_latitude", "");
                        credentialsEditor.apply();
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                                    first_location_layout.setVisibility(View.VISIBLE);
                                    first_location.setText("Press + to add location");
                                    first_location_action.setVisibility(View.INVISIBLE);
                                    view_check_in_one.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                });
        System.out.println("Check in is true" + Constants.credentialsSharedPreferences.getString("second_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("second_check_longitude", ""));
        // Clears the name and phone of contact slot one and takes the number off the send list.
        // When all five names are empty, the no_contacts text replaces the list.
        PushDownAnim.setPushDownAnimTo(firstCancel).setOnClickListener(
                v -> {
                    System.out.println("Cancel 11 First");
                    firstCheckIn.setVisibility(View.GONE);
                    // ArrayList.remove takes out only the first equal entry, so a number stored in
                    // two slots stays in the list once. The next onResume or location fix rebuilds
                    // the list from preferences anyway.
                    allPhoneNumbers.remove(Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
                    credentialsEditor.putString("first_check_name", "");
                    credentialsEditor.putString("first_check_phone", "");
                    credentialsEditor.apply();
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                        no_contacts.setVisibility(View.VISIBLE);
                                        checkInContacts.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
        // Same as slot one's cancel, for contact slot two. It clears the name and phone, drops the
        // number, and shows no_contacts when all five names are empty.
        PushDownAnim.setPushDownAnimTo(secondCancel).setOnClickListener(
                v -> {
                    System.out.println("Cancel 22 Second");
                    secondCheckIn.setVisibility(View.GONE);
                    allPhoneNumbers.remove(Constants.credentialsSharedPreferences.getString("second_check_phone", ""));
                    credentialsEditor.putString("second_check_name", "");
                    credentialsEditor.putString("second_check_phone", "");
                    credentialsEditor.apply();
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                        no_contacts.setVisibility(View.VISIBLE);
                                        checkInContacts.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
        // Same as slot one's cancel, for contact slot three.
        PushDownAnim.setPushDownAnimTo(thirdCancel).setOnClickListener(
                v -> {
                    thirdCheckIn.setVisibility(View.GONE);
                    allPhoneNumbers.remove(Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
                    credentialsEditor.putString("third_check_name", "");
                    credentialsEditor.putString("third_check_phone", "");
                    credentialsEditor.apply();
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                        no_contacts.setVisibility(View.VISIBLE);
                                        checkInContacts.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
        // Same as slot one's cancel, for contact slot four.
        PushDownAnim.setPushDownAnimTo(fourthCancel).setOnClickListener(
                v -> {
                    fourthCheckIn.setVisibility(View.GONE);
                    allPhoneNumbers.remove(Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));
                    credentialsEditor.putString("fourth_check_name", "");
                    credentialsEditor.putString("fourth_check_phone", "");
                    credentialsEditor.apply();
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                        no_contacts.setVisibility(View.VISIBLE);
                                        checkInContacts.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
        // Same as slot one's cancel, for contact slot five.
        PushDownAnim.setPushDownAnimTo(fifthCancel).setOnClickListener(
                v -> {
                    fifthCheckIn.setVisibility(View.GONE);
                    allPhoneNumbers.remove(Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
                    credentialsEditor.putString("fifth_check_name", "");
                    credentialsEditor.putString("fifth_check_phone", "");
                    credentialsEditor.apply();
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                        no_contacts.setVisibility(View.VISIBLE);
                                        checkInContacts.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
        // Opens CheckInContacts unless all five name slots are filled. The nested checks reach the
        // "maximum of 5" toast only when every name is non-empty; any empty slot at any level
        // opens the picker.
        PushDownAnim.setPushDownAnimTo(add_contact).setOnClickListener(
                v -> {
                    if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                            if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                        FBCustomToast fbcreate = new FBCustomToast(CheckIn.this);
                                        fbcreate.setMsg("Only a maximum of 5 contacts allowed");
                                        fbcreate.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                                        fbcreate.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
                                        fbcreate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                        fbcreate.show();
                                    } else {
                                        startActivity(new Intent(CheckIn.this, CheckInContacts.class));
                                    }
                                } else {
                                    startActivity(new Intent(CheckIn.this, CheckInContacts.class));
                                }
                            } else {
                                startActivity(new Intent(CheckIn.this, CheckInContacts.class));
                            }
                        } else {
                            startActivity(new Intent(CheckIn.this, CheckInContacts.class));
                        }
                    } else {
                        startActivity(new Intent(CheckIn.this, CheckInContacts.class));
                    }
                });
        // When the check_in flag is not "true", send only shows the upgrade snackbar for a Lite
        // package and does nothing for other package names.
        PushDownAnim.setPushDownAnimTo(sendCheckIn).setOnClickListener(
                v -> {
                    if (!Constants.credentialsSharedPreferences.getString("check_in", "false").equals("true")) {
                        if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_checkin), "Upgrade to premium to use Check In", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                                snackbar.setAction("Upgrade", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(CheckIn.this, Subscriptions.class));
                                        Animatoo.animateSlideLeft(CheckIn.this);
                                    }
                                });
                            }
                            snackbar.show();
                        }
                    } else {
                        // With the feature unlocked, every send, manual or automatic, builds the
                        // AlarmReceiver broadcast, starts the alarm, and starts and binds
                        // CheckInService with action START. The same intent, request code 0 and
                        // flags 0 return the same PendingIntent each time, so setRepeating
                        // replaces the earlier alarm instead of adding another.
                        pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
                        startAlarm();

                        Intent intent = new Intent(getApplication(), CheckInService.class);
                        intent.setAction("START");
                        getApplication().startService(intent);
                        // Binding on the application context delivers the binder to
                        // serviceConnection, which then calls startTracking.
                        getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

                        // Switch on arms the automatic check-in. The "true" flag makes
                        // confirmPreCheckIn start comparing each fix with the saved places, and
                        // the server is told with type "1".
                        if (switch_key.isChecked()) {

                            sendCheckIn.setVisibility(View.GONE);
                            thumb_up.setVisibility(View.GONE);
                            cancelCheckIn.setVisibility(View.VISIBLE);

                            credentialsEditor.putString(Constants.active_pre_check_in, "true");
                            credentialsEditor.apply();
                            uploadCheckIn("1");

                        } else {
                            // Switch off makes this a manual check-in. The armed flag is cleared
                            // first so that confirmPreCheckIn stops measuring distances on later
                            // fixes.
                            credentialsEditor.putString(Constants.active_pre_check_in, "");
                            credentialsEditor.apply();

                            cancelCheckIn.setVisibility(View.INVISIBLE);
                            // The five-level nesting shows the "select one contact" toast only
                            // when every name slot is empty. Any non-empty name leads to one of
                            // the identical branches below, and each of them still needs
                            // allPhoneNumbers to hold at least one number.
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                                FBCustomToast fbcreate = new FBCustomToast(CheckIn.this);
                                                fbcreate.setMsg("Please select one contact to check in with");
                                                fbcreate.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                                                fbcreate.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
                                                fbcreate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                                fbcreate.show();
                                            } else {

                                                if (allPhoneNumbers.size() > 0) {
                                                    // The manual text quotes current_user_address with
                                                    // every "Near" removed and links the live fix, so a
                                                    // fix of 1.5, 2.25 ends the link in q=1.5,2.25. The
                                                    // text goes to CustomDialogCheckIn and the server
                                                    // gets type "0". This method starts no SMS chain
                                                    // itself.
                                                    text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("current_user_address", "")).replace("Near", "") +
                                                            "(https://maps.google.com/?q=" + wayLatitude + "," + wayLongitude + ")";
                                                    txtBody = text_message;
                                                    final CustomDialogCheckIn dialog = new CustomDialogCheckIn(CheckIn.this, text_message);
                                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                                    dialog.show();
                                                    uploadCheckIn("0");

                                                }
                                            }


                                        } else {
                                            // The same manual check-in as above, reached when the
                                            // fourth name slot is set.
                                            if (allPhoneNumbers.size() > 0) {
                                                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("current_user_address", "")).replace("Near", "") +
                                                        "(https://maps.google.com/?q=" + wayLatitude + "," + wayLongitude + ")";
                                                txtBody = text_message;
                                                final CustomDialogCheckIn dialog = new CustomDialogCheckIn(CheckIn.this, text_message);
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                                dialog.show();
                                                uploadCheckIn("0");

                                            }
                                        }
                                    } else {
                                        // The same manual check-in, reached when the third name
                                        // slot is set.
                                        if (allPhoneNumbers.size() > 0) {
                                            text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("current_user_address", "")).replace("Near", "") +
                                                    "(https://maps.google.com/?q=" + wayLatitude + "," + wayLongitude + ")";
                                            txtBody = text_message;
                                            final CustomDialogCheckIn dialog = new CustomDialogCheckIn(CheckIn.this, text_message);
                                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                            dialog.show();
                                            uploadCheckIn("0");
                                        }
                                    }
                                } else {
                                    // The same manual check-in, reached when the second name slot
                                    // is set.
                                    if (allPhoneNumbers.size() > 0) {
                                        text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("current_user_address", "")).replace("Near", "") +
                                                "(https://maps.google.com/?q=" + wayLatitude + "," + wayLongitude + ")";
                                        txtBody = text_message;
                                        final CustomDialogCheckIn dialog = new CustomDialogCheckIn(CheckIn.this, text_message);
                                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                        dialog.show();
                                        uploadCheckIn("0");
                                    }
                                }
                            } else {
                                // The same manual check-in, reached when the first name slot is
                                // set.
                                if (allPhoneNumbers.size() > 0) {
                                    text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("current_user_address", "")).replace("Near", "") +
                                            "(https://maps.google.com/?q=" + wayLatitude + "," + wayLongitude + ")";
                                    txtBody = text_message;
                                    final CustomDialogCheckIn dialog = new CustomDialogCheckIn(CheckIn.this, text_message);
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    dialog.show();
                                    uploadCheckIn("0");
                                }
                            }


                        }
                    }
                });
        // The cancel icon opens Home on top of this screen without finishing it, unlike
        // onBackPressed, which finishes the task's activities first.
        PushDownAnim.setPushDownAnimTo(ic_cancel).setOnClickListener(
                v -> startActivity(new Intent(CheckIn.this, Home.class)));

        // Asks for SEND_SMS here. Its answer can run getLocation again in
        // onRequestPermissionsResult.
        checkForSmsPermission();

        textSwitch = findViewById(R.id.textSwitch);

        // Toggling the switch stores check_in_status and rebuilds the place rows. On shows the
        // saved places, or the add prompt, and the coloured add icon. Off hides rows two and three
        // and slot one's icons, and row one shows the current address instead. The saved places
        // are kept either way.
        switch_key.addSwitchObserver((switchView, isChecked) -> {
            if (isChecked) {
                textSwitch.setTextColor(Color.parseColor("#E82949"));

                credentialsEditor.putString("check_in_status", "true");
                credentialsEditor.apply();

                // The prompt is set first and is replaced below only when slot one holds a place.
                first_location.setText("Press + to add location");
                first_location.setTextColor(Color.parseColor("#707070"));
                add_location.setBackground(null);
                add_location.setBackground(ContextCompat.getDrawable(CheckIn.this, R.drawable.ic_group_add_contact));

                if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                    first_location.setText(Constants.credentialsSharedPreferences.getString("first_check_location", "Press + to add location"));
                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                        first_location.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        first_location.setTextColor(Color.parseColor("#000000"));
                    }
                    first_location_action.setVisibility(View.VISIBLE);
                    view_check_in_one.setVisibility(View.VISIBLE);
                }

                if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                    second_location.setText(Constants.credentialsSharedPreferences.getString("second_check_location", "Press + to add location"));
                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                        second_location.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        second_location.setTextColor(Color.parseColor("#000000"));
                    }
                    second_location_layout.setVisibility(View.VISIBLE);
                }
                if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                    third_location.setText(Constants.credentialsSharedPreferences.getString("third_check_location", "Press + to add location"));
                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                        third_location.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        third_location.setTextColor(Color.parseColor("#000000"));
                    }
                    third_location_layout.setVisibility(View.VISIBLE);
                }

            } else {
                // Off hides the rows without clearing the slots, and it does not touch the
                // active_pre_check_in flag of an armed check-in.
                second_location_layout.setVisibility(View.INVISIBLE);
                third_location_layout.setVisibility(View.INVISIBLE);
                first_location_action.setVisibility(View.INVISIBLE);
                view_check_in_one.setVisibility(View.INVISIBLE);

                credentialsEditor.putString("check_in_status", "false");
                credentialsEditor.apply();

                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    textSwitch.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    textSwitch.setTextColor(Color.parseColor("#000000"));
                }

                first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address", "Loading current location..."));
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    first_location.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    first_location.setTextColor(Color.parseColor("#000000"));
                }
                add_location.setBackground(null);
                add_location.setBackground(ContextCompat.getDrawable(CheckIn.this, R.drawable.ic_group_add_muted));

            }
        });
        // Restores the switch and the place rows from check_in_status when the screen starts,
        // setting the same views that the observer sets for each state.
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("check_in_status", "false")).equals("true")) {
            System.out.println("Here Checked");
            switch_key.setChecked(true);
            textSwitch.setTextColor(Color.parseColor("#E82949"));
            first_location.setText("Press + to add location");
            first_location.setTextColor(Color.parseColor("#707070"));
            System.out.println("second_check_location " + Constants.credentialsSharedPreferences.getString("second_check_location", ""));
            if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                first_location.setText(Constants.credentialsSharedPreferences.getString("first_check_location", "Press + to add location"));
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    first_location.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    first_location.setTextColor(Color.parseColor("#000000"));
                }
                first_location_action.setVisibility(View.VISIBLE);
                view_check_in_one.setVisibility(View.VISIBLE);
            }
            if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                second_location.setText(Constants.credentialsSharedPreferences.getString("second_check_location", "Press + to add location"));
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    second_location.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    second_location.setTextColor(Color.parseColor("#000000"));
                }
                second_location_layout.setVisibility(View.VISIBLE);
            }
            if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                third_location.setText(Constants.credentialsSharedPreferences.getString("third_check_location", "Press + to add location"));
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    third_location.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    third_location.setTextColor(Color.parseColor("#000000"));
                }
                third_location_layout.setVisibility(View.VISIBLE);
            }
            add_location.setBackground(null);
            add_location.setBackground(ContextCompat.getDrawable(CheckIn.this, R.drawable.ic_group_add_contact));

        } else {
            System.out.println("Here Checked NOT");
            second_location_layout.setVisibility(View.INVISIBLE);
            third_location_layout.setVisibility(View.INVISIBLE);
            first_location_action.setVisibility(View.INVISIBLE);
            view_check_in_one.setVisibility(View.INVISIBLE);
            view_check_in_one.setVisibility(View.INVISIBLE);
            switch_key.setChecked(false);
            textSwitch.setTextColor(Color.parseColor("#000000"));
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                textSwitch.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textSwitch.setTextColor(Color.parseColor("#000000"));
            }
            first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address", "Loading current location..."));
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                first_location.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                first_location.setTextColor(Color.parseColor("#000000"));
            }
            add_location.setBackground(null);
            add_location.setBackground(ContextCompat.getDrawable(CheckIn.this, R.drawable.ic_group_add_muted));
        }

        // Disarms the automatic check-in. It clears all three places, their statuses and the armed
        // flag, brings back the send button and the empty row-one prompt, and sends STOP to
        // CheckInService. The contacts and check_in_status are kept.
        cancelCheckIn.setOnClickListener(v -> {
            sendCheckIn.setVisibility(View.VISIBLE);
            thumb_up.setVisibility(View.VISIBLE);
            cancelCheckIn.setVisibility(View.GONE);
            credentialsEditor.putString("first_check_location", "");
            credentialsEditor.putString("first_check_longitude", "");
            credentialsEditor.putString("first_check_latitude", "");
            credentialsEditor.putString("second_check_location", "");
            credentialsEditor.putString("second_check_longitude", "");
            credentialsEditor.putString("second_check_latitude", "");
            credentialsEditor.putString("third_check_location", "");
            credentialsEditor.putString("third_check_longitude", "");
            credentialsEditor.putString("third_check_latitude", "");
            credentialsEditor.putString(Constants.active_pre_check_in, "");
            credentialsEditor.putString("first_check_status", "");
            credentialsEditor.putString("second_check_status", "");
            credentialsEditor.putString("third_check_status", "");
            credentialsEditor.apply();

            first_location_layout.setVisibility(View.GONE);
            second_location_layout.setVisibility(View.GONE);
            third_location_layout.setVisibility(View.GONE);

            // After the apply above, these reads see empty strings, so row one always returns to
            // the add prompt here.
            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")) {
                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                        first_location_layout.setVisibility(View.VISIBLE);
                        first_location.setText("Press + to add location");
                        first_location_action.setVisibility(View.INVISIBLE);
                        view_check_in_one.setVisibility(View.INVISIBLE);
                    }
                }
            }

            Intent intent = new Intent(this, CheckInService.class);
            intent.setAction("STOP");
            startService(intent);

        });
        // Adding a place needs the switch on and at least one of the three location slots empty.
        // Only then does it open CheckInLocation; otherwise it shows one of two info toasts.
        PushDownAnim.setPushDownAnimTo(add_location).setOnClickListener(v -> {
            if (switch_key.isChecked()) {

                if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")
                        && !Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_location", "")).equals("")
                        && !Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_location", "")).equals("")) {
                    FBCustomToast fbcreate = new FBCustomToast(CheckIn.this);
                    fbcreate.setMsg("Only a maximum of 3 location can be added at a time");
                    fbcreate.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                    fbcreate.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
                    fbcreate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbcreate.show();
                } else {
                    startActivity(new Intent(CheckIn.this, CheckInLocation.class));
                }
            } else {
                FBCustomToast fbcreate = new FBCustomToast(CheckIn.this);
                fbcreate.setMsg("Only possible with Pre Check In");
                fbcreate.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                fbcreate.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
                fbcreate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fbcreate.show();
            }
        });


        // The map arrives later, in onMapReady. Until then mMap is null, and both the location
        // callback and LoadMarkerPlace check for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Asks for high-accuracy updates every 60000 ms (1*60*1000), and no more often than every
        // 15000 ms.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1 * 60 * 1000);
        locationRequest.setFastestInterval(15000);

        // turnGPSOn reports through its callback whether GPS is on, and that result lands in
        // isGPS, which is read further down.
        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.turnGPSOn(isGPSEnable -> isGPS = isGPSEnable);

        // Handles every batch of fixes. Each fix updates wayLatitude and wayLongitude and runs
        // confirmPreCheckIn, whether or not continuous mode is on. With isContinue set, it also
        // geocodes the fix, refreshes row one, redraws the saved-place markers and centres the map
        // on the fix.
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

                        // Because this runs on every fix, an armed check-in is tested at the rate
                        // the location updates arrive.
                        confirmPreCheckIn(location);
                        if (isContinue) {
                            if (Constants.is_internet) {
                                // Geocoding runs on its own thread and posts back to a
                                // GeocoderHandler created here. The handler stores the address
                                // that the manual text and the switched-off row one show.
                                getAddressFromLocation(location, CheckIn.this, new GeocoderHandler());
                            }
                            if (switch_key.isChecked()) {
                                if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                                    first_location.setText(Constants.credentialsSharedPreferences.getString("first_check_location", ""));
                                } else {
                                    first_location.setText("Press + to add location");
                                    first_location_action.setVisibility(View.GONE);
                                    view_check_in_one.setVisibility(View.GONE);
                                }
                            } else {
                                first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address", "Loading current location..."));
                            }
                            // Every saved place with a latitude starts its own LoadMarkerPlace.
                            // Each task clears the map in onPostExecute before adding its marker,
                            // and the tasks finish in whatever order their downloads complete.
                            if(!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")){
                                new LoadMarkerPlace(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", ""))), Constants.credentialsSharedPreferences.getString("first_check_location", "")).execute();
                            }
                            if(!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")){
                                new LoadMarkerPlace(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", ""))), Constants.credentialsSharedPreferences.getString("second_check_location", "")).execute();
                            }
                            if(!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")){
                                new LoadMarkerPlace(new LatLng(Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", ""))), Constants.credentialsSharedPreferences.getString("third_check_location", "")).execute();
                            }
                            // With no map yet, the rest of this fix is skipped, but later fixes in
                            // the same batch are still handled.
                            if (mMap == null) {
                                continue;
                            }
                            mMap.clear();
                            myPlace = new LatLng(wayLatitude, wayLongitude);
                            // Without either location permission the whole callback returns, which
                            // skips the remaining fixes and the self-removal below.
                            if (ActivityCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mMap.setMyLocationEnabled(true);
                            // Centres at zoom 13 on the fix; the saved-place markers use zoom 12.
                            if (myPlace != null)
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));
                        }
                        // In one-shot mode the callback unregisters itself after its first batch.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };
        // If GPS is still off at this point, onCreate returns here. That skips the first label
        // text, the send/cancel button sync and getPackageDetails (onResume repeats the last two);
        // onActivityResult starts the continuous updates once GPS is turned on.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        // From here on, updates are continuous: getLocation registers locationCallback with
        // locationRequest.
        isContinue = true;
        getLocation();
        // Row one shows slot one's place when the switch is on. Otherwise it shows the stored
        // current address, or the loading text when none is stored yet.
        if(switch_key.isChecked()){
            if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_location", "")).equals("")) {
                first_location.setText(Constants.credentialsSharedPreferences.getString("first_check_location", ""));
            } else {
                first_location.setText("Press + to add location");
            }
        }else{
            first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address", "Loading current location..."));
        }

        // Syncs send and cancel. Armed with the switch on shows cancel; not armed shows send.
        // Armed with the switch off keeps the buttons as the earlier armed check set them.
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "")).equals("true")) {
            if (switch_key.isChecked()) {
                sendCheckIn.setVisibility(View.GONE);
                thumb_up.setVisibility(View.GONE);
                cancelCheckIn.setVisibility(View.VISIBLE);
                System.out.println("active_pre_check_in:" + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
            }
        } else {
            sendCheckIn.setVisibility(View.VISIBLE);
            thumb_up.setVisibility(View.VISIBLE);
            cancelCheckIn.setVisibility(View.GONE);
            System.out.println("active_pre_check_in:" + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
        }
        // Refreshes the plan details in the background. Values it stores are seen by the next send
        // tap or onResume.
        getPackageDetails();
    }


    /**
     * Posts user_id to Constants.get_package_details and copies the package_bundle array into
     * preferences. Every row overwrites package_id, package_bundle_id, package_name and
     * package_bundle_description, so the last row wins. Rows are matched by package_description to
     * store contact and circle quantities and to set the trip_companion and check_in flags to
     * "true". This method only sets those flags; it never clears them.
     */
    public void getPackageDetails() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_package_details, response -> {
            System.out.println("SSSS " + response);
            // An empty response body leaves preferences untouched.
            if (!response.isEmpty()) {

                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    JSONArray jsonArray = jsonObject1.getJSONArray("package_bundle");
                    if (jsonArray.length() > 0) {
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject object = jsonArray.getJSONObject(a);
                            credentialsEditor.putString("package_id", object.getString("package_id"));
                            credentialsEditor.putString("package_bundle_id", object.getString("package_bundle_id"));

                            if (object.getString("package_description").equals("My Emergency Contacts")) {
                                credentialsEditor.putString("my_emergency_contact_number", object.getString("quantity"));
                            }
                            if (object.getString("package_description").equals("My Circles(number)")) {
                                credentialsEditor.putString("my_circle_number", object.getString("quantity"));
                            }
                            if (object.getString("package_description").equals("Trip Companion")) {
                                credentialsEditor.putString("trip_companion", "true");
                            }
                            if (object.getString("package_description").equals("Check In")) {
                                credentialsEditor.putString("check_in", "true");
                            }
                            credentialsEditor.putString("package_name", object.getString("name"));
                            credentialsEditor.putString("package_bundle_description", object.getString("package_bundle_description"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The apply runs even after a JSON error, so values put for rows read before the
                // bad one are kept.
                credentialsEditor.apply();
                Constants.credentialsSharedPreferences.getString("package_name", "Lite");

            }
        }, e -> {
            e.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // user_id falls back to "0" when the key is not stored.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                return params;
            }
        };

        // Uses the shared queue from Constants. This request keeps Volley's default retry policy,
        // unlike uploadCheckIn.
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Draws bmp2 onto a new bitmap the size of bmp1, with bmp1 at the origin and bmp2's top-left
     * corner at (24, 26) pixels. Any part of bmp2 that reaches past bmp1's edges is cut off.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        Matrix matrix = new Matrix();

        canvas.drawBitmap(bmp1, matrix, null);
        canvas.drawBitmap(bmp2, 24, 26, null);
        return bmOverlay;
    }

    /**
     * Runs for every fix. It rebuilds allPhoneNumbers from the five phone slots in order. Only
     * while active_pre_check_in is "true", it measures the fix against each stored place and texts
     * every number the first time the fix comes within 1000 m of a place whose status is empty,
     * then redraws the three tick or cross icons.
     */
    private void confirmPreCheckIn(Location location) {
        // The list is cleared and refilled on every fix, even when nothing is armed, so contact
        // edits reach the chain's next step.
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
        }
        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());

        System.out.println("active_pre_check_in confirmPreCheckIn " + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));

        if (Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "").equals("true")) {
            // A slot with no latitude keeps distance 0.0, which passes the 1000 m test. The inner
            // latitude checks below are what stop empty slots from sending.
            double distanceOne = 0.0, distanceTwo = 0.0, distanceThree = 0.0;
            if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                // getDistanceBetweenTwoPoints returns metres. For example, a place 0.01 degrees of
                // latitude north of the fix is about 1112 m away, so it does not trigger yet.
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", "")));
            }
            if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                distanceTwo = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", "")));
            }
            if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                distanceThree = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", "")));
            }
            System.out.println("distanceOnedistanceOne " + distanceOne);

            // within 1 km of a saved location that has not been checked yet
            if (distanceOne <= 1000) {
                // The status is written as "checked" before the text is sent, so the next fix
                // inside the radius does not send again. Only cancelCheckIn clears it.
                if (Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("")) {
                    if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                        credentialsEditor.putString("first_check_status", "checked");
                        credentialsEditor.apply();
                        // The place text is the saved place name, with every "Near"
                        // removed. The link uses the saved coordinate strings as stored, not the
                        // current fix.
                        text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Constants.credentialsSharedPreferences.getString("first_check_location", "").replace("Near", "") +
                                "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("first_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("first_check_longitude", "") + ")";
                        // This must be set before startSendMessages, because the chain sends
                        // CheckIn.message, not the method's parameter.
                        message = text_message;
                        startSendMessages(text_message);
                        // Type "1" marks an automatic check-in for the server. check_in_type
                        // follows the switch as it stands when Volley builds the request
                        // parameters.
                        uploadCheckIn("1");
                    }

                }
            }
            // Each slot is checked on its own. One fix within 1000 m of two saved places asks for a
            // second round, which waits until the first has reached every number.
            if (distanceTwo <= 1000) {
                if (Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("")) {
                    if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                        credentialsEditor.putString("second_check_status", "checked");
                        credentialsEditor.apply();
                        text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Constants.credentialsSharedPreferences.getString("second_check_location", "").replace("Near", "") +
                                "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("second_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("second_check_longitude", "") + ")";
                        message = text_message;
                        // The same send-and-upload for slot two. If slot one's text is still going
                        // out, this one is queued.
                        startSendMessages(text_message);
                        uploadCheckIn("1");
                    }
                }
            }
            if (distanceThree <= 1000) {
                if (Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("")) {
                    if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                        credentialsEditor.putString("third_check_status", "checked");
                        credentialsEditor.apply();
                        text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Constants.credentialsSharedPreferences.getString("third_check_location", "").replace("Near", "") +
                                "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("third_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("third_check_longitude", "") + ")";
                        message = text_message;
                        // The same send-and-upload for slot three.
                        startSendMessages(text_message);
                        uploadCheckIn("1");
                    }
                }
            }
            // Redraws the icons after any status change above. These redraws run only while a
            // check-in is armed.
            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_status", "")).equals("checked")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                    first_location_action.setColorFilter(Color.parseColor("#16C833"));
                } else {
                    first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                    first_location_action.setColorFilter(Color.parseColor("#16C833"));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                    first_location_action.setColorFilter(Color.parseColor("#E82949"));
                } else {
                    first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                    first_location_action.setColorFilter(Color.parseColor("#E82949"));
                }
            }
            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_status", "")).equals("checked")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                    second_location_action.setColorFilter(Color.parseColor("#16C833"));
                } else {
                    second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                    second_location_action.setColorFilter(Color.parseColor("#16C833"));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                    second_location_action.setColorFilter(Color.parseColor("#E82949"));
                } else {
                    second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                    second_location_action.setColorFilter(Color.parseColor("#E82949"));
                }
            }
            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_status", "")).equals("checked")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                    third_location_action.setColorFilter(Color.parseColor("#16C833"));
                } else {
                    third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                    third_location_action.setColorFilter(Color.parseColor("#16C833"));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                    third_location_action.setColorFilter(Color.parseColor("#E82949"));
                } else {
                    third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                    third_location_action.setColorFilter(Color.parseColor("#E82949"));
                }
            }
        }
    }

    /**
     * Starts an SMS chain for message, or queues it. A new chain registers fresh receivers, resets
     * the number index and count, and sends CheckIn.message to the first number. With an empty
     * number list the receivers are registered but nothing is sent.
     */
    private void startSendMessages(String message) {
        // A text asked for while another is still going out waits until that one has reached
        // every number; sendNextMessage then starts it.
        if (sendingMessage != null && thereAreSmsToSend()) {
            waitingMessages.add(message);
            // Points the static field back at the text in flight, because the caller has just
            // overwritten it with the queued one.
            CheckIn.message = sendingMessage;
            return;
        }
        // sendingMessage is set even when no number gets a text. With an empty list,
        // thereAreSmsToSend is false, so a later text starts a new chain instead of being queued.
        sendingMessage = message;
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        count = 0;
        if (message != null && allPhoneNumbers.size() > mMessageSentCount)
            sendSMS(allPhoneNumbers.get(mMessageSentCount), CheckIn.message);
    }

    /**
     * Called by the SMS_SENT receiver each time every part of the current text has been reported.
     * While numbers remain, it sends the same text to the next one. Otherwise it starts the oldest
     * queued text from the first number, and if nothing is queued it unregisters both receivers.
     * With numbers A and B and one queued text, the order is A and B with the first text, then A
     * and B with the second, then cleanup.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend() && CheckIn.message != null) {
            currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
            sendSMS(allPhoneNumbers.get(mMessageSentCount), CheckIn.message);
        } else if (!waitingMessages.isEmpty() && !allPhoneNumbers.isEmpty()) {
            mMessageSentCount = 0;
            count = 0;
            CheckIn.message = sendingMessage = waitingMessages.remove(0);
            sendSMS(allPhoneNumbers.get(mMessageSentCount), CheckIn.message);
        } else {
            // Every number has had its text: the receivers go until the next chain registers them.
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);
                getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverTwo = null;
            receiver = null;
        }
    }

    /**
     * True while mMessageSentCount points inside allPhoneNumbers. With three numbers, indexes 0, 1
     * and 2 are still due, and 3 means the chain is done.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }

    /**
     * Replaces both receivers with fresh ones for a new chain, unregistering any old one first so
     * that old and new do not both count results. Unregister failures are only printed. The
     * receivers are inner classes, so they update this activity's counters and fields.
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

            int senter = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Results are counted only while count has not passed the list size.
                if(count <= allPhoneNumbers.size()){
                    // Counts the results for the message currently in flight; sendSMS resets this
                    // to 0 before each number. A failed part is counted like a sent one, so the
                    // chain still moves on. Example: if divideMessage produced 3 parts, the third
                    // result makes mMessageSentParts equal mMessageSentTotalParts, and the next
                    // number is sent.
                    mMessageSentParts++;

                    // all parts of this message are reported, go on with the next number
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // A RESULT_OK part also stores alreadySentWalkRequest as "true" in
                    // preferences. Other result codes are counted above and nothing else.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            if (!is_sent_once) {
                                is_sent_once = true;
                            }

                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();

                            break;
                        default:
                            break;
                    }
                }

                senter++;
            }
        }
        receiverTwo = new myReceiverTwo();
        try {
            // Registered on the application context, so it keeps receiving after this activity is
            // gone. It is unregistered after the last number's text, or on the next call to this
            // method.
            getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The same replacement, this time for the delivery receiver.
        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Counts SMS_DELIVERED results and sets is_delivered_once on the first RESULT_OK. Delivery
        // reports do not move the chain on.
        class myReceiver extends BroadcastReceiver {

            int delivered = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {

                switch (getResultCode()) {

                    case Activity.RESULT_OK:
                        if (!is_delivered_once) {
                            is_delivered_once = true;
                        }
                        break;
                    default:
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
     * Splits message with divideMessage and sends every part to one number, attaching the same
     * sent and delivered PendingIntent to each part so that each part produces its own SMS_SENT
     * broadcast. mMessageSentParts is reset before the send. An empty number, or a count past the
     * list size, sends nothing, and then no SMS_SENT result comes to call sendNextMessage.
     */
    private void sendSMS(final String phoneNumber, String message) {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(message);
        // For example, a text of 200 plain GSM characters splits into 2 parts, so the receiver
        // waits for 2 results before moving to the next number.
        mMessageSentTotalParts = parts.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<>();
        // Request code 0 and flags 0 give back the same PendingIntent for every part and every
        // call.
        PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("SMS_DELIVERED"), 0);

        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentPendingIntents.add(sentPI);
            deliveredPendingIntents.add(deliveredPI);
        }

        mMessageSentParts = 0;

        if (!phoneNumber.equals("")) {
            if (count <= allPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                sms.sendMultipartTextMessage(phoneNumber, null, parts, sentPendingIntents, deliveredPendingIntents);
                count++;
            }

        }
    }

    /**
     * Returns the distance in metres from Location.distanceBetween. Index 1 of the array holds the
     * initial bearing, which this method does not return.
     */
    private float getDistanceBetweenTwoPoints(double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude) {
        float[] resultArray = new float[2];
        Location.distanceBetween(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude, resultArray);
        return resultArray[0];
    }

    /**
     * Fires the AlarmReceiver broadcast at once and then every 600000 ms (10 minutes), waking the
     * device because of RTC_WAKEUP. pendingIntent must already be set, which the send button does.
     * From API 19 on, setRepeating deliveries are inexact.
     */
    public void startAlarm() {
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        int interval = 600000;

        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);

    }

    /**
     * Posts a check-in to Constants.upload_check_in. It sends the user id, AUTO or MANUAL taken
     * from the switch, all five name and phone slots, the latest fix, the number count, and type:
     * "1" from the automatic paths, "0" from the manual sends. The response is only printed and
     * errors are ignored.
     */
    private void uploadCheckIn(String type) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_check_in, s -> {

            System.out.println("my_circles " + s);

        }, volleyError -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                if (switch_key.isChecked()) {
                    params.put("check_in_type", "AUTO");
                } else {
                    params.put("check_in_type", "MANUAL");
                }
                params.put("first_check_in_name", Constants.credentialsSharedPreferences.getString("first_check_name", ""));
                params.put("first_check_in_phone", Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
                params.put("second_check_in_name", Constants.credentialsSharedPreferences.getString("second_check_name", ""));
                params.put("second_check_in_phone", Constants.credentialsSharedPreferences.getString("second_check_phone", ""));
                params.put("third_check_in_name", Constants.credentialsSharedPreferences.getString("third_check_name", ""));
                params.put("third_check_in_phone", Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
                params.put("fourth_check_in_name", Constants.credentialsSharedPreferences.getString("fourth_check_name", ""));
                params.put("fourth_check_in_phone", Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));
                params.put("fifth_check_in_name", Constants.credentialsSharedPreferences.getString("fifth_check_name", ""));
                params.put("fifth_check_in_phone", Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
                // These are the coordinates of the last fix, or 0.0 before any fix has arrived.
                params.put("longitude", String.valueOf(wayLongitude));
                params.put("latitude", String.valueOf(wayLatitude));
                // number_size is the list size as the last rebuild left it.
                params.put("number_size", String.valueOf(allPhoneNumbers.size()));
                params.put("type", type);
                return params;
            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        // The timeout is 3000 ms and there are no retries, so a slow answer does not record the
        // same check-in again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Runs on every return to this screen, for example from CheckInContacts. It hides the loader,
     * refreshes the plan details, redraws the status icons, rebuilds allPhoneNumbers and syncs
     * send and cancel with the armed flag. Send is shown first, so when armed with the switch off,
     * send ends up visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt here so that numbers picked on another screen count before the next fix arrives.
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());
        sendCheckIn.setVisibility(View.VISIBLE);
        thumb_up.setVisibility(View.VISIBLE);
        loader_msg.setVisibility(View.GONE);

        getPackageDetails();

        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_status", "")).equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                first_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            } else {
                first_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                first_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_status", "")).equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                second_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                second_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                second_location_action.setColorFilter(Color.parseColor("#E82949"));

            } else {
                second_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                second_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }
        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_status", "")).equals("checked")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark, getApplicationContext().getTheme()));
                third_location_action.setColorFilter(Color.parseColor("#16C833"));
            } else {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_mark));
                third_location_action.setColorFilter(Color.parseColor("#16C833"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red, getApplicationContext().getTheme()));
                third_location_action.setColorFilter(Color.parseColor("#E82949"));

            } else {
                third_location_action.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_red));
                third_location_action.setColorFilter(Color.parseColor("#E82949"));
            }
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));
        }
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_phone", "")).equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
        }
        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());

        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "")).equals("true")) {
            if (switch_key.isChecked()) {
                sendCheckIn.setVisibility(View.GONE);
                thumb_up.setVisibility(View.GONE);
                cancelCheckIn.setVisibility(View.VISIBLE);
                System.out.println("active_pre_check_in:" + Constants.credentialsSharedPreferences.getString("second_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("second_check_longitude", ""));
            }
        } else {
            sendCheckIn.setVisibility(View.VISIBLE);
            thumb_up.setVisibility(View.VISIBLE);
            cancelCheckIn.setVisibility(View.GONE);
            System.out.println("active_pre_check_in:" + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
        }
    }


    /**
     * An empty TaskLoadedCallback hook: this class reacts to no task result.
     */
    @Override
    public void onTaskDone(Object... values) {
    }

    /**
     * Receives the geocoder result on the looper of the thread that created the handler. A message
     * with what 1 carries the address in its bundle; any other value means no address. A found
     * address is stored as current_user_address with every ", null" removed, so "A, null" becomes
     * "A".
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
            if (locationAddress != null) {
                credentialsEditor.putString("current_user_address", locationAddress.replace(", null", ""));
                credentialsEditor.apply();
            }
            System.out.println("AddressTag " + locationAddress);
        }
    }

    /**
     * The last locality seen by the geocoder thread, written from that background thread.
     */
    static String addressLocality = "";


    /**
     * Looks up one address for location on a new thread, since Geocoder.getFromLocation blocks.
     * From the finally block it always posts exactly one message to handler: what 1 with "first
     * line, locality" when an address is found, or what 0 when there is no result or an
     * IOException. A null locality gives the text ", null", which GeocoderHandler strips.
     */
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality

                        result = address.getAddressLine(0) + ", " + address.getLocality();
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
     * Asks for SEND_SMS only when it is not yet granted. The SMS chain in sendSMS needs this
     * permission to send.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * Fetches a letter image for a place name off the main thread. On the main thread it then
     * draws one marker for the place, with that image on a holder icon when the download worked or
     * a default pin otherwise, and moves the camera to the marker.
     */
    private class LoadMarkerPlace extends AsyncTask<String, Void, Bitmap> {
        LatLng latLng;
        String name;
        LoadMarkerPlace(LatLng latLng, String name) {
            this.latLng = latLng;
            this.name = name;
        }

        /**
         * Runs off the main thread. The name must have at least one character, because its first
         * character picks the file. Any IOException, such as a missing file, returns null and
         * leads to the default marker.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {

            // marker image is picked by the first letter of the place name
            // Example: the name "Office" loads o.png.
            String name_letter = String.valueOf(name.toLowerCase().charAt(0));

            Bitmap bmp = null;
            try {
                URL url = new URL("https://app.example/android/client/letters/" + name_letter + ".png");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream also returns null for data it cannot decode, which likewise leads
                // to the plain marker.
                bmp = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
            }
            return bmp;

        }


        /**
         * Clears the whole map first, so this marker replaces every marker already on it.
         */
        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (mMap == null) {
                return;
            }
            mMap.clear();
            LatLng latLng = new LatLng(this.latLng.latitude, this.latLng.longitude);
            Marker marker;
            if (bmp != null) {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The icon side is 27.428571428571 times the display density in pixels. At density
                // 2.0 that is round(54.857) = 55 px, and the corner radius of 3.047619 times
                // density comes to about 6.1 px.
                int width = (int) Math.round(27.428571428571 * displayMetrics.density);
                int height = (int) Math.round(27.428571428571 * displayMetrics.density);
                double curDensity = displayMetrics.density;
                System.out.println("CurDensity " + displayMetrics.density);
                // With filter set to false the scaling uses nearest-neighbour sampling.
                bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                float radious = (float) (3.047619 * curDensity);

                bmp = roundCornerImage(bmp, radious);

                Bitmap icon =
                        BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.small_marker_holder);

                // The rounded letter is drawn at pixel offset (24, 26) on the small_marker_holder
                // image.
                Bitmap overlaid = overlay(icon, bmp);

                BitmapDescriptor icon11 = BitmapDescriptorFactory.fromBitmap(overlaid);

                marker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(name)
                        .snippet("")
                        .icon(icon11));
            } else {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(name)
                );
            }
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12));

        }

        /**
         * Masks raw to a rounded rectangle. The black rounded shape is drawn first, then SRC_IN
         * keeps raw's pixels only where that shape is, so the cut corners come out transparent.
         * round is the corner radius in pixels, used for both axes.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {

            int width = raw.getWidth();
            int height = raw.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));

            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);

            //Create Round Cornered Rectangle
            canvas.drawRoundRect(rectF, round, round, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);

            return result;
        }
    }

    /**
     * Asks for fine and coarse location when neither is granted. With either one granted,
     * continuous mode registers locationCallback, and one-shot mode takes the last known fix and
     * centres the map on it.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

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
                        mMap.clear();
                        myPlace = new LatLng(wayLatitude, wayLongitude);
                        mMap.setMyLocationEnabled(true);
                        if (myPlace != null)
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));
                    } else {
                        // When no last fix is known, updates start instead, and in one-shot mode
                        // the callback removes itself after its first batch.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * Stores the map, applies the dark or light JSON style string resource according to
     * is_dark_mode, and turns on the zoom controls and the my-location button.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // move the map's my-location button to the top
        View mapView = (View) findViewById(1).getParent();
        View locationButton = mapView.findViewById(2);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margins are in pixels, not dp: 280 px from the top and from the right edge, so the
        // button's position changes with screen density.
        rlp.setMargins(0, 280, 280, 0);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
        } else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);

    }

    /**
     * Built in onCreate before any getLocation call. getLocation and the permission result both
     * use it.
     */
    private LocationRequest locationRequest;
    /**
     * The latest fix as a LatLng, set each time the map is centred on it.
     */
    LatLng myPlace;


    /**
     * A grant under LOCATION_REQUEST starts the same continuous or one-shot path that getLocation
     * uses. A denial shows a toast. Empty results, from an interrupted prompt, do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                // A location request made while this one was pending got empty results; ask again.
                if (isContinue) {
                    getLocation();
                }
                break;
            case LOCATION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isContinue) {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    } else {
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                            if (location != null) {
                                wayLatitude = location.getLatitude();
                                wayLongitude = location.getLongitude();
                                mMap.clear();
                                myPlace = new LatLng(wayLatitude, wayLongitude);
                                mMap.setMyLocationEnabled(true);
                                if (myPlace != null)
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));
                            } else {
                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                            }
                        });
                    }


                } else if (grantResults.length > 0) {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks GPS as on when the GPS settings dialog returns OK and starts the location updates
        // that onCreate skipped.
        if (resultCode == RESULT_OK && requestCode == GPS_REQUEST) {
            isGPS = true;
            if (!isContinue) {
                isContinue = true;
                getLocation();
            }
        }
    }

    /**
     * Mirrors connectivity into the static Constants.is_internet, which is read before each
     * geocode.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        Constants.is_internet = isConnected;
    }

    /**
     * Removes the connectivity listener and stops location updates. The SMS receivers on the
     * application context, CheckInService and the alarm are not touched here.
     */
    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Finishes this activity and the ones below it in the task that share its affinity, then
     * starts Home with a slide-right animation.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(CheckIn.this, Home.class));
        Animatoo.animateSlideRight(this);
    }
}
