/*
 * Runs an on-screen countdown before raising a distress, then alerts the user's emergency contacts
 * by SMS and reports the distress and its location to a server. Eight number views slide down one
 * after another, and each step's AnimatorSet is kept in translator; when the last step ends,
 * runDistress stores the type and either sends once (test mode) or starts theMessenger, which
 * repeats a location upload and an SMS round every five minutes on a daemon Timer. An SMS round
 * goes one recipient at a time: sendSMS sends one multipart message, and the SMS_SENT receiver
 * moves mMessageSentCount on only after every part is reported, then calls sendNextMessage.
 * Contacts are loaded from the app database into the static allPhoneNumbers, allPhoneNames and
 * allUsalamaIds lists on each resume. Uploads, status reports and the SMS fallback are Volley form
 * POSTs.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.DistressLogs;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;
import com.ixledor.application.dialogs.CustomDialogClassOtherDistress;
import com.ixledor.application.receivers.CancelDistressReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements InternetConnectivityListener so onInternetConnectivityChanged keeps
 * Constants.is_internet current; theMessenger and its timer task read that flag to choose between
 * uploading and sending SMS directly.
 */
public class DistressTimer extends AppCompatActivity implements InternetConnectivityListener {

    /**
     * Fused location client shared by getLocation and locationCallback; calling
     * removeLocationUpdates on it is what ends a one-shot request.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last fix seen by locationCallback. The one-shot getLastLocation path in getLocation fills
     * wayLatitude and wayLongitude only, not this, so uploadLocs and saveIntoDb send zeros while
     * it is still null.
     */
    private Location mLastLocation;

    TextView cancel;
    TextView defaultDistress;
    /**
     * userDistress holds "Crime", "Medical", "Car breakdown" or "Other", which uploadLocs and
     * startSendMessages map to type codes 0 to 3. distress_id is the raw response body of the last
     * successful uploadLocs; while it is null or empty, the receivers skip uploadStatus.
     */
    String userDistress, distress_id, currentPhoneNumber;
    Button other;
    /**
     * Editor on the CredentialsPrefs file. Every write here uses apply(), so the in-memory value
     * changes at once and the disk write happens later.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Base SMS text, static and shared. Each type button rewrites it, test mode prefixes it with
     * "THIS IS A TEST! ", and startSendMessages copies it into txtBody.
     */
    public static String message;
    /**
     * Set only while isContinue is true. startSendMessages treats it as the sign that a fix exists
     * and then builds the longer link form of the SMS.
     */
    private LatLng myPlace;
    /**
     * Static, so it outlives this activity instance. While it is true, no countdown step starts;
     * this is how choosing Other halts the countdown and hands control to its dialog.
     */
    public static boolean is_other = false;
    ShadowLayout shadowCrime, ambulanceRelative;
    RelativeLayout carShadow;
    /**
     * The countdown step that is running now. Each step's end listener replaces it with the next
     * step's set, so cancel, back and Other always act on the live step.
     */
    AnimatorSet translator;
    TextView number8, number7, number6, number5, number4, number3, number2, number1;
    CustomDialogClassGeneric cdd;
    /**
     * Parts of the current multipart SMS already reported by SMS_SENT; sendSMS resets it to 0
     * before each send.
     */
    private int mMessageSentParts;
    /**
     * Number of parts that divideMessage produced for the current recipient's text.
     */
    private int mMessageSentTotalParts;
    /**
     * Index into allPhoneNumbers of the recipient being sent to. It only moves forward in the
     * SMS_SENT receiver, and startSendMessages resets it to 0.
     */
    private int mMessageSentCount;
    /**
     * hasAnimationStarted makes the countdown get built only once. isAnimationCancelled blocks
     * runDistress after cancel or back, because ending a set still fires its end listeners.
     */
    boolean hasAnimationStarted, isAnimationCancelled;
    /**
     * Static so the static AsyncTask classes can reach the DAOs without holding the activity.
     */
    public static AppDatabase db;
    private DistressLogs distressLogs;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the answers apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int REQUEST_PHONE_CALL = 3;
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    /**
     * Parallel static lists filled by setResultRetried in database order, so index i in each one
     * refers to the same contact. They are cleared and reloaded on every onResume.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    public static ArrayList<String> allPhoneNames = new ArrayList<>();
    public static ArrayList<String> allUsalamaIds = new ArrayList<>();
    /**
     * Per-recipient status shown as slots 1 to 5: contactTimeN and statusEmergN belong to the
     * recipient at index N-1 of allPhoneNumbers. Values move from "Not Available" to "Sent",
     * "Failed" or "Delivered"; recipients past the fifth have no slot.
     */
    public static long timeProvider, contactTime1, contactTime2, contactTime3, contactTime4, contactTime5;
    public static String statusProv = "Not Available", statusEmerg1 = "Not Available", statusEmerg2 = "Not Available", statusEmerg3 = "Not Available", statusEmerg4 = "Not Available", statusEmerg5 = "Not Available";
    /**
     * Sent and delivered receivers of the current SMS round. registerBroadCastReceivers
     * unregisters the old pair and registers new ones each round, so their counters start from
     * zero.
     */
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverTwo;
    /**
     * Set by setResult from the contact count; false when the database has no emergency contacts.
     */
    boolean hasContacts;
    NotificationManager notificationManager;
    //notifications
    private static final String CHANNEL_ID = "com.ixledor.application";
    /**
     * Request code that getLocation uses for the fine plus coarse location request.
     */
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
    /**
     * Id of the active-distress notification; notifying again with the same id replaces the one
     * shown.
     */
    private int notificationId = 1000;

    /**
     * Static, so one timer is shared across instances. theMessenger cancels it and stores a new
     * one, and the task sets it to null when it stops itself.
     */
    public static Timer timer = new Timer(true);
    //milliseconds
    final int milliseconds = 1000;
    final int seconds = 60;
    final int oneMinute = milliseconds * seconds;
    final int minute = 5;
    /**
     * Timer period: 1000 × 60 = 60000 ms per minute, × 5 = 300000 ms. The first repeat comes five
     * minutes after theMessenger, then one every five minutes.
     */
    final int periodicUpdate = oneMinute * minute;

    /**
     * sent turns true on the first successful delivery report. is_sent_once and is_delivered_once
     * limit each success toast to one showing; onResume resets them.
     */
    boolean sent = false, is_sent_once, is_delivered_once = false;

    /**
     * Coordinates of the latest fix, written by both the callback and the one-shot path; they stay
     * 0.0 until a fix arrives.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * isContinue selects continuous updates (true) over a one-shot fix in getLocation and
     * locationCallback, and it is set true only in onCreate after the GPS check. isGPS is the
     * result that GpsUtils reports.
     */
    private boolean isContinue = false;
    private boolean isGPS = false;

    /**
     * Sets up location, permissions, the notification channel and the distress buttons. The setup
     * past the GPS check runs only when isGPS is already true at that point; otherwise the method
     * returns after the toast, and the views, button listeners and channel are not set up in this
     * call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distress_timer);
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        // On API 23+ this asks for fine location. A grant comes back in
        // onRequestPermissionsResult, which then calls getLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkLocationPermission();
        // Stored in Constants so the timer task and the Volley request bodies here read the same
        // preferences through it. Mode 0 is MODE_PRIVATE.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", 0);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        db = AppDatabase.getInstance(DistressTimer.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(DistressTimer.this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 60000 ms between fixes and 15000 ms at the fastest; with isContinue true, myPlace and
        // mLastLocation are refreshed at this rate.
        locationRequest.setInterval(1 * 60 * 1000);
        locationRequest.setFastestInterval(15 * 1000);

        //get gps
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            // isGPS is tested right after turnGPSOn returns, so only a result delivered before
            // that point lets the rest of onCreate run.
            isGPS = isGPSEnable;
        });

        locationCallback = new LocationCallback() {
            // Each non-null location in the batch overwrites the one before, so the last one wins.
            // In one-shot mode the first fix removes the updates; in continuous mode it also
            // refreshes myPlace.
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mLastLocation = location;
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        if (isContinue) {
                            myPlace = new LatLng(wayLatitude,wayLongitude);
                        }
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };

        // Default type, set before the GPS check so runDistress still has a type when onCreate
        // returns early; it is set again below.
        userDistress = "Crime";

        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }

        // From here on, fixes are continuous: getLocation registers locationCallback on the main
        // Looper instead of taking a single last-known fix.
        isContinue = true;
        getLocation();

        // Asks for SEND_SMS now, because the countdown in onWindowFocusChanged only starts when
        // this permission is already granted.
        checkForSmsPermission();

        createNotificationChannel();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Objects.requireNonNull(notificationManager);
            notificationManager.isNotificationPolicyAccessGranted();
        }

        userDistress = "Crime";

        defaultDistress = findViewById(R.id.defaultDistress);
        other = findViewById(R.id.other);
        shadowCrime = findViewById(R.id.shadowCrime);
        ambulanceRelative = findViewById(R.id.ambulanceRelative);
        carShadow = findViewById(R.id.carShadow);

        // Default text used when no type button is pressed; the test-mode check below prefixes it
        // once.
        message = "Emergency Alert. Urgent Assistance Required.";

        // Other stops the countdown and asks for details in a dialog. Calling end() on the running
        // step fires its end listener, which builds the next step but does not start it because
        // is_other is now true, so the chain stops there. Cancelling or dismissing the dialog then
        // calls runDistress, unless the distress was cancelled.
        PushDownAnim.setPushDownAnimTo(other).setOnClickListener(view -> {
            defaultDistress.setText("Sending  Distress");
            userDistress = "Other";
            is_other = true;
            message = "Emergency Alert. Urgent Assistance Required.";
            if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                defaultDistress.setText(String.format("%s Test", defaultDistress.getText()));
                message = "THIS IS A TEST! " + message;
            }
            translator.end();
            final CustomDialogClassOtherDistress cdd = new CustomDialogClassOtherDistress(DistressTimer.this);
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
            // Not cancelable by touch or back, so the dialog's own controls decide when it closes
            // and runDistress follows.
            cdd.setCancelable(false);
            cdd.show();
            cdd.setOnCancelListener(dialog -> {
                        System.out.println("cdd Dialog Caaaaaaaaaaaaancel");
                        if(!isAnimationCancelled) runDistress();
                    }
            );
            cdd.setOnDismissListener(dialog -> {
                        System.out.println("cdd Dialog Diiiiiiiiiiiiiiiiismiss");
                        if(!isAnimationCancelled) runDistress();
                    }
            );
        });

        // The type buttons only change the type, label and message while the countdown keeps
        // running; the last step sends whatever type is chosen by then. In test mode the label
        // gains " Test" and the freshly set message gets its prefix, so the prefix is never
        // doubled.
        PushDownAnim.setPushDownAnimTo(ambulanceRelative).setOnClickListener(view -> {
            defaultDistress.setText("Sending Medical Distress");
            userDistress = "Medical";
            message = "Emergency Alert - Medical. Urgent Assistance Required.";
            if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                defaultDistress.setText(String.format("%s Test", defaultDistress.getText()));
                message = "THIS IS A TEST! " + message;
            }
        });

        // Same pattern as the medical button, for type "Car breakdown" (code 2).
        PushDownAnim.setPushDownAnimTo(carShadow).setOnClickListener(view -> {
            defaultDistress.setText("Sending Car Breakdown Distress");
            userDistress = "Car breakdown";
            message = "Emergency Alert - Car Breakdown. Urgent Assistance Required.";
            if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                defaultDistress.setText(String.format("%s Test", defaultDistress.getText()));
                message = "THIS IS A TEST! " + message;
            }
        });

        // Same pattern, for "Crime" (code 0), which is also the default type.
        PushDownAnim.setPushDownAnimTo(shadowCrime).setOnClickListener(view -> {
            defaultDistress.setText("Sending Crime Distress");
            userDistress = "Crime";
            message = "Emergency Alert - Crime. Urgent Assistance Required.";
            if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                defaultDistress.setText(String.format("%s Test", defaultDistress.getText()));
                message = "THIS IS A TEST! " + message;
            }
        });

        // Applied once to the initial label and the default message; each button click rebuilds
        // both before prefixing again.
        if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
            defaultDistress.setText(String.format("%s Test", defaultDistress.getText()));
            message = "THIS IS A TEST! " + message;
        }

        cancel = findViewById(R.id.cancel);
        // Cancel: isAnimationCancelled is set before the set is cancelled, because cancel() and
        // end() still call onAnimationEnd, which would move the chain forward and, at the last
        // step, call runDistress. Setting stop to true makes sendSMS and the repeating timer task
        // do nothing. Home is started and finishAffinity closes the activities beneath this one in
        // the task.
        cancel.setOnClickListener(view -> {
            isAnimationCancelled=true;
            translator.cancel();
            translator.end();
            translator=null;
            stop = true;
            FBCustomToast toast = new FBCustomToast
                    (DistressTimer.
                            this.
                            getApplication());
            toast.setMsg("Distress cancelled");
            toast.setIcon
                    (ContextCompat.getDrawable
                            (DistressTimer.this.
                                    getApplication(), R.drawable.ic_cancel_white));
            toast.setBackgroundDrawable
                    (
                            ContextCompat.getDrawable
                                    (DistressTimer.this.
                                            getApplication(), R.drawable.home_roundedbutton_green));

            toast.setTypeface
                    (Typeface.createFromAsset(DistressTimer.this.getApplication().
                            getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
            startActivity(new Intent(DistressTimer.this, Home.class));
            Animatoo.animateInAndOut(this);
            finishAffinity();
            finish();
        });

        // On API 21+ the window draws the status bar background itself, which lets its colour be
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#9A9A9A"));
        }

    }

    /**
     * Shows an indefinite snackbar whose action opens the Do Not Disturb access settings on API
     * 23+, and only while that access is not yet granted.
     */
    private void explainDoNotDisturb() {
        Snackbar snackbar;
        snackbar = Snackbar.make(findViewById(R.id.distressTimerHome), "Please Grant 'Do Not Disturb'", Snackbar.LENGTH_INDEFINITE)
                .setAction("Grant Access", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Objects.requireNonNull(mNotificationManager);
                            if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    }
                });
        snackbar.show();

    }

    /**
     * Needs a location permission: if neither fine nor coarse is granted, it only requests them
     * with code LOCATION_REQUEST. Otherwise isContinue picks continuous updates on the main
     * Looper, or a single last-known fix that falls back to requesting updates when no fix is
     * cached.
     */
    private void getLocation() {
        // getLocation is also called from the Timer thread in theMessenger. Continuous updates are
        // delivered on the main Looper; the Timer thread still gets a Looper of its own here, and
        // the main thread already has one and skips this.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        } else {
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            } else {
                // The listener is tied to this activity, so it is dropped once the activity stops.
                // It fills wayLatitude and wayLongitude and shows them, but leaves mLastLocation
                // and myPlace unset.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        Toast.makeText(getApplicationContext(), String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude), Toast.LENGTH_LONG).show();
                        System.out.println("Folks we have location " + wayLatitude);
                    } else {
                        // No cached fix, so updates are requested with a null Looper, which
                        // delivers on the calling thread; because isContinue is false on this
                        // path, locationCallback removes them after the first fix.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        System.out.println("Folks we do not have location so we are requesting for it");
                    }
                });
            }
        }
    }

    /**
     * Only requests SEND_SMS when it is missing. It does not block, so callers carry on and
     * sendSMS may run before the user answers.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * Sends one fixed text to one fixed number as a single part with no sent or delivery intents,
     * so neither receiver here hears about it.
     */
    public void smsSendMessage() {
        // Get the default SmsManager
        SmsManager smsManager = SmsManager.getDefault();
        // Send the SMS
        smsManager.sendTextMessage("0700000000", null, "Emergency alert. Urgent assistance required.", null, null);
    }

    /**
     * Handles permission answers by request code. An empty grantResults, as when a request is
     * interrupted, counts as denied in the location and SMS cases and shows the "permission
     * denied" toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_CALL:
                // The phone permission is requested after a generic SMS failure outside the Lite
                // package; once it is granted, the dialer opens with the number filled in.
                // ACTION_DIAL itself needs no CALL_PHONE permission.
                if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Uri number = Uri.parse("tel:999");
                    Intent intent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(intent);
                }
                break;
            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Location starts only once fine location is granted; coarse alone is not
                    // enough here.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getLocation();

                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                Snackbar snackbar1;
                // A denial, or an answer whose first permission is another one, shows a persistent
                // snackbar. Its action asks again while Android still allows a rationale;
                // otherwise it opens this app's settings page, since after "don't ask again" a
                // request returns denied at once.
                if (grantResults.length > 0 && (!permissions[0].equalsIgnoreCase(Manifest.permission.SEND_SMS)
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    snackbar1 = Snackbar.make(findViewById(R.id.distressTimerHome), "This app needs SMS permission to send distress", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Grant Access", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(DistressTimer.this, Manifest.permission.SEND_SMS)) {
                                        ActivityCompat.requestPermissions(DistressTimer.this,
                                                new String[]{Manifest.permission.SEND_SMS},
                                                MY_PERMISSIONS_REQUEST_SEND_SMS);
                                    } else {
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                .setData(uri);
                                        startActivity(intent);
                                    }
                                }
                            });
                    snackbar1.getView().setBackgroundColor(ContextCompat.getColor(DistressTimer.this, R.color.black));
                    TextView textView = snackbar1.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    snackbar1.show();
                }
                // An SMS grant also restarts location, provided fine location is already held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getLocation();
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                break;

        }

    }

    /**
     * Removes the connectivity listener added in onCreate, so the checker no longer calls back
     * into this finished activity.
     */
    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        super.onDestroy();
    }

    /**
     * Records connectivity in Constants.is_internet for theMessenger and its timer task, and shows
     * an indefinite snackbar while offline or a short one when the connection returns.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        Constants.is_internet = isConnected;
        if (!isConnected) {
            Snackbar snackbar;
            snackbar = Snackbar.make(findViewById(R.id.distressTimerHome), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistressTimer.this, R.color.black));
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        } else {
            Snackbar snackbar;
            snackbar = Snackbar.make(findViewById(R.id.sliding_layout), "Yaay,back online!", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistressTimer.this, R.color.green));
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }
    }

    /**
     * Back acts like the cancel button and returns to Home without calling super, so the default
     * back handling does not run. Unlike the cancel button, it leaves stop unchanged.
     */
    @Override
    public void onBackPressed() {
        //cancel animation when exit by back button
        isAnimationCancelled=true;
        // isAnimationCancelled is set first for the same reason as in the cancel button: cancel()
        // and end() still call the step's onAnimationEnd.
        translator.cancel();
        translator.end();
        translator=null;

        FBCustomToast toast = new FBCustomToast
                (DistressTimer.
                        this.
                        getApplication());
        toast.setMsg("Distress cancelled");
        toast.setIcon
                (ContextCompat.getDrawable
                        (DistressTimer.this.
                                getApplication(), R.drawable.ic_cancel_white));
        toast.setBackgroundDrawable
                (
                        ContextCompat.getDrawable
                                (DistressTimer.this.
                                        getApplication(), R.drawable.home_roundedbutton_green));

        toast.setTypeface
                (Typeface.createFromAsset(DistressTimer.this.getApplication().
                        getAssets(), "fonts/century-gothic.ttf"));
        toast.show();
        startActivity(new Intent(DistressTimer.this, Home.class));
        Animatoo.animateInAndOut(this);
        finishAffinity();
        finish();

    }

    /**
     * Builds the countdown on the first focus gain, when the number views are laid out and getY
     * returns their real positions. Each of the eight steps slides one number 120 px down over
     * 1000 ms; its end listener shows the next number, fades the current one out and starts the
     * next step, so the last step ends about 8 × 1000 = 8000 ms after the first starts and calls
     * runDistress.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasAnimationStarted) {
            hasAnimationStarted = true;
            number8 = findViewById(R.id.number8);
            number7 = findViewById(R.id.number7);
            number6 = findViewById(R.id.number6);
            number5 = findViewById(R.id.number5);
            number4 = findViewById(R.id.number4);
            number3 = findViewById(R.id.number3);
            number2 = findViewById(R.id.number2);
            number1 = findViewById(R.id.number1);
            float A = number8.getY();
            ObjectAnimator objectAnimatorA = ObjectAnimator.ofFloat(number8, "y", A, A + 120);
            objectAnimatorA.setDuration(1000);
            translator = new AnimatorSet();
            translator.play(objectAnimatorA);
            // The first step starts only when SEND_SMS is granted and Other is not chosen;
            // otherwise the set stays built but idle, and hasAnimationStarted keeps it from being
            // built again.
            if (ActivityCompat.checkSelfPermission(DistressTimer.this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && !is_other) {
                translator.start();
            }
            // The listener is added after start(); this works because the 1000 ms slide ends on a
            // later frame, not inside start().
            translator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The next number appears while the current one fades; the fade's end sets the
                    // current view to GONE, so it is no longer shown.
                    number7.setVisibility(View.VISIBLE);
                    //Fade Animation
                    final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    fadeOut.setDuration(300);
                    number8.setAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            number8.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    float A = number7.getY();
                    ObjectAnimator objectAnimatorB = ObjectAnimator.ofFloat(number7, "y", A, A + 120);
                    objectAnimatorB.setDuration(1000);
                    // Each step replaces translator, so a later cancel, back or Other acts on this
                    // set rather than on the finished one.
                    translator = new AnimatorSet();
                    translator.play(objectAnimatorB);
                    // Later steps check only is_other; SMS permission was checked for the first
                    // step.
                    if (!is_other) {
                        translator.start();
                    }
                    translator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            number6.setVisibility(View.VISIBLE);
                            //Fade Animation
                            final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setDuration(300);
                            number7.setAnimation(fadeOut);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    number7.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            float A = number6.getY();
                            ObjectAnimator objectAnimatorC = ObjectAnimator.ofFloat(number6, "y", A, A + 120);
                            objectAnimatorC.setDuration(1000);
                            translator = new AnimatorSet();
                            translator.play(objectAnimatorC);
                            if (!is_other) {
                                translator.start();
                            }
                            translator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    number5.setVisibility(View.VISIBLE);
                                    //Fade Animation
                                    final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                    fadeOut.setInterpolator(new AccelerateInterpolator());
                                    fadeOut.setDuration(300);
                                    number6.setAnimation(fadeOut);
                                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            number6.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    float A = number5.getY();
                                    ObjectAnimator objectAnimatorD = ObjectAnimator.ofFloat(number5, "y", A, A + 120);
                                    objectAnimatorD.setDuration(1000);
                                    translator = new AnimatorSet();
                                    translator.play(objectAnimatorD);
                                    if (!is_other) {
                                        translator.start();
                                    }
                                    translator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            number4.setVisibility(View.VISIBLE);
                                            //Fade Animation
                                            final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                            fadeOut.setInterpolator(new AccelerateInterpolator());
                                            fadeOut.setDuration(300);
                                            number5.setAnimation(fadeOut);
                                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    number5.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            });
                                            float A = number4.getY();
                                            ObjectAnimator objectAnimatoD = ObjectAnimator.ofFloat(number4, "y", A, A + 120);
                                            objectAnimatoD.setDuration(1000);
                                            translator = new AnimatorSet();
                                            translator.play(objectAnimatoD);
                                            if (!is_other) {
                                                translator.start();
                                            }
                                            translator.addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    number3.setVisibility(View.VISIBLE);
                                                    //Fade Animation
                                                    final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                                    fadeOut.setInterpolator(new AccelerateInterpolator());
                                                    // This fade lasts 800 ms and the next one 600 ms,
                                                    // longer than the 300 ms of the others; the slides
                                                    // themselves stay at 1000 ms.
                                                    fadeOut.setDuration(800);
                                                    number4.setAnimation(fadeOut);
                                                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            number4.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {
                                                        }
                                                    });
                                                    float A = number3.getY();
                                                    ObjectAnimator objectAnimatoE = ObjectAnimator.ofFloat(number3, "y", A, A + 120);
                                                    objectAnimatoE.setDuration(1000);
                                                    translator = new AnimatorSet();
                                                    translator.play(objectAnimatoE);
                                                    if (!is_other) {
                                                        translator.start();
                                                    }
                                                    translator.addListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            number2.setVisibility(View.VISIBLE);
                                                            //Fade Animation
                                                            final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                                            fadeOut.setInterpolator(new AccelerateInterpolator());
                                                            fadeOut.setDuration(600);
                                                            number3.setAnimation(fadeOut);
                                                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {
                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {
                                                                    number3.setVisibility(View.GONE);
                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {
                                                                }
                                                            });
                                                            float A = number2.getY();
                                                            ObjectAnimator objectAnimatoF = ObjectAnimator.ofFloat(number2, "y", A, A + 120);
                                                            objectAnimatoF.setDuration(1000);
                                                            translator = new AnimatorSet();
                                                            translator.play(objectAnimatoF);
                                                            if (!is_other) {
                                                                translator.start();
                                                            }
                                                            translator.addListener(new AnimatorListenerAdapter() {
                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    number1.setVisibility(View.VISIBLE);
                                                                    //Fade Animation
                                                                    final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                                                    fadeOut.setInterpolator(new AccelerateInterpolator());
                                                                    fadeOut.setDuration(300);
                                                                    number2.setAnimation(fadeOut);
                                                                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animation animation) {
                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animation animation) {
                                                                            number2.setVisibility(View.GONE);
                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animation animation) {
                                                                        }
                                                                    });
                                                                    float A = number1.getY();
                                                                    ObjectAnimator objectAnimatoG = ObjectAnimator.ofFloat(number1, "y", A, A + 120);
                                                                    objectAnimatoG.setDuration(1000);
                                                                    translator = new AnimatorSet();
                                                                    translator.play(objectAnimatoG);
                                                                    if (!is_other) {
                                                                        translator.start();
                                                                    }
                                                                    translator.addListener(new AnimatorListenerAdapter() {
                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            // Final step: this guard stops cancel and back,
                                                                            // whose cancel() and end() still reach this
                                                                            // listener, from raising the distress.
                                                                            if(!isAnimationCancelled)
                                                                                runDistress();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts the actual distress. The type is stored first, under type_active_distress. Everything
     * else needs SEND_SMS: the public static status slots reset to "Not Available" with the
     * current time, then test mode sends once and uploads once, while a real distress sets
     * update_number to "1" and starts theMessenger. The status screen and the ongoing notification
     * follow. Without SEND_SMS, only the type is stored.
     */
    public void runDistress() {
        credentialsEditor.putString("type_active_distress", userDistress);
        credentialsEditor.apply();

        //check permission
        if (ActivityCompat.checkSelfPermission(DistressTimer.this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            statusProv = "Not Available";
            statusEmerg1 = "Not Available";
            statusEmerg2 = "Not Available";
            statusEmerg3 = "Not Available";
            statusEmerg4 = "Not Available";
            statusEmerg5 = "Not Available";
            contactTime1 = System.currentTimeMillis();
            contactTime2 = System.currentTimeMillis();
            contactTime3 = System.currentTimeMillis();
            contactTime4 = System.currentTimeMillis();
            contactTime5 = System.currentTimeMillis();
            timeProvider = System.currentTimeMillis();
            if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                // Test mode does no repeats: stop is cleared so sendSMS works, then one SMS round
                // and one upload are made, and no timer is scheduled.
                stop = false;
                startSendMessages();
                uploadLocs();
            } else {
                // update_number counts the uploads of this distress: "1" here, then the timer adds
                // one on each five-minute run.
                credentialsEditor.putString("update_number", "1");
                credentialsEditor.apply();
                theMessenger();
            }

            // DistressStatus opens on top; this activity is not finished here.
            Intent in = new Intent(DistressTimer.this, DistressStatus.class);
            startActivity(in);
            Animatoo.animateSlideLeft(this);

            //start notification
            notificationShow();

        }

    }

    /**
     * stop is shared by the timer task and sendSMS. The cancel button sets it true and a new
     * send (theMessenger, or the test-mode send) sets it false; while true, no SMS is handed to SmsManager and periodic runs do
     * nothing.
     */
    static boolean stop = false;

    /**
     * Starts a real distress: it cancels any earlier timer, schedules a task that repeats every
     * periodicUpdate ms, then makes the first report at once. Online, the first report is an
     * upload whose response sends the first SMS round with the server's id; offline, the SMS go
     * out directly.
     */
    public void theMessenger() {
        // stop is cleared so that sendSMS and the new timer's runs work again after an earlier
        // cancel.
        stop = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A new daemon Timer per call, so a running timer does not keep the process alive. Any
        // earlier timer is cancelled first, so only one distress repeats at a time.
        if (timer != null) {
            timer.cancel();
        }
        final Timer messengerTimer = new Timer(true);
        timer = messengerTimer;

        // Runs every periodicUpdate ms on the timer's daemon thread, the first time after one full
        // period, so the immediate report is the one made below. Each run first reads
        // is_active_distress as a string: only "true" keeps the timer, and any other value, absent
        // included, ends it.
        messengerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //get status of active distress
                if (Constants.credentialsSharedPreferences.getString("is_active_distress", "false").equals("true")) {
                    // A run does its work only outside test mode and while stop is false;
                    // otherwise it skips that period and the timer stays scheduled.
                    if (!Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                        if (!stop) {
                            System.out.println("FOLKS we are running timer");
                            getLocation();
                            if (Constants.is_internet) {
                                uploadLocs();
                            }
                            startSendMessages();
                            // update_number is stored as a string, so it is parsed, incremented
                            // and written back, e.g. "1" becomes "2" on the first run. A
                            // non-numeric value would make parseInt throw NumberFormatException on
                            // the timer thread.
                            int update_number = Integer.parseInt(Constants.credentialsSharedPreferences.getString("update_number", "0")) + 1;
                            credentialsEditor.putString("update_number", String.valueOf(update_number));
                            // From the first repeat on, is_first_distress is "false", so the
                            // upload body carries current_distress_id as first_distress_id and its
                            // response no longer sends SMS; this run's SMS round was started just
                            // above.
                            credentialsEditor.putString("is_first_distress", "false");
                            credentialsEditor.apply();

                            // The status screen is brought up again on every active run.
                            Intent in = new Intent(DistressTimer.this, DistressStatus.class);
                            startActivity(in);

                            Animatoo.animateSlideLeft(DistressTimer.this);
                        }
                    }
                } else {
                    // Runs on the timer's own thread, so it stops future runs of this timer; if the
                    // static timer still refers to it, that is made null until theMessenger creates
                    // another one.
                    messengerTimer.cancel();
                    messengerTimer.purge();
                    if (timer == messengerTimer) {
                        timer = null;
                    }
                }

            }
        }, periodicUpdate, periodicUpdate);

        //get location
        getLocation();

        //save status
        if (Constants.is_internet) {
            // The flag is written after the request is queued. Volley delivers the response later,
            // so the response handler sees "true" and sends the first round with the returned id.
            uploadLocs();
            credentialsEditor.putString("is_first_distress", "true").apply();
        } else {
            startSendMessages();
            // Offline there is no server id, so the SMS round goes out at once and "0" is stored
            // as the id for later rounds' links and first_distress_id.
            credentialsEditor.putString("current_distress_id", "0").apply();
        }

    }

    /**
     * Reports one recipient's SMS result for a distress as a form POST with status, distress_id
     * and phone. The response is only logged and errors are ignored, so a failed report gets no
     * retries beyond the Volley retry policy.
     */
    private void uploadStatus(String status, String distress_id, String phone) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_status,
                response -> System.out.println("//////uploadStatus " + response),
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                //parameters to be uploaded
                params.put("status", status);
                params.put("distress_id", distress_id);
                params.put("phone", phone);

                return params;

            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(this);
        // Uses the same timeout, retry and backoff constants as the other requests here, on the
        // shared queue from Constants.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the current location and distress details as form fields. The server's response body
     * becomes distress_id and is saved to the local database with the fix, or with zeros when
     * there is none. Network errors show a toast whose text depends on the Volley error class; any
     * other class leaves the text null.
     */
    private void uploadLocs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_distress,
                response -> {
                    System.out.println("*****mLastLocation23 " + response);
                    // The whole response body is taken as the id without parsing; the receivers
                    // pass it to uploadStatus.
                    distress_id = response;
                    if (userDistress.equals("Crime")) {
                        String type = "0";
                    }
                    if (userDistress.equals("Medical")) {
                        String type = "1";
                    }
                    if (userDistress.equals("Car breakdown")) {
                        String type = "2";
                    }
                    if (userDistress.equals("Other")) {
                        String type = "3";
                    }
                    // Time in whole seconds since the epoch, e.g. 1234567 ms becomes 1234.
                    long time= System.currentTimeMillis()/1000;
                    saveIntoDb(Constants.credentialsSharedPreferences.getString("name", ""),
                            mLastLocation != null ? mLastLocation.getLongitude() : 0,
                            mLastLocation != null ? mLastLocation.getLatitude() : 0,
                            mLastLocation != null ? mLastLocation.getAccuracy() : 0,
                            userDistress, Constants.credentialsSharedPreferences.getString("user_id", "0"),
                            message, distress_id, time);

                    // Only the first upload of a distress (flag "true") records the server id and
                    // sends the SMS. Periodic uploads just log, and so does a test distress, which
                    // sent its SMS already and may find the flag left "true" by an earlier distress.
                    if (Constants.credentialsSharedPreferences.getString("is_first_distress", "false").equals("true")
                            && !Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                        credentialsEditor.putString("current_distress_id", distress_id).apply();
                        //not testmode
                        startSendMessages();
                    }
                }, error -> {
            // Local text for the toast; it shadows the message field only inside this handler.
            String message = null;
            if (error instanceof NetworkError) {
                message = "Cannot connect to Internet...Please check your connection!";
            } else if (error instanceof ServerError) {
                message = "The server could not be found. Please try again after some time!!";
            } else if (error instanceof AuthFailureError) {
                message = "Cannot connect to Internet...Please check your connection!";
            } else if (error instanceof ParseError) {
                message = "Parsing error! Please try again after some time!!";
            } else if (error instanceof TimeoutError) {
                message = "Connection TimeOut! Please check your internet connection.";
            }
            {
                FBCustomToast toast = new FBCustomToast(DistressTimer.this);
                toast.setMsg(message);
                toast.setIcon(ContextCompat.getDrawable(DistressTimer.this, R.drawable.ic_cancel_white));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(DistressTimer.this, R.drawable.home_roundedbutton_black));
                toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                toast.show();
            }
        }) {
            // Built when Volley sends the request, not when it is queued, so it reads the
            // location, contacts and flags as they are at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                //parameters to be uploaded
                if (mLastLocation != null) {
                    System.out.println("*****mLastLocation is good ");
                    params.put("latitude", String.valueOf(mLastLocation.getLatitude()));
                    params.put("update_number", Constants.credentialsSharedPreferences.getString("update_number", "0"));
                    // On the first upload, is_first_distress is "true" and first_distress_id is
                    // "0"; later uploads link back to the id stored from the first response.
                    if (Constants.credentialsSharedPreferences.getString("is_first_distress", "false").equals("false")) {
                        params.put("first_distress_id", Constants.credentialsSharedPreferences.getString("current_distress_id", "0"));
                    } else
                        params.put("first_distress_id", "0");
                    params.put("longitude", String.valueOf(mLastLocation.getLongitude()));
                    params.put("location_accuracy", String.valueOf(mLastLocation.getAccuracy()));
                    params.put("bearing", String.valueOf(mLastLocation.getBearing()));
                    params.put("speed", String.valueOf(mLastLocation.getSpeed()));
                    params.put("elapsedRealtimeNanos", String.valueOf(mLastLocation.getElapsedRealtimeNanos()));
                    params.put("location_time", String.valueOf(mLastLocation.getTime()));

                    // Location has speed, bearing and vertical accuracy only from API 26; earlier
                    // versions send "0".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("speed_accuracy", String.valueOf(mLastLocation.getSpeedAccuracyMetersPerSecond()));
                        params.put("bearing_accuracy", String.valueOf(mLastLocation.getBearingAccuracyDegrees()));
                        params.put("altitude_accuracy", String.valueOf(mLastLocation.getVerticalAccuracyMeters()));

                    } else {
                        params.put("speed_accuracy", "0");
                        params.put("bearing_accuracy", "0");
                        params.put("altitude_accuracy", "0");
                    }
                    params.put("altitude", String.valueOf(mLastLocation.getAltitude()));

                    // Recipients are joined with a "#" before each one, e.g. ["111", "222"] gives
                    // "#111#222"; an empty list gives "".
                    StringBuilder phone = new StringBuilder();
                    //add recipients
                    for (String phone_string : allPhoneNumbers) {
                        phone.append("#");
                        phone.append(phone_string);
                    }

                    System.out.println("Phone number+++++ " + phone.toString());

                    params.put("recipients", phone.toString());

                    params.put("message", message);
                    // Type code from the label: Crime 0, Medical 1, Car breakdown 2, Other 3; any
                    // other label leaves it empty.
                    String typeNo = "";
                    if (userDistress.equals("Crime")) {
                        typeNo = "0";
                    }
                    if (userDistress.equals("Medical")) {
                        typeNo = "1";
                    }
                    if (userDistress.equals("Car breakdown")) {
                        typeNo = "2";
                    }
                    if (userDistress.equals("Other")) {
                        typeNo = "3";
                    }
                    params.put("typeNo", typeNo);
                    params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                } else {
                    // Without a fix, the body sends zeros for the location fields and leaves out
                    // update_number, first_distress_id and typeNo; below API 26 it leaves out the
                    // accuracy fields too.
                    System.out.println("*****mLastLocation is bad ");
                    params.put("latitude", "0");

                    params.put("longitude", "0"); // lng
                    params.put("location_accuracy", "0"); // Accuracy
                    params.put("bearing", "0"); // bearing
                    params.put("speed", "0"); // speed
                    params.put("elapsedRealtimeNanos", "0");
                    params.put("location_time", "0");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("speed_accuracy", "0"); //speed_accuracy
                        params.put("bearing_accuracy", "0"); // bearing_accuracy
                        params.put("altitude_accuracy", "0"); // getVerticalAccuracyMeters
                    }
                    params.put("altitude", "0");// altitude

                    StringBuilder phone = new StringBuilder();
                    //add recipients
                    for (String phone_string : allPhoneNumbers) {
                        phone.append("#");
                        phone.append(phone_string);
                    }
                    params.put("recipients", phone.toString());

                    params.put("message", message);
                    params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                }
                return params;
            }
        };
        // Each upload uses the shared RequestQueue, with the same 3000 ms × 11-attempt retry policy
        // as uploadStatus.
        RequestQueue requestQueue = Constants.getRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Stores one local log row for an upload. time, in seconds, becomes an int through its decimal
     * string, so it must stay within int range; a value past 2147483647 makes parseInt throw
     * NumberFormatException. status is set to "1" here. The insert runs on InsertTask's background
     * thread.
     */
    private void saveIntoDb(String name, double longitude, double latitude, float accuracy, String type, String sender_id, String message, String distress_id, long time) {

        distressLogs = new DistressLogs();
        distressLogs.name=name;
        distressLogs.latitude=latitude;
        distressLogs.longitude=longitude;
        distressLogs.accuracy=accuracy;
        distressLogs.type=type;
        distressLogs.sender_id=sender_id;
        distressLogs.message=message;
        distressLogs.distress_id=distress_id;
        distressLogs.time= Integer.parseInt(String.valueOf(time));
        distressLogs.status = "1";
        System.out.println("Striiiiing " + distressLogs.toString());

        new InsertTask(this, distressLogs).execute();
    }

    /**
     * Sets result code 1 with the log row's toString under "note", for a caller that started this
     * activity for a result.
     */
    private void setResultInsert(DistressLogs note) {
        setResult(1, new Intent().putExtra("note", note.toString()));
    }

    /**
     * Inserts one log row off the main thread through the static db, so the insert does not need
     * the activity; the weak reference is used only to report back if the activity still exists.
     */
    public static class InsertTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<DistressTimer> activityReference;
        private DistressLogs note;

        // only retain a weak reference to the activity
        InsertTask(DistressTimer context, DistressLogs note) {
            this.activityReference = new WeakReference<>(context);
            this.note = note;
        }

        @Override
        protected Boolean doInBackground(Void... objs) {
            activityReference.get();
            db.distressLogsDao().insertAll(note);

            return true;

        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // Skips the result once the activity has been collected, because the weak reference
            // then returns null.
            if (bool && activityReference.get() != null) {
                activityReference.get().setResultInsert(note);
            }
        }
    }

    /**
     * Starts one SMS round: new receivers, this round's text in txtBody, both counters at zero,
     * then the first recipient. Later recipients are reached only through the SMS_SENT receiver,
     * one after another. A contact count runs alongside and shows the contacts dialog when there
     * are none.
     */
    private void startSendMessages() {
        // Receivers are replaced first, so the delivery counter starts at 0 for this round's
        // reports.
        registerBroadCastReceivers();
        // With a fix from continuous updates, the text carries a link holding latitude, longitude,
        // accuracy, type code, the name with spaces as "&" (e.g. "first last" gives "first&last"),
        // the time in seconds, the user id and the stored distress id, comma separated.
        // mLastLocation is set whenever myPlace is, so its fields exist here.
        if (myPlace != null) {
            String type = "";
            if (userDistress.equals("Crime")) {
                type = "0";
            }
            if (userDistress.equals("Medical")) {
                type = "1";
            }
            if (userDistress.equals("Car breakdown")) {
                type = "2";
            }
            if (userDistress.equals("Other")) {
                type = "3";
            }
            long time = System.currentTimeMillis()/1000;
            // Other, code 3, gets the same link plus its message with spaces as "&"; any other
            // code, including "" for an unknown label, uses the shorter form.
            if (!type.equals("3"))
                txtBody = message + " View here https://www.distress-links.example/android/" + mLastLocation.getLatitude() + ","
                        + mLastLocation.getLongitude() + "," + mLastLocation.getAccuracy() + "," + type + "," +
                        Constants.credentialsSharedPreferences.getString("name", "").replace(" ", "&") + "," + time + ","
                        + Constants.credentialsSharedPreferences.getString("user_id", "")+ "," +
                        Constants.credentialsSharedPreferences.getString("current_distress_id", "0");
            else
                txtBody = message + " View here https://www.distress-links.example/android/" + mLastLocation.getLatitude() + ","
                        + mLastLocation.getLongitude() + "," + mLastLocation.getAccuracy() + "," + type + "," +
                        Constants.credentialsSharedPreferences.getString("name", "").replace(" ", "&") + "," + time + ","
                        + Constants.credentialsSharedPreferences.getString("user_id", "")+ "," +
                        Constants.credentialsSharedPreferences.getString("current_distress_id", "0") + "," +
                        message.replace(" ", "&");
        } else {
            // Without myPlace there is no link, so recipients get only the message text.
            txtBody = message;
        }

        // Counters restart for the round: index 0 is the first recipient, and count limits the
        // sends to the list size.
        mMessageSentCount = 0;
        count = 0;
        // While the contacts are still loading after onResume cleared the lists, nothing is sent
        // this round; CheckContacts runs asynchronously and only counts rows, it does not fill the
        // lists.
        if (message != null) {
            new CheckContacts(this).execute();
            System.out.println("+++++++++++++++++  contacts");
            if (allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
            }
        }
    }

    /**
     * Zero or fewer rows shows the contacts dialog and sets hasContacts to false; otherwise it
     * sets hasContacts to true.
     */
    private void setResult(Integer rows) {
        if (rows <=0) {

            cdd = new CustomDialogClassGeneric("Contacts", "CONTACTS", DistressTimer.this, "", "", "");
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
            if (!cdd.isShowing())
                cdd.show();
            hasContacts = false;
        } else
            hasContacts = true;
    }

    /**
     * SMS text of the current round, built once by startSendMessages and sent unchanged to each
     * recipient by sendNextMessage.
     */
    private String txtBody;

    /**
     * Appends and never replaces; setAllPhoneNumbers clears the three lists before each load, so
     * they hold one entry per contact in matching order.
     */
    private void setResultRetried(List<EmergencyContact> notes) {
        for (EmergencyContact emergencyContacts : notes) {
            allPhoneNumbers.add(emergencyContacts.phone_number);
        }
        for (EmergencyContact emergencyContacts : notes) {
            allPhoneNames.add(emergencyContacts.name);
        }
        for (EmergencyContact emergencyContacts : notes) {
            allUsalamaIds.add(emergencyContacts.usalama_id);
        }
    }

    /**
     * Loads every emergency contact off the main thread and passes them to setResultRetried on the
     * main thread. If the activity is gone before the query, no query runs and null is returned.
     */
    public static class RetrieveTask extends AsyncTask<Void, Void, List<EmergencyContact>> {

        public Context context;
        private WeakReference<DistressTimer> activityReference;

        // only retain a weak reference to the activity
        public RetrieveTask(DistressTimer context) {
            this.context = context;
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<EmergencyContact> doInBackground(Void... objs) {
            DistressTimer activity = activityReference.get();
            if (activity != null)
                return db.emergencyContactDao().getAll();
            return null;
        }

        @Override
        protected void onPostExecute(List<EmergencyContact> notes) {
            activityReference.get().setResultRetried(notes);
        }
    }

    /**
     * Counts the emergency contacts off the main thread; the count reaches setResult only while
     * the activity can still be reached.
     */
    public static class CheckContacts extends AsyncTask<Void, Void, Integer> {

        private WeakReference<DistressTimer> activityReference;

        // only retain a weak reference to the activity
        CheckContacts(DistressTimer context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Void... objs) {
            DistressTimer activity = activityReference.get();
            if (activity != null)
                return db.emergencyContactDao().totalRows();
            return null;
        }

        @Override
        protected void onPostExecute(Integer rows) {
            DistressTimer activity = activityReference.get();
            if (activity != null) {
                activity.setResult(rows);
            }
        }
    }

    /**
     * Sends the current round's text to the recipient at mMessageSentCount, which the SMS_SENT
     * receiver has just advanced; once the index reaches the list size, the round ends.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message != null) {
                // Asks for SEND_SMS again if it has been revoked; this does not pause sending.
                checkForSmsPermission();
            }
            currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
            //recursion
            sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
        }
    }

    /**
     * True while mMessageSentCount is a valid index into allPhoneNumbers.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }

    /**
     * Number of messages handed to SmsManager in this round; sendSMS sends only while it is at
     * most the list size, and startSendMessages resets it.
     */
    private int count;

    /**
     * Replaces both SMS receivers with new instances registered for SMS_SENT and SMS_DELIVERED.
     * Unregistering an old receiver that is not registered throws, which is caught and logged; the
     * new receivers start their counters from zero.
     */
    private void registerBroadCastReceivers() {
        if (receiverTwo != null) {
            try {
                unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiverTwo = null;

        //---when the SMS has been sent---
        class myReceiverTwo extends BroadcastReceiver {
            /**
             * senter is the recipient whose message this SMS_SENT broadcast reports, one per
             * message part. Messages go out one at a time, the next only once every part of the
             * current one is sent, so it is the one being sent. It picks both the status slot
             * (0..4) and the phone number that is reported.
             */
            int senter = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                senter = mMessageSentCount;
                if (count <= allPhoneNumbers.size()) {
                    // Every part's result counts, success or error. Once all parts of the current
                    // message are reported, the index moves to the next recipient; with a 3-part
                    // message, the third report triggers the next send. A generic failure under
                    // "Lite" is left out, as the server API then sends to every recipient.
                    mMessageSentParts++;
                    if (mMessageSentParts == mMessageSentTotalParts
                            && (getResultCode() != SmsManager.RESULT_ERROR_GENERIC_FAILURE
                            || !Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite"))) {
                        // Fire the next message when the last part of the
                        // current one is reported
                        mMessageSentCount++;
                        // sendNextMessage runs before the status switch below and resets
                        // mMessageSentParts for the next message; senter still names the recipient
                        // that was just reported.
                        sendNextMessage();
                    }
                    // The result code belongs to the recipient in senter and maps to slot senter +
                    // 1, e.g. senter 2 updates statusEmerg3 and contactTime3. The switch runs for
                    // every part, so a three-part message sets its slot three times and the last
                    // report wins.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            if (senter == 0) {
                                statusEmerg1 = "Sent";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Sent";
                                contactTime2 = System.currentTimeMillis();
                            } else if (senter == 2) {
                                statusEmerg3 = "Sent";
                                contactTime3 = System.currentTimeMillis();
                            } else if (senter == 3) {
                                statusEmerg4 = "Sent";
                                contactTime4 = System.currentTimeMillis();
                            } else if (senter == 4) {
                                statusEmerg5 = "Sent";
                                contactTime5 = System.currentTimeMillis();
                            }
                            // Status goes to the server only once uploadLocs has returned an id;
                            // the index check keeps get() inside the list.
                            if (distress_id != null && !distress_id.equals("")) {
                                if (senter < allPhoneNumbers.size()) {
                                    uploadStatus("SENT", distress_id, allPhoneNumbers.get(senter));
                                }
                            }
                            // The green toast shows for the first successful send only, until
                            // onResume resets is_sent_once.
                            if (!is_sent_once) {
                                FBCustomToast toast = new FBCustomToast
                                        (DistressTimer.
                                                this);

                                toast.setMsg("Successfully sent");

                                toast.setIcon
                                        (ContextCompat.getDrawable
                                                (DistressTimer.this, R.drawable.ic_success));

                                toast.setBackgroundDrawable
                                        (
                                                ContextCompat.getDrawable
                                                        (DistressTimer.this, R.drawable.home_roundedbutton_green));

                                toast.setTypeface
                                        (Typeface.createFromAsset(DistressTimer.this.
                                                getAssets(), "fonts/century-gothic.ttf"));

                                toast.show();
                                is_sent_once = true;
                            }
                            break;
                        // Each error case shows its own toast, reports a FAILED status when an id
                        // exists, and marks the slot "Failed".
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            FBCustomToast toast1 = new FBCustomToast
                                    (DistressTimer.
                                            this);

                            toast1.setMsg(getString(R.string.no_service));

                            toast1.setIcon
                                    (ContextCompat.getDrawable
                                            (DistressTimer.this, R.drawable.ic_cancel_switch));

                            toast1.setBackgroundDrawable
                                    (
                                            ContextCompat.getDrawable
                                                    (DistressTimer.this, R.drawable.home_roundedbutton_black));

                            toast1.setTypeface
                                    (Typeface.createFromAsset(DistressTimer.this.
                                            getAssets(), "fonts/century-gothic.ttf"));

                            toast1.show();
                            if (distress_id != null && !distress_id.equals("")) {
                                uploadStatus("FAILED SENT: NO SERVICE", distress_id, allPhoneNumbers.get(senter));
                            }
                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            } else if (senter == 2) {
                                statusEmerg3 = "Failed";
                                contactTime3 = System.currentTimeMillis();
                            } else if (senter == 3) {
                                statusEmerg4 = "Failed";
                                contactTime4 = System.currentTimeMillis();
                            } else if (senter == 4) {
                                statusEmerg5 = "Failed";
                                contactTime5 = System.currentTimeMillis();
                            }
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            FBCustomToast toast2 = new FBCustomToast
                                    (DistressTimer.
                                            this);

                            toast2.setMsg(getString(R.string.radio_off));

                            toast2.setIcon
                                    (ContextCompat.getDrawable
                                            (DistressTimer.this, R.drawable.ic_cancel_switch));

                            toast2.setBackgroundDrawable
                                    (
                                            ContextCompat.getDrawable
                                                    (DistressTimer.this, R.drawable.home_roundedbutton_black));

                            toast2.setTypeface
                                    (Typeface.createFromAsset(DistressTimer.this.
                                            getAssets(), "fonts/century-gothic.ttf"));

                            toast2.show();
                            Snackbar snackbar1;
                            // Radio off also leaves an indefinite snackbar on screen with the same
                            // text.
                            snackbar1 = Snackbar.make(findViewById(R.id.distressTimerHome), getString(R.string.radio_off), Snackbar.LENGTH_INDEFINITE);
                            snackbar1.getView().setBackgroundColor(ContextCompat.getColor(DistressTimer.this, R.color.black));
                            TextView textView = snackbar1.getView().findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            snackbar1.show();
                            if (distress_id != null && !distress_id.equals("")) {
                                uploadStatus("FAILED SENT: RADIO OFF", distress_id, allPhoneNumbers.get(senter));
                            }
                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            } else if (senter == 2) {
                                statusEmerg3 = "Failed";
                                contactTime3 = System.currentTimeMillis();
                            } else if (senter == 3) {
                                statusEmerg4 = "Failed";
                                contactTime4 = System.currentTimeMillis();
                            } else if (senter == 4) {
                                statusEmerg5 = "Failed";
                                contactTime5 = System.currentTimeMillis();
                            }
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            FBCustomToast toast3 = new FBCustomToast
                                    (DistressTimer.
                                            this);

                            toast3.setMsg(getString(R.string.null_PDU));

                            toast3.setIcon
                                    (ContextCompat.getDrawable
                                            (DistressTimer.this, R.drawable.ic_cancel_switch));

                            toast3.setBackgroundDrawable
                                    (
                                            ContextCompat.getDrawable
                                                    (DistressTimer.this, R.drawable.home_roundedbutton_black));

                            toast3.setTypeface
                                    (Typeface.createFromAsset(DistressTimer.this.
                                            getAssets(), "fonts/century-gothic.ttf"));

                            toast3.show();
                            if (distress_id != null && !distress_id.equals("")) {
                                uploadStatus("FAILED SENT: NULL PDU", distress_id, allPhoneNumbers.get(senter));
                            }
                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            } else if (senter == 2) {
                                statusEmerg3 = "Failed";
                                contactTime3 = System.currentTimeMillis();
                            } else if (senter == 3) {
                                statusEmerg4 = "Failed";
                                contactTime4 = System.currentTimeMillis();
                            } else if (senter == 4) {
                                statusEmerg5 = "Failed";
                                contactTime5 = System.currentTimeMillis();
                            }
                            break;
                        // A generic failure depends on the package_name preference, which is
                        // "Lite" when unset. Outside Lite it is handled as inadequate airtime: a
                        // toast, the dialer (asking for CALL_PHONE first if needed), a FAILED
                        // report and a "Failed" slot. Under Lite the text goes to the server
                        // through sendSMSApi instead, and when this is the last part's report the
                        // index does not advance, so this round sends no further SMS.
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            if (!Constants.credentialsSharedPreferences.getString("package_name", "Lite").equals("Lite")) {
                                FBCustomToast toast4 = new FBCustomToast
                                        (DistressTimer.
                                                this);

                                toast4.setMsg(getString(R.string.in_airtime));

                                toast4.setIcon
                                        (ContextCompat.getDrawable
                                                (DistressTimer.this, R.drawable.ic_cancel_switch));

                                toast4.setBackgroundDrawable
                                        (
                                                ContextCompat.getDrawable
                                                        (DistressTimer.this, R.drawable.home_roundedbutton_black));

                                toast4.setTypeface
                                        (Typeface.createFromAsset(DistressTimer.this.
                                                getAssets(), "fonts/century-gothic.ttf"));

                                toast4.show();
                                if (ContextCompat.checkSelfPermission(DistressTimer.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                    ActivityCompat.requestPermissions(DistressTimer.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);

                                } else {
                                    Uri number = Uri.parse("tel:999");
                                    Intent intent = new Intent(Intent.ACTION_DIAL, number);
                                    startActivity(intent);
                                }
                                if (distress_id != null && !distress_id.equals("")) {
                                    uploadStatus("FAILED SENT: INADEQUATE AIRTIME", distress_id, allPhoneNumbers.get(senter));
                                }
                                if (senter == 0) {
                                    statusEmerg1 = "Failed";
                                    contactTime1 = System.currentTimeMillis();
                                } else if (senter == 1) {
                                    statusEmerg2 = "Failed";
                                    contactTime2 = System.currentTimeMillis();
                                } else if (senter == 2) {
                                    statusEmerg3 = "Failed";
                                    contactTime3 = System.currentTimeMillis();
                                } else if (senter == 3) {
                                    statusEmerg4 = "Failed";
                                    contactTime4 = System.currentTimeMillis();
                                } else if (senter == 4) {
                                    statusEmerg5 = "Failed";
                                    contactTime5 = System.currentTimeMillis();
                                }
                            } else {
                                //push to api
                                sendSMSApi();
                            }
                            break;
                    }
                }
            }
        }
        receiverTwo = new myReceiverTwo();
        try {

            registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        //---when the SMS has been delivered---

        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //Custom Receiver
        class myReceiver extends BroadcastReceiver {
            /**
             * delivered counts SMS_DELIVERED broadcasts in arrival order, one per message (only
             * its last part asks for a report), and maps them to slots and numbers in the order
             * the messages were sent.
             */
            int delivered = 0;


            /**
             * Slots and numbers follow the arrival order through delivered, which grows by one
             * after every report, whatever its result.
             */
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                //code here for post data to server with status(sucessfull, error)

                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        if (!is_delivered_once) {

                            FBCustomToast toast = new FBCustomToast
                                    (DistressTimer.
                                            this);

                            toast.setMsg("Successfully delivered");

                            toast.setIcon
                                    (ContextCompat.getDrawable
                                            (DistressTimer.this, R.drawable.ic_success));

                            toast.setBackgroundDrawable
                                    (
                                            ContextCompat.getDrawable
                                                    (DistressTimer.this, R.drawable.home_roundedbutton_green));

                            toast.setTypeface
                                    (Typeface.createFromAsset(DistressTimer.this.
                                            getAssets(), "fonts/century-gothic.ttf"));

                            toast.show();
                            is_delivered_once = true;
                        }
                        // sent records that at least one message reached a phone. The slot becomes
                        // "Delivered", e.g. the third report updates statusEmerg3.
                        sent = true;
                        if (delivered == 0) {
                            statusEmerg1 = "Delivered";
                            contactTime1 = System.currentTimeMillis();
                        } else if (delivered == 1) {
                            statusEmerg2 = "Delivered";
                            contactTime2 = System.currentTimeMillis();
                        } else if (delivered == 2) {
                            statusEmerg3 = "Delivered";
                            contactTime3 = System.currentTimeMillis();
                        } else if (delivered == 3) {
                            statusEmerg4 = "Delivered";
                            contactTime4 = System.currentTimeMillis();
                        } else if (delivered == 4) {
                            statusEmerg5 = "Delivered";
                            contactTime5 = System.currentTimeMillis();
                        }
                        if (distress_id != null && !distress_id.equals("")) {
                            // size - 1 >= delivered keeps the index in range, e.g. with 2 numbers
                            // only reports 0 and 1 are uploaded.
                            if (allPhoneNumbers.size() - 1 >= delivered) {
                                uploadStatus("DELIVERED", distress_id, allPhoneNumbers.get(delivered));
                            }
                        }
                        break;
                    // A cancelled report shows a toast and reports FAILED DELIVERY; the slot keeps
                    // its earlier value.
                    case Activity.RESULT_CANCELED:
                        FBCustomToast toast1 = new FBCustomToast
                                (DistressTimer.
                                        this);

                        toast1.setMsg(getString(R.string.call_not));

                        toast1.setIcon
                                (ContextCompat.getDrawable
                                        (DistressTimer.this, R.drawable.ic_cancel_switch));

                        toast1.setBackgroundDrawable
                                (
                                        ContextCompat.getDrawable
                                                (DistressTimer.this, R.drawable.home_roundedbutton_black));

                        toast1.setTypeface
                                (Typeface.createFromAsset(DistressTimer.this.
                                        getAssets(), "fonts/century-gothic.ttf"));

                        toast1.show();
                        if (distress_id != null && !distress_id.equals("")) {
                            uploadStatus("FAILED DELIVERY", distress_id, allPhoneNumbers.get(delivered));
                        }
                        break;
                }
                // Advanced for every report, including result codes with no case, so the next
                // report maps to the next recipient.
                delivered++;
            }
        }

        receiver = new myReceiver();
        try {
            registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the distress text to the server for every recipient, as the fallback when a Lite
     * user's SMS fails with a generic failure. The body has the "#"-joined recipients, the base
     * message field (not txtBody, so no location link), user_id and the user's name. The response
     * is only logged; errors show a toast chosen by Volley error class.
     */
    private void sendSMSApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.send_sms_api,
                response -> {
                    System.out.println("*****mLastLocation23 " + response);
                }, error -> {
            String message = null;
            if (error instanceof NetworkError) {
                message = "Cannot connect to Internet...Please check your connection!";
            } else if (error instanceof ServerError) {
                message = "The server could not be found. Please try again after some time!!";
            } else if (error instanceof AuthFailureError) {
                message = "Cannot connect to Internet...Please check your connection!";
            } else if (error instanceof ParseError) {
                message = "Parsing error! Please try again after some time!!";
            } else if (error instanceof TimeoutError) {
                message = "Connection TimeOut! Please check your internet connection.";
            }
            {
                FBCustomToast toast = new FBCustomToast(DistressTimer.this);
                toast.setMsg(message);
                toast.setIcon(ContextCompat.getDrawable(DistressTimer.this, R.drawable.ic_cancel_white));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(DistressTimer.this, R.drawable.home_roundedbutton_black));
                toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                StringBuilder phone = new StringBuilder();
                //add recipients
                for (String phone_string : allPhoneNumbers) {
                    phone.append("#");
                    phone.append(phone_string);
                }

                System.out.println("Phone number+++++ " + phone.toString());

                params.put("recipients", phone.toString());

                params.put("message", message);
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                params.put("user_name", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("name", "0")));
                return params;
            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    // ---sends an SMS message to another device---
    private void sendSMS(final String phoneNumber, String message) {
        // Sends one recipient the given text as a multipart SMS, asking for SEND_SMS if it is
        // missing but not waiting for the answer. When stop is true, the number is empty or count
        // is past the list size, nothing is sent; since the next recipient is reached only from an
        // SMS_SENT report, the round then ends there.
        checkForSmsPermission();

        if(!stop) {
            // In test mode, the provider slot is marked "Failed" with the current time on each
            // send.
            if (Constants.credentialsSharedPreferences.getBoolean("is_testmode", false)) {
                statusProv = "Failed";
                timeProvider = System.currentTimeMillis();
            }

            SmsManager sms = SmsManager.getDefault();
            // divideMessage splits the text into SMS-sized parts; a text that needs three parts
            // gives three SMS_SENT reports before the receiver moves on.
            ArrayList<String> parts = sms.divideMessage(message);
            mMessageSentTotalParts = parts.size();

            Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

            ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();

            // One PendingIntent per action with request code 0, reused for every part and every
            // recipient. The broadcasts carry no recipient, so the receivers work out which one it
            // is from mMessageSentCount and their own counter.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                    new Intent("SMS_SENT"), 0);

            // add delivery receipt, on the last part only: one report per message
            PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                    new Intent("SMS_DELIVERED"), 0);

            for (int j = 0; j < mMessageSentTotalParts; j++) {
                sentIntents.add(sentPI);
                deliveryIntents.add(j == mMessageSentTotalParts - 1 ? deliveredPI : null);
            }

            // Reset before the send so that the part count for this recipient starts from zero.
            mMessageSentParts = 0;
            if (!phoneNumber.equals("")) {
                // count restarts with each round (startSendMessages), so every round reaches each
                // number once.
                if (count <= allPhoneNumbers.size()) {
                    System.out.println("phoneNumber " + phoneNumber);
                    currentPhoneNumber = phoneNumber;
                    sms.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
                    count++;
                }
            }
        }
    }

    /**
     * Clears the three static contact lists and reloads them asynchronously; until RetrieveTask
     * finishes, they are empty and an SMS round reaches nobody.
     */
    private void setAllPhoneNumbers() {
        allPhoneNumbers.clear();
        allPhoneNames.clear();
        allUsalamaIds.clear();
        new RetrieveTask(this).execute();
    }

    /**
     * Returns true when fine location is already granted. Otherwise it requests it with
     * MY_PERMISSIONS_REQUEST_LOCATION and returns false. When Android says a rationale should be
     * shown, a snackbar appears as well, whose action opens the notification policy access
     * settings on API 23+, and the request is still made right away.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                Snackbar snackbar;
                snackbar = Snackbar.make(findViewById(R.id.distressTimerHome), "The app needs to know your location so that it may accurately send your distress during an emergency.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Grant Access", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Objects.requireNonNull(mNotificationManager);
                                    if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                snackbar.show();
                //Prompt the user once explanation has been shown
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the ongoing distress notification. Tapping it opens DistressStatus with its parent
     * stack and leaves the notification shown; its Cancel action broadcasts ACTION_CANCEL to
     * CancelDistressReceiver. It uses CHANNEL_ID, which createNotificationChannel registers on API
     * 26+.
     */
    private void notificationShow() {
        Intent intent = new Intent(this, DistressStatus.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent cancelIntent = new Intent(this, CancelDistressReceiver.class);
        cancelIntent.setAction(ACTION_CANCEL);
        cancelIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        cancelIntent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle("Active Distress")
                .setContentText("You have an active SafeAlert distress.")
                .setGroup(CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("You have an active SafeAlert distress."))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .addAction(R.drawable.ic_cancel_switch, "Cancel", cancelPendingIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);


        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Runs after onCreate and on every return to this screen: it reloads the contacts, re-enables
     * the one-time success toasts and asks for location. If onCreate returned at the GPS check,
     * isContinue is still false, so getLocation takes the one-shot path.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAllPhoneNumbers();
        is_sent_once = false;
        is_delivered_once = false;
        getLocation();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses the same string for its name and its description, with default
            // importance.
            CharSequence name = getString(R.string.usalama);
            String description = getString(R.string.usalama);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
