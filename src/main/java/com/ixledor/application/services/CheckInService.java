/*
 * Runs as a foreground Android service that watches GPS fixes and a clock deadline and texts saved
 * contacts about the user's progress. Each fix reaches LocationListener.onLocationChanged, which
 * posts it to two server endpoints, checks up to three pre-check-in points in confirmPreCheckIn
 * and caches it in shared preferences. Separately, onCreate starts CountDownRunner when a timer is
 * stored, and doWork calls confirmTimer every two minutes and at the deadline. Both checks rebuild
 * the static allPhoneNumbers and hand a body to startSendMessages, whose chain texts one recipient
 * at a time and is moved on by SMS_SENT broadcasts in myReceiverTwo. The chain state is shared by
 * the fix callback, the countdown thread and the receiver, so it is touched only under the
 * service's lock. onCreate must run first, as it sets Constants.credentialsSharedPreferences and
 * credentialsEditor, which the later steps read.
 */
package com.ixledor.application.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.TripCompanion;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.receivers.CancelDistressReceiver;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Clients bind through onBind to reach the instance and call startTracking. Starting the service
 * runs onCreate, where the notification and the countdown begin, and onStartCommand only logs or
 * stops it.
 */
public class CheckInService extends Service {

    private static final String TAG = "TimerService";
    private static final String LOG_TAG = "LOG";

    /**
     * Used as the notification channel id in getNotification and notificationShow, and also as the
     * group key of their notifications.
     */
    private static final String CHANNEL_ID = "com.ixledor.application";
    /**
     * Serves both as the action of the End intent sent to CancelDistressReceiver and as the key of
     * an extra carrying the same text.
     */
    private static final String ACTION_CANCEL = "ACTION_CANCEL";

    /**
     * Built in onCreate from the same preferences object the class reads through Constants, and
     * every write ends with apply. apply updates that in-memory object at once and writes to disk
     * later, so a status put here is already visible to the getString reads that follow it in the
     * same method.
     */
    private SharedPreferences.Editor credentialsEditor;

    private final LocationServiceBinder binder = new LocationServiceBinder();
    /**
     * notificationShow posts under this id, and doWork and confirmTimer cancel it when the timer
     * ends; the foreground notification uses id 1 instead.
     */
    private int notificationId = 1000;
    /**
     * Written by the location callback and read by the countdown thread in doWork; it stays null
     * until the first fix, and doWork skips its checks until then.
     */
    Location currentLocation;
    /**
     * Number of texts handed to SmsManager in the current chain, reset to 0 whenever a chain
     * starts; sendSMS and myReceiverTwo compare it with the chain size.
     */
    private int count;
    boolean is_delivered_once = false;
    private NotificationManager notificationManager;
    public static  final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;

    //    Variables for the SEnding Notifications
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    /**
     * txtBody is set by startSendMessages and sendNextMessage to the body of the chain going out.
     * While it is null no chain has started, so the first request starts one at once.
     */
    private String text_message, txtBody;
    /**
     * Countdown thread started in onCreate when a timer is stored; doWork and confirmTimer
     * interrupt it and set it to null when the timer ends.
     */
    Thread myThread;
    Runnable myRunnableThread;
    /**
     * Static and bound to the main looper; onCreate uses it to schedule stopForegroundService at
     * the end of the timer.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Static; each check builds its text here before passing it on, and sendNextMessage only reads
     * it for a null test, so the chain's own body lives in txtBody.
     */
    public static String message;
    /**
     * The number most recently handed to sendMultipartTextMessage.
     */
    String currentPhoneNumber;
    boolean is_sent_once;

    /**
     * The SMS_SENT receiver of the running chain; registerBroadCastReceivers unregisters the
     * previous one before creating a new one.
     */
    private BroadcastReceiver receiverTwo;

    /**
     * SMS_SENT broadcasts counted for the current text; sendSMS resets it to 0 before each send.
     */
    private int mMessageSentParts;
    /**
     * Number of parts divideMessage split the current text into; myReceiverTwo moves on when
     * mMessageSentParts reaches it.
     */
    private int mMessageSentTotalParts;
    /**
     * Index into chainPhoneNumbers of the recipient being texted; the chain is over once it equals
     * the list size.
     */
    private int mMessageSentCount;
    // The numbers of the chain going out, copied from allPhoneNumbers when it starts, and the
    // chains asked for while it is going out, each with its own copy
    private ArrayList<String> chainPhoneNumbers = new ArrayList<>();
    /**
     * The two lists grow and shrink together, so index 0 of each always belongs to the same
     * waiting chain.
     */
    private final ArrayList<ArrayList<String>> waitingNumbers = new ArrayList<>();
    private final ArrayList<String> waitingBodies = new ArrayList<>();

    static boolean stop = false;

    /**
     * The SMS_DELIVERED receiver, replaced along with receiverTwo at each chain start.
     */
    private BroadcastReceiver receiver;

    /**
     * Every bind returns the same binder, so all clients reach this one instance through
     * LocationServiceBinder.getService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called for each fix from onLocationChanged. Each of the three saved points with a latitude
     * gets a distance in metres from the fix. A point inside PRE_CHECK_IN_DISTANCE whose status is
     * still empty is marked checked, and the check-in contacts are texted once for it. When every
     * saved point is either unset or checked, the service stops itself.
     */
    private synchronized void confirmPreCheckIn(Location location) {
        // allPhoneNumbers is static and also rebuilt by confirmTimer on the countdown thread, so
        // it is reloaded from the check-in contacts on every fix, under the service's lock. It
        // holds up to five numbers, first to fifth, and empty entries are skipped.
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());
        // getString with an empty default treats a missing key and an empty stored value alike, so
        // either way that contact is left out.
        if (!Constants.credentialsSharedPreferences.getString("first_check_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("second_check_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_check_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("third_check_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("fourth_check_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("fifth_check_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());
        System.out.println("active_pre_check_in confirmPreCheckIn " + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
        // Only the exact string "true" turns the checks on. Any other value, unset included,
        // leaves the fix unchecked, though the contact list has already been rebuilt.
        if (Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "").equals("true")) {
            // A point with no saved latitude keeps distance 0, which passes the <= tests below, so
            // each block also checks that the latitude is set before acting.
            double distanceOne = 0, distanceTwo = 0, distanceThree = 0;
            if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                // The saved coordinates are strings; once the latitude is non-empty, both latitude
                // and longitude must parse as numbers.
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", "")));
            }
            if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                distanceTwo = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", "")));
            }
            if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                distanceThree = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", "")));
            }
            System.out.println("distanceOnedistanceOne " + distanceOne);
            if (distanceOne <= Constants.PRE_CHECK_IN_DISTANCE) {
                // An empty status means this point has not been reported yet; a non-empty latitude
                // means the point exists at all.
                if (Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("") && !Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                    // The status is stored before texting, so a later fix still inside the radius
                    // finds "checked" and sends nothing again.
                    credentialsEditor.putString("first_check_status", "checked");
                    credentialsEditor.apply();
                    // replace removes every "Near" from the place name, and a maps link with the
                    // saved coordinates is appended. A saved name "Near Market" becomes " Market".
                    message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " +
                            Constants.credentialsSharedPreferences.getString("first_check_location", "").replace("Near", "") +
                            "(" + "https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("first_check_latitude", "") +
                            "," + Constants.credentialsSharedPreferences.getString("first_check_longitude", "") + ")";
                    text_message = message;
                    // If a chain is already going out, this text waits in the queue instead of
                    // starting at once.
                    startSendMessages(message);
                    System.out.println("BOOOOLEAN " + Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("checked")
                            + " -- " + (Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("") ||
                            Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("checked"))
                            + " -- " + (Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("") ||
                            Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("checked")));
                    // Each saved point must be unset or checked. With only the first and third
                    // points saved and just the first checked, the third clause is false and the
                    // service keeps running.
                    if ((Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("") ||
                            Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("checked")) &&
                            (Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("") ||
                                    Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("checked")) &&
                            (Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("") ||
                                    Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("checked"))) {
                        // stopForeground(true) also removes the notification. stopSelf only asks
                        // for the stop, so the second and third blocks still run in this call.
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
            // Same test for the second point. One fix within range of several unchecked points
            // marks each of them and asks for one chain per point; all but the first wait in the
            // queue.
            if (distanceTwo <= Constants.PRE_CHECK_IN_DISTANCE) {
                if (Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("") && !Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                    credentialsEditor.putString("second_check_status", "checked");
                    credentialsEditor.apply();
                    message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " +
                            Constants.credentialsSharedPreferences.getString("second_check_location", "").replace("Near", "") +
                            "(" + "https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("second_check_latitude", "") +
                            "," + Constants.credentialsSharedPreferences.getString("second_check_longitude", "") + ")";
                    text_message = message;
                    startSendMessages(message);
                    if ((Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("") ||
                            Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("checked")) &&
                            (Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("") ||
                                    Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("checked")) &&
                            (Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("") ||
                                    Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("checked"))) {
                        Log.i(LOG_TAG, "Received Stop Foreground Intent");
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
            // Same test for the third point, followed by the same stop check.
            if (distanceThree <= Constants.PRE_CHECK_IN_DISTANCE) {
                if (Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("") && !Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                    credentialsEditor.putString("third_check_status", "checked");
                    credentialsEditor.apply();
                    message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " +
                            Constants.credentialsSharedPreferences.getString("third_check_location", "").replace("Near", "") +
                            "(" + "https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("third_check_latitude", "") +
                            "," + Constants.credentialsSharedPreferences.getString("third_check_longitude", "") + ")";
                    text_message = message;
                    startSendMessages(message);
                    if ((Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("") ||
                            Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("checked")) &&
                            (Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("") ||
                                    Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("checked")) &&
                            (Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("") ||
                                    Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("checked"))) {
                        Log.i(LOG_TAG, "Received Stop Foreground Intent");
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        }
    }

    /**
     * This starts a chain that texts a copy of allPhoneNumbers in order, one recipient at a time.
     * Each later send is triggered from myReceiverTwo. An empty list sends nothing. A chain asked
     * for while another is still going out waits until sendNextMessage has ended that one.
     */
    private void startSendMessages(String message) {
        // A chain is going out when a body has been set and the recipient index is still inside
        // the list; txtBody is null only before the first chain.
        if (txtBody != null && thereAreSmsToSend()) {
            // Empty lists are not queued, so a chain taken from the queue always has an element 0
            // to text.
            if (!allPhoneNumbers.isEmpty()) {
                waitingNumbers.add(new ArrayList<>(allPhoneNumbers));
                waitingBodies.add(message);
            }
            return;
        }
        // Both receivers are replaced, so each SMS_SENT broadcast is counted by a single receiver;
        // two counting receivers would advance the chain twice per part.
        registerBroadCastReceivers();
        // A copy is taken because the next check clears and refills the static list while this
        // chain may still be going out.
        chainPhoneNumbers = new ArrayList<>(allPhoneNumbers);
        mMessageSentCount = 0;
        count = 0;
        // keep the body for the remaining recipients
        txtBody = message;
        // With an empty list nothing is sent and mMessageSentCount stays equal to the size, 0, so
        // the next request starts its own chain at once.
        if (message != null) {
            if (chainPhoneNumbers.size() > mMessageSentCount)
                sendSMS(chainPhoneNumbers.get(mMessageSentCount), message);
        }
    }

    /**
     * Runs only from myReceiverTwo.onReceive, under the service's lock, after the last part of a
     * text has reported.
     */
    private void sendNextMessage() {

        // mMessageSentCount was already advanced by myReceiverTwo; once it reaches the list size
        // the chain stops and the first waiting chain, if any, starts.
        if (thereAreSmsToSend()) {
            if (message != null)
                currentPhoneNumber = chainPhoneNumbers.get(mMessageSentCount);
            // txtBody is used rather than the static message, which a newer check may already have
            // replaced with another text.
            sendSMS(chainPhoneNumbers.get(mMessageSentCount), txtBody);
        } else if (!waitingBodies.isEmpty()) {
            // Taking index 0 from both lists starts waiting chains in the order they were asked
            // for. With chains A and B waiting, A goes next and B moves to index 0.
            chainPhoneNumbers = waitingNumbers.remove(0);
            mMessageSentCount = 0;
            count = 0;
            txtBody = waitingBodies.remove(0);
            sendSMS(chainPhoneNumbers.get(mMessageSentCount), txtBody);
        }
    }

    /**
     * With three numbers the chain is going out while the index is 0, 1 or 2, and is over at 3.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < chainPhoneNumbers.size();
    }

    /**
     * Registered for the SMS_SENT action by registerBroadCastReceivers. sendSMS attaches that
     * action's PendingIntent to every part, so each part of each text brings one onReceive here.
     */
    class myReceiverTwo extends BroadcastReceiver {

        int senter = 0;

        @Override
        public void onReceive(Context arg0, Intent arg1) {

            // The chain's state is shared with the countdown thread, which may start a chain.
            synchronized (CheckInService.this) {
                // A failed part is counted like a sent one, so the next recipient is still texted.
                if (count <= chainPhoneNumbers.size()) {
                    mMessageSentParts++;

                    // One SMS_SENT broadcast arrives per part, so the next recipient is texted
                    // only after every part of the current text has reported. A 3-part text needs
                    // three callbacks.
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        // With two recipients and a 2-part text, callbacks one and two move the
                        // index to 1 and text the second number, which resets the part count. Two
                        // more callbacks move it to 2, which ends the chain, and the queue is
                        // checked.
                        mMessageSentCount++;
                        sendNextMessage();
                    }

                    // The result code belongs to this part's broadcast. Any successful part stores
                    // alreadySentWalkRequest as "true" in preferences, and a failed part changes
                    // nothing here.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK: {

                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();

                            if (!is_sent_once) {
                                is_sent_once = true;
                            }

                        }
                        break;
                    }
                }

                senter++;
            }
        }

    }

    /**
     * Called at each chain start. Errors from unregistering, such as a receiver that is no longer
     * registered, are printed and ignored, so the new receivers are still registered.
     */
    private void registerBroadCastReceivers() {

        if (receiverTwo != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        receiverTwo = new myReceiverTwo();
// then  register the receiver
        try {
            // Registered on the application context with the same action string that sendSMS puts
            // in its sent intent.
            getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (receiver != null) {

            try {
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        receiver = new myReceiver();

// then  register the receiver
        try {
            // Paired in the same way with the action of the delivery intent.
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * send sms
     */

    private void sendSMS(final String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        // divideMessage splits the text into parts that each fit one SMS. The total is stored
        // before sending, so the SMS_SENT callbacks of this text are compared against its own part
        // count.
        ArrayList<String> parts = smsManager.divideMessage(message);
        mMessageSentTotalParts = parts.size();
        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
        ArrayList<PendingIntent> sentPI = new ArrayList<>();
        ArrayList<PendingIntent> deliveredPI = new ArrayList<>();
        // Request code 0 and the same action on every call make getBroadcast hand back an equal
        // PendingIntent each time, so all parts of all texts report under the one SMS_SENT action.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(SENT), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(DELIVERED), 0);
        // sendMultipartTextMessage takes one sent intent and one delivered intent per part, hence
        // the same intent repeated once per part.
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentPI.add(sentPendingIntent);
            deliveredPI.add(deliveredPendingIntent);
        }
        // Reset before sending, so the count starts from zero for this text.
        mMessageSentParts = 0;
        // The lists built by confirmPreCheckIn and confirmTimer skip empty numbers, so this test
        // passes for them.
        if (!phoneNumber.equals("")) {

            if (count <= chainPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentPI, deliveredPI);
                // count grows by one per recipient texted, so it follows the position in the chain
                // alongside mMessageSentCount.
                count++;
            }
        }
    }

    /**
     * Registered for SMS_DELIVERED; it only notes the first successful delivery report in
     * is_delivered_once.
     */
    class myReceiver extends BroadcastReceiver {

        int delivered = 0;

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK: {
                    if (!is_delivered_once) {
                        is_delivered_once = true;
                    }
                    break;
                }

            }
            delivered++;
        }
    }


    /**
     * Location.distanceBetween writes the distance in metres into element 0 and the initial
     * bearing into element 1; only the distance is returned.
     */
    private float getDistanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2) {

        float[] distance = new float[2];

        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        return distance[0];
    }

    /**
     * The action chooses between logging ("START") and stopping ("STOP"); the work itself starts
     * in onCreate and startTracking. START_NOT_STICKY means the system does not restart the
     * service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent.getAction().equals("START")) {

            Log.i(LOG_TAG, "Received Start Foreground Intent ");
        } else if (intent.getAction().equals("STOP")) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Handed out by onBind; getService gives a bound client this instance, so it can call
     * startTracking, stopTracking and the other public methods.
     */
    public class LocationServiceBinder extends Binder {
        public CheckInService getService() {
            return CheckInService.this;

        }
    }

    /**
     * Sets up preferences and the foreground notification, then starts the countdown thread and a
     * stop deadline if a timer is stored.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // The static preferences object is assigned here, and confirmPreCheckIn, doWork and the
        // rest read it, so nothing in this class touches it before onCreate.
        Constants.credentialsSharedPreferences = getApplicationContext().getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // From API 26, createNotificationChannel both builds the channel and goes foreground;
        // older versions build the notification inline, without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("my_service", "My Background Service");
        } else {
            // An empty Intent, wrapped with request code 0 and no flags, serves as the full-screen
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            Notification notification;
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Check-In");
            bigTextStyle.bigText("Check-In is running");
            builder.setStyle(bigTextStyle);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.ic_usalama_notification_one);
            Bitmap Icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background);
            builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            builder.setLargeIcon(Icon);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setFullScreenIntent(pendingIntent, true);
            notification = builder.build();
            // Id 1 is also used by createNotificationChannel and getNotification, so each
            // foreground call replaces the same notification.
            startForeground(1, notification);
        }

        // Any non-empty active_timer starts the thread, while confirmTimer only acts when the
        // value equals "true".
        if (!Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("")) {
            myRunnableThread = new CountDownRunner();
            myThread = new Thread(myRunnableThread);
            myThread.start();
            System.out.println("Service Timer Has began its work$$$$");
            // java.sql.Date prints as yyyy-mm-dd, so the text parsed below is today's date
            // followed by the target time, such as 18:30:00.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date date = new Date(System.currentTimeMillis());
            java.util.Date endDate = null;
            try {
                endDate = formatter.parse(date + " " + Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The delay is counted from the millisecond value stored under timer_set, not from
            // now. With timer_set at 17:00 and a target of 18:30 it is 5,400,000 ms, posted from
            // the moment onCreate runs.
            double dateDifferece = endDate.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"));
            // Runs stopForegroundService on the main thread after that delay, as a stop for the
            // timer alongside doWork's own end branch.
            mainThreadHandler.postDelayed(() -> {
                stopForegroundService();
            }, (long) dateDifferece);
        } else {
            System.out.println("Service Timer Hasnt began its work$$$$" + Constants.credentialsSharedPreferences.getString(Constants.active_timer, ""));
        }

    }

    /**
     * Only for API 26 and later, because NotificationChannel does not exist before that.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName){
        // Tapping the notification opens TripCompanion on top of its declared parent activities,
        // as built by TaskStackBuilder.
        Intent resultIntent = new Intent(this, TripCompanion.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setContentTitle("Check-in is running")
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(resultPendingIntent)
                .build();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        // The same builder is posted under id 1 and then passed to startForeground with id 1,
        // which puts the service in the foreground with that notification.
        managerCompat.notify(1, notificationBuilder.build());
        startForeground(1, notification);
    }

    /**
     * Ticks about once a second on myThread until the thread is interrupted.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // After doWork clears active_timer, the loop keeps sleeping and does no work
                    // until it is interrupted.
                    if (!Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals(""))
                        doWork();
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here to end the while loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Any other error is printed and the loop goes on to the next tick.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called each second by CountDownRunner. It computes the milliseconds left until the stored
     * hour and minute, calls confirmTimer when that is a multiple of two minutes and once at zero.
     * At zero it also clears the timer, stops the thread and stops the service.
     */
    public void doWork() {
        double difference, fraction;
        try {
            if (myThread.isInterrupted()) {
                return;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date d = new Date(System.currentTimeMillis());
                System.out.println(d);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                java.util.Date strDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                // With no stored hour the remaining time is taken as 0, which sends the tick
                // straight to the deadline branch below.
                if (!Constants.credentialsSharedPreferences.getString(Constants.timer_hour, "").equals("")) {
                    // Both times are parsed with only "HH:mm:ss", so both fall on the same epoch
                    // day and difference is the time of day left, in ms. At 17:58:30 with a target
                    // of 18:00 it is 90,000. Times are compared within one day only. A target
                    // already passed counts as 0, so a tick that skips the target second still
                    // reaches the deadline below.
                    java.util.Date endDate = sdf.parse(Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");
                    difference = Math.max(0, endDate.getTime() - strDate.getTime());
                    System.out.println("--------------------------------------------millsex service timer  " + difference);
                } else
                    difference = 0;
                java.util.Date endTime2, deviceDate;
                double dateDifference = 0, endDateSeconds = 0;
                // These values only feed fraction, which is logged; they stay 0 when timer_set is
                // empty.
                if (!Constants.credentialsSharedPreferences.getString(Constants.timer_set, "").equals("")) {
                    endTime2 = formatter.parse(d + " " + Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");

                    deviceDate = new Date(System.currentTimeMillis());
                    // Seconds elapsed since the timer_set value; endDateSeconds is the number of
                    // seconds from that value to today's target.
                    dateDifference = (deviceDate.getTime() - (Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0")))) / 1000;
                    endDateSeconds = (endTime2.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"))) / 1000;
                    System.out.println("--------------------------------------------millsen  " + endTime2.getTime());

                }
                // Percent of the span used so far: with timer_set at 17:00, a target of 18:00 and
                // now 17:30, 1800 / 3600 * 100 gives 50. When both are 0, the double division
                // gives NaN instead of throwing.
                fraction = (dateDifference / endDateSeconds) * 100;
                // Negated here and made absolute again below, so valsWaited ends up equal to
                // difference.
                double valsWaited = 0 - difference;
                // difference is never negative, as a passed target counts as 0 above. The else
                // branch would clear active_timer, so CountDownRunner stops calling doWork.
                if (difference >= 0) {
                    long currentTime = System.currentTimeMillis();
                    double currentDifference = difference;
                    valsWaited = Math.abs(valsWaited);
                    System.out.println("FRAAAAAAAACTION " + fraction);
                    System.out.println();
                    // Splits the remaining time for display: 5,430,000 ms gives 1 hour, 30 minutes
                    // and 30 seconds.
                    int seconds = (int) (valsWaited / 1000) % 60;
                    int minutes = (int) ((valsWaited / (1000 * 60)) % 60);
                    int hours = (int) (valsWaited / (1000 * 60 * 60));
                    String sec = String.valueOf(seconds);
                    String min = String.valueOf(minutes);
                    String hr = String.valueOf(hours);
                    if (sec.length() != 1)
                        sec = String.valueOf(seconds);
                    else
                        sec = String.valueOf(seconds);
                    if (min.length() != 1)
                        min = String.valueOf(minutes);
                    else
                        min = String.valueOf(minutes);
                    if (hr.length() != 1)
                        hr = String.valueOf(hours);
                    else
                        hr = String.valueOf(hours);
                    currentDifference = difference;
                    System.out.println("Loooooper " + currentDifference % (1000 * 60 * 2));
                    // Before the first fix nothing is checked, and the timer is kept for the next
                    // tick.
                    if (currentLocation == null)
                        return;
                    // This fires when the remaining time is a non-zero exact multiple of two
                    // minutes (120,000 ms). difference is built from whole-second times and the
                    // loop ticks about once a second, so this comes round roughly every two
                    // minutes. For example, 240,000 fires and 239,000 does not.
                    if (currentDifference % (1000 * 60 * 2) == 0 && difference != 0) {
                        // Before the deadline only confirmTimer's arrival branch can act, since
                        // its not-arrived text needs mill_checker to be 0.
                        confirmTimer(currentLocation, difference);
                    }
                    // The final tick: confirmTimer runs once more with 0, then the timer keys are
                    // cleared, the countdown thread is interrupted and the service stops.
                    if (difference == 0.0) {
                        confirmTimer(currentLocation, difference);
                        credentialsEditor.putString(Constants.timer_hour, "");
                        credentialsEditor.putString(Constants.timer_minute, "");
                        // Clearing active_timer stops CountDownRunner from calling doWork again.
                        credentialsEditor.putString(Constants.active_timer, "");
                        credentialsEditor.apply();
                        myThread.interrupt();
                        myRunnableThread = null;
                        myThread = null;
                        stopForegroundService();
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                        // Removes the notification that notificationShow posts under
                        // notificationId.
                        notificationManager.cancel(notificationId);
                    }
                } else {
                    credentialsEditor.putString(Constants.active_timer, "");
                    credentialsEditor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the static contact list from the five timer contacts, replacing any pre-check-in
     * list, then compares the fix with the saved destination. Outside TIMER_DISTANCE it texts a
     * not-arrived message, but only when mill_checker is 0. Inside that distance it ends the
     * timer, opens TripCompanion and texts an arrived message.
     */
    private synchronized void confirmTimer(Location currentLocation, double mill_checker) {
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());
        if (!Constants.credentialsSharedPreferences.getString("first_timer_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_timer_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("second_timer_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_timer_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("third_timer_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_timer_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("fourth_timer_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_timer_phone", ""));
        if (!Constants.credentialsSharedPreferences.getString("fifth_timer_phone", "").equals(""))
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_timer_phone", ""));
        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());
        System.out.println("active_timer confirmTimer " + Constants.credentialsSharedPreferences.getString(Constants.active_timer, ""));
        // Only the exact string "true" runs the checks below; the contact list above is rebuilt
        // either way.
        if (Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("true")) {
            // Without a saved destination latitude the distance stays 0 and neither branch below
            // acts, since both require that latitude.
            double distanceOne = 0;
            if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")) {
                distanceOne = getDistanceBetweenTwoPoints(currentLocation.getLatitude(), currentLocation.getLongitude(), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")), Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "")));
            }
            System.out.println("distanceOnedistanceOne " + distanceOne);
            // A fix outside the radius sends nothing on the two-minute calls; the same fix on the
            // final call, where mill_checker is 0, sends the not-arrived text.
            if (distanceOne > Constants.TIMER_DISTANCE) {
                if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("") && mill_checker == 0) {
                    credentialsEditor.putString("first_timer_status", "checked");
                    credentialsEditor.apply();
                    String location = Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "");
                    // The text names the destination, then the stored timer_time followed by
                    // "HRS", then a maps link to the fix itself rather than to the destination.
                    message = "Hi, I failed to arrive at my destination " +
                            location + " at " + String.format("%s HRS", Constants.credentialsSharedPreferences.getString(Constants.timer_time, "")) +
                            " .My current exact location is: " + "https://maps.google.com/?q=" + currentLocation.getLatitude() +
                            "," + currentLocation.getLongitude();
                    text_message = message;
                    startSendMessages(message);
                }
            } else if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("") && distanceOne <= Constants.TIMER_DISTANCE) {
                credentialsEditor.putString("first_timer_status", "checked");
                credentialsEditor.apply();
                // Clearing the timer keys makes later ticks skip doWork; the second apply writes
                // them after the status.
                credentialsEditor.putString(Constants.timer_hour, "");
                credentialsEditor.putString(Constants.timer_minute, "");
                credentialsEditor.putString(Constants.active_timer, "");
                credentialsEditor.apply();
                // The countdown thread is interrupted and released here, so its loop ends after
                // the current tick.
                myThread.interrupt();
                myRunnableThread = null;
                myThread = null;
                stopForegroundService();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.cancel(notificationId);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(this, TripCompanion.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());
                // Arrival time in 12-hour form, such as 6:05 PM.
                SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
                String formattedDate = dateFormat.format(c.getTime());
                message = "Hi, I arrived safely at my destination " +
                        Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "") + " at " + formattedDate +
                        " .My current exact location is: " + "https://maps.google.com/?q=" + currentLocation.getLatitude() +
                        "," + currentLocation.getLongitude();
                text_message = message;
                // stopSelf does not end this method, so the arrived text is still handed to the
                // SMS chain.
                startSendMessages(message);
            }
        }
    }

    /**
     * Posts a walk notification under notificationId with two actions. End sends ACTION_CANCEL to
     * CancelDistressReceiver, and View, like tapping the notification itself, opens WalkWithMeHome
     * with its parent stack.
     */
    private void notificationShow() {
        Intent resultIntent = new Intent(this, WalkWithMeHome.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent actionIntent = new Intent(this, CancelDistressReceiver.class);
        actionIntent.setAction(ACTION_CANCEL);
        actionIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        actionIntent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, 0, actionIntent, 0);

        // The second walker's name is added only when one is stored. With both stored, the text
        // reads "You are currently walking with", then the first name, "and", then the second
        // name.
        String messagePassed = "You are currently walking with " + Constants.credentialsSharedPreferences.getString("walker_one_name", "");
        if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals(""))
            messagePassed = messagePassed + " and " + Constants.credentialsSharedPreferences.getString("walker_two_name", "");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle("Check In")
                .setContentText(messagePassed)
                .setGroup(CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messagePassed))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(false)
                .addAction(R.drawable.ic_cancel_switch, "End",
                        actionPendingIntent)
                .addAction(R.drawable.ic_cancel_switch, "View",
                        resultPendingIntent);
        NotificationManagerCompat xnotificationManager = NotificationManagerCompat.from(this);
        // notificationId, 1000, is the id that doWork and confirmTimer cancel when the timer ends.
        xnotificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown thread ends with the service.
        if (myThread != null)
            myThread.interrupt();
        // Location updates exist only after startTracking; failures to remove them are logged and
        // ignored.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listeners, ignore", ex);
            }
        }
    }

    /**
     * Fetched lazily by initializeLocationManager; it stays null until startTracking runs.
     */
    private LocationManager mLocationManager;
    /**
     * Replaced by each startTracking call; onDestroy removes the updates of the one held here.
     */
    private LocationListener mLocationListener;

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager)
                    getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Fixes begin only after this runs. This class does not call it itself, so a client reaches it
     * through the binder.
     */
    public void startTracking() {
        initializeLocationManager();

        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        try {
            // Asks the GPS provider for fixes at least LOCATION_INTERVAL ms and LOCATION_DISTANCE
            // m apart. A missing location permission raises SecurityException and a bad argument
            // raises IllegalArgumentException; both are swallowed, which leaves the service
            // without fixes.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Constants.LOCATION_INTERVAL, Constants.LOCATION_DISTANCE, mLocationListener);
        } catch (SecurityException ignore) {

        } catch (IllegalArgumentException ignore) {

        }
    }

    /**
     * Sent only while a walk id is stored. Volley calls getParams when it builds the request body,
     * so the stored ids and the battery level are read then, together with the captured fix. The
     * response is only printed and errors are dropped.
     */
    private void updateWalkWithMeLocation(Location location) {
        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.update_walk_with_me_location, response -> System.out.println("updateWalkWithMeLocation SERVICE Walker" + response), error -> {

            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                    params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id", ""));
                    params.put("my_latitude", String.valueOf(location.getLatitude()));
                    params.put("my_longitude", String.valueOf(location.getLongitude()));
                    params.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                    params.put("my_speed", String.valueOf(location.getSpeed()));
                    // Speed accuracy and bearing accuracy need API 26; earlier versions send "0".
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
                    params.put("my_battery_level", String.valueOf(getBatteryLevel()));
                    return params;

                }
            };
            RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
            // Volley's DefaultRetryPolicy, with a 3-second initial timeout, MAX_RETRIES retries
            // and BACKOFF_MULT as the timeout multiplier for each retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(3),
                    Constants.MAX_RETRIES,
                    Constants.BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Posts every fix, whatever the walk state, with the same fields as updateWalkWithMeLocation
     * except walk_with_me_id.
     */
    private void uploadCircleCoordinates(Location location) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_circle_coordinates_service, response -> System.out.println("uploadCircleCoordinates SERVICE" + response), error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("my_latitude", String.valueOf(location.getLatitude()));
                params.put("my_longitude", String.valueOf(location.getLongitude()));
                params.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                params.put("my_speed", String.valueOf(location.getSpeed()));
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
                params.put("my_battery_level", String.valueOf(getBatteryLevel()));
                return params;


            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(3),
                Constants.MAX_RETRIES,
                Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }

    /**
     * registerReceiver with a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
     * without registering anything. The result is level over scale as a rounded percent: level 3
     * and scale 7 give 42.857, which rounds to 43.0. A missing value gives 0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        if (level == -1 || scale == -1) {
            return 0.0f;
        }
        float finalLevel = Math.round(((float) level / (float) scale) * 100.0F);
        System.out.println("BAAAAAATTERY " + finalLevel);
        return finalLevel;
    }

    /**
     * Runs onDestroy's cleanup directly, removing location updates and interrupting the countdown
     * thread; it does not call stopSelf.
     */
    public void stopTracking() {
        onDestroy();
    }

    /**
     * Called from the countdown thread, the main-thread handler and confirmTimer.
     * stopForeground(true) removes the notification, and stopSelf asks the system to end the
     * service.
     */
    public void stopForegroundService() {
        System.out.println("Stoooooped Tracking...");
        stopForeground(true);
        stopSelf();
    }

    /**
     * From API 26 it registers CHANNEL_ID and returns a notification on that channel; before API
     * 26 it also puts the service in the foreground with id 1.
     */
    private Notification getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Usalama", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager service = getSystemService(NotificationManager.class);
            if (service != null) {
                service.createNotificationChannel(notificationChannel);
            }
            return new Notification.Builder(this, CHANNEL_ID).setGroup(CHANNEL_ID)
                    .setContentTitle("Updating Check-in")
                    .setAutoCancel(true).build();
        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Performing operations")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            startForeground(1, builder.build());
            return builder.build();
        }
    }

    /**
     * Receives the GPS fixes requested by startTracking and feeds each one to the uploads, the
     * pre-check-in test and the preference cache.
     */
    private class LocationListener implements android.location.LocationListener {
        private final String TAG = "LocationListener";
        private Location mLastLocation;
        private Location lastLocation = null;

        public LocationListener(String provider) {
            // Starts with an empty Location tagged with the provider name, until the first fix
            // replaces it.
            mLastLocation = new Location(provider);

        }

        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
            // Shares the fix with doWork on the countdown thread.
            currentLocation = location;
            Log.i(TAG, "LocationChanged: " + location);

            // Uploads are queued first, then the pre-check-in test runs. If that test stops the
            // service, the cache below is still written for this fix.
            uploadCircleCoordinates(location);
            updateWalkWithMeLocation(location);
            confirmPreCheckIn(location);
            // The fix is stored as strings in preferences, and one apply at the end writes the
            // whole batch.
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
            Log.e(TAG, "onStatusChanged: " + status);

        }
    }
}
