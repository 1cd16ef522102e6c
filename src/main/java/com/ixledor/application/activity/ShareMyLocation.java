/*
 * Shows the user's position on a map with a reverse-geocoded address and lists up to five saved
 * share contacts kept in SharedPreferences. When the user shares, it builds a message with a map
 * link and posts the contacts and coordinates to the server. Location fixes arrive through the
 * fused location callback built in init, which stores the coordinates in fields that the share
 * text and the upload later read. Addresses are looked up on a worker thread and handed back to
 * GeocoderHandler, which saves and shows them. SMS sending runs as a chain: each fully sent
 * message advances an index into the static phone list that onResume rebuilds.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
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

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.CustomDialogFinalShare;
import com.ixledor.application.dialogs.DialogShareLocation;
import com.ixledor.application.interfaces.TaskLoadedCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map-ready target, an empty task callback and a connectivity listener. The
 * connectivity listener keeps Constants.is_internet current, and the location callback reads that
 * flag before it starts a geocoder lookup.
 */
public class ShareMyLocation extends AppCompatActivity implements OnMapReadyCallback, TaskLoadedCallback, InternetConnectivityListener {

    private GoogleMap mMap;
    private MarkerOptions markerOptions;
    private Marker mainMarker;
    /**
     * Last position the camera was moved to. It is rebuilt from wayLatitude and wayLongitude on
     * every fix that reaches the map code.
     */
    LatLng myPlace;

    ImageView ic_cancel,add_location,shareLocation;

    LottieAnimationView loader_msg;

    TextView no_contacts;

    LinearLayout checkInContacts;
    /**
     * Five fixed contact slots. Slot n is shown when the preference "<n>_share_name" is non-empty,
     * and its cancel button blanks both that name and the matching phone key.
     */
    LinearLayout firstCheckIn,secondCheckIn,thirdCheckIn,fourthCheckIn,fifthCheckIn;
    TextView firstCheckInName,secondCheckInName,thirdCheckInName,fourthCheckInName,fifthCheckInName;
    ImageView firstCancel,secondCancel,thirdCancel,fourthCancel,fifthCancel;

    LinearLayout first_location_layout;
    ImageView add_contact;

    TextView textSwitch,first_location;

    RelativeLayout cancelCheckIn;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by the geocoder worker thread with the locality of the first address found. It is
     * static, so it outlives any single instance of this activity.
     */
    static String addressLocality = "";
    private SharedPreferences.Editor credentialsEditor;

    String currentPhoneNumber;
    /**
     * onActivityResult treats a RESULT_OK result carrying this code as GPS having been switched
     * on.
     */
    public static final int GPS_REQUEST = 1001;
    /**
     * Request code for the fine-plus-coarse location permission request made in getLocation, and
     * matched in onRequestPermissionsResult.
     */
    public static final int LOCATION_REQUEST = 1000;

    private static final int LOC_REQ_CODE = 1;
    /**
     * Has the value 1, the same as LOC_REQ_CODE, so any permission result with code 1 is handled
     * by the SEND_SMS branch of onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =1;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Text carried by each SMS in the send chain. sendNextMessage sends nothing while it is null,
     * and divideMessage in sendSMS receives it as is.
     */
    public static String message;
    /**
     * Static, so every instance shares it. onResume clears it and refills it in slot order,
     * skipping empty phones. The send chain indexes into it with mMessageSentCount.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<String>();

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Both stay 0.0 until the first location fix, so a share made before any fix puts 0.0,0.0 in
     * the message and in the upload.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * True means continuous updates that also refresh the address and map; false means the
     * callback stops updates after the first location. init and onActivityResult set it to true
     * only when GPS is reported on.
     */
    private boolean isContinue = false;
    private boolean isGPS = false;
    static boolean stop = false;
    /**
     * Counts numbers actually handed to the SMS manager. sendSMS and the sent receiver act only
     * while it is no greater than allPhoneNumbers.size().
     */
    private int count;
    /**
     * Index in allPhoneNumbers of the recipient currently being sent to. startSendMessages resets
     * it to 0, and the sent receiver increments it once every part of a message is confirmed.
     */
    private int mMessageSentCount;
    private String txtBody;
    private String text_message;
    private String type;
    private Bitmap bitmap;
    /**
     * Parts of the current message confirmed sent so far. The sent receiver compares it with
     * mMessageSentTotalParts to decide when to move to the next number.
     */
    private int mMessageSentParts;
    private int mMessageSentTotalParts;
    /**
     * receiver handles SMS_DELIVERED broadcasts and receiverTwo handles SMS_SENT broadcasts. Both
     * are registered on the application context and replaced on each registerBroadCastReceivers
     * call.
     */
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverTwo;

    /**
     * Each flag flips to true on the first successful sent or delivered broadcast, and nothing in
     * this class resets it.
     */
    boolean is_sent_once;
    boolean is_delivered_once = false;
    boolean sent = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Prepares theme, system bars, the contact slots, the click handlers and the map. The
        // theme is chosen before setContentView because a theme set after inflation does not
        // restyle views that already exist.
        super.onCreate(savedInstanceState);

        // Every later read in this class goes through this static field, so it must be assigned
        // before the theme check and before any handler can run.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.Theme_Transparent_Black);
        }else {
            setTheme(R.style.Theme_Transparent_White);
        }

        setContentView(R.layout.activity_share_my_location);
        // The checker must be initialised before a listener is added. onDestroy removes this
        // listener again.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);


        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

            // setStatusBarColor and setNavigationBarColor need API 21, hence the version guard. In
            // dark mode both bars are tinted; in light mode only the status bar is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A single editor is shared by every handler in this class. apply updates the in-memory
        // preferences at once and writes them to disk in the background, so a read straight after
        // apply already sees the new value.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        ic_cancel = findViewById(R.id.ic_cancel);
        add_location = findViewById(R.id.add_location);
        first_location = findViewById(R.id.first_location);

        shareLocation = findViewById(R.id.shareLocation);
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

        first_location_layout = findViewById(R.id.first_location_layout);
        add_contact = findViewById(R.id.add_contact);

        if (first_location.getText() != "Loading current location..."){
            first_location.setTextColor(Color.parseColor("#707070"));
        }

        // Each slot is checked on its own, so any non-empty name hides the empty-state text. For
        // example, if only the third name is saved, no_contacts is hidden and only the third row
        // is made visible here.
        if (!Constants.credentialsSharedPreferences.getString("first_share_name", "").equals("")){
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            firstCheckIn.setVisibility(View.VISIBLE);
            firstCheckInName.setText(Constants.credentialsSharedPreferences.getString("first_share_name",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("second_share_name", "").equals("")){
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            secondCheckIn.setVisibility(View.VISIBLE);
            secondCheckInName.setText(Constants.credentialsSharedPreferences.getString("second_share_name",""));

        }

        if (!Constants.credentialsSharedPreferences.getString("third_share_name", "").equals("")){
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            thirdCheckIn.setVisibility(View.VISIBLE);
            thirdCheckInName.setText(Constants.credentialsSharedPreferences.getString("third_share_name",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("fourth_share_name", "").equals("")){
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            fourthCheckIn.setVisibility(View.VISIBLE);
            fourthCheckInName.setText(Constants.credentialsSharedPreferences.getString("fourth_share_name",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("fifth_share_name", "").equals("")){
            no_contacts.setVisibility(View.GONE);
            checkInContacts.setVisibility(View.VISIBLE);
            fifthCheckIn.setVisibility(View.VISIBLE);
            fifthCheckInName.setText(Constants.credentialsSharedPreferences.getString("fifth_share_name",""));
        }

        // Shows the address saved by the last geocoder lookup, or the loading text if none has
        // been saved yet. The colour set just below replaces the grey chosen above.
        first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address","Loading current location..."));

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            first_location.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            first_location.setTextColor(Color.parseColor("#000000"));
        }

        // Hides the row, blanks the slot's name and phone, then re-reads all five names. Because
        // apply has already updated memory, the cleared slot counts as empty, and when all five
        // are empty the empty-state text returns. allPhoneNumbers keeps the removed number until
        // onResume rebuilds it.
        PushDownAnim.setPushDownAnimTo(firstCancel).setOnClickListener(v -> {
            System.out.println("Cancel 11 First");

            firstCheckIn.setVisibility(View.GONE);

            credentialsEditor.putString("first_share_name", "");
            credentialsEditor.putString("first_share_phone", "");
            credentialsEditor.apply();

            if (Constants.credentialsSharedPreferences.getString("first_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("second_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("third_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fourth_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fifth_share_name","").equals("")
            ){
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);

            }

        });

        // Same steps as the first slot's cancel handler, applied to the second slot's keys and
        // row.
        PushDownAnim.setPushDownAnimTo(secondCancel).setOnClickListener(v -> {
            System.out.println("Cancel 22 Second");
            secondCheckIn.setVisibility(View.GONE);

            credentialsEditor.putString("second_share_name", "");
            credentialsEditor.putString("second_share_phone", "");
            credentialsEditor.apply();

            if (Constants.credentialsSharedPreferences.getString("first_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("second_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("third_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fourth_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fifth_share_name","").equals("")
            ){
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);

            }

        });

        // Same steps for the third slot.
        PushDownAnim.setPushDownAnimTo(thirdCancel).setOnClickListener(v -> {

            thirdCheckIn.setVisibility(View.GONE);

            credentialsEditor.putString("third_share_name", "");
            credentialsEditor.putString("third_share_phone", "");
            credentialsEditor.apply();

            if (Constants.credentialsSharedPreferences.getString("first_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("second_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("third_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fourth_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fifth_share_name","").equals("")
            ){
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);

            }

        });

        // Same steps for the fourth slot.
        PushDownAnim.setPushDownAnimTo(fourthCancel).setOnClickListener(v -> {

            fourthCheckIn.setVisibility(View.GONE);

            credentialsEditor.putString("fourth_share_name", "");
            credentialsEditor.putString("fourth_share_phone", "");
            credentialsEditor.apply();

            if (Constants.credentialsSharedPreferences.getString("first_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("second_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("third_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fourth_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fifth_share_name","").equals("")
            ){
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);

            }

        });

        // Same steps for the fifth slot.
        PushDownAnim.setPushDownAnimTo(fifthCancel).setOnClickListener(v -> {

            fifthCheckIn.setVisibility(View.GONE);

            credentialsEditor.putString("fifth_share_name", "");
            credentialsEditor.putString("fifth_share_phone", "");
            credentialsEditor.apply();

            if (Constants.credentialsSharedPreferences.getString("first_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("second_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("third_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fourth_share_name","").equals("")
                    && Constants.credentialsSharedPreferences.getString("fifth_share_name","").equals("")
            ){
                no_contacts.setVisibility(View.VISIBLE);
                checkInContacts.setVisibility(View.GONE);

            }

        });

        // Opens the add-contact dialog. The slot rows are filled from preferences only in
        // onCreate, while the phone list is refilled in onResume.
        PushDownAnim.setPushDownAnimTo(add_contact).setOnClickListener(v -> {
            DialogShareLocation dialogCheckIn = new DialogShareLocation(ShareMyLocation.this);
            dialogCheckIn.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialogCheckIn.show();
        });

        PushDownAnim.setPushDownAnimTo(shareLocation).setOnClickListener(v -> {
            String address = Constants.credentialsSharedPreferences.getString("current_user_address", "");
            // Combines the saved address with the current coordinates. For example, with address
            // "A Street", latitude -1.5 and longitude 36.8, the text reads "...Near A Street("
            // followed by the map link whose query ends in -1.5,36.8 and a closing bracket.
            txtBody = text_message = "Hi, this is my current location, shared via the Usalama App: Near " + address
                    + "(https://maps.google.com/?q=" + wayLatitude + "," + wayLongitude + ")";

            final CustomDialogFinalShare customDialogAddAlarmContact = new CustomDialogFinalShare(ShareMyLocation.this, text_message);
            customDialogAddAlarmContact.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            customDialogAddAlarmContact.show();

            // Runs right after the dialog opens and does not depend on it. Volley calls getParams
            // when it sends the request, so the slots and coordinates are read at that moment.
            uploadShare();

        });

        PushDownAnim.setPushDownAnimTo(ic_cancel).setOnClickListener(v -> {
            // Starts Home without finishing this activity, unlike onBackPressed, which clears the
            // task first.
            startActivity(new Intent(ShareMyLocation.this, Home.class));
        });

        // Asks for SEND_SMS at creation. The answer comes back through onRequestPermissionsResult
        // with code 1.
        checkForSmsPermission();

        textSwitch = findViewById(R.id.textSwitch);

        // set up the map and location updates
        init();
    }

    public void getPackageDetails() {
        // Posts the user id (defaulting to "0") and, for a non-empty reply, reads the
        // "package_bundle" array into preferences. It is called from onResume and also from init
        // when GPS is on, so one launch can issue it twice.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.get_package_details,
                (Response.Listener<String>) response -> {
                    System.out.println("SSSS " + response);
                    if (!response.isEmpty()) {

                        try {
                            JSONObject jsonObject2 = new JSONObject(response);
                            JSONArray getEmergencies = jsonObject2.getJSONArray("package_bundle");
                            if (getEmergencies.length() > 0) {
                                // Every entry overwrites package_id, package_bundle_id,
                                // package_name and package_bundle_description, so the last entry's
                                // values remain. The feature flags accumulate instead: entries
                                // described as "Check In" and "Trip Companion" set both check_in
                                // and trip_companion to "true".
                                for (int b = 0; b < getEmergencies.length(); b++) {
                                    JSONObject ob = getEmergencies.getJSONObject(b);
                                    credentialsEditor.putString("package_id", ob.getString("package_id"));
                                    credentialsEditor.putString("package_bundle_id", ob.getString("package_bundle_id"));
                                    if (ob.getString("package_description").equals("My Emergency Contacts")) {
                                        credentialsEditor.putString("my_emergency_contact_number", ob.getString("quantity"));
                                    }
                                    if (ob.getString("package_description").equals("My Circles(number)")) {
                                        credentialsEditor.putString("my_circle_number", ob.getString("quantity"));
                                    }
                                    if (ob.getString("package_description").equals("Trip Companion")) {
                                        credentialsEditor.putString("trip_companion", "true");
                                    }
                                    if (ob.getString("package_description").equals("Check In")) {
                                        credentialsEditor.putString("check_in", "true");
                                    }
                                    credentialsEditor.putString("package_name", ob.getString("name"));
                                    credentialsEditor.putString("package_bundle_description", ob.getString("package_bundle_description"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sits outside the try, so the values put before a JSONException in a
                        // later entry are still saved.
                        credentialsEditor.apply();

                        String userSubscriptionName = Constants.credentialsSharedPreferences.getString("package_name","Lite");

                    }

                },
                error -> {
                    error.printStackTrace();

                })

        {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields of the POST body.
                Map<String, String> homeMap = new Hashtable<>();
                homeMap.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));

                return homeMap;
            }
        };
        // Uses the request queue shared through Constants, so this request is queued alongside the
        // app's other requests.
        Constants.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    private void startSendMessages(String txtBody) {

        // Fresh receivers are registered before the first send so the first SMS_SENT broadcast is
        // caught.
        registerBroadCastReceivers();

        // The chain starts from the first number, and only this first send happens here. Every
        // later send is started by the SMS_SENT receiver through sendNextMessage. An empty list
        // sends nothing.
        mMessageSentCount = 0;


        if (txtBody != null) {

            if (allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(allPhoneNumbers.get(mMessageSentCount), message);
            }

        }

    }

    // Sends the message to the next contact, if any is left
    private void sendNextMessage() {

        // When the index has reached the list size, the chain ends silently.
        if (thereAreSmsToSend()) {

            if (message != null) {
                // Records the number being sent to. sendSMS also sets it when it hands the message
                // over.
                currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
                sendSMS(allPhoneNumbers.get(mMessageSentCount), message);
            }

        }
    }

    private boolean thereAreSmsToSend() {
        // For example, with three numbers, this stays true for indexes 0, 1 and 2 and turns false
        // once the index reaches 3.
        return mMessageSentCount < allPhoneNumbers.size();
    }

    private void registerBroadCastReceivers() {

        // Unregisters the previous SMS_SENT receiver first. If two were registered, each broadcast
        // would advance the index twice and skip numbers. The catch absorbs the exception thrown
        // when the receiver is no longer registered.
        if (receiverTwo != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiverTwo = null;

         class myReceiverTwo extends BroadcastReceiver {

            int senter;

            {
                senter = 0;
            }


            @Override
            public void onReceive(Context arg0, Intent arg1) {

                // Acts only while count has not passed the list size. Only RESULT_OK advances the
                // part count, so a failed part leaves mMessageSentParts short and the chain waits
                // on that number.
                if (count <= allPhoneNumbers.size()) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:

                            mMessageSentParts++;
                            // once all parts of the message are sent,
                            // the next message is sent
                            if (mMessageSentParts == mMessageSentTotalParts) {
                                mMessageSentCount++;
                                sendNextMessage();
                            }

                            // Written on every successful part, not only once per message.
                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();

                            if (!is_sent_once) {
                                is_sent_once = true;
                            }

                            break;

                    }
                }
                senter++;
            }
        }

        receiverTwo = new myReceiverTwo();

        try {
            getApplicationContext().registerReceiver(receiverTwo,
                    new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here the field is nulled only when unregistering succeeds. A new receiver replaces it
        // below either way.
        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

         class myReceiver extends BroadcastReceiver {


            int delivered;

            {
                delivered = 0;
            }


            @Override
            public void onReceive(Context arg0, Intent arg1) {

                // Only the first successful delivery report changes state. Later reports and
                // failures just increase the local counter.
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
            getApplicationContext().registerReceiver(receiver, new IntentFilter(
                    "SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ---sends an SMS message to another device---
    private void sendSMS(final String phoneNumber, String message) {


        // divideMessage splits the text into SMS-sized parts. The part count is stored in a field
        // because the sent receiver needs it to know when a number is done.
        SmsManager mSmsManager= SmsManager.getDefault();
        ArrayList<String> mSMSMessage=mSmsManager.divideMessage(message);
        mMessageSentTotalParts=mSMSMessage.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents=new ArrayList<>();
        ArrayList<PendingIntent> sentIntents=new ArrayList<>();

        // Every part reuses the same two PendingIntents built from one action with request code 0.
        // All sent reports reach receiverTwo and all delivery reports reach receiver, with no
        // marker of which part or number they belong to.
        PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("SMS_DELIVERED"), 0);
        // sendMultipartTextMessage takes one intent per part, so both lists are filled to match
        // the number of parts.
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }


        // Reset before sending, so the receiver counts this number's parts from zero.
        mMessageSentParts=0;
        // An empty number is skipped, and count increases only when a message is actually handed
        // to the SMS manager.
        if (!phoneNumber.equals("") && (count <= allPhoneNumbers.size())) {
            System.out.println("phoneNumber " + phoneNumber);

            currentPhoneNumber = phoneNumber;
            mSmsManager.sendMultipartTextMessage(phoneNumber,
                    null,
                    mSMSMessage,
                    sentIntents,
                    deliveryIntents);
            count++;
        }


    }

    private void uploadShare() {
        // Posts the user id, all five name and phone pairs (blank strings for empty slots), the
        // coordinates and the phone list size. The response is only logged and errors are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.upload_share,
                (Response.Listener<String>) response -> System.out.println("upload_share " + response),
                error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                //defining params
                Map<String, String> params = new HashMap<>();

                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("first_share_in_name", Constants.credentialsSharedPreferences.getString("first_share_name",""));
                params.put("first_share_in_phone", Constants.credentialsSharedPreferences.getString("first_share_phone",""));
                params.put("second_share_in_name", Constants.credentialsSharedPreferences.getString("second_share_name",""));
                params.put("second_share_in_phone", Constants.credentialsSharedPreferences.getString("second_share_phone",""));
                params.put("third_share_in_name", Constants.credentialsSharedPreferences.getString("third_share_name",""));
                params.put("third_share_in_phone", Constants.credentialsSharedPreferences.getString("third_share_phone",""));
                params.put("fourth_share_in_name", Constants.credentialsSharedPreferences.getString("fourth_share_name",""));
                params.put("fourth_share_in_phone", Constants.credentialsSharedPreferences.getString("fourth_share_phone",""));
                params.put("fifth_share_in_name", Constants.credentialsSharedPreferences.getString("fifth_share_name",""));
                params.put("fifth_share_in_phone", Constants.credentialsSharedPreferences.getString("fifth_share_phone",""));
                params.put("longitude", String.valueOf(wayLongitude));
                params.put("latitude", String.valueOf(wayLatitude));
                // Taken from the list built in onResume. After a cancel in this session, it can
                // differ from the number of non-blank phone fields sent above.
                params.put("number_size", String.valueOf(allPhoneNumbers.size()));

                return params;
            }

        };
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        // 3000 ms timeout and no retries, so a slow answer does not record the same share again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }



    @Override
    protected void onResume() {
        // Each return to this screen resets the share button and loader, refreshes package details
        // and rebuilds the static phone list.
        super.onResume();

        // Cleared first so repeated resumes do not pile up duplicates. With the first and third
        // phones saved, the list becomes [first, third] with size 2.
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());
        shareLocation.setVisibility(View.VISIBLE);
        loader_msg.setVisibility(View.GONE);

        getPackageDetails();

        if (!Constants.credentialsSharedPreferences.getString("first_share_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_share_phone",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("second_share_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_share_phone",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("third_share_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_share_phone",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("fourth_share_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_share_phone",""));
        }

        if (!Constants.credentialsSharedPreferences.getString("fifth_share_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_share_phone",""));
        }

        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());

    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts continuous updates only in continuous mode and only with at least one location
        // permission. This pairs with the removal in onStop.
        if (isContinue && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops updates while the activity is not visible so the callback does not touch the map
        // or labels in the background.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void init() {

        // get notified when the map is ready to be used
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map arrives later through onMapReady. Until then mMap is null, and the location
            // callback skips the map steps.
            mapFragment.getMapAsync(this);
        }

        // initializing
        // FusedLocationProviderClient
        // is main class
        mFusedLocationClient
                = LocationServices
                .getFusedLocationProviderClient(
                        ShareMyLocation.this);

        // Initializing and Defining
        // properties of locationRequest
        locationRequest = LocationRequest.create();

        // Setting the priority
        // of the request
        locationRequest.setPriority(
                locationRequest.PRIORITY_HIGH_ACCURACY);

        // Setting the interval
        // at which you want your location
        locationRequest.setInterval(120000);

        // Setting the time of the fastest interval
        // at which you will want the location update
        locationRequest.setFastestInterval(30 * 1000);

        // Initializing GPS Utility
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {

            // remember whether GPS is on
            isGPS = isGPSEnable;
        });

        // Initializing LocationCallBack to
        // receive locationResult updates
        locationCallback = new LocationCallback() {

            // Get Location Result in which
            // we will receive location datas
            // at the given time interval
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // A null result carries no locations, so there is nothing to store.
                if (locationResult == null) {
                    return;
                }

                // go through each received location
                for (Location location :
                        locationResult.getLocations()) {

                    // Coordinates are stored for every fix, in both modes, so the share text uses
                    // the latest one.
                    if (location != null) {

                        // getting latitude from
                        // the current location
                        wayLatitude = location.getLatitude();

                        // getting longitude from
                        // the current location
                        wayLongitude = location.getLongitude();

                        // Only continuous mode refreshes the address and the map. One-shot mode
                        // just stores the coordinates and then stops updates below.
                        if (isContinue) {

                            // fetch the address of the given
                            // latitude and longitude by
                            // using Geocoder class

                            if (Constants.is_internet) {
                                // The lookup runs only while the connectivity flag says the
                                // internet is up. The label below shows the previously saved
                                // address until the handler delivers the new one.
                                getAddressFromLocation(location, ShareMyLocation.this,
                                        new GeocoderHandler());
                            }

                            first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address", "Loading current location..."));

                            if (mMap == null) {
                                // Skips only the map work for this location. The coordinates are
                                // already stored, and later fixes will draw once the map is ready.
                                continue;
                            }
                            mMap.clear();

                            // moving the map to location

                            myPlace = new LatLng(wayLatitude, wayLongitude);

                            if (ActivityCompat.checkSelfPermission(ShareMyLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ShareMyLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Returns from the whole callback, not just this loop iteration,
                                // so any later locations in the same result are not processed.
                                return;
                            }
                            mMap.setMyLocationEnabled(true);
                            if (myPlace != null) {
                                // Centres the camera on the fix at zoom level 13.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));
                            }
                        }

                        // In one-shot mode the callback removes itself after the first non-null
                        // location.
                        if (!isContinue && mFusedLocationClient != null) {

                            // removing location callback for
                            // stopping the location updates
                            mFusedLocationClient
                                    .removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };

        // With GPS off, init stops here: isContinue stays false and neither getLocation nor this
        // getPackageDetails call runs. onActivityResult starts location updates once the GPS
        // settings dialog turns GPS on.
        if (!isGPS) {

            // ask the user to turn on the GPS
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only once GPS is reported on. From here getLocation asks for continuous updates
        // instead of a last-known position.
        isContinue = true;

        getLocation();
        getPackageDetails();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, so handleMessage
     * runs where the UI can be updated.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String address;
            // The worker sends what 1 with an "address" bundle on success and what 0 when no
            // address was found.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    address = bundle.getString("address");
                    break;
                default:
                    address = null;
            }
            // store and display the current address
            if (address != null) {
                // Removes the text that string concatenation produces for a null locality. For
                // example, "A Street, null" is saved as "A Street".
                credentialsEditor.putString("current_user_address", address.replace(", null", ""));
                credentialsEditor.apply();
                first_location.setText(Constants.credentialsSharedPreferences.getString("current_user_address", "Loading current location..."));
            }

            System.out.println("UzitoFC " + address);
        }
    }

    /**
     * Geocoder lookups block, so the work runs on a new thread. The result goes back to the given
     * handler, and nothing is returned to the caller.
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
                    // Built in finally, so the handler hears back even when the lookup throws. A
                    // null result becomes what 0 with no data.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (result == null) {
                        message.what = 0;
                    } else {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

    private void checkForSmsPermission() {
        // Requests SEND_SMS only when it is not already granted. Once granted, later calls do
        // nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    // Requests the location permission if it is missing,
    // otherwise fetches the location coordinates
    @SuppressLint("MissingPermission")
    private void getLocation() {

        // If we don't have the permission
        // to get the user location
        if (ActivityCompat.checkSelfPermission(ShareMyLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ShareMyLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Asks for both permissions at once. The answer reaches onRequestPermissionsResult
            // with LOCATION_REQUEST, and a grant calls this method again.
            ActivityCompat.requestPermissions(ShareMyLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        } else {

            // Continuous mode subscribes to updates. Otherwise the cached last location is used
            // once.
            if (isContinue) {

                // requesting location updates by
                // requestLocationUpdates
                mFusedLocationClient
                        .requestLocationUpdates(
                                locationRequest, locationCallback,
                                null);
            } else {

                // getting the last known location
                // of the user and moving the map to it,
                // or requesting updates if there is none
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(
                                ShareMyLocation.this,
                                location -> {

                                    // A cached location is used directly to move the map, without
                                    // starting updates.
                                    if (location != null) {

                                        // getting latitude from
                                        // the current location
                                        wayLatitude = location.getLatitude();

                                        // getting longitude from
                                        // the current location
                                        wayLongitude = location.getLongitude();

                                        mMap.clear();

                                        // moving the map to location

                                        myPlace = new LatLng(wayLatitude, wayLongitude);

                                        mMap.setMyLocationEnabled(true);
                                        if (myPlace != null) {
                                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 13));
                                        }
                                    } else {

                                        // With no cached location, updates are requested instead.
                                        // Because isContinue is false, the callback removes itself
                                        // after the first fix.
                                        mFusedLocationClient
                                                .requestLocationUpdates(
                                                        locationRequest,
                                                        locationCallback, null);
                                    }
                                });
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Once stored, the location callback stops skipping the map steps.
        mMap = googleMap;


        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Finds the my-location button by looking up a view by id, taking its parent, and looking
        // up a second id inside that parent. The button's layout params are then cast to
        // RelativeLayout params.
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // move the my-location button to the top
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // A value of 0 removes the rule and TRUE sets it again, pinning the button to the top of
        // its parent.
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margins are in pixels: 280 at the top and 280 at the right.
        rl.setMargins(0, 280, 280, 0);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // The style JSON comes from string resources and matches the theme chosen in onCreate.
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
        }
        else {
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Required by TaskLoadedCallback, but it does nothing here.
     */
    @Override
    public void onTaskDone(Object... values) {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super
                .onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);

        // The SEND_SMS request from checkForSmsPermission uses code 1; once it is answered, the
        // location request that could not run alongside it is made again.
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS && isContinue) {
            getLocation();
        } else if (requestCode == LOCATION_REQUEST) {

            // grantResults[0] is the ACCESS_FINE_LOCATION entry and grantResults[1] the
            // ACCESS_COARSE_LOCATION entry requested in getLocation; either grant retries getLocation.
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                // start the get location
                getLocation();
            } else if (grantResults.length > 0) {
                // Shown only when the results array is non-empty. An empty array, which the system
                // delivers when the request is interrupted, shows no message.
                Toast
                        .makeText(
                                this,
                                "Permission denied",
                                Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    // The user turned on the GPS from the settings dialog
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super
                .onActivityResult(
                        requestCode,
                        resultCode,
                        data);

        // Records that GPS is on and starts the location step that init skipped.
        if (resultCode == RESULT_OK && requestCode == GPS_REQUEST) {
            // Also sets isContinue, so getLocation asks for continuous updates rather than the
            // last known position.
            isGPS = true;
            isContinue = true;
            getLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so the checker no longer calls this activity
        // after it is destroyed.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onInternetConnectivityChanged(boolean isInternetAvailable) {
        // Mirrors availability into the shared flag that gates geocoder lookups in the location
        // callback.
        if (isInternetAvailable) {
            Constants.is_internet = true;
        } else {
            Constants.is_internet = false;
        }
    }

    @Override
    public void onBackPressed() {

        // finishAffinity closes this task's activities before Home is started with a right-slide
        // transition.
        finishAffinity();
        finish();

        startActivity(new Intent(ShareMyLocation.this, Home.class));
        Animatoo.animateSlideRight(ShareMyLocation.this);
    }

}
