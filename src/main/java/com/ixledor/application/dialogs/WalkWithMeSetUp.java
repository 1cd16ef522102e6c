/*
 * Dialog that sets up a walk: the user picks 1, 3 or 8 hours or a custom date and time, and the
 * done button posts it with WalkWithMeUploadRequest. A reply with four or more '#'-separated
 * fields is saved to the shared preferences. The dialog then shows the ongoing notification,
 * schedules a StatusTimerTask, starts and binds WalkWithMeService, and opens WalkWithMeHome. Each
 * timer run texts an update to the walker numbers one at a time. Each send starts from the
 * SMS_SENT receiver once the previous message has fully reported. State is shared through the
 * Constants preferences and the static phone number list.
 */
package com.ixledor.application.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.receivers.CancelDistressReceiver;
import com.ixledor.application.services.WalkWithMeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import static com.ixledor.application.Constants.credentialsSharedPreferences;
import static com.ixledor.application.Constants.upload_walk_with_me;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.getInstance;

public class WalkWithMeSetUp extends Dialog implements View.OnClickListener {

    /**
     * Request code that tags the SEND_SMS permission request made in checkForSmsPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    /**
     * Used both as the notification channel id and as the notification group key.
     */
    private static final String CHANNEL_ID = "com.ixledor.application";
    /**
     * Action set on the broadcast sent to CancelDistressReceiver by the notification's End button,
     * and also put as an extra under the same name.
     */
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    public static final int ID_SMALL_NOTIFICATION = 235;
    public static final int ID_BIG_NOTIFICATION = 234;
    /**
     * Static and separate from the local of the same name in notificationShow; when non-null,
     * sendNextMessage requests SMS permission before the next send.
     */
    public static String message;

    public ImageView cancel;
    /**
     * Written from the geocoder thread in getAddressFromLocation; static, so the latest locality
     * found is shared by all dialogs.
     */
    static String addressLocality = "";
    private String text_message;
    private int notificationId = 1111;
    boolean sent = false;
    /**
     * Null until serviceConnection receives the binder, and set back to null when the service
     * disconnects.
     */
    public WalkWithMeService gpsService;
    /**
     * Becomes true only when startTracking finds location permission already granted.
     */
    public boolean mTracking = false;
    private static final String TAG = "WalkWithMeHome";
    /**
     * The number the most recent send was handed to.
     */
    String currentPhoneNumber;
    /**
     * The update text kept for the whole SMS chain so sendNextMessage can send the same body to
     * each later number.
     */
    private String txtBody;
    /**
     * Static, so it is shared by every dialog instance. Each timer run refills it with the walker
     * numbers, and the SMS chain reads entries by the index mMessageSentCount.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    /**
     * Counts SMS sends actually handed to SmsManager in this round (startSendMessages resets it).
     * It is compared against allPhoneNumbers.size() both before sending and in the SMS_SENT
     * receiver.
     */
    private int count;
    /**
     * Replaced on each successful done; a new StatusTimerTask copies it into walkTimer when
     * constructed, so it must be assigned before the task is made.
     */
    Timer timer;
    static boolean stop = false;

    /**
     * Request code for the location permission request in startTracking.
     */
    private final int PERMISSION_REQUEST_CODE = 200;

    RelativeLayout button1hr,button3hr,button8hr,buttonCustomTime;
    TextView text1hr,text3hr,text8hr,textCustomTime, date,time;
    View lineDate,lineTime;
    /**
     * Chooses which date, hour and minute values WalkWithMeUploadRequest sends.
     */
    boolean isCustomTime;
    /**
     * Today's date, read when the date field is tapped so the picker opens on it.
     */
    private int mYear, mMonth, mDay;
    /**
     * Set only by TimeSetListener, so it stays 0 until a time is picked.
     */
    int minutes;
    /**
     * Set to 1, 3 or 8 by the preset buttons, or to the picked hour by TimeSetListener.
     */
    int hours;
    /**
     * Editor used to store the walk fields from the upload reply.
     */
    private SharedPreferences.Editor credentialsEditor;

    /**
     * Host activity, used as context for views, receivers, permissions, services and
     * notifications.
     */
    public Activity c;
    /**
     * Loader shown while the walk request runs; a new one is made for each tap of done.
     */
    private LoaderDialogGeneral loaderDialogGeneral;
    public RelativeLayout walk_with_me_done;
    public Dialog d;
    /**
     * Receiver for SMS_DELIVERED results.
     */
    private BroadcastReceiver receiver;
    /**
     * Receiver for SMS_SENT results; it drives the chain from one number to the next.
     */
    private BroadcastReceiver receiverTwo;
    /**
     * SMS_SENT results counted for the current number; sendSMS resets it to 0.
     */
    private int mMessageSentParts;
    /**
     * Parts that divideMessage produced for the current number; the number is finished when this
     * many results have come in.
     */
    private int mMessageSentTotalParts;
    /**
     * Index into allPhoneNumbers of the number being sent to.
     */
    private int mMessageSentCount;
    private FirebaseAnalytics mFirebaseAnalytics;


    public WalkWithMeSetUp(Activity a) {
        super(a);
        this.c = a;
    }


    public WalkWithMeSetUp(ContextThemeWrapper theme_dark, Activity a) {
        super(a);
        this.c = a;

    }

    /**
     * Builds the view and wires the listeners. The listeners read date, time and the preferences
     * field only when clicked, after the later steps here have set them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.walk_with_me_setup);
        cancel = (ImageView) findViewById(R.id.cancel_action);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);


        button1hr = findViewById(R.id.button1hr);
        text1hr = findViewById(R.id.text1hr);

        button3hr = findViewById(R.id.button3hr);
        text3hr = findViewById(R.id.text3hr);

        button8hr = findViewById(R.id.button8hr);
        text8hr = findViewById(R.id.text8hr);

        buttonCustomTime = findViewById(R.id.buttonCustomTime);
        textCustomTime = findViewById(R.id.textCustomTime);

        lineDate = findViewById(R.id.lineDate);
        lineTime = findViewById(R.id.lineTime);

        // Default selection matches the 3-hour preset: no custom time and hours = 3.
        isCustomTime = false;
        hours = 3;

        // Each preset button highlights itself, clears the other presets, and sets the custom
        // button back to its plain background. It hides the date and time fields and sets hours.
        // In dark mode every label is white; otherwise only the selected label is white and the
        // rest are black.
        PushDownAnim.setPushDownAnimTo(button1hr)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton_selected ));
                        button3hr.setBackground(null);
                        button8hr.setBackground(null);
                        buttonCustomTime.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton ));
                        if (credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#000000"));
                            text8hr.setTextColor(Color.parseColor("#000000"));
                            textCustomTime.setTextColor(Color.parseColor("#000000"));
                        }


                        // date and time are looked up further down, but they are set before any
                        // click can run this.
                        date.setVisibility(View.GONE);
                        lineDate.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        lineTime.setVisibility(View.GONE);

                        // minutes is left as is: for presets the request sends "custom" instead of
                        // the minute.
                        hours = 1;
                        isCustomTime = false;

                    }
                });

        PushDownAnim.setPushDownAnimTo(button3hr)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(null);
                        button3hr.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton_selected ));
                        button8hr.setBackground(null);
                        buttonCustomTime.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton ));
                        if (credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            // Light mode: only the 3-hour label turns white, the other three turn
                            // black.
                            text1hr.setTextColor(Color.parseColor("#000000"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#000000"));
                            textCustomTime.setTextColor(Color.parseColor("#000000"));
                        }


                        date.setVisibility(View.GONE);
                        lineDate.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        lineTime.setVisibility(View.GONE);

                        isCustomTime = false;
                        hours = 3;

                    }
                });

        PushDownAnim.setPushDownAnimTo(button8hr)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(null);
                        button3hr.setBackground(null);
                        button8hr.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton_selected ));
                        buttonCustomTime.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton ));
                        if (credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            text1hr.setTextColor(Color.parseColor("#000000"));
                            text3hr.setTextColor(Color.parseColor("#000000"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#000000"));
                        }


                        date.setVisibility(View.GONE);
                        lineDate.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        lineTime.setVisibility(View.GONE);

                        isCustomTime = false;
                        // Example: after this tap a done press sends hour "8" with date and minute
                        // "custom".
                        hours = 8;

                    }
                });

        // Custom shows the date and time fields and sets isCustomTime; hours keeps the last preset
        // value and minutes stays 0 until a time is picked, and those are what get sent.
        PushDownAnim.setPushDownAnimTo(buttonCustomTime)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(null);
                        button3hr.setBackground(null);
                        button8hr.setBackground(null);
                        buttonCustomTime.setBackground(ContextCompat.getDrawable( c, R.drawable.soft_roundedbutton_selected ));
                        if (credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            text1hr.setTextColor(Color.parseColor("#000000"));
                            text3hr.setTextColor(Color.parseColor("#000000"));
                            text8hr.setTextColor(Color.parseColor("#000000"));
                        }

                        // The custom label is white in both themes because its selected background
                        // is applied above.
                        textCustomTime.setTextColor(Color.parseColor("#ffffff"));


                        date.setVisibility(View.VISIBLE);
                        lineDate.setVisibility(View.VISIBLE);
                        time.setVisibility(View.VISIBLE);
                        lineTime.setVisibility(View.VISIBLE);

                        isCustomTime = true;

                    }
                });

        // Rebinds the shared Constants preferences field.
        credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // One editor is kept for the dialog; its changes are saved by apply in the reply handler.
        credentialsEditor = credentialsSharedPreferences.edit();

        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        walk_with_me_done = (RelativeLayout) findViewById(R.id.walk_with_me_done);
        // A view holds one click listener, so the date listener set here is replaced by the picker
        // lambda below.
        cancel.setOnClickListener(this);
        date.setOnClickListener(this);
        // Shows a non-cancelable loader, then posts the walk. The loader is dismissed when the
        // request answers or fails.
        walk_with_me_done.setOnClickListener(v -> {
            loaderDialogGeneral = new LoaderDialogGeneral(c, "Sending...");
            // requireNonNull throws if the loader has no window yet, before show is reached.
            Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            loaderDialogGeneral.show();
            loaderDialogGeneral.setCancelable(false);
            System.out.println("//////upload_walk_with_me called");
            // Passing this lets getParams read the chosen duration when Volley builds the body,
            // not when the request is created.
            StringRequest postRequest = new WalkWithMeUploadRequest(
                    this, Request.Method.POST, upload_walk_with_me, response -> {
                // Exactly three '#'-separated fields: the toast reports the number is not a user,
                // and both dialogs close.
                if (response.split("#").length == 3){
                    FBCustomToast fbCustomToast = new FBCustomToast(c);
                    fbCustomToast.setMsg("Phone number is not a SafeWalk User");
                    fbCustomToast.setLength(Toast.LENGTH_LONG);
                    fbCustomToast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_info));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                    dismiss();
                    loaderDialogGeneral.dismiss();
                }
                else if (response.split("#").length < 4) {
                    // Fewer fields, such as an error text, carry no walk.
                    loaderDialogGeneral.dismiss();
                    Toast.makeText(c, "Could not start the walk, please try again.", Toast.LENGTH_LONG).show();
                }
                else {
                    System.out.println("//////upload_walk_with_me called " + response);
                    // Fields by index: 0 timer mode, 1 expiration, 2 walk id, 3 walker one id, 4
                    // optional walker two id. Example: "2#E#17#5" stores timer 2, expiration E,
                    // walk 17 and walker one 5, and leaves any earlier walker_two_id unchanged.
                    credentialsEditor.putString("walk_with_me_id", response.split("#")[2]);

                    credentialsEditor.putString("walker_one_id", response.split("#")[3]);
                    if (response.split("#").length == 5) {
                        credentialsEditor.putString("walker_two_id", response.split("#")[4]);
                    }

                    credentialsEditor.putString("walk_with_me_timer", response.split("#")[0]);
                    credentialsEditor.putString("walk_with_me_expiration", response.split("#")[1]);
                    // apply updates the in-memory preferences at once, so the reads that follow
                    // already see the new walk.
                    credentialsEditor.apply();

                    System.out.println("walker id "  +  credentialsSharedPreferences.getString("walker_one_id", ""));

                    System.out.println("walker id "  +  credentialsSharedPreferences.getString("walker_two_id", ""));


                    // The notification text uses the walker names held in the preferences.
                    notificationShow();

                    // Timer mode "1" sends one update 1800000 ms (30 minutes) after the walk
                    // starts; modes other than "1" and "2" schedule no updates.
                    if (credentialsSharedPreferences.getString("walk_with_me_timer", "").equals("1")){
                        timer = new Timer();
                        updateWalkWithMe = new StatusTimerTask("Walk with me" , c);
                        timer.schedule(updateWalkWithMe, 1800000);
                        System.out.println("text_message good has been set up 1");
                    }
                    else if (credentialsSharedPreferences.getString("walk_with_me_timer", "").equals("2")){
                        // Mode "2" repeats hourly: the first run comes 3600000 ms after the start,
                        // then one every hour until the task cancels the timer.
                        timer = new Timer();
                        updateWalkWithMe = new StatusTimerTask("Walk with me" , c);
                        timer.scheduleAtFixedRate(updateWalkWithMe, 3600000, 3600000);
                        System.out.println("text_message good has been set up 2");
                    }

                    // The service is started only for a stored walk id. startService keeps it
                    // running apart from this binding; bindService delivers the binder to
                    // serviceConnection, which starts tracking.
                    if (!credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
                        Intent i = new Intent(c, WalkWithMeService.class);
                        i.setAction("START");
                        c.startService(i);
                        c.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

                    }

                    // The from_dialog extra marks that WalkWithMeHome was opened right after a
                    // walk was set up.
                    Intent intent = new Intent(c, WalkWithMeHome.class);
                    intent.putExtra("from_dialog", "true");
                    c.startActivity(intent);

                    dismiss();
                    loaderDialogGeneral.dismiss();
                }




            }, error -> {
                // On a network error only the loader closes, so the user can press done again.
                loaderDialogGeneral.dismiss();
                Toast.makeText(c, "Could not start the walk, please try again.", Toast.LENGTH_LONG).show();
            }
            );

            // One request queue on the application context serves every tap of the done button.
            RequestQueue requestQueue = Constants.getRequestQueue(c);
            // 3000 ms timeout and no retries, so a slow answer does not create the walk again.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        });

        // Opens a 24-hour time picker at the current time; TimeSetListener receives the choice.
        time.setOnClickListener(v -> {
            Calendar mcurrentTime = getInstance();
            int hour = mcurrentTime.get(HOUR_OF_DAY);
            int minute = mcurrentTime.get(MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(c, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new TimeSetListener(this), hour, minute, true);
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();

        });

        // Calendar.MONTH is zero-based, as the date picker expects, so mMonth is passed unchanged.
        date.setOnClickListener(v -> {
            final Calendar calendar = getInstance();
            mYear = calendar.get(Calendar.YEAR); // current year
            mMonth = calendar.get(Calendar.MONTH); // current month
            mDay = calendar.get(Calendar.DAY_OF_MONTH); // current day
            // date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(c, R.style.calendar, new DateSetListener(this), mYear, mMonth, mDay);
            // The chosen date arrives in DateSetListener.
            datePickerDialog.show();

        });
    }

    /**
     * Starts a sequential send: receivers are re-registered, the index resets to 0, and only the
     * first number is sent here. Each later number is sent from the SMS_SENT receiver after every
     * part of the previous message has reported, sent or failed.
     */
    private void startSendMessages(String txtBody) {
        // Receivers are registered before the first send so its SMS_SENT results are not missed.
        registerBroadCastReceivers();
        this.txtBody = txtBody;
        // Both counters restart for each run, so a later timer run starts again from the first
        // number.
        mMessageSentCount = 0;
        count = 0;
        // With no body or an empty list nothing is sent, and the receivers stay registered until
        // the next run replaces them.
        if (txtBody != null && allPhoneNumbers.size() > mMessageSentCount)
            sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
    }

    /**
     * Start Tracking Device Location
     */
    public void startTracking() {
        System.out.println("We are tracking.....");
        // gpsService is non-null here when called from onServiceConnected. Without permission only
        // a request is made, and tracking is not started by this call.
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsService.startTracking();
            mTracking = true;
        } else {
            // The result comes back to the activity under PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(c, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Sends the message to the next phone number, if there is one
     */
    private void sendNextMessage() {
        // Called from the SMS_SENT receiver after mMessageSentCount has moved to the next index.
        if (thereAreSmsToSend()) {
            if (message != null) {
                checkForSmsPermission();
            }
                // This line and the send run whether or not message is null.
                currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
                sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);

        } else {
            // Every number has had its text: the receivers go until the next run registers them.
            try {
                // Unregistering a receiver that is no longer registered throws, so each call is
                // guarded.
                c.unregisterReceiver(receiverTwo);
                c.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing both fields lets registerBroadCastReceivers skip the unregister on the next
            // run.
            receiverTwo = null;
            receiver = null;
        }
    }

    /**
     * it returns true if there are still sms to send
     */
    private boolean thereAreSmsToSend() {
        // Example: with two numbers it is true for index 0 and 1, and false at 2.
        return mMessageSentCount < allPhoneNumbers.size();

    }

    /**
     * Replaces both receivers. Removing the old SMS_SENT receiver first keeps a later run from
     * having two receivers that both advance the index for each result.
     */
    private void registerBroadCastReceivers() {
        // setup receiver for sent intent
        if (receiverTwo != null) {
            try {
                c.unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiverTwo = null;


        // Anonymous receivers read and change the dialog's counters directly, so all of them run
        // on the main thread.
        BroadcastReceiver myReceiverTwo = new BroadcastReceiver() {
            int senter;

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                senter += 1;
                // count holds sends handed to SmsManager this run, so results are counted while it
                // is at most the number of entries.
                if (count <= allPhoneNumbers.size()) {
                    // Every part's result advances the chain, sent or failed, so a failed part
                    // does not stop the next number.
                    mMessageSentParts++;
                    // all parts of the current message are reported, move on to the next number
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        // Example with two numbers and one-part texts: the result for index 0
                        // makes the index 1 and sends to the second number; the result for that
                        // send makes it 2, and sendNextMessage then unregisters.
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                }
            }
        };
        receiverTwo = myReceiverTwo;
        try {
            // Filtered on the SMS_SENT action, the same action the PendingIntents in sendSMS
            // broadcast.
            c.registerReceiver(myReceiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // setup receiver for delivery intent
        if (receiver != null) {
            try {
                // The field is cleared only when the unregister succeeds; it is overwritten below
                // either way.
                c.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Counts SMS_DELIVERED reports for the lifetime of this receiver.
        BroadcastReceiver myReceiver = new BroadcastReceiver() {
            int delivered;

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                delivered++;
            }
        };
        receiver = myReceiver;
        try {
            c.registerReceiver(myReceiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands one number its text split into parts, with one sent result and one delivery result per
     * part. If the number is empty or permission is missing, nothing is sent and no SMS_SENT
     * result arrives for it.
     */
    private void sendSMS(String phoneNumber, String message) {
        // The permission request is asynchronous; the send below checks the permission again
        // itself.
        checkForSmsPermission();

        SmsManager sms = SmsManager.getDefault();

        // if message length is too long messages are divided
        ArrayList<String> messages = sms.divideMessage(message);
        // Set before sending so the SMS_SENT receiver compares against this message's part count.
        mMessageSentTotalParts = messages.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        // Same action and request code 0 each time, so every part reports through the same
        // PendingIntent and every result reaches the SMS_SENT receiver.
        PendingIntent sentPI = PendingIntent.getBroadcast(c, 0,
                new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(c, 0,
                new Intent("SMS_DELIVERED"), 0);
        // Example: a text split into 3 parts gets 3 sent and 3 delivery intents, so the receiver
        // needs 3 results before moving on.
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }
        // Reset before sending, so results for this number are counted from zero.
        mMessageSentParts = 0;
        // An empty number is skipped, as is any send beyond the list size or without SEND_SMS
        // permission.
        if (!phoneNumber.equals("") && count <= allPhoneNumbers.size()
                && ActivityCompat.checkSelfPermission(c, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("phoneNumber " + phoneNumber);

            currentPhoneNumber = phoneNumber;

            sms.sendMultipartTextMessage(phoneNumber, null, messages,
                    sentIntents, deliveryIntents);
            // Counted only once the send has been handed over.
            count = count + 1;
        }
    }

    /**
     * Only asks when not granted; the result is delivered to the activity under
     * MY_PERMISSIONS_REQUEST_SEND_SMS.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(c,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(c,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * Resolves the location to an address on a new thread and reports to the handler on the
     * handler's own looper: what 1 with "address" in the data, or what 0 when none was found.
     */
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Uses the device locale for the address text.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // Only the first of at most one result is used; an empty or null list leaves
                    // result null and reports what 0.
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back first address line and locality
                        result = address.getAddressLine(0) + ", " + address.getLocality();
                        // Example: address line A and locality L give "A, L", and addressLocality
                        // becomes L.
                        addressLocality = address.getLocality();
                    }
                } catch (IOException e) {
                    Log.e("TAG", "Impossible to connect to Geocoder", e);
                } finally {
                    // Sent from finally, so the handler gets a message even when the geocoder
                    // throws.
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result == null) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        msg.setData(bundle);
                    }
                    msg.sendToTarget();

                }
            }
        };
        thread.start();
    }

    /**
     * Reads the battery as a whole percentage stored in a float.
     */
    public float getBatteryLevel() {
        // A null receiver registers nothing and returns the sticky battery broadcast.
        Intent batteryIntent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // level or scale missing from the battery broadcast
        if (level == -1 || scale == -1) {

            // 0 is returned when level or scale is missing.
            return 0;
        }


        // Example: level 45 of scale 100 gives 45.0; level 1 of scale 3 gives 33.33, rounded to
        // 33.0.
        float batLevel = Math.round(((float) level / (float) scale) * 100.0f);
        System.out.println("BAAAAAATTERY "  + batLevel);
        return batLevel;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when no view has focus, a new
     * unattached View is used.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clicks routed here come from the cancel icon, since date's listener is replaced in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_action:
                dismiss();
                break;

            case R.id.date:
                System.out.println("Clicked here date");
                dismiss();
                break;

            case R.id.time:
                System.out.println("Clicked here date");
                dismiss();
                break;
        }
        // Runs after the switch as well, so every click routed here dismisses the dialog whichever
        // case matched.
        dismiss();
    }

    /**
     * The most recent update task, replaced along with timer on each successful done.
     */
    private StatusTimerTask updateWalkWithMe;
    /**
     * Runs on the Timer thread and does its work on the main thread. It builds the update text from
     * preferences, puts the walker numbers in the list, and starts the SMS chain. Its txtBody field shadows
     * the dialog's; startSendMessages copies the value into the dialog's field.
     */
    private class StatusTimerTask extends TimerTask {
        String timeLabel;
        Context context;
        private String text_message;
        private String txtBody;
        // The walk this task was set up for, and the timer just made to run it.
        private final String walkId = credentialsSharedPreferences.getString("walk_with_me_id", "");
        private final Timer walkTimer = timer;

        public StatusTimerTask(String timeLabel , Context context) {
            this.timeLabel = timeLabel;
            this.context = context;
        }

        /**
         * Called on the Timer thread once for mode "1" and each hour for mode "2".
         */
        public void run() {

            // The toast and the SMS receivers need the main thread: the timer's own thread has no
            // Looper.
            new Handler(Looper.getMainLooper()).post(()-> {

                // Once that walk has ended, or another has started, nothing is sent and the timer
                // stops.
                if (credentialsSharedPreferences.getString("walk_with_me_id", "").equals(walkId)) {
                    System.out.println("text_message good its happening");
                    FBCustomToast fbCustomToast = new FBCustomToast(context);
                    fbCustomToast.setMsg("Sending Walk update");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_info));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_black));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();

                    // With a saved address the text names it with "Near" removed, so "Near X"
                    // reads " X". Both texts end with the update link, which joins the name
                    // (spaces as '&'), the phone and the user id with commas.
                    if (!credentialsSharedPreferences.getString("current_user_address", "").equals("")) {
                        text_message = "You are currently walking with " + credentialsSharedPreferences.getString("name", "") + " who is currently near " + credentialsSharedPreferences.getString("current_user_address", "").replace("Near", "") + ". Tap here to get the latest update: https://www.safewalk.example/walk_with_me/" + credentialsSharedPreferences.getString("name", "").replace(" ", "&") + "," + credentialsSharedPreferences.getString("phone", "") + "," + credentialsSharedPreferences.getString("user_id", "");
                    } else {
                        text_message = "You are currently walking with " + credentialsSharedPreferences.getString("name", "") + ". Tap here to get the latest update: https://www.safewalk.example/walk_with_me/" + credentialsSharedPreferences.getString("name", "").replace(" ", "&") + "," + credentialsSharedPreferences.getString("phone", "") + "," + credentialsSharedPreferences.getString("user_id", "");
                    }

                    // Cleared first so each run texts the current walker numbers and no others.
                    allPhoneNumbers.clear();
                    // Walker one's number is always added, even when stored empty; sendSMS skips
                    // an empty number.
                    allPhoneNumbers.add(credentialsSharedPreferences.getString("walker_one_phone", ""));

                    // Walker two is added only when a number is stored.
                    if (!credentialsSharedPreferences.getString("walker_two_phone", "").equals("")) {
                        allPhoneNumbers.add(credentialsSharedPreferences.getString("walker_two_phone", ""));
                    }

                    if (allPhoneNumbers.size() > 0) {
                        txtBody = text_message;
                        startSendMessages(txtBody);
                        System.out.println("text_message good " + allPhoneNumbers);
                    }
                } else {
                    // Cancels the timer this task was created with; it does not touch a newer
                    // timer held in the dialog's field.
                    walkTimer.cancel();
                }
            });

        }
    }

    /**
     * Links the dialog to WalkWithMeService once the bind started after a successful done
     * completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            String serviceName = className.getClassName();

            System.out.println("Service connected+++");
            // Only the walk service's binder is cast; other class names are ignored.
            if (serviceName.endsWith("WalkWithMeService")) {
                gpsService = ((WalkWithMeService.LocationServiceBinder) service).getService();
                // Tracking starts here because gpsService is set only now.
                startTracking();
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            if (className.getClassName().endsWith("WalkWithMeService")) {
                // After a disconnect gpsService is null until the service binds again.
                gpsService = null;
            }

        }//onServiceDisconnected
    };

    /**
     * Shows the ongoing walk notification. Tapping it opens WalkWithMeHome with its parent back
     * stack. End broadcasts ACTION_CANCEL to CancelDistressReceiver, and View opens the walk like
     * a tap. The id is fixed at 1111, so each call replaces the previous notification.
     */
    private void notificationShow(){

        // Opened by a tap and by the View action, through the same PendingIntent.
        Intent intent = new Intent(c, WalkWithMeHome.class);

        // Stack builder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);

        // Add the intent, which inflates the back stack
        stackBuilder.addNextIntentWithParentStack(intent);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Explicit broadcast to CancelDistressReceiver with the cancel action and extras.
        Intent dontSendIntent = new Intent(c, CancelDistressReceiver.class);
        dontSendIntent.setAction(ACTION_CANCEL);
        dontSendIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        dontSendIntent.putExtra("ACTION_CANCEL", ACTION_CANCEL);
        PendingIntent portalIntent =
                PendingIntent.getBroadcast(c, 0, dontSendIntent, 0);


        // Local text, separate from the static message field. Example: walker names A and B give
        // "You are currently walking with A and B".
        String message = "You are currently walking with " + credentialsSharedPreferences.getString("walker_one_name", "");

        if (!credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
            message = message + " and " +credentialsSharedPreferences.getString("walker_two_name", "");
        }


        // setAutoCancel(false) keeps the notification after a tap. BigTextStyle shows the full
        // text when expanded.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(c, R.color.colorAccent))
                        .setContentTitle("Walk With Me")
                        .setContentText(message)
                        .setGroup(CHANNEL_ID)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .addAction(R.drawable.ic_cancel_switch, "End", portalIntent)
                        .addAction(R.drawable.ic_cancel_switch, "View", pendingIntent);


            // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(c);
        notificationManager.notify(notificationId, mBuilder.build());
        }

}
