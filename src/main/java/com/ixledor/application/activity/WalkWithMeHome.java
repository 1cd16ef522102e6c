/*
 * Runs the walk-with-me screen for both sides of a walk and picks what to show from shared
 * preference flags. With no walk, the user picks up to two past walkers and opens a setup dialog.
 * A sender with a walk id texts each walker an invitation link, follows the SMS results and later
 * shows its own position on a map. A recipient who arrived through that link fetches the sender's
 * position from the server and draws it on a second map. Walk ids, walker names and the last
 * location fix live in Constants.credentialsSharedPreferences, so the activity, its callbacks and
 * its nested WalkerService read and write the same keys.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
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
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.WalkerAdapter;
import com.ixledor.application.beans.Contact;
import com.ixledor.application.beans.Walker;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;
import com.ixledor.application.dialogs.WalkWithMeSetUp;
import com.ixledor.application.iobserver.ContactsIObserver;
import com.ixledor.application.iobserver.WalkerIObserver;
import com.ixledor.application.receivers.CancelDistressReceiver;
import com.ixledor.application.services.WalkWithMeService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkWithMeHome extends AppCompatActivity implements InternetConnectivityListener, ContactsIObserver, WalkerIObserver,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    Snackbar snackbar;
    private static final String TAG = WalkWithMeHome.class.getSimpleName();
    /**
     * Message code for the one-second refresh loop. UIUpdateHandler acts only on this code, and
     * updateUIStopRun removes pending messages by it.
     */
    private static final int MSG_UPDATE_TIME = 0;
    /**
     * Created once per activity and holds only a weak reference back to it. It carries the refresh
     * loop from updateUIStartRun until onStop calls updateUIStopRun.
     */
    private final Handler mUpdateTimeHandler = new UIUpdateHandler(this);

    /**
     * Request code for the fine and coarse location prompt in getLocation. When the first result
     * is granted, onRequestPermissionsResult starts location delivery.
     */
    public static final int LOCATION_REQUEST = 1000;
    /**
     * Request code that onActivityResult treats as the answer about GPS settings. On RESULT_OK it
     * marks GPS as on and starts continuous location updates once.
     */
    public static final int GPS_REQUEST = 1001;
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;
    /**
     * Request code for the SEND_SMS prompt, which is asked for from several places.
     * onRequestPermissionsResult answers it by retrying getLocation.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    private RecyclerView rv;
    WalkerAdapter walkerAdapter;
    /**
     * Past walkers from get_past_walkers, in server order. onCardClicked indexes this list with
     * the adapter position, so it must be the same list the adapter was built on.
     */
    public List<Walker> walkers;
    private Drawable yourDrawable;
    /**
     * Filled from the first three comma fields of the invitation link in onCreate. They are
     * static, so they outlive this activity and stay set until the next link replaces them.
     */
    public static String senderWalkRequest, idWalkRequest;
    /**
     * Set after the first delivered report, so the delivered toast and header text appear once per
     * activity instance. The per-walker status still updates on every report.
     */
    boolean is_delivered_once = false;
    private int width;
    static boolean stop = false;
    public static String phoneWalkRequest;
    EditText walkWithMeContacts;
    RelativeLayout sendRequest, sentRequestWalkLayout, firstWalkWithMeLayout, halfLayout2, cancelWalk, lastWalkWithMeLayout,
            recipientWalkWithMeLayout, second_walker, first_walker, we_have_one_walker, we_have_two_walkers;
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    ShadowLayout shadowbutton;
    private static final String CHANNEL_ID = "com.ixledor.application";
    private int notificationId = 1000;
    CustomDialogClassGeneric cdd;
    private WalkWithMeSetUp walkWithMeSetUp;
    TextView clearEditText, muted_text, automatically_ends, load_text, request_sent, timeAgoText, timeAgoText2,
            automatically_ends_recipient, value_speed, value_bearing, value_accuracy, walkerName, walkerName2, walkerPhone2,
            walkerPhone, walker_last_seen, walker_last_seen2, walker_last_seen_active, walker_last_seen_active_second,
            walkerName_active_second, walkerName2_active_second, walker_last_seen_active2_second,
            walking_title, last_updated, walkerName_active, walking_with;
    ImageView notificationNews, menu, profile_pic;
    static ImageView muted_logo, imageView1, imageView2, ic_tick_status, ic_tick_status2, imageView1_active,
            imageView1_active_second, imageView2_active_second;
    LottieAnimationView loader;
    private LottieAnimationView loaderMap, loaderMap1;
    LinearLayout ends, relativeLoader, relativeLoader1, layout_map, layout_mapRecipent;
    Button endWalkRecipient, proceed;
    private Button endWalk;
    String phoneIntent, nameIntent, phoneIntent2, nameIntent2, currentPhoneNumber, phoneIntentAccept;
    /**
     * Recipient numbers for the current SMS batch: walker one first, and walker two only when
     * stored. It is static, so onResume empties it before refilling, and mMessageSentCount indexes
     * into it.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    /**
     * Locality from the last geocoder result. It is written on the geocoder thread and read by
     * GeocoderHandler as a fallback address.
     */
    static String addressLocality = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences.Editor credentialsEditor;
    String timeAgo1;
    String timeAgo2;
    /**
     * Wall-clock time of the latest status change for each walker. StatusTimerTask reads these
     * every 5 seconds through timeAgo, and onResume resets both to now when the sent screen is
     * restored.
     */
    public static long timeProvider, contactTime1, contactTime2;
    /**
     * When true, getLocation subscribes to continuous updates. When false, it takes one last-known
     * fix and subscribes only if that fix is null. onCreate sets it when GPS is on, and
     * onActivityResult sets it once GPS has been enabled.
     */
    private boolean isContinue = false;
    /**
     * Set by the GpsUtils callback and by onActivityResult. onCreate reads it right after the
     * GpsUtils call to decide whether to start location at once.
     */
    private boolean isGPS = false;
    String firstWalkerPhone;
    /**
     * Set after the first RESULT_OK sent report, so the success toast and the "Request sent to:"
     * header appear once per activity instance.
     */
    boolean is_sent_once;
    StatusTimerTask updateStatus1, updateStatus2;
    StatusTimerTaskLastSeen updateStatusLastSeen1, updateStatusLastSeen2;
    /**
     * Guards onWindowFocusChanged so its entry animations and click wiring run only on the first
     * focus gain, not each time focus returns.
     */
    boolean hasAnimationStarted;
    public static Intent intent;
    /**
     * myPlaceSender is the position the marker tasks draw. On the sender side it is the device's
     * own fix; on the recipient side it is the sender's coordinates from the server. Both sides
     * write this same field.
     */
    private LatLng myPlace, myPlaceSender;
    /**
     * mMap is the sender map from R.id.map and mapRecipent is the recipient map. Each marker task
     * returns early while its map is still null.
     */
    private GoogleMap mMap, mapRecipent;
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    Timer timer1, timer2, lastSeenTimer1, lastSeenTimer2;
    /**
     * Per-walker SMS status: Sent, Failed or Delivered after a report. The initial text matches no
     * branch in StatusTimerTask, so the rows stay as onResume left them until a report comes in.
     */
    public static String statusEmerg1 = "Not Available", statusEmerg2 = "Not Available";
    /**
     * Id from the last get_walker_location entry. LoadMarkerRecipient uses it to fetch that user's
     * marker image.
     */
    String sender_id = "";
    private LocationRequest locationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    String lastSeen1, lastSeen2;
    public static String message;
    /**
     * txtBody is the invitation text that sendNextMessage reuses for every recipient after the
     * first. It must be set before startSendMessages runs.
     */
    private String text_message, txtBody;
    int n;
    /**
     * State of the SMS chain. count is the number of sends issued; mMessageSentCount is the index
     * of the recipient being sent to. mMessageSentParts counts sent reports against
     * mMessageSentTotalParts, the part count of the last divided message.
     */
    private int count, mMessageSentParts, mMessageSentTotalParts, mMessageSentCount;
    boolean sent;
    /**
     * receiver handles SMS_DELIVERED and receiverTwo handles SMS_SENT. Both are replaced for each
     * batch and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver, receiverTwo;
    /**
     * Set only while mConnection is bound. Every use checks serviceBound first.
     */
    private WalkerService walkerService;
    /**
     * Instance of the walk service, set through serviceConnection and cleared on disconnect.
     * startTracking calls into it, so it must be bound first.
     */
    public WalkWithMeService gpsService;
    public boolean mTracking = false;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop.
     * updateUITimer and onStop check it before touching walkerService.
     */
    private boolean serviceBound;
    private LocationCallback locationCallback;
    /**
     * Request code for the fine-location prompt in startTracking. A grant makes
     * onRequestPermissionsResult call startTracking again.
     */
    private final int PERMISSION_REQUEST_CODE = 200;
    boolean is_past_walker = false;

    // Monitors the state of the connection to the service.
    private ServiceConnection mConnection = new ServiceConnection() {

        // Runs on the main thread after the bindService call in onStart. The cast works because
        // WalkerService returns its own RunServiceBinder from onBind. background() reverses the
        // foreground() call that onStop makes while a timer runs. The one-second loop resumes only
        // if the service reports its timer as running.
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            if (Log.isLoggable(TAG, Log.VERBOSE))
                Log.v(TAG, "Service bound");
            WalkerService.RunServiceBinder binder = (WalkerService.RunServiceBinder) service;
            walkerService = binder.getService();
            serviceBound = true;
            walkerService.background();

            if (walkerService.isTimerRunning()) {
                updateUIStartRun();
            }
        }

        // The system calls this when the service's process is lost, not on unbindService. After
        // it, updateUITimer and onStop skip the service.
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            if (Log.isLoggable(TAG, Log.VERBOSE))
                Log.v(TAG, "Service disconnect");
            serviceBound = false;
        }

    };

    // Starts tracking once the walk service is connected.
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Connection for WalkWithMeService, bound from onResume while this user has a walk id. The
        // class-name check keeps any other service's binder from being cast to
        // LocationServiceBinder, and tracking starts as soon as the binder arrives.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            String name = className.getClassName();
            System.out.println("Service connected+++");
            if (name.endsWith("WalkWithMeService")) {
                gpsService = ((WalkWithMeService.LocationServiceBinder) service).getService();
                startTracking();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().endsWith("WalkWithMeService")) {
                gpsService = null;
            }
        }
    };

    public WalkWithMeHome() {
    }

    /**
     * Posts the first refresh message at once, and UIUpdateHandler then reposts it every second.
     * Each call starts one more chain of reposts; updateUIStopRun removes all of them.
     */
    private void updateUIStartRun() {
        mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    /**
     * Removes every pending refresh message. Each tick is posted by the one before it, so this
     * ends the loop. onStop calls it before unbinding the service.
     */
    private void updateUIStopRun() {
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
    }

    /**
     * One tick of the loop. It asks WalkerService to register its GPS listener, which stores fixes
     * in shared preferences, and then posts the stored fix to the server. While unbound it does
     * nothing.
     */
    private void updateUITimer() {
        // Request location updates from the service and push the stored location
        if (serviceBound) {
            System.out.println("Elapsed Time has been called");
            walkerService.elapsedTime();
            updateWalkWithMeLocation();
        }

    }


    /**
     * Starts WalkerService before binding so the service outlives the unbind in onStop. The bind
     * uses flag 0, so it only connects to the instance already started and does not create one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Starting and binding service");
        }

        Intent i = new Intent(this, WalkerService.class);

        // Starts the service if it's not already running
        startService(i);
        bindService(i, mConnection, 0);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loop stops first, so no tick reaches walkerService after it is unbound below.
        updateUIStopRun();

        if (serviceBound) {
            // If a timer is active, foreground the service, otherwise kill the service
            if (walkerService.isTimerRunning()) {
                walkerService.foreground();
            } else {
                stopService(new Intent(this, WalkerService.class));
            }
            // Unbind the service
            unbindService(mConnection);
            serviceBound = false;
        }

    }

    /**
     * Tears down what onCreate, registerBroadCastReceivers, onResume and the proceed click set up.
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * why those calls sit inside try.
     */
    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // The SMS receivers registered on this screen go with it.
        try {
            if (receiverTwo != null) unregisterReceiver(receiverTwo);
            if (receiver != null) unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // So do its status timers and the walk service binding that each resume made.
        if (timer1 != null) timer1.cancel();
        if (timer2 != null) timer2.cancel();
        if (lastSeenTimer1 != null) lastSeenTimer1.cancel();
        if (lastSeenTimer2 != null) lastSeenTimer2.cancel();
        try {
            getApplication().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // Not bound: no walk of this user's was on at any resume.
        }
        super.onDestroy();
    }

    /**
     * Returns true only when fine and coarse location are both granted. WalkerService's listener
     * stores a fix only when this holds. The method is static so the nested service can call it
     * with its own context.
     */
    public static boolean checkLocationPermission(final Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Sets up both sides of the walk in one layout. It reads an invitation link if one is present,
     * wires the buttons, prepares location updates and loads past walkers. Which layout is visible
     * is decided later, in onResume and onWindowFocusChanged.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView because setTheme only affects views inflated
        // after it. The status bar colors below follow the same dark-mode flag.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_walk_with_me_home);
        // The checker reports changes through onInternetConnectivityChanged, which keeps
        // Constants.is_internet current for the send button. onDestroy removes this listener.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = WalkWithMeHome.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = WalkWithMeHome.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));

            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        menu = findViewById(R.id.menu);
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i18 = new Intent(WalkWithMeHome.this, Home.class);
                startActivity(i18);
            }
        });
        // Both map loaders play the same looping animation until a marker task hides their
        // container. The white asset is used in dark mode.
        loaderMap = findViewById(R.id.loaderMap);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            loaderMap.setAnimation("usalama_large_white.json");
        } else {
            loaderMap.setAnimation("usalama_large.json");
        }
        loaderMap.playAnimation();
        loaderMap.setRepeatCount(LottieDrawable.INFINITE);
        loaderMap.setRepeatMode(LottieDrawable.REVERSE);

        loaderMap1 = findViewById(R.id.loaderMap1);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            loaderMap1.setAnimation("usalama_large_white.json");
        } else {
            loaderMap1.setAnimation("usalama_large.json");
        }
        loaderMap1.playAnimation();
        loaderMap1.setRepeatCount(LottieDrawable.INFINITE);
        loaderMap1.setRepeatMode(LottieDrawable.REVERSE);
        // Every callback in this activity shares credentialsEditor. Each batch of writes ends with
        // apply, which saves asynchronously, while reads see the new values at once.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // An app link carries the invitation in its data URI, while another screen can pass it as
        // the "data" extra. prefix is only the first path segment and is used just for logging.
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        Uri data = null;
        String prefix = null;
        if (appLinkData != null) {

            data = getIntent().getData();
            List<String> params = data.getPathSegments();
            String firstParam = null;
            if (params.size() > 0) {
                firstParam = params.get(0);
            }
            prefix = firstParam;
        }

        String urlData = getIntent().getStringExtra("data");

        System.out.println("Daaaaaata " + data + " prefix " + prefix);

        String dataString = null;
        if (data != null) {
            dataString = data.toString();
        }

        // The extra wins; the link data is only used when no extra was passed
        if (urlData == null || urlData.equals("")) {
            urlData = dataString;
        }

        String[] values = null;
        if (urlData != null) {
            // The last path segment holds: sender name, sender phone, user id, walk id
            String last_step[] = urlData.split("/");
            // If the link ends with a slash, split drops the trailing empty piece. The last piece
            // is then the path word before it, which has no commas, and the length check below
            // rejects it.
            if (last_step.length > 0) {
                values = last_step[last_step.length - 1].split(",");
            }
        }

        // With fewer than four fields, the stored walk is left as it is. With four, this device
        // becomes the recipient: the sender's name (spaces sent as &), phone and the third field
        // are stored, and values[3] becomes walk_with_me_id_recipient for the server calls.
        // walk_with_me_id is blanked so the sender paths in the location callback and onResume
        // stay off.
        if (values != null && values.length >= 4) {
            senderWalkRequest = values[0];
            phoneWalkRequest = values[1];
            idWalkRequest = values[2];

            System.out.println("senderWalkRequest " + senderWalkRequest);

            credentialsEditor.putString("currently_walking_with_user_name", senderWalkRequest);
            credentialsEditor.putString("currently_walking_with_user_phone", phoneWalkRequest);
            credentialsEditor.putString("currently_walking_with_user_id", idWalkRequest);
            credentialsEditor.putString("walk_with_me_id_recipient", values[3]);
            credentialsEditor.putString("walk_with_me_id", "");
            credentialsEditor.putString("currently_walking_with_user", "true");
            credentialsEditor.apply();
        }

        firstWalkWithMeLayout = findViewById(R.id.firstWalkWithMeLayout);
        sentRequestWalkLayout = findViewById(R.id.sentRequestWalkLayout);
        lastWalkWithMeLayout = findViewById(R.id.lastWalkWithMeLayout);
        recipientWalkWithMeLayout = findViewById(R.id.recipientWalkWithMeLayout);
        halfLayout2 = findViewById(R.id.halfLayout2);
        shadowbutton = findViewById(R.id.shadowbutton);
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent i18 = new Intent(WalkWithMeHome.this, MyProfileActivity.class);
            i18.putExtra("FROM", "WalkWithMeHome");
            startActivity(i18);
            Animatoo.animateFade(WalkWithMeHome.this);
        });
        relativeLoader = findViewById(R.id.relativeLoader);
        relativeLoader1 = findViewById(R.id.relativeLoader1);
        endWalk = findViewById(R.id.endWalk);
        profile_pic = findViewById(R.id.profile_pic);
        notificationNews = findViewById(R.id.notificationNews);
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent i18 = new Intent(WalkWithMeHome.this, TabbedNewsLogsHome.class);
            i18.putExtra("FROM", "WalkWithMeHome");
            startActivity(i18);
            Animatoo.animateSlideLeft(WalkWithMeHome.this);
        });
        automatically_ends = findViewById(R.id.automatically_ends);
        automatically_ends_recipient = findViewById(R.id.automatically_ends_recipient);
        last_updated = findViewById(R.id.last_updated);
        cancelWalk = findViewById(R.id.cancelWalk);
        layout_map = findViewById(R.id.layout_map);
        layout_mapRecipent = findViewById(R.id.layout_mapRecipent);
        ends = findViewById(R.id.ends);
        first_walker = findViewById(R.id.first_walker);
        second_walker = findViewById(R.id.second_walker);
        endWalkRecipient = findViewById(R.id.endWalkRecipient);

        walking_with = findViewById(R.id.walking_with);
        value_speed = findViewById(R.id.value_speed);
        value_bearing = findViewById(R.id.value_bearing);
        value_accuracy = findViewById(R.id.value_accuracy);
        // The invitation encodes spaces in the sender's name as &, so they are turned back into
        // spaces for display. For First&Last this shows "First Last".
        walking_with.setText(Constants.credentialsSharedPreferences.getString("currently_walking_with_user_name", "").replace('&', ' '));
        request_sent = findViewById(R.id.request_sent);

        // onMapReady fills mMap from this fragment. Until it runs, LoadMarkerSender returns
        // without drawing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // The recipient map is requested only on the recipient side. For a sender, mapRecipent
        // stays null and getWalkerLocation does nothing.
        if (Constants.credentialsSharedPreferences.getString("currently_walking_with_user", "").equals("true")) {
            SupportMapFragment mapFragmentRecipent = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_Recipent);
            if (mapFragmentRecipent != null) {
                // The walker's map is marked before onMapReady sets it up, so the two maps stay
                // apart.
                mapFragmentRecipent.getMapAsync(googleMap -> {
                    mapRecipent = googleMap;
                    onMapReady(googleMap);
                });
            }
        }

        walkerName = findViewById(R.id.walkerName);
        walkerName2 = findViewById(R.id.walkerName2);
        walkerPhone2 = findViewById(R.id.walkerPhone2);
        walkerPhone = findViewById(R.id.walkerPhone);
        walker_last_seen = findViewById(R.id.walker_last_seen);
        walker_last_seen2 = findViewById(R.id.walker_last_seen2);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        ic_tick_status = findViewById(R.id.ic_tick_status);
        ic_tick_status2 = findViewById(R.id.ic_tick_status2);
        timeAgoText = findViewById(R.id.timeAgoText);
        timeAgoText2 = findViewById(R.id.timeAgoText2);
        proceed = findViewById(R.id.proceed);
        imageView1_active = findViewById(R.id.imageView1_active);
        imageView1_active_second = findViewById(R.id.imageView1_active_second);
        imageView2_active_second = findViewById(R.id.imageView2_active_second);
        we_have_one_walker = findViewById(R.id.we_have_one_walker);
        we_have_two_walkers = findViewById(R.id.we_have_two_walkers);
        walkerName_active = findViewById(R.id.walkerName_active);
        walkerName_active_second = findViewById(R.id.walkerName_active_second);
        walkerName2_active_second = findViewById(R.id.walkerName2_active_second);
        walker_last_seen_active = findViewById(R.id.walker_last_seen_active);
        walker_last_seen_active_second = findViewById(R.id.walker_last_seen_active_second);
        walker_last_seen_active2_second = findViewById(R.id.walker_last_seen_active2_second);

        walking_title = findViewById(R.id.walking_title);


        // Opens the END_WALK confirmation, built anew on each tap with a dimmed window animation.
        // The back key can cancel it.
        PushDownAnim.setPushDownAnimTo(cancelWalk).setOnClickListener(view -> {

            cdd = new CustomDialogClassGeneric("Confirmation", "END_WALK", WalkWithMeHome.this, "", "", "");
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

            cdd.setCancelable(true);
            if (!cdd.isShowing()) {
                cdd.show();
            }
        });

        // The end button of the active-walk layout opens the same END_WALK confirmation as
        // cancelWalk.
        PushDownAnim.setPushDownAnimTo(endWalk).setOnClickListener(view -> {

            cdd = new CustomDialogClassGeneric("Confirmation", "END_WALK", WalkWithMeHome.this, "", "", "");
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

            cdd.setCancelable(true);
            if (!cdd.isShowing()) {
                cdd.show();
            }
        });

        // Asks for SEND_SMS up front, so sending later does not have to wait for the prompt.
        checkForSmsPermission();

        // A stored picture URL is used first; otherwise the image is looked up on the server by
        // user_id. Picasso loads it off the main thread and centre-crops it into the view.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit()
                    .centerCrop().placeholder(yourDrawable).into(profile_pic);
        } else {
            Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").placeholder(yourDrawable).fit()
                    .centerCrop().into(profile_pic);
        }
        clearEditText = findViewById(R.id.clearEditText);
        muted_logo = findViewById(R.id.muted_logo);
        loader = findViewById(R.id.loader);
        load_text = findViewById(R.id.load_text);
        checkForSmsPermission();
        muted_text = findViewById(R.id.muted_text);
        rv = findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

        // High accuracy with a 60-second interval and a 15-second fastest interval, so fixes
        // arrive at most once every 15 seconds. Each fix drives the server updates in
        // locationCallback.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(60 * 1000);
        locationRequest.setFastestInterval(15 * 1000);

        new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                // turn on GPS
                isGPS = isGPSEnable;
            }
        });


        // Runs for each batch of fused fixes. Each fix is stored in shared preferences and
        // geocoded into current_user_address, then goes to whichever side applies. A sender with a
        // walk id posts it and refreshes last seen and its own marker. A recipient fetches the
        // sender's position instead.
        locationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // location is received
                if (locationResult == null) {
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                        myPlaceSender = new LatLng(wayLatitude, wayLongitude);

                        // Geocoding runs on its own thread, and GeocoderHandler writes the address
                        // later. The post below can therefore still carry the previous address.
                        getAddressFromLocation(location, WalkWithMeHome.this, new GeocoderHandler());

                        credentialsEditor.putString("latitude", String.valueOf(location.getLatitude()));
                        credentialsEditor.putString("longitude", String.valueOf(location.getLongitude()));
                        credentialsEditor.putString("location_accuracy", String.valueOf(location.getAccuracy()));
                        credentialsEditor.putString("speed", String.valueOf(location.getSpeed()));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            credentialsEditor.putString("speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                        } else {
                            credentialsEditor.putString("speed_accuracy", "0");
                        }
                        credentialsEditor.putString("bearing", String.valueOf(location.getBearing()));
                        credentialsEditor.putString("altitude", String.valueOf(location.getAltitude()));
                        credentialsEditor.apply();

                        // An empty walk_with_me_id means this user has set up no walk, so nothing
                        // is sent.
                        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
                            updateWalkWithMeLocation(location);
                            getLastSeen();
                            relativeLoader.setVisibility(View.VISIBLE);
                            new LoadMarkerSender().execute();
                        }

                        // Here the device's own fix only triggers the update. getWalkerLocation
                        // replaces myPlaceSender with the sender's coordinates from the server
                        // before the recipient marker is drawn.
                        if (Constants.credentialsSharedPreferences.getString("currently_walking_with_user", "").equals("true")) {
                            relativeLoader1.setVisibility(View.VISIBLE);
                            System.out.println("Maps for recipient");
                            getWalkerLocation();
                            updateLastSeen();
                        }
                    }
                }
            }
        };
        // Without GPS the rest of the screen is still set up; onActivityResult starts the
        // location updates once GPS is turned on.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
        } else {
            isContinue = true;
            getLocation();
        }
        // The list is created before getAllWalkers runs, and getAllWalkers clears and fills it in
        // place.
        walkers = new ArrayList<>();
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        getAllWalkers();

        // Clearing the field also clears both walker slots, so the next card taps start again at
        // walker one.
        PushDownAnim.setPushDownAnimTo(clearEditText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walkWithMeContacts.setText("");
                credentialsEditor.putString("walker_one_name", "");
                credentialsEditor.putString("walker_one_phone", "");
                credentialsEditor.putString("walker_two_name", "");
                credentialsEditor.putString("walker_two_phone", "");
                credentialsEditor.apply();
            }
        });

        walkWithMeContacts = findViewById(R.id.walkWithMeContacts);
        // Opens the contact picker. The field is emptied first, and onResume refills it from the
        // stored walker names when this screen returns.
        PushDownAnim.setPushDownAnimTo(walkWithMeContacts).setOnClickListener(view -> {
            walkWithMeContacts.setText("");
            Intent intent = new Intent(WalkWithMeHome.this, WalkerContacts.class);
            startActivity(intent);
            Animatoo.animateSlideUp(WalkWithMeHome.this);
        });

        sendRequest = findViewById(R.id.sendRequest);
        // The send button checks three things in order: internet, a non-empty selection and a
        // stored first walker. Only when all pass does it reset the walk flags, blank
        // walk_with_me_id and open WalkWithMeSetUp. A field with text but no stored first walker
        // is emptied and shows an error toast.
        PushDownAnim.setPushDownAnimTo(sendRequest).setOnClickListener(view -> {


            if (!Constants.is_internet) {
                n = n + 1;
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(WalkWithMeHome.this, R.color.black));
                TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                textView.setTypeface(font);
                snackbar.setAction("Dismiss", view12 -> snackbar.dismiss());
                snackbar.show();
            } else if (!walkWithMeContacts.getText().toString().equals("")) {

                // Walker two is optional; only walker one's name and phone are required.
                if (!Constants.credentialsSharedPreferences.getString("walker_one_name", "").equals("") && !Constants.credentialsSharedPreferences.getString("walker_one_phone", "").equals("")) {
                    System.out.println("Values Walkers name" + Constants.credentialsSharedPreferences.getString("walker_one_name", "") + "," + Constants.credentialsSharedPreferences.getString("walker_two_name", ""));
                    System.out.println("Values Walkers phone" + Constants.credentialsSharedPreferences.getString("walker_one_phone", "") + "," + Constants.credentialsSharedPreferences.getString("walker_two_phone", ""));
                    // sentRequestWalkLayout true with alreadySentWalkRequest false is the state in
                    // which onResume sends the invitations once a walk id is stored.
                    credentialsEditor.putString("sentRequestWalkLayout", "true");
                    credentialsEditor.putString("lastWalkLayout", "false");
                    credentialsEditor.putString("alreadySentWalkRequest", "false");
                    credentialsEditor.putString("walk_with_me_id", "");
                    credentialsEditor.apply();
                    walkWithMeSetUp = new WalkWithMeSetUp(WalkWithMeHome.this);
                    Objects.requireNonNull(walkWithMeSetUp.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    walkWithMeSetUp.show();
                    walkWithMeSetUp.setCancelable(true);
                } else {
                    walkWithMeContacts.setText("");
                    FBCustomToast cu = new FBCustomToast(WalkWithMeHome.this);
                    cu.setMsg("There was a problem, try again");
                    cu.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_info));
                    cu.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                    Typeface face = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                    cu.setTypeface(face);
                    cu.show();
                }


            } else {
                FBCustomToast cu = new FBCustomToast(WalkWithMeHome.this);
                cu.setMsg("Please select person to walk with");
                cu.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_info));
                cu.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                cu.setTypeface(face);
                cu.show();
            }

        });

    }

    /**
     * Fire-and-forget ping for the recipient: posts walk_with_me_id_recipient and user_id to
     * update_last_seen. The response is only logged and errors are ignored, so a failed ping
     * simply waits for the next fix or resume.
     */
    private void updateLastSeen() {

        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.update_last_seen, response -> {
            System.out.println("get_last_seen " + response);

        }, error -> {
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id_recipient", ""));
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                return params;
            }
        };
        // Every request in this activity goes through the app's shared queue, with the timeout and
        // retry count from Constants and Volley's default backoff multiplier.
        RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Recipient fetch of the sender's position, skipped until the recipient map is ready. Each
     * entry in "coordinates" updates the speed, bearing, accuracy, update time and end time labels
     * and starts a marker task. An empty array means the walk is over.
     */
    private void getWalkerLocation() {
        if (mapRecipent != null) {

            StringRequest sr = new StringRequest(Request.Method.POST,
                    Constants.get_walker_location, response -> {
                System.out.println("get_walker_location " + response);
                updateLastSeen();

                try {

                    JSONObject jObject = new JSONObject(response);
                    JSONArray aArray = jObject.getJSONArray("coordinates");

                    if (aArray.length() > 0) {
                        for (int i = 0; i < aArray.length(); i++) {
                            JSONObject json_data = aArray.getJSONObject(i);
                            myPlaceSender = new LatLng(Double.parseDouble(json_data.getString("sender_latitude")),
                                    Double.parseDouble(json_data.getString("sender_longitude")));

                            sender_id = json_data.getString("sender_id");

                            // Speed is shown as the server sent it, with km/hr appended, so 4.2
                            // shows as 4.2km/hr. No unit conversion happens here.
                            value_speed.setText(String.format("%skm/hr", json_data.getString("sender_speed")));
                            value_bearing.setText(json_data.getString("sender_bearing"));
                            value_accuracy.setText(String.format("%sm", json_data.getString("sender_location_accuracy")));

                            last_updated.setText(String.format("Last updated %s", json_data.getString("updated_at")));
                            automatically_ends_recipient.setText(json_data.getString("expiration_time"));

                            new LoadMarkerRecipient().execute();

                        }
                    } else {
                        // Clears the four recipient keys so later resumes and fixes treat this
                        // device as not walking. It then shows a WALK_ENDED dialog that cannot be
                        // cancelled.
                        credentialsEditor.putString("currently_walking_with_user_name", "");
                        credentialsEditor.putString("currently_walking_with_user_phone", "");
                        credentialsEditor.putString("currently_walking_with_user_id", "");
                        credentialsEditor.putString("currently_walking_with_user", "");
                        credentialsEditor.apply();
                        cdd = new CustomDialogClassGeneric("Walk Ended", "WALK_ENDED", WalkWithMeHome.this, "", "", "");
                        Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

                        cdd.setCancelable(false);
                        if (!cdd.isShowing()) {
                            if (getApplicationContext() != null) {
                                cdd.show();
                            }
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }, error -> {
            }) {
                // Sends the walk id taken from the invitation link, not this user's own
                // walk_with_me_id.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    System.out.println("WOOOOOOOOOORK " + Constants.credentialsSharedPreferences.getString("walk_with_me_id_recipient", ""));
                    params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id_recipient", ""));
                    params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                    return params;
                }
            };

            RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
            RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                    Constants.MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            sr.setRetryPolicy(policy);
            queue.add(sr);
        }
    }

    /**
     * Needs fine location. Without it, the prompt is shown with PERMISSION_REQUEST_CODE, and a
     * grant calls this method again. gpsService must already be bound, which holds for both
     * callers. mTracking records that the walk service was told to track.
     */
    public void startTracking() {
        System.out.println("We are tracking.....");
        if (ContextCompat.checkSelfPermission(
                getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            gpsService.startTracking();
            mTracking = true;
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * Formats the gap between two epoch-millisecond times, checking units from small to large. 3
     * 000 ms gives "Just now", 45 000 ms "45 secs ago", 90 000 ms "1 min ago" and 7 200 000 ms "2
     * hrs ago"; three days gives "3 days ago".
     */
    private String timeAgo(long date, long newDate) {
        // Calculate difference in milliseconds
        long diff = newDate - date;

        long diffSeconds = diff / 1000;
        long diffMinutes = diffSeconds / 60;
        long diffHours = diffMinutes / 60;
        long diffDays = diffHours / 24;

        // Integer division truncates, so 5 999 ms counts as 5 seconds and is still "Just now",
        // while 6 000 ms gives "6 secs ago".
        if (diffSeconds <= 5 && diffMinutes == 0 && diffHours == 0 && diffDays == 0) {
            return "Just now";
        }

        if (diffSeconds > 5 && diffMinutes == 0 && diffHours == 0 && diffDays == 0) {
            return diffSeconds + " secs ago";
        }

        if (diffMinutes > 0 && diffHours == 0 && diffDays == 0) {
            if (diffMinutes == 1) {
                return diffMinutes + " min ago";
            } else {
                return diffMinutes + " mins ago";
            }
        }
        if (diffHours > 0 && diffDays == 0) {
            if (diffHours == 1) {
                return diffHours + " hr ago";
            } else {
                return diffHours + " hrs ago";
            }
        }

        // Only gaps of up to four days are shown as relative. From five days on, the earlier time
        // is shown as day and short month, in the default locale and time zone.
        if (diffDays > 0 && diffDays <= 4) {
            if (diffDays == 1) {
                return diffDays + " day ago";
            } else {
                return diffDays + " days ago";
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        return sdf.format(new Date(date));
    }

    /**
     * Builds a new adapter over the current walkers list each time and sets this activity as its
     * listener, so card taps reach onCardClicked.
     */
    private void initializeData() {
        walkerAdapter = new WalkerAdapter(walkers);
        rv.setAdapter(walkerAdapter);
        walkerAdapter.setListener(this);
    }

    /**
     * Called once for each map fragment, and both maps get the same setup. The my-location button
     * moves to the top, a light or dark style comes from string resources, and zoom controls and
     * this activity's marker click listener are turned on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Each fragment hands its own map here; the walker's map is already in mapRecipent.
        if (googleMap != mapRecipent) {
            mMap = googleMap;
        }

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Move the map's my-location button to the top
        View locationButton = ((View) WalkWithMeHome.this.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // The first call clears any earlier ALIGN_PARENT_TOP rule before it is set to TRUE. The
        // margins are raw pixels, 280 from the top and from the right, so the gap in dp shrinks on
        // denser screens.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.setMargins(0, 280, 280, 0);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
        } else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * Draws bmp2 over a copy of bmp1, at pixel offset (24, 26) from the top left. The result keeps
     * bmp1's size and config, so any part of bmp2 past bmp1's edge is cut off.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);

        canvas.drawBitmap(bmp2, 24, 26, null);
        return bmOverlay;
    }

    /**
     * Sender side: posts this user's walk_with_me_id and reads back a last_seen value for each
     * walker, storing the first two in order. The labels are then set from shared preferences even
     * when the response fails to parse, so they keep the last stored values.
     */
    private void getLastSeen() {

        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.get_last_seen, response -> {
            System.out.println("get_last_seen " + response);


            try {

                JSONObject jObject = new JSONObject(response);
                JSONArray aArray = jObject.getJSONArray("walkers");

                if (aArray.length() > 0) {
                    for (int i = 0; i < aArray.length(); i++) {
                        JSONObject json_data = aArray.getJSONObject(i);

                        // Index 0 is stored as walker one and index 1 as walker two; any further
                        // entries are ignored.
                        if (i == 0) {

                            credentialsEditor.putString("walk_with_me_last_seen_one", json_data.getString("last_seen"));
                        }
                        if (i == 1) {

                            credentialsEditor.putString("walk_with_me_last_seen_two", json_data.getString("last_seen"));
                        }
                    }

                    credentialsEditor.apply();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // walker_last_seen_active belongs to the one-walker layout and the _second labels to
            // the two-walker layout, so walker one's value is shown in both.
            walker_last_seen_active.setText(String.format("Last seen %s", Constants.credentialsSharedPreferences.getString("walk_with_me_last_seen_one", "")));
            walker_last_seen_active_second.setText(String.format("Last seen %s", Constants.credentialsSharedPreferences.getString("walk_with_me_last_seen_one", "")));
            walker_last_seen_active2_second.setText(String.format("Last seen %s", Constants.credentialsSharedPreferences.getString("walk_with_me_last_seen_two", "")));
        }, error -> {
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id", ""));

                return params;
            }
        };
        RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    // Resource names can't be a digit or a dot, so those map to spelled-out drawables
    private String getLetterPic(String firstLetter) {
        // Builds an android.resource URI naming a drawable after the given string. Letters pass
        // through as they are, so "k" names drawable k, while a dot or digit is spelled out, so
        // "7" names seven. A drawable that does not exist fails to open, and the callers then use
        // man_default.
        String letterPath = "android.resource://com.ixledor.application/drawable/" + firstLetter;
        if (".".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/dot";
        }
        if ("0".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/zero";
        }
        if ("1".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/one";
        }
        if ("2".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/two";
        }
        if ("3".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/three";
        }
        if ("4".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/four";
        }
        if ("5".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/five";
        }
        if ("6".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/six";
        }
        if ("7".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/seven";
        }
        if ("8".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/eight";
        }
        if ("9".equals(firstLetter)) {
            letterPath = "android.resource://com.ixledor.application/drawable/nine";
        }
        return letterPath;
    }


    /**
     * Draws this user's marker on the sender map. The background step downloads a marker image by
     * user_id and falls back to a letter image for the first character of the stored name. The UI
     * step rounds its corners, sets it into the marker holder and places it at myPlaceSender.
     */
    private class LoadMarkerSender extends AsyncTask<String, Void, Bitmap> {

        /**
         * Shows the map loader again, in case an earlier run of a marker task hid it.
         */
        protected void onPreExecute() {
            relativeLoader.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the main thread, so it only reads shared preferences and the network. A failed
         * or undecodable first download leaves myBitmap null, because decodeStream returns null
         * for data it cannot decode, and that triggers the letter fallback.
         */
        protected Bitmap doInBackground(String... urls) {

            InputStream in;
            Bitmap myBitmap = null;

            try {

                URL url = new URL("https://app.walkapp.example/android/client/markerImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();

            } catch (IOException e) {
                // no marker image, fall back to the letter image
            }

            // With no stored name, the fallback is skipped. The task then returns null, and a
            // plain default marker is drawn.
            if (myBitmap == null && !Constants.credentialsSharedPreferences.getString("name", "").isEmpty()) {
                try {

                    // The name is lowercased first, so a name starting with M asks for the m
                    // image.
                    URL url = new URL("https://app.walkapp.example/android/client/letters/" + Constants.credentialsSharedPreferences.getString("name", "").toLowerCase().
                            charAt(0) + ".png");

                    System.out.println("URL*** Letter " + url);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    in = connection.getInputStream();
                    myBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();

                    return myBitmap;

                } catch (IOException e) {
                    return null;
                }
            }

            return myBitmap;
        }

        /**
         * Each run clears the whole map before adding one marker, so only the latest marker stays.
         */
        protected void onPostExecute(Bitmap result) {
            if (mMap == null) {
                return;
            }
            mMap.clear();
            relativeLoader.setVisibility(View.INVISIBLE);

            // The location callback sets myPlaceSender before starting this task, so it is not
            // null here.
            LatLng latLng = new LatLng(myPlaceSender.latitude, myPlaceSender.longitude);
            Marker mMarker;

            if (result != null) {


                DisplayMetrics displayMetrics = WalkWithMeHome.this.getResources().getDisplayMetrics();

                double curDensity = displayMetrics.density;
                // Image size and corner radius scale with screen density. At density 2.0 the side
                // is 27.43 × 2 = 54.86, rounded to 55 px, and the radius is 3.05 × 2 = 6.1 px.
                double heightDash = 27.428571428571 * curDensity;

                double roundRat = (3.047619 * curDensity);

                System.out.println("CurDensity " + displayMetrics.density);

                // Scaling runs without filtering, and the result is forced square even when the
                // source is not.
                result = roundCornerImage(Bitmap.createScaledBitmap(result, (int) Math.round(heightDash), (int) Math.round(heightDash), false), (float) roundRat);

                // The holder drawable is the base, so the final marker has the holder's size, and
                // overlay places the photo at (24, 26) inside it.
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                Bitmap mutableBitmap = overlay(originalBitmap, result);
                BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromBitmap(mutableBitmap);
                mMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("My Position").snippet("").icon(defaultMarker));

            } else {
                mMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("My Position"));

            }

            // The camera moves to the marker at zoom 15 only while the sender map is visible; a
            // hidden map keeps its current view.
            if (layout_map.getVisibility() == View.VISIBLE) {
                System.out.println("Maps for sender is visible");

                mMap
                        .animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15.0f));
            }
        }

        /**
         * Returns an ARGB_8888 copy of raw with corners of the given radius. The canvas starts
         * fully transparent and an opaque rounded rectangle is drawn on it. SRC_IN then draws raw
         * only where that rectangle is opaque, so the corners stay transparent and the paint color
         * itself never shows.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#" + "000000"));
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);

            canvas.drawRoundRect(rectF, round, round, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }
    }

    /**
     * Recipient version of LoadMarkerSender. The image is looked up by sender_id from the last
     * server fetch, the letter fallback uses the stored sender name, and the marker goes on
     * mapRecipent, titled with that name.
     */
    private class LoadMarkerRecipient extends AsyncTask<String, Void, Bitmap> {

        protected void onPreExecute() {
            relativeLoader1.setVisibility(View.VISIBLE);
        }

        protected Bitmap doInBackground(String... urls) {

            InputStream in;
            Bitmap myBitmap = null;

            try {

                URL url = new URL("https://app.walkapp.example/android/client/markerImages/" + sender_id + ".JPG");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();

            } catch (IOException e) {
                // no marker image, fall back to the letter image
            }

            // Only the first character of the stored sender name is used; a blank name skips the
            // fallback and leaves a plain marker.
            if (myBitmap == null && !Constants.credentialsSharedPreferences.getString("currently_walking_with_user_name", "").isEmpty()) {
                try {

                    URL url = new URL("https://app.walkapp.example/android/client/letters/" + Constants.credentialsSharedPreferences.getString("currently_walking_with_user_name", "").toLowerCase().
                            charAt(0) + ".png");

                    System.out.println("URL*** Letter " + url);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    in = connection.getInputStream();
                    myBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();

                    return myBitmap;

                } catch (IOException e) {
                    return null;
                }
            }

            return myBitmap;
        }

        /**
         * Returns early until the recipient map exists. mapRecipent is set in the fragment
         * callback before onMapReady runs.
         */
        protected void onPostExecute(Bitmap result) {
            if (mapRecipent == null) {
                return;
            }
            mapRecipent.clear();
            relativeLoader1.setVisibility(View.INVISIBLE);

            // Here myPlaceSender holds the sender's coordinates from the server, set just before
            // getWalkerLocation started this task.
            LatLng latLng = new LatLng(myPlaceSender.latitude, myPlaceSender.longitude);
            Marker mMarker;

            if (result != null) {

                DisplayMetrics displayMetrics = WalkWithMeHome.this.getResources().getDisplayMetrics();

                double curDensity = displayMetrics.density;
                double heightDash = 27.428571428571 * curDensity;

                double roundRat = (3.047619 * curDensity);

                System.out.println("CurDensity " + displayMetrics.density);

                result = roundCornerImage(Bitmap.createScaledBitmap(result, (int) Math.round(heightDash), (int) Math.round(heightDash), false), (float) roundRat);

                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                Bitmap mutableBitmap = overlay(originalBitmap, result);
                BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromBitmap(mutableBitmap);
                mMarker = mapRecipent.addMarker(new MarkerOptions().position(latLng)
                        .title(Constants.credentialsSharedPreferences.getString("currently_walking_with_user_name", "").replace("&", " "))
                        .snippet("").icon(defaultMarker));

            } else {
                // Without an image, the default marker is used and titled "My Position", not the
                // sender's name.
                mMarker = mapRecipent.addMarker(new MarkerOptions().position(latLng).title("My Position"));

            }

            if (layout_mapRecipent.getVisibility() == View.VISIBLE) {
                System.out.println("Maps for sender is visible");
                mapRecipent.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15.0f));
            }
        }

        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#" + "000000"));
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);

            canvas.drawRoundRect(rectF, round, round, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }
    }


    /**
     * Takes the result of getAddressFromLocation on the looper of the thread that created the
     * handler. It stores a short form of the address as current_user_address, which the next
     * location post sends as my_address.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            // A "what" of 1 carries the address in the bundle. Any other value, including 0 when
            // geocoding failed, leaves the address null.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }

            if (locationAddress != null) {

                // Only the part before the first comma is kept. For the result "12 Main St,
                // Central, Central", the split yields "12 Main St", which is stored as "Near 12
                // Main St".
                if (locationAddress.contains(",")) {
                    String[] splitArrayFirst = locationAddress.split(",");
                    String firstSlice = splitArrayFirst[0];
                    String[] splitArraySecond = firstSlice.split(",");
                    if (firstSlice.contains(",")) {
                        locationAddress = "Near " + firstSlice.split(",")[0];
                    } else {
                        locationAddress = "Near " + firstSlice;
                    }
                } else {

                    if (locationAddress != "" || locationAddress != " ") {
                        locationAddress = "Near " + locationAddress;
                    }
                }

                if (locationAddress.equals("") || locationAddress.equals(",")) {
                    locationAddress = addressLocality;
                }
            }

            // On failure a null address is written. SharedPreferences treats putString with null
            // as removing the key, so readers then get their empty default.
            credentialsEditor.putString("current_user_address", locationAddress);
            credentialsEditor.apply();
            System.out.println("TesterXY " + locationAddress);
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour: the info window opens and the
     * camera centres on the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep the activity
     * itself alive. Each handled tick runs one updateUITimer and posts the next tick 1000 ms
     * later, so the loop runs until its pending message is removed.
     */
    static class UIUpdateHandler extends Handler {

        private final static int UPDATE_RATE_MS = 1000;
        private final WeakReference<WalkWithMeHome> activity;

        UIUpdateHandler(WalkWithMeHome activity) {
            this.activity = new WeakReference<WalkWithMeHome>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            if (MSG_UPDATE_TIME == message.what) {
                if (Log.isLoggable(TAG, Log.VERBOSE))
                    Log.v(TAG, "updating time");

                activity.get().updateUITimer();
                sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_RATE_MS);
            }
        }

    }

    /**
     * Builds a walk notification that names walker one and, when stored, walker two. Tapping it or
     * View opens this activity over its parent stack, and End broadcasts ACTION_CANCEL to
     * CancelDistressReceiver. It is posted under notificationId on CHANNEL_ID.
     */
    private void notificationShow() {
        Intent resultIntent = new Intent(this, WalkWithMeHome.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(this, CancelDistressReceiver.class);
        cancelIntent.setAction(ACTION_CANCEL);
        cancelIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        cancelIntent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, 0);

        // With both names stored the text reads "You are currently walking with A and B"; with
        // only one, it ends after A.
        String walkingWith = "You are currently walking with " + Constants.credentialsSharedPreferences.getString("walker_one_name", "");
        if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
            walkingWith = walkingWith + " and " + Constants.credentialsSharedPreferences.getString("walker_two_name", "");
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle("Walk With Me")
                .setContentText(walkingWith)
                .setGroup(CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(walkingWith))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(false)
                .addAction(R.drawable.ic_cancel_switch, "End", cancelPendingIntent)
                .addAction(R.drawable.ic_cancel_switch, "View", resultPendingIntent);

        NotificationManagerCompat.from(this).notify(notificationId, mBuilder.build());
    }

    /**
     * Reads the sticky battery broadcast without registering a real receiver and returns the
     * charge as a whole-number percentage in a float. Level 37 of scale 100 gives 37.0, level 150
     * of scale 200 gives 75.0, level 2 of scale 3 gives 66.67 rounded to 67.0, and a missing extra
     * gives 0.0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            return 0.0f;
        }
        float battery_percent = (((float) level / (float) scale) * 100.0f);
        float exacto_percent = Math.round(battery_percent);
        System.out.println("BAAAAAATTERY " + exacto_percent);

        return exacto_percent;


    }

    /**
     * Shows the loader, then fetches past walkers for user_id from get_past_walkers. The list is
     * emptied before the request, so the adapter is rebuilt from the new response only. With
     * entries, the list is shown unless a walk request is already waiting; with none, the muted
     * placeholder shows.
     */
    private void getAllWalkers() {
        muted_logo.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        rv.setVisibility(View.INVISIBLE);
        load_text.setVisibility(View.VISIBLE);
        muted_text.setVisibility(View.INVISIBLE);


        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            loader.setAnimation("usalama_large_white.json");
        } else {
            loader.setAnimation("usalama_large.json");
        }
        loader.playAnimation();
        loader.setRepeatCount(LottieDrawable.INFINITE);
        loader.setRepeatMode(LottieDrawable.REVERSE);

        walkers.clear();

        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.get_past_walkers, response -> {

            System.out.println("//////getAllWalkers " + response);
            System.out.println("//////walker_upload_mycoords " + response);

            try {

                JSONObject jObject = new JSONObject(response);
                JSONArray aArray = jObject.getJSONArray("walkers");

                if (aArray.length() > 0) {
                    for (int i = 0; i < aArray.length(); i++) {
                        JSONObject json_data = aArray.getJSONObject(i);
                        walkers.add(new Walker(json_data.getString("id"),
                                json_data.getString("name"), json_data.getString("phone")));
                    }
                }

                // The adapter is rebuilt even for an empty response, so the list never shows
                // entries from an earlier load.
                initializeData();

                if (aArray.length() > 0) {
                    muted_logo.setVisibility(View.INVISIBLE);
                    muted_text.setVisibility(View.INVISIBLE);
                    loader.setVisibility(View.INVISIBLE);
                    load_text.setVisibility(View.INVISIBLE);
                    muted_text.setVisibility(View.INVISIBLE);
                    loader.cancelAnimation();
                    loader.setImageResource(R.drawable.ic_usalama_muted);

                    // While walk_waiting_after_request_sent is "true", the list stays hidden even
                    // though it has been loaded.
                    if (!Constants.credentialsSharedPreferences.getString(Constants.walk_waiting_after_request_sent, "").equals("true")) {
                        rv.setVisibility(View.VISIBLE);
                    }
                } else {
                    muted_logo.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.INVISIBLE);
                    loader.cancelAnimation();
                    load_text.setVisibility(View.INVISIBLE);
                    muted_text.setVisibility(View.VISIBLE);
                    loader.setImageResource(R.drawable.ic_usalama_muted);

                    System.out.println("Nothing to see here ");
                    rv.setVisibility(View.GONE);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }, error -> {
            // On a network failure the loader and its text are hidden, the list stays invisible,
            // and a toast asks the user to try again.
            loader.setVisibility(View.INVISIBLE);
            loader.cancelAnimation();
            load_text.setVisibility(View.INVISIBLE);
            Toast.makeText(WalkWithMeHome.this, "Could not load past walkers, please try again", Toast.LENGTH_SHORT).show();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                return params;
            }
        };
        RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Runs its setup on the first focus gain, when views have screen positions to animate from. It
     * slides cancelWalk and then proceed into view and wires proceed. It then restores either the
     * active sender layout or the recipient map, depending on the stored flags.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        System.out.println("walk_with_me_timer " + Constants.credentialsSharedPreferences.getString("walk_with_me_timer", ""));


        // hasAnimationStarted is never reset, so returning from another activity does not replay
        // the animations; the state shown then comes from onResume.
        if (hasFocus && !hasAnimationStarted) {
            hasAnimationStarted = true;

            int[] location = {0, 0};
            cancelWalk.getLocationOnScreen(location);

            // Both start values are taken from the vertical screen position of cancelWalk.
            int titleY = location[1];
            int titleX = location[1];

            // A zero position means cancelWalk has no on-screen offset yet, so the slide-in is
            // skipped.
            if (titleY != 0) {

                cancelWalk.setVisibility(View.VISIBLE);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int deviceWidth = metrics.widthPixels;
                float dpWidth = metrics.density;

                int deviceHeight = metrics.heightPixels;
                float dpHeight = metrics.density;

                System.out.println("dpHeightScreen:" + metrics.density + ",displayMetrics.heightPixels " + metrics.heightPixels);

                // The offsets scale with density. At density 3.0, cancelWalk ends 315 px above its
                // start y and 1 980 px to the left of its x start.
                float titleAlpha = metrics.density * 105f;

                float titleAlphaX = metrics.density * 660f;

                ObjectAnimator titleYAnimation = ObjectAnimator.ofFloat(cancelWalk, "y", titleY - titleAlpha);
                titleYAnimation.setDuration(1000);

                ObjectAnimator titleXAnimation = ObjectAnimator.ofFloat(cancelWalk, "x", titleX - titleAlphaX);
                titleXAnimation.setDuration(1000);

                AnimatorSet animatorSet;
                animatorSet = new AnimatorSet();
                // The y move runs first and then the x move, each over one second.
                animatorSet.play(titleYAnimation).before(titleXAnimation);
                animatorSet.start();

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        proceed.setVisibility(View.VISIBLE);

                        int[] locationEnd = {0, 0};
                        cancelWalk.getLocationOnScreen(locationEnd);

                        // Proceed moves from the cancel button's starting position
                        float proceedAlpha = metrics.density * 105f;

                        // proceed is placed relative to cancelWalk's starting y, with the same 105
                        // dp offset, so both end at the same vertical position.
                        ObjectAnimator proceedYAnimation = ObjectAnimator.ofFloat(proceed, "y", titleY - proceedAlpha);
                        proceedYAnimation.setDuration(1000);

                        AnimatorSet proceedAnimatorSet = new AnimatorSet();
                        proceedAnimatorSet.play(proceedYAnimation);
                        proceedAnimatorSet.start();
                    }
                });

            }

            // Moves from the sent screen to the active walk. The flags are flipped so onResume and
            // the next focus gain restore this layout. The one- or two-walker card is chosen by
            // whether walker two is stored, last-seen polling starts, and the cards rise before
            // the map slides in.
            proceed.setOnClickListener(view -> {
                credentialsEditor.putString("sentRequestWalkLayout", "false");
                credentialsEditor.putString("lastWalkLayout", "true");
                credentialsEditor.apply();
                lastWalkWithMeLayout.setVisibility(View.VISIBLE);
                sentRequestWalkLayout.setVisibility(View.INVISIBLE);
                firstWalkWithMeLayout.setVisibility(View.INVISIBLE);

                System.out.println("(((((( We have pressed proceed thus sentRequestWalkLayout is invisible");
                if (Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
                    we_have_one_walker.setVisibility(View.VISIBLE);
                    we_have_two_walkers.setVisibility(View.INVISIBLE);
                } else {
                    we_have_one_walker.setVisibility(View.INVISIBLE);
                    we_have_two_walkers.setVisibility(View.VISIBLE);
                }

                // Two timers each call getLastSeen, which fetches both walkers, first after 10 s
                // and then every 120 s. onDestroy cancels them.
                lastSeenTimer1 = new Timer();
                updateStatusLastSeen1 = new StatusTimerTaskLastSeen("1");
                lastSeenTimer1.scheduleAtFixedRate(updateStatusLastSeen1, 10000, 120000);

                lastSeenTimer2 = new Timer();
                updateStatusLastSeen2 = new StatusTimerTaskLastSeen("2");
                lastSeenTimer2.scheduleAtFixedRate(updateStatusLastSeen2, 10000, 120000);

                automatically_ends.setText(String.format("Ends at: %s", Constants.credentialsSharedPreferences.getString("walk_with_me_expiration", "")));
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int[] locationOne = {0, 0};
                walking_title.getLocationOnScreen(locationOne);

                int titleYOne = locationOne[1];
                // The offset scales with density: at density 2.75 the cards move up 270 × 2.75 =
                // 742.5 px from their screen y.
                float titleAlphaOne = metrics.density * 270f;

                ObjectAnimator titleYAnimationOne = ObjectAnimator.ofFloat(walking_title, "y", titleYOne - titleAlphaOne);
                titleYAnimationOne.setDuration(1000);

                int[] locationTwo = {0, 0};
                we_have_one_walker.getLocationOnScreen(locationTwo);

                int titleYTwo = locationTwo[1];
                float titleAlphaTwo = metrics.density * 270f;

                ObjectAnimator titleYAnimationTwo = ObjectAnimator.ofFloat(we_have_one_walker, "y", titleYTwo - titleAlphaTwo);
                titleYAnimationTwo.setDuration(1000);

                int[] locationThree = {0, 0};
                we_have_two_walkers.getLocationOnScreen(locationThree);

                int titleYThree = locationThree[1];
                float titleAlphaThree = metrics.density * 270f;

                ObjectAnimator titleYAnimationThree = ObjectAnimator.ofFloat(we_have_two_walkers, "y", titleYThree - titleAlphaThree);
                titleYAnimationThree.setDuration(1000);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(titleYAnimationOne).with(titleYAnimationTwo).with(titleYAnimationThree);
                animatorSet.start();

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // The map becomes visible only after the cards have moved, and then slides
                        // to y 0 over two seconds.
                        endWalk.setVisibility(View.VISIBLE);
                        layout_map.setVisibility(View.VISIBLE);
                        ends.setVisibility(View.VISIBLE);

                        ObjectAnimator layoutAnimation = ObjectAnimator.ofFloat(layout_map, "y", 0);
                        layoutAnimation.setDuration(2000);

                        AnimatorSet layoutAnimatorSet = new AnimatorSet();
                        layoutAnimatorSet.play(layoutAnimation);
                        layoutAnimatorSet.start();
                    }
                });

            });


            // For a sender who is not a recipient, the active layout is restored only when a walk
            // id exists and proceed was tapped earlier, which lastWalkLayout records.
            if (!Constants.credentialsSharedPreferences.getString("currently_walking_with_user", "").equals("true")) {
                if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("") && Constants.credentialsSharedPreferences.getString("lastWalkLayout", "").equals("true")) {
                    firstWalkWithMeLayout.setVisibility(View.INVISIBLE);
                    sentRequestWalkLayout.setVisibility(View.INVISIBLE);
                    lastWalkWithMeLayout.setVisibility(View.VISIBLE);

                    System.out.println("(((((( We are on the last layout thus sentRequestWalkLayout is invisible" + Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals(""));
                    automatically_ends.setText("Ends at: " + Constants.credentialsSharedPreferences.getString("walk_with_me_expiration", ""));

                    walking_title.setVisibility(View.VISIBLE);
                    if (Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
                        we_have_one_walker.setVisibility(View.VISIBLE);
                        we_have_two_walkers.setVisibility(View.INVISIBLE);
                    } else {
                        we_have_one_walker.setVisibility(View.INVISIBLE);
                        we_have_two_walkers.setVisibility(View.VISIBLE);
                    }

                    walkerName_active.setText(Constants.credentialsSharedPreferences.getString("walker_one_name", ""));
                    walkerName_active_second.setText(Constants.credentialsSharedPreferences.getString("walker_one_name", ""));
                    walkerName2_active_second.setText(Constants.credentialsSharedPreferences.getString("walker_two_name", ""));

                    // "u" is the fallback letter when no name is stored and picks the u drawable.
                    // Otherwise the lowercased first character of the name picks the drawable.
                    String first_walker_name = "u";
                    if (!Constants.credentialsSharedPreferences.getString("walker_one_name", "").equals("")) {
                        first_walker_name = String.valueOf(Constants.credentialsSharedPreferences.getString("walker_one_name", "").charAt(0)).toLowerCase();
                    }

                    Uri start_walkpath_photo = Uri.parse(getLetterPic(first_walker_name));
                    Drawable firstDrawable;
                    // The letter drawable is only the placeholder; Picasso replaces it with the
                    // profile photo for walker_one_id once that loads.
                    try (InputStream in = getContentResolver().openInputStream(start_walkpath_photo)) {
                        firstDrawable = Drawable.createFromStream(in, start_walkpath_photo.toString());

                    } catch (IOException e) {
                        firstDrawable = getResources().getDrawable(R.drawable.man_default);
                    }


                    Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG").placeholder(firstDrawable).fit().centerCrop().into(imageView1_active);
                    Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG").placeholder(firstDrawable).fit().centerCrop().into(imageView1_active_second);
                    System.out.println("De path:" + "https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG");

                    String second_walkpath_photo = "u";

                    if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
                        second_walkpath_photo = String.valueOf(Constants.credentialsSharedPreferences.getString("walker_two_name", "").charAt(0)).toLowerCase();
                    }

                    Uri start_walkpath_photo2 = Uri.parse(getLetterPic(second_walkpath_photo));
                    Drawable secondDrawable;
                    try (InputStream in2 = getContentResolver().openInputStream(start_walkpath_photo2)) {
                        secondDrawable = Drawable.createFromStream(in2, start_walkpath_photo2.toString());

                    } catch (IOException e) {
                        secondDrawable = getResources().getDrawable(R.drawable.man_default);
                    }

                    Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_two_id", "") + ".JPG").placeholder(secondDrawable).fit().centerCrop().into(imageView2_active_second);

                    // Last seen shows as pending until the first getLastSeen response replaces it.
                    walker_last_seen_active.setText("Last seen pending");
                    walker_last_seen_active_second.setText("Last seen pending");
                    walker_last_seen_active2_second.setText("Last seen pending");

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int[] locationOne = {0, 0};
                    walking_title.getLocationOnScreen(locationOne);

                    int titleYOne = locationOne[1];
                    float titleAlphaOne = metrics.density * 270f;

                    ObjectAnimator titleYAnimationOne = ObjectAnimator.ofFloat(walking_title, "y", titleYOne - titleAlphaOne);
                    titleYAnimationOne.setDuration(1000);

                    int[] locationTwo = {0, 0};
                    we_have_one_walker.getLocationOnScreen(locationTwo);

                    int titleYTwo = locationTwo[1];
                    float titleAlphaTwo = metrics.density * 270f;

                    ObjectAnimator titleYAnimationTwo = ObjectAnimator.ofFloat(we_have_one_walker, "y", titleYTwo - titleAlphaTwo);
                    titleYAnimationTwo.setDuration(1000);

                    int[] locationThree = {0, 0};
                    we_have_two_walkers.getLocationOnScreen(locationThree);

                    int titleYThree = locationThree[1];
                    float titleAlphaThree = metrics.density * 270f;

                    ObjectAnimator titleYAnimationThree = ObjectAnimator.ofFloat(we_have_two_walkers, "y", titleYThree - titleAlphaThree);
                    titleYAnimationThree.setDuration(1000);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(titleYAnimationOne).with(titleYAnimationTwo).with(titleYAnimationThree);
                    animatorSet.start();

                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            endWalk.setVisibility(View.VISIBLE);
                            layout_map.setVisibility(View.VISIBLE);
                            ends.setVisibility(View.VISIBLE);

                            ObjectAnimator layoutAnimation = ObjectAnimator.ofFloat(layout_map, "y", 0);
                            layoutAnimation.setDuration(2000);

                            AnimatorSet layoutAnimatorSet = new AnimatorSet();
                            layoutAnimatorSet.play(layoutAnimation);
                            layoutAnimatorSet.start();
                        }
                    });




                }
            } else {

                // Recipient side: the end button opens END_WALK_RECIPIENT, and the recipient map
                // slides to y 0 over two seconds.
                endWalkRecipient.setVisibility(View.VISIBLE);
                layout_mapRecipent.setVisibility(View.VISIBLE);


                endWalkRecipient.setOnClickListener(view -> {
                    cdd = new CustomDialogClassGeneric("Confirmation", "END_WALK_RECIPIENT", WalkWithMeHome.this, "", "", "");
                    Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

                    cdd.setCancelable(true);
                    if (!cdd.isShowing()) {
                        cdd.show();
                    }

                });

                ObjectAnimator layoutAnimation = ObjectAnimator.ofFloat(layout_mapRecipent, "y", 0);
                layoutAnimation.setDuration(2000);

                AnimatorSet layoutAnimatorSet = new AnimatorSet();
                layoutAnimatorSet.play(layoutAnimation);
                layoutAnimatorSet.start();
            }

        }

    }

    /**
     * Variant with a contact list: it only sets the field text and stores no walker. The send
     * button's check on walker_one_name then decides whether this selection can be sent.
     */
    @Override
    public void onCardClicked(int pos, String name, String phone, ArrayList<Contact> contacts) {
        walkWithMeContacts.setText(name);
        System.out.println("This one with arraylist");

    }

    /**
     * Adds the tapped past walker to the first free slot, up to two. The field text is the state:
     * empty means slot one, one name means slot two, and a comma means both are taken. Tapping A
     * then B gives "A,B" with A as walker one; a third tap only shows a toast.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCardClicked(int pos, String name, String phone) {
        System.out.println("This one with out arraylist");
        if (walkWithMeContacts.getText().toString().contains(",")) {
            FBCustomToast cu = new FBCustomToast(WalkWithMeHome.this);
            cu.setMsg("You can only select two contacts");
            cu.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_cancel_white));
            cu.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton));
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            cu.setTypeface(face);
            cu.show();
        } else {
            if (walkWithMeContacts.getText().toString().equals("")) {
                // The walker is read from walkers by position, not from the name and phone
                // arguments.
                walkWithMeContacts.setText(walkers.get(pos).name);
                firstWalkerPhone = walkers.get(pos).phone;
                credentialsEditor.putString("walker_one_name", walkers.get(pos).name);
                credentialsEditor.putString("walker_one_phone", walkers.get(pos).phone);
                credentialsEditor.apply();
            } else {
                walkWithMeContacts.setText(String.format("%s,%s", walkWithMeContacts.getText().toString(), walkers.get(pos).name));
                credentialsEditor.putString("walker_two_name", walkers.get(pos).name);
                credentialsEditor.putString("walker_two_phone", walkers.get(pos).phone);
                credentialsEditor.apply();
            }

            is_past_walker = true;
            System.out.println("Name### 1 " + Constants.credentialsSharedPreferences.getString("walker_one_name", "") +
                    " phone 1" + Constants.credentialsSharedPreferences.getString("walker_one_phone", ""));
            System.out.println("Name### 2 " + Constants.credentialsSharedPreferences.getString("walker_two_name", "") +
                    " phone 2" + Constants.credentialsSharedPreferences.getString("walker_two_phone", ""));

        }
    }

    /**
     * Starts a batch. It resets the status labels and registers fresh receivers so their counters
     * start at zero, then sends to the first number. The rest of the batch is sent from the
     * SMS_SENT receiver, which calls sendNextMessage once every part of the current message has
     * been reported.
     */
    private void startSendMessages(String text_message) {
        request_sent.setText("Sending request to:");
        walker_last_seen.setText("Sending");
        timeAgoText.setText("just now");

        walker_last_seen2.setText("Sending");
        timeAgoText2.setText("just now");

        // The receivers are registered before the first send, so no sent or delivered report is
        // missed.
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        count = 0;

        if (text_message != null) {

            if (allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(allPhoneNumbers.get(mMessageSentCount), text_message);
            }


        }
    }


    /**
     * Sends to the recipient at mMessageSentCount, which the sent receiver has just advanced. Past
     * the last number nothing happens, and the batch ends.
     */
    private void sendNextMessage() {

        if (thereAreSmsToSend()) {

            if (message != null) {
                checkForSmsPermission();
            }

            currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
            // Uses txtBody, so every later recipient gets the body that onResume set before the
            // batch started.
            sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
        }
    }

    /**
     * With two numbers, this is true for indexes 0 and 1 and false at 2.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }


    /**
     * Replaces both SMS receivers with new instances whose counters start at zero. The old ones
     * are unregistered first, so one report is not counted twice.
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
        // Counts SMS_SENT reports. senter is the recipient the current results belong to: 0 for
        // walker one and 1 for walker two.
        class myReceiverTwo extends BroadcastReceiver {
            int senter = 0;


            @SuppressLint("SetTextI18n")
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // count grows by one per send and never passes the batch size, so this holds
                // through a normal batch.
                if (count <= allPhoneNumbers.size()) {
                    // A failed part is counted like a sent one, so the next walker is still texted.
                    mMessageSentParts++;

                    // When the last part of this recipient's message is reported,
                    // mMessageSentCount moves on and the next send starts. For two recipients with
                    // 2-part messages, reports 1 and 2 trigger the send to walker two, and sendSMS
                    // resets mMessageSentParts to 0 for that message's reports.
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // The status below is still recorded for the recipient in senter, which moves
                    // forward only after this switch.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:

                            // Once alreadySentWalkRequest is "true", onResume does not send the
                            // batch again.
                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();

                            if (senter == 0) {
                                statusEmerg1 = "Sent";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Sent";
                                contactTime2 = System.currentTimeMillis();
                            }
                            if (!is_sent_once) {
                                request_sent.setText("Request sent to:");
                                FBCustomToast cu = new FBCustomToast(WalkWithMeHome.this);
                                cu.setMsg("Successfully sent");
                                cu.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_success));
                                cu.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_green));
                                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                                cu.setTypeface(face);
                                cu.show();
                                is_sent_once = true;
                            }

                            break;
                        // Each failure code marks the current recipient as Failed, with the
                        // current time, and shows its own message. Other result codes only count
                        // toward the parts.
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            FBCustomToast cu = new FBCustomToast(WalkWithMeHome.this);
                            cu.setMsg(getString(R.string.in_airtime));
                            cu.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_cancel_switch));
                            cu.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                            cu.setTypeface(face);
                            cu.show();

                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            }

                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            FBCustomToast cu4 = new FBCustomToast(WalkWithMeHome.this);
                            cu4.setMsg(getString(R.string.radio_off));
                            cu4.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_cancel_switch));
                            cu4.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                            Typeface face4 = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                            cu4.setTypeface(face4);
                            cu4.show();

                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            }

                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            FBCustomToast cu1 = new FBCustomToast(WalkWithMeHome.this);
                            cu1.setMsg(getString(R.string.null_PDU));
                            cu1.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_cancel_switch));
                            cu1.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                            Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                            cu1.setTypeface(face1);
                            cu1.show();

                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            }

                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            FBCustomToast cu3 = new FBCustomToast(WalkWithMeHome.this);
                            cu3.setMsg(getString(R.string.no_service));
                            cu3.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_cancel_switch));
                            cu3.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                            Typeface face3 = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                            cu3.setTypeface(face3);
                            cu3.show();

                            if (senter == 0) {
                                statusEmerg1 = "Failed";
                                contactTime1 = System.currentTimeMillis();
                            } else if (senter == 1) {
                                statusEmerg2 = "Failed";
                                contactTime2 = System.currentTimeMillis();
                            }

                            break;
                    }
                }
                // The next recipient's results start once every part of this one's SMS has come.
                senter = mMessageSentCount;
            }
        }
        receiverTwo = new myReceiverTwo();
        try {
            registerReceiver((myReceiverTwo) receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Counts SMS_DELIVERED reports and sets the Delivered status; RESULT_CANCELED only shows a
        // toast. Every report, whatever its result, is counted in delivered.
        class myReceiver extends BroadcastReceiver {

            int delivered = 0;

            @SuppressLint("SetTextI18n")
            @Override
            public void onReceive(Context arg0, Intent arg1) {

                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        if (!is_delivered_once) {
                            request_sent.setText("Request delivered to:");
                            FBCustomToast cu = new FBCustomToast(WalkWithMeHome.this);
                            cu.setMsg("Successfully delivered");
                            cu.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_success));
                            cu.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_green));
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                            cu.setTypeface(face);
                            cu.show();
                            is_delivered_once = true;
                        }

                        // A report comes for each part, and each recipient gets the same parts.
                        if (delivered / mMessageSentTotalParts == 0) {
                            // With 2-part messages, reports 0 and 1 belong to walker one and
                            // reports 2 and 3 to walker two. A cancelled report still counts,
                            // which keeps that split in step.
                            statusEmerg1 = "Delivered";
                            contactTime1 = System.currentTimeMillis();
                        } else if (delivered / mMessageSentTotalParts == 1) {
                            statusEmerg2 = "Delivered";
                            contactTime2 = System.currentTimeMillis();
                        }

                        break;
                    case Activity.RESULT_CANCELED:
                        FBCustomToast cu4 = new FBCustomToast(WalkWithMeHome.this);
                        cu4.setMsg(getString(R.string.call_not));
                        cu4.setIcon(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.ic_cancel_switch));
                        cu4.setBackgroundDrawable(ContextCompat.getDrawable(WalkWithMeHome.this, R.drawable.home_roundedbutton_black));
                        Typeface face4 = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
                        cu4.setTypeface(face4);
                        cu4.show();
                        break;

                }
                delivered++;
            }

        }

        receiver = new myReceiver();
        try {
            registerReceiver((myReceiver) receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Divides the text into SMS parts and sends them as one multipart message, with the same sent
     * and delivered PendingIntent for every part, so each part yields one report of each kind.
     * mMessageSentTotalParts and mMessageSentParts are reset here for the receivers. The send
     * happens only for a non-empty number, while count is within the batch and SEND_SMS is
     * granted.
     */
    private void sendSMS(final String phoneNumber, String message) {
        checkForSmsPermission();

        SmsManager sms = SmsManager.getDefault();

        ArrayList<String> parts = sms.divideMessage(message);
        mMessageSentTotalParts = parts.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

        // Request code 0 with the same action on every call, so one PendingIntent is reused for
        // every part and recipient; the receivers tell reports apart only by counting.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_SENT"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_DELIVERED"), 0);

        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        mMessageSentParts = 0;
        // If any check fails, no reports come back, so the sent receiver does not advance to the
        // next recipient.
        if (!phoneNumber.equals("") && count <= allPhoneNumbers.size()
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("phoneNumber " + phoneNumber);
            currentPhoneNumber = phoneNumber;
            sms.sendMultipartTextMessage(phoneNumber, null, parts,
                    sentIntents, deliveryIntents);
            count++;

        }
    }

    /**
     * finishAffinity closes the activities below this one in the task, so Home starts on a fresh
     * stack rather than returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        Intent i18 = new Intent(WalkWithMeHome.this, Home.class);
        startActivity(i18);
        Animatoo.animateSlideDown(this);
    }


    /**
     * Chooses the screen from shared preferences each time the activity returns. A recipient gets
     * the recipient layout and an immediate fetch. A sender with a walk binds WalkWithMeService.
     * With no walk, the picker is shown and the flags reset. With a walk on the sent screen, the
     * statuses are restored and, if not yet sent, the invitations go out.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.credentialsSharedPreferences.getString("currently_walking_with_user", "").equals("true")) {
            recipientWalkWithMeLayout.setVisibility(View.VISIBLE);
            firstWalkWithMeLayout.setVisibility(View.INVISIBLE);
            sentRequestWalkLayout.setVisibility(View.INVISIBLE);
            lastWalkWithMeLayout.setVisibility(View.INVISIBLE);
            System.out.println("(((((( There is recipient side thus sentRequestWalkLayout is invisible");
            updateLastSeen();
            getWalkerLocation();

        } else {

            System.out.println("(((((( we are not a recipient therefore just cool");
            recipientWalkWithMeLayout.setVisibility(View.INVISIBLE);
            // startService keeps the service running after onDestroy unbinds it, and
            // BIND_AUTO_CREATE creates it when needed.
            if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
                intent = new Intent(getApplication(), WalkWithMeService.class);
                intent.setAction("START");

                getApplication().startService(intent);
                getApplication().bindService(intent, serviceConnection,
                        BIND_AUTO_CREATE);
            }

            // With no walk id, the picked names are restored into the field, "A" alone or "A,B",
            // so onCardClicked sees the same slot state.
            if (Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {

                System.out.println("(((((( we are on the first screen of walk with me");
                walkWithMeContacts = findViewById(R.id.walkWithMeContacts);
                if (!Constants.credentialsSharedPreferences.getString("walker_one_name", "").equals("") && Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
                    walkWithMeContacts.setText(Constants.credentialsSharedPreferences.getString("walker_one_name", ""));
                } else if(!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")){
                    walkWithMeContacts.setText(String.format("%s,%s", Constants.credentialsSharedPreferences.getString("walker_one_name", ""), Constants.credentialsSharedPreferences.getString("walker_two_name", "")));
                }
                // All three screen flags return to false, so later focus and resume handling start
                // from the picker.
                credentialsEditor.putString("sentRequestWalkLayout","false");
                credentialsEditor.putString("alreadySentWalkRequest","false");

                credentialsEditor.putString("lastWalkLayout","false");
                credentialsEditor.apply();
                firstWalkWithMeLayout.setVisibility(View.VISIBLE);
                sentRequestWalkLayout.setVisibility(View.INVISIBLE);
                lastWalkWithMeLayout.setVisibility(View.INVISIBLE);
                System.out.println("(((((( There is no walk with me id thus sentRequestWalkLayout is invisible");


            } else if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("") && Constants.credentialsSharedPreferences.getString("sentRequestWalkLayout", "").equals("true")) {

                //We are on the sentRequestWalkLayout screen of walk with me

                System.out.println("(((((( we are on the sentRequestWalkLayout screen of walk with me");
                firstWalkWithMeLayout.setVisibility(View.INVISIBLE);
                sentRequestWalkLayout.setVisibility(View.VISIBLE);
                lastWalkWithMeLayout.setVisibility(View.INVISIBLE);

                automatically_ends.setText(String.format("Ends at: %s", Constants.credentialsSharedPreferences.getString("walk_with_me_expiration", "")));


                // Both times restart at now, so the time-ago labels count from this resume until a
                // new report sets them.
                contactTime1 = System.currentTimeMillis();
                contactTime2 = System.currentTimeMillis();

                walkerName.setText(Constants.credentialsSharedPreferences.getString("walker_one_name", ""));
                walkerName2.setText(Constants.credentialsSharedPreferences.getString("walker_two_name", ""));

                walkerName_active.setText(Constants.credentialsSharedPreferences.getString("walker_one_name", ""));
                walkerName_active_second.setText(Constants.credentialsSharedPreferences.getString("walker_one_name", ""));
                walkerName2_active_second.setText(Constants.credentialsSharedPreferences.getString("walker_two_name", ""));

                walkerPhone.setText(Constants.credentialsSharedPreferences.getString("walker_one_phone", ""));
                walkerPhone2.setText(Constants.credentialsSharedPreferences.getString("walker_two_phone", ""));

                walker_last_seen.setText(Constants.credentialsSharedPreferences.getString("walker_one_status", ""));
                walker_last_seen2.setText(Constants.credentialsSharedPreferences.getString("walker_two_status", ""));

                timeAgoText.setText(Constants.credentialsSharedPreferences.getString("walker_one_time_ago", ""));
                timeAgoText2.setText(Constants.credentialsSharedPreferences.getString("walker_two_time_ago", ""));

                if (Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {

                    first_walker.setVisibility(View.VISIBLE);
                    second_walker.setVisibility(View.INVISIBLE);
                } else {
                    first_walker.setVisibility(View.VISIBLE);
                    second_walker.setVisibility(View.VISIBLE);
                }

                // An empty stored status means no report has been stored for walker one, shown as
                // Sending in grey.
                if (Constants.credentialsSharedPreferences.getString("walker_one_status", "").equals("")) {
                    walker_last_seen.setText("Sending");
                    request_sent.setText("Sending request to:");
                    ic_tick_status.setImageResource(R.drawable.ic_tick_seen);
                    ic_tick_status.setColorFilter(Color.parseColor("#707070"));
                }

                if (Constants.credentialsSharedPreferences.getString("walker_one_status", "").equals("Sent")) {
                    ic_tick_status.setImageResource(R.drawable.ic_tick_seen);
                    request_sent.setText("Request sent to:");
                }

                if (Constants.credentialsSharedPreferences.getString("walker_one_status", "").equals("Failed")) {
                    ic_tick_status.setImageResource(R.drawable.ic_cancel_red);
                    ic_tick_status.setColorFilter(Color.parseColor("#E82949"));
                    request_sent.setText("Sending request to:");
                }

                if (Constants.credentialsSharedPreferences.getString("walker_one_status", "").equals("Delivered")) {
                    ic_tick_status.setImageResource(R.drawable.ic_tick_seen);
                    ic_tick_status.setColorFilter(Color.parseColor("#168E1A"));
                    request_sent.setText("Request delivered to:");
                }


                if (Constants.credentialsSharedPreferences.getString("walker_two_status", "").equals("")) {

                    walker_last_seen2.setText("Sending");
                    ic_tick_status2.setImageResource(R.drawable.ic_tick_seen);
                    ic_tick_status2.setColorFilter(Color.parseColor("#707070"));
                }

                if (Constants.credentialsSharedPreferences.getString("walker_two_status", "").equals("Sent")) {
                    ic_tick_status2.setImageResource(R.drawable.ic_tick_seen);
                }

                if (Constants.credentialsSharedPreferences.getString("walker_two_status", "").equals("Failed")) {

                    ic_tick_status2.setImageResource(R.drawable.ic_cancel_red);
                    ic_tick_status2.setColorFilter(Color.parseColor("#E82949"));
                }

                if (Constants.credentialsSharedPreferences.getString("walker_two_status", "").equals("Delivered")) {

                    ic_tick_status2.setImageResource(R.drawable.ic_tick_seen);
                    ic_tick_status2.setColorFilter(Color.parseColor("#168E1A"));

                }

                String first_walker_name = "u";
                if (!Constants.credentialsSharedPreferences.getString("walker_one_name", "").equals("")) {
                    first_walker_name = String.valueOf(Constants.credentialsSharedPreferences.getString("walker_one_name", "").charAt(0)).toLowerCase();
                }

                Uri start_walkpath_photo = Uri.parse(getLetterPic(first_walker_name));
                Drawable firstDrawable;
                try (InputStream in = getContentResolver().openInputStream(start_walkpath_photo)) {
                    firstDrawable = Drawable.createFromStream(in, start_walkpath_photo.toString());

                } catch (IOException e) {
                    firstDrawable = getResources().getDrawable(R.drawable.man_default);
                }


                Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG").placeholder(firstDrawable).fit().centerCrop().into(imageView1);

                Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG").placeholder(firstDrawable).fit().centerCrop().into(imageView1_active);
                Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG").placeholder(firstDrawable).fit().centerCrop().into(imageView1_active_second);

                System.out.println("De path:" + "https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + ".JPG");
                System.out.println("De path: 2 " + "https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_two_id", "") + ".JPG");

                String second_walkpath_photo = "u";
                if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
                    second_walkpath_photo = String.valueOf(Constants.credentialsSharedPreferences.getString("walker_two_name", "").charAt(0)).toLowerCase();
                }

                Uri start_walkpath_photo2 = Uri.parse(getLetterPic(second_walkpath_photo));
                Drawable secondDrawable;
                try (InputStream in2 = getContentResolver().openInputStream(start_walkpath_photo2)) {
                    secondDrawable = Drawable.createFromStream(in2, start_walkpath_photo2.toString());

                } catch (IOException e) {
                    secondDrawable = getResources().getDrawable(R.drawable.man_default);
                }

                System.out.println("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_two_id", "") + ".JPG");
                Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_two_id", "") + ".JPG").placeholder(secondDrawable).fit().centerCrop().into(imageView2);

                Picasso.get().load("https://app.walkapp.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("walker_two_id", "") + ".JPG").placeholder(secondDrawable).fit().centerCrop().into(imageView2_active_second);

                // alreadySentWalkRequest becomes "true" on the first sent report. After that,
                // resumes only restore the statuses and send nothing.
                if (Constants.credentialsSharedPreferences.getString("alreadySentWalkRequest", "").equals("false")) {
                    // The timers of an earlier resume give way to the new ones.
                    if (timer1 != null) timer1.cancel();
                    if (timer2 != null) timer2.cancel();
                    timer1 = new Timer();
                    updateStatus1 = new StatusTimerTask("1");
                    // Status rows refresh 10 ms after start and then every 5 seconds.
                    timer1.scheduleAtFixedRate(updateStatus1, 10, 5000);

                    timer2 = new Timer();
                    updateStatus2 = new StatusTimerTask("2");
                    timer2.scheduleAtFixedRate(updateStatus2, 10, 5000);

                    // The link ends with four comma fields that onCreate reads back: the name with
                    // spaces turned into &, the phone, walker_one_id and walk_with_me_id. A sender
                    // named First Last gives First&Last as the first field.
                    text_message = "Hi, I would like to walk with you on the SafeWalk App. Tap here to walk with me: https://www.walkapp.example/walk_with_me/" + Constants.credentialsSharedPreferences.getString("name", "").replace(" ", "&") + "," + Constants.credentialsSharedPreferences.getString("phone", "") + "," + Constants.credentialsSharedPreferences.getString("walker_one_id", "") + "," + Constants.credentialsSharedPreferences.getString("walk_with_me_id", "");


                    // allPhoneNumbers is static, so it is emptied before the batch. Walker two's
                    // number is added only when stored, giving a batch of one or two.
                    allPhoneNumbers.clear();
                    allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("walker_one_phone", ""));

                    if (!Constants.credentialsSharedPreferences.getString("walker_two_phone", "").equals("")) {
                        allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("walker_two_phone", ""));
                    }
                    if (allPhoneNumbers.size() > 0) {

                        txtBody = text_message;
                        startSendMessages(txtBody);
                    }


                }
            }
        }

    }

    /**
     * Posts a fresh fix with accuracy, speed, bearing, altitude, the last geocoded address and the
     * battery level. The response is two fields split on #. A leading ENDED clears the walk state,
     * and the second field is stored and shown as the end time, so a response "A#B" shows "Ends
     * at: B".
     */
    private void updateWalkWithMeLocation(Location location) {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.update_walk_with_me_location, response -> {
            System.out.println("updateWalkWithMeLocation SERVICE" + response);

            // ENDED resets every key that drives the sender screens, so the next resume shows the
            // picker. The end time below is still written from the same response.
            if (response.split("#")[0].equals("ENDED")) {
                credentialsEditor.putString("walker_one_time_ago", "");
                credentialsEditor.putString("walker_one_status", "Sending");

                credentialsEditor.putString("walker_two_time_ago", "");
                credentialsEditor.putString("walker_two_status", "Sending");

                credentialsEditor.putString("walk_with_me_id", "");
                credentialsEditor.putString("sentRequestWalkLayout", "false");
                credentialsEditor.putString("walk_with_me_expiration", "");
                credentialsEditor.putString("lastWalkLayout", "false");
                credentialsEditor.putString("alreadySentWalkRequest", "false");
                credentialsEditor.putString("walker_one_phone", "");
                credentialsEditor.putString("walker_two_phone", "");
                credentialsEditor.putString("walker_one_name", "");
                credentialsEditor.putString("walker_two_name", "");
                credentialsEditor.putString("walk_with_me_last_seen_one", "");
                credentialsEditor.putString("walk_with_me_last_seen_two", "");

                credentialsEditor.putString("walk_with_me_id", "");

                credentialsEditor.apply();
            }


            credentialsEditor.putString("walk_with_me_expiration", response.split("#")[1]);
            credentialsEditor.apply();

            automatically_ends.setText("Ends at: " + response.split("#")[1]);

        }, error -> {
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id", ""));

                params.put("my_latitude", String.valueOf(location.getLatitude()));
                params.put("my_longitude", String.valueOf(location.getLongitude()));
                params.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                params.put("my_speed", String.valueOf(location.getSpeed()));
                // Speed and bearing accuracy exist only from Android 8 (API 26) on; older devices
                // send 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                } else {
                    params.put("my_speed_accuracy", "0");
                }

                params.put("my_bearing", String.valueOf(location.getBearing()));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                } else {
                    params.put("my_bearing_accuracy", "0");
                }

                params.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                params.put("my_altitude", String.valueOf(location.getAltitude()));

                // Volley reads the parameters when it builds the body just before sending, so the
                // battery level is taken then, not when the request was created.
                params.put("my_battery_level", String.valueOf(getBatteryLevel()));


                return params;
            }
        };
        RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * The same post as the other overload, but built from the fix stored in shared preferences by
     * the fused callback or by WalkerService's listener, and without address or bearing accuracy.
     * The refresh loop calls it every second while the service timer runs.
     */
    private void updateWalkWithMeLocation() {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.update_walk_with_me_location, response -> {
            System.out.println("updateWalkWithMeLocation SPECIAL SERVICE" + response);

            if (response.split("#")[0].equals("ENDED")) {
                credentialsEditor.putString("walker_one_time_ago", "");
                credentialsEditor.putString("walker_one_status", "Sending");

                credentialsEditor.putString("walker_two_time_ago", "");
                credentialsEditor.putString("walker_two_status", "Sending");

                credentialsEditor.putString("walk_with_me_id", "");
                credentialsEditor.putString("sentRequestWalkLayout", "false");
                credentialsEditor.putString("walk_with_me_expiration", "");
                credentialsEditor.putString("lastWalkLayout", "false");
                credentialsEditor.putString("alreadySentWalkRequest", "false");
                credentialsEditor.putString("walker_one_phone", "");
                credentialsEditor.putString("walker_two_phone", "");
                credentialsEditor.putString("walker_one_name", "");
                credentialsEditor.putString("walker_two_name", "");
                credentialsEditor.putString("walk_with_me_last_seen_one", "");
                credentialsEditor.putString("walk_with_me_last_seen_two", "");

                credentialsEditor.putString("walk_with_me_id", "");

                credentialsEditor.apply();
            }


            credentialsEditor.putString("walk_with_me_expiration", response.split("#")[1]);
            credentialsEditor.apply();

            automatically_ends.setText("Ends at: " + response.split("#")[1]);

        }, error -> {
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id", ""));

                // The stored values are already strings; before any fix is stored they are sent
                // empty.
                params.put("my_latitude", Constants.credentialsSharedPreferences.getString("latitude", ""));
                params.put("my_longitude", Constants.credentialsSharedPreferences.getString("longitude", ""));
                params.put("my_location_accuracy", Constants.credentialsSharedPreferences.getString("location_accuracy", ""));
                params.put("my_speed", Constants.credentialsSharedPreferences.getString("speed", ""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_speed_accuracy", Constants.credentialsSharedPreferences.getString("speed_accuracy", ""));
                } else {
                    params.put("my_speed_accuracy", "0");
                }

                params.put("my_bearing", Constants.credentialsSharedPreferences.getString("bearing", ""));
                params.put("my_altitude", Constants.credentialsSharedPreferences.getString("altitude", ""));

                params.put("my_battery_level", String.valueOf(getBatteryLevel()));


                return params;
            }
        };
        RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Refreshes one walker's status row, chosen by label "1" or "2". The time-ago text is computed
     * off the UI thread and the views are updated on it. Each shown status is saved with its
     * time-ago text, so onResume can restore the row.
     */
    private class StatusTimerTask extends TimerTask {

        String timeLabel = "";

        public StatusTimerTask(@NonNull String label) {
            this.timeLabel = label;
        }

        @Override
        public void run() {

            new Thread(() -> {

                if (timeLabel.equals("1")) {
                    timeAgo1 = timeAgo(contactTime1, System.currentTimeMillis());

                    // View changes are posted to the main thread, because views cannot be touched
                    // from the worker thread.
                    runOnUiThread(() -> {
                        if (statusEmerg1.equals("Sent")) {
                            ic_tick_status.setImageResource(R.drawable.ic_tick_seen);
                            walker_last_seen.setText(statusEmerg1);
                            timeAgoText.setText(timeAgo1);

                            credentialsEditor.putString("walker_one_time_ago", timeAgo1);
                            credentialsEditor.putString("walker_one_status", statusEmerg1);
                            credentialsEditor.apply();
                        }

                        // Failed shows a red cross tinted #E82949, Delivered a green tick, and an
                        // empty status a grey tick with the text Sending.
                        if (statusEmerg1.equals("Failed")) {

                            ic_tick_status.setImageResource(R.drawable.ic_cancel_red);
                            walker_last_seen.setText(statusEmerg1);
                            timeAgoText.setText(timeAgo1);

                            ic_tick_status.setColorFilter(Color.parseColor("#E82949"));

                            credentialsEditor.putString("walker_one_time_ago", timeAgo1);
                            credentialsEditor.putString("walker_one_status", statusEmerg1);
                            credentialsEditor.apply();
                        }

                        if (statusEmerg1.equals("")) {
                            ic_tick_status.setImageResource(R.drawable.ic_tick_seen);
                            walker_last_seen.setText("Sending");
                            timeAgoText.setText(timeAgo1);
                            ic_tick_status.setColorFilter(Color.parseColor("#707070"));

                            credentialsEditor.putString("walker_one_time_ago", timeAgo1);
                            credentialsEditor.putString("walker_one_status", statusEmerg1);
                            credentialsEditor.apply();
                        }

                        if (statusEmerg1.equals("Delivered")) {
                            ic_tick_status.setImageResource(R.drawable.ic_tick_seen);
                            walker_last_seen.setText(statusEmerg1);
                            timeAgoText.setText(timeAgo1);
                            ic_tick_status.setColorFilter(Color.parseColor("#168E1A"));

                            credentialsEditor.putString("walker_one_time_ago", timeAgo1);
                            credentialsEditor.putString("walker_one_status", statusEmerg1);
                            credentialsEditor.apply();
                        }

                    });
                }

                if (timeLabel.equals("2")) {
                    timeAgo2 = timeAgo(contactTime2, System.currentTimeMillis());

                    runOnUiThread(() -> {
                        if (statusEmerg2.equals("Sent")) {
                            ic_tick_status2.setImageResource(R.drawable.ic_tick_seen);
                            walker_last_seen2.setText(statusEmerg2);
                            timeAgoText2.setText(timeAgo2);

                            credentialsEditor.putString("walker_two_time_ago", timeAgo2);
                            credentialsEditor.putString("walker_two_status", statusEmerg2);
                            credentialsEditor.apply();

                        }

                        if (statusEmerg2.equals("Failed")) {

                            ic_tick_status2.setImageResource(R.drawable.ic_cancel_red);
                            walker_last_seen2.setText(statusEmerg2);
                            timeAgoText2.setText(timeAgo2);

                            ic_tick_status2.setColorFilter(Color.parseColor("#E82949"));

                            credentialsEditor.putString("walker_two_time_ago", timeAgo2);
                            credentialsEditor.putString("walker_two_status", statusEmerg2);
                            credentialsEditor.apply();
                        }

                        if (statusEmerg2.equals("")) {
                            ic_tick_status2.setImageResource(R.drawable.ic_tick_seen);
                            walker_last_seen2.setText("Sending");
                            timeAgoText2.setText(timeAgo2);
                            ic_tick_status2.setColorFilter(Color.parseColor("#707070"));

                            credentialsEditor.putString("walker_two_time_ago", timeAgo2);
                            credentialsEditor.putString("walker_two_status", statusEmerg2);
                            credentialsEditor.apply();
                        }
                        if (statusEmerg2.equals("Delivered")) {

                            ic_tick_status2.setImageResource(R.drawable.ic_tick_seen);
                            walker_last_seen2.setText(statusEmerg2);
                            timeAgoText2.setText(timeAgo2);
                            ic_tick_status2.setColorFilter(Color.parseColor("#168E1A"));

                            credentialsEditor.putString("walker_two_time_ago", timeAgo2);
                            credentialsEditor.putString("walker_two_status", statusEmerg2);
                            credentialsEditor.apply();
                        }


                    });
                }


            }).start();
        }
    }

    /**
     * Each tick posts getLastSeen to the main thread, where its response updates the labels.
     */
    private class StatusTimerTaskLastSeen extends TimerTask {

        String timeLabel = "";

        public StatusTimerTaskLastSeen(@NonNull String label) {
            this.timeLabel = label;
        }

        @Override
        public void run() {

            new Thread(() -> {
                System.out.println("This is timer working on it");
                // getLastSeen runs on the main thread because its response handler sets the labels
                // directly.
                runOnUiThread(() -> {
                    getLastSeen();
                });

            }).start();
        }
    }


    /**
     * Starts location delivery when fine or coarse location is granted; otherwise it asks for
     * both. The prompt's result comes back in onRequestPermissionsResult with LOCATION_REQUEST.
     */
    private void getLocation() {
        // The request is made only when both permissions are missing; with coarse location alone,
        // the code goes on to request location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //Permission not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        } else {
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // One-shot path: a cached fix is geocoded, shown as a latitude and longitude
                // toast, and posted if a walk exists. A null cached fix falls back to continuous
                // updates.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(WalkWithMeHome.this, location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        getAddressFromLocation(location, WalkWithMeHome.this, new GeocoderHandler());
                        Toast.makeText(getApplicationContext(), String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude), Toast.LENGTH_LONG).show();
                        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
                            updateWalkWithMeLocation(location);
                        }
                    } else {

                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }


    /**
     * Asks for SEND_SMS only when it is missing. Several places call this, and the answer arrives
     * later in onRequestPermissionsResult.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);

        }
    }

    /**
     * Handles three request codes. 200 restarts tracking on a grant. 1 (SMS) re-runs getLocation.
     * 1000 (location) starts continuous or one-shot location as getLocation does, and also stores
     * the one-shot fix.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startTracking();
                }

                break;
        }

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
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(WalkWithMeHome.this, location -> {
                            if (location != null) {
                                wayLatitude = location.getLatitude();
                                wayLongitude = location.getLongitude();
                                getAddressFromLocation(location, WalkWithMeHome.this, new GeocoderHandler());

                                credentialsEditor.putString("latitude", String.valueOf(location.getLatitude()));
                                credentialsEditor.putString("longitude", String.valueOf(location.getLongitude()));
                                credentialsEditor.putString("location_accuracy", String.valueOf(location.getAccuracy()));
                                credentialsEditor.putString("speed", String.valueOf(location.getSpeed()));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    credentialsEditor.putString("speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                                } else {
                                    credentialsEditor.putString("speed_accuracy", "0");
                                }
                                credentialsEditor.putString("bearing", String.valueOf(location.getBearing()));
                                credentialsEditor.putString("altitude", String.valueOf(location.getAltitude()));
                                credentialsEditor.apply();

                                if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
                                    updateWalkWithMeLocation(location);
                                }

                            } else {

                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

                            }
                        });
                    }
                } else if (grantResults.length > 0) {
                    // An empty result array, which occurs when the prompt is interrupted, shows
                    // nothing.
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Only a RESULT_OK answer to GPS_REQUEST matters here, and isContinue makes location start
     * only once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GPS_REQUEST:
                    isGPS = true;
                    if (!isContinue) {
                        isContinue = true;
                        getLocation();
                    }
                    break;
            }
        }
    }

    /**
     * Called by the connectivity checker on each change. Only a lost connection shows a snackbar,
     * which stays until dismissed. The send button reads Constants.is_internet.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        Constants.is_internet = isConnected;

        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(WalkWithMeHome.this, R.color.black));
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(font);
            snackbar.setAction("Dismiss", view1 -> snackbar.dismiss());
            snackbar.show();
        }
    }

    /**
     * Reverse-geocodes one location on a new thread and sends one message to the handler from the
     * finally block. "what" is 1 with the address line and locality joined by ", ", or 0 when
     * there is no result or an IOException. It also stores the locality in addressLocality.
     */
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // For an address line "12 Main St, Central" in locality Central, the
                        // result is "12 Main St, Central, Central".
                        result = address.getAddressLine(0) + ", " + address.getLocality();
                        addressLocality = address.getLocality();
                    }
                } catch (IOException e) {
                    Log.e("TAG", "Impossible to connect to Geocoder", e);
                } finally {
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    } else {
                        message.what = 0;
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Bound service that marks a walk as active through a static timer flag and switches between
     * foreground and background as the activity stops and starts. On request, it registers a GPS
     * listener that stores each fix in shared preferences. The activity starts and binds it, and
     * asks it for location from a one-second loop.
     */
    public static class WalkerService extends Service {
        private final static String TAG = WalkerService.class.getSimpleName();
        // Notification's ID
        private static final int NOTIFICATION_ID = 1;
        /**
         * Static, so every instance and the activity's check through isTimerRunning see the same
         * value. onCreate resets it to false.
         */
        public static boolean isTimerRunning;
        // Binder given to clients
        private final IBinder serviceBinder = new RunServiceBinder();
        private LocationManager mLocationManager = null;
        private long startTime, endTime;
        private SharedPreferences.Editor credentialsEditor;
        /**
         * A single listener for the GPS provider; elapsedTime registers it.
         */
        LocationListener[] mLocationListeners = new LocationListener[]{
                new LocationListener(LocationManager.GPS_PROVIDER)
        };

        @Override
        public void onCreate() {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Creating service");
            }
            Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
            credentialsEditor = Constants.credentialsSharedPreferences.edit();
            startTime = 1000;
            endTime = 10000;
            isTimerRunning = false;
            initializeLocationManager();
        }

        // Initializing Location Requests Requirements
        private void initializeLocationManager() {
            Log.e(TAG, "initializeLocationManager - LOCATION_INTERVAL: 15000 LOCATION_DISTANCE: 100");
            // The manager is fetched once; later calls keep the same one.
            if (mLocationManager == null) {
                mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            }
        }

        /**
         * START_STICKY asks the system to recreate the service after it is killed, without
         * redelivering the intent.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Starting service");
            }
            return Service.START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Binding service");
            }
            return serviceBinder;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Destroying service");
            }

        }

        // Starts a timer.
        public void startTimer() {
            // Records the start time on the first call only; a second call logs an error and keeps
            // the first time.
            if (!isTimerRunning) {
                startTime = System.currentTimeMillis();
                isTimerRunning = true;
            } else {
                Log.e(TAG, "startTimer request for an already running timer");
            }
        }

        // Stops a timer.
        public void stopTimer() {
            // Records the end time only when the timer is running; otherwise it logs an error and
            // changes nothing.
            if (isTimerRunning) {
                endTime = System.currentTimeMillis();
                isTimerRunning = false;
            } else {
                Log.e(TAG, "stopTimer request for a timer that isn't running");
            }
        }

        // Returns the current state of a timer.
        public boolean isTimerRunning() {
            return isTimerRunning;
        }

        // Requests GPS location updates into the stored location.
        public void elapsedTime() {
            // Registers the listener for GPS fixes at most every 15 000 ms and only after 100 m of
            // movement. A missing permission or provider is logged and ignored, so the activity's
            // tick still posts the stored fix.
            try {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 15000L, 100.0F,
                        mLocationListeners[0]);
            } catch (SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "network provider does not exist, " + ex.getMessage());
            }

        }

        // Shows an ongoing notification when the activity is backgrounded.
        public void foreground() {
            // Shows the notification from createNotificationCompatBuilder with NOTIFICATION_ID 1
            // while the activity is stopped, which lets the service keep running in the
            // background.
            startForeground(NOTIFICATION_ID, createNotificationCompatBuilder(getApplicationContext()));

        }

        // Background the service.
        public void background() {
            // Passing true also removes the notification.
            stopForeground(true);
        }

        /**
         * On Android 8 and later, the builder uses the channel id from NotificationManagerCustom;
         * below that, it uses the builder without a channel.
         */
        public Notification createNotificationCompatBuilder(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManagerCustom mNotifiManager = new NotificationManagerCustom(context);
                return new NotificationCompat.Builder(context, mNotifiManager.getMainNotificationId()).build();
            } else {
                return new NotificationCompat.Builder(context).build();
            }
        }

        /**
         * On Android 8 and later, creates the com.ixledor.application channel and returns a
         * notification on it. Below that, it builds a timer notification and also puts the service
         * in the foreground with it.
         */
        private Notification createNotification() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "com.ixledor.application";
                String channelName = "Tap to return to the timer";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
                Notification.Builder mBuilder = new Notification.Builder(this, CHANNEL_ID)
                        .setGroup(CHANNEL_ID)
                        .setContentTitle("Updating Circles Location")
                        .setAutoCancel(true);
                return mBuilder.build();
            } else {
                //Below Oreo
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle("Timer Active")
                        .setContentText("Tap to return to the timer")
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
                startForeground(NOTIFICATION_ID, mBuilder.build());
                return mBuilder.build();
            }
        }

        /**
         * Keeps the latest GPS fix and copies it into the same shared preference keys that the
         * activity's fused callback writes, so updateWalkWithMeLocation() sends whichever fix was
         * written last.
         */
        private class LocationListener implements android.location.LocationListener {
            Location mLastLocation;

            public LocationListener(String provider) {
                Log.e(TAG, "LocationListener " + provider);
                // Starts as an empty Location for the provider; set() copies each new fix into it.
                mLastLocation = new Location(provider);
            }

            @Override
            public void onLocationChanged(Location location) {
                Log.e(TAG, "onLocationChanged: " + location);
                System.out.println("Last Location " + location.getLongitude() + "," + location.getLatitude());
                mLastLocation.set(location);

                // Writes only when fine and coarse location are both granted.
                if (checkLocationPermission(getApplicationContext())) {

                    credentialsEditor.putString("latitude", String.valueOf(location.getLatitude()));
                    credentialsEditor.putString("longitude", String.valueOf(location.getLongitude()));
                    credentialsEditor.putString("location_accuracy", String.valueOf(location.getAccuracy()));
                    credentialsEditor.putString("speed", String.valueOf(location.getSpeed()));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        credentialsEditor.putString("speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                    } else {
                        credentialsEditor.putString("speed_accuracy", "0");
                    }
                    credentialsEditor.putString("bearing", String.valueOf(location.getBearing()));
                    credentialsEditor.putString("altitude", String.valueOf(location.getAltitude()));
                    credentialsEditor.apply();
                }


            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e(TAG, "onProviderDisabled: " + provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e(TAG, "onProviderEnabled: " + provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e(TAG, "onStatusChanged: " + provider);
            }
        }

        class NotificationManagerCustom {
            Context context;
            private String CHANNEL_ID = "YOUR_CHANNEL_ID";
            private String CHANNEL_NAME = "Your human readable notification channel name";
            private String CHANNEL_DESCRIPTION = "description";

            public NotificationManagerCustom(Context context) {

            }

            /**
             * Returns the channel id that createNotificationCompatBuilder passes to the builder.
             */
            public String getMainNotificationId() {
                return CHANNEL_ID;
            }

            /**
             * Creates the channel with low importance, red lights and vibration, through the
             * enclosing service's NotificationManager. Creating a channel that already exists only
             * updates its name and description.
             */
            public void createMainNotificationChannel() {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setDescription(CHANNEL_DESCRIPTION);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }


            }
        }

        /**
         * Local binder that hands the service instance to clients in the same process; mConnection
         * casts the IBinder to this type.
         */
        public class RunServiceBinder extends Binder {
            WalkerService getService() {
                return WalkerService.this;
            }
        }


    }
}
