/*
 * Runs a location service that, on each GPS fix, posts the position to a server, updates an active
 * walk session, and sends an SMS to each saved check-in contact when the device comes within range
 * of a saved check-in point. Clients bind to it and call startTracking. The listener then runs
 * uploadCircleCoordinates, updateWalkWithMeLocation and confirmPreCheckIn in that order, and
 * finally caches the fix in shared preferences. SMS go out one number at a time: startSendMessages
 * sends to the first number, and the SMS_SENT receiver sends to the next. Many methods read the
 * SharedPreferences that onCreate stores in Constants and write through the editor taken from it,
 * so onCreate must run before them.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;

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
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.receivers.CancelDistressReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Bound service. onStartCommand only returns START_NOT_STICKY, and onCreate schedules
 * stopForegroundService ten seconds after creation, so any work beyond that relies on clients that
 * are still bound.
 */
public class BackgroundLocationService extends Service {

    private static final String TAG = "BackgroundLocationServi";

    /**
     * Static handler on the main looper, used in onCreate to post the delayed stop so the stop
     * runs on the main thread.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    static boolean stop;
    boolean is_delivered_once = false;
    boolean sent = false;
    /**
     * The same binder instance is handed to every client that binds, so all clients reach this one
     * service object.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private static final String CHANNEL_ID = "com.ixledor.application";
    private NotificationManager notificationManager;
    /**
     * Taken in onCreate from the preferences stored in Constants. Puts from the location listener
     * and the SMS receiver go through this one editor and are written by apply.
     */
    private SharedPreferences.Editor credentialsEditor;
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;
    private BroadcastReceiver receiver;
    /**
     * Counts sendSMS calls that reached sendMultipartTextMessage since the last startSendMessages.
     * sendSMS and the sent receiver only act while it is at most the size of allPhoneNumbers.
     */
    private int count;
    private BroadcastReceiver receiverTwo;
    /**
     * Text of the current send run. sendNextMessage sends this same text to every remaining
     * number.
     */
    private String txtBody;
    private String text_message;
    /**
     * Static copy of the latest check-in text. sendNextMessage only checks that it is non-null
     * before recording the current number.
     */
    public static String message;
    /**
     * Part count of the text most recently passed to sendSMS. The sent receiver compares
     * mMessageSentParts with it to decide when a number is finished.
     */
    private int mMessageSentTotalParts;
    private int mMessageSentParts;
    /**
     * Index into allPhoneNumbers of the number being sent to. The sent receiver advances it, and
     * startSendMessages resets it to 0.
     */
    private int mMessageSentCount;
    /**
     * Static list that confirmPreCheckIn clears and refills from preferences on every fix. The SMS
     * queue indexes into it through mMessageSentCount.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    String currentPhoneNumber;
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    boolean is_sent_once;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the shared binder, whose getService gives direct access to this
        // instance.
        return binder;
    }

    /**
     * Rebuilds the recipient list, and then, if pre check-ins are active, texts all recipients
     * once per check-in point the fix is within Constants.PRE_CHECK_IN_DISTANCE of. A point with a
     * status already set is skipped, so each point texts at most once until its status is cleared.
     */
    private void confirmPreCheckIn(Location location) {
        // Clearing first keeps numbers from piling up across fixes. The order first to fifth below
        // becomes the send order, and empty entries are left out, so the list holds zero to five
        // numbers.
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
        //Confirm active pre check-ins
        System.out.println("active_pre_check_in confirmPreCheckIn " + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
        // Only the exact string "true" enables the check. A missing key yields "" and the method
        // ends after rebuilding the list.
        if (Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "").equals("true")) {

            //Distances to the check-in points that have coordinates
            double distanceOne = 0;
            // Each distance stays 0 when its point has no latitude. 0 always passes the range
            // test, which is why each branch below checks the latitude again before sending.
            double distanceTwo = 0;
            double distanceThree = 0;

            // Once a latitude is stored, both it and its longitude must parse as doubles.
            // Otherwise NumberFormatException leaves this method and the rest of
            // onLocationChanged.
            if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", "")));
            }

            if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                distanceTwo = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", "")));
            }

            if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                distanceThree = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", "")));
            }


            //Confirm if the device is currently within these distances and send the messages
            System.out.println("distanceOnedistanceOne " + distanceOne);
            // For example, if the fix is 40 m from the first point and PRE_CHECK_IN_DISTANCE is at
            // least 40, the first point is in range.
            if (distanceOne <= Constants.PRE_CHECK_IN_DISTANCE) {
                // An empty status means this point has not texted yet. It is set to "checked"
                // before sending, so later fixes inside the radius do not text again, even if
                // sending fails.
                if (Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("")) {
                    if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                        //Send first check in message
                        credentialsEditor.putString("first_check_status", "checked");
                        credentialsEditor.apply();
                        String thisMessage = "Hi, I am checking in with you to confirm that I arrived safely near this location: "
                                + Constants.credentialsSharedPreferences.getString("first_check_location", "").replace("Near", "") +
                                "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("first_check_latitude", "") + "," +
                                Constants.credentialsSharedPreferences.getString("first_check_longitude", "") + ")";
                        text_message = thisMessage;
                        message = thisMessage;
                        // Restarts the send queue at the first number with this text. When two
                        // points come into range on one fix, the later call resets the counters
                        // again.
                        startSendMessages(thisMessage);
                    }
                }
            }

            // Same check for the second point, with its own status, label and coordinate keys.
            if (distanceTwo <= Constants.PRE_CHECK_IN_DISTANCE) {
                if (Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("")) {
                    if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                        //Send second check in message
                        credentialsEditor.putString("second_check_status", "checked");
                        credentialsEditor.apply();
                        String thisMessage = "Hi, I am checking in with you to confirm that I arrived safely near this location: "
                                + Constants.credentialsSharedPreferences.getString("second_check_location", "").replace("Near", "") +
                                "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("second_check_latitude", "") + "," +
                                Constants.credentialsSharedPreferences.getString("second_check_longitude", "") + ")";
                        text_message = thisMessage;
                        message = thisMessage;
                        startSendMessages(thisMessage);
                    }
                }
            }

            // Same check for the third point. Only three points have coordinates, while up to five
            // phone numbers are read.
            if (distanceThree <= Constants.PRE_CHECK_IN_DISTANCE) {
                if (Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("")) {
                    if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                        //Send third check in message
                        credentialsEditor.putString("third_check_status", "checked");
                        credentialsEditor.apply();
                        String thisMessage = "Hi, I am checking in with you to confirm that I arrived safely near this location: "
                                + Constants.credentialsSharedPreferences.getString("third_check_location", "").replace("Near", "") +
                                "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("third_check_latitude", "") + "," +
                                Constants.credentialsSharedPreferences.getString("third_check_longitude", "") + ")";
                        text_message = thisMessage;
                        message = thisMessage;
                        startSendMessages(thisMessage);
                    }
                }
            }

        }

    }


    /**
     * Send SMS Messages
     */
    private void startSendMessages(String thisMessage) {
        // Replaces any receivers from an earlier run, so only one SMS_SENT receiver and one
        // SMS_DELIVERED receiver count reports for this run.
        registerBroadCastReceivers();
        // Both counters restart at zero, so the new run begins at index 0, whatever an earlier run
        // had reached.
        mMessageSentCount = 0;
        count = 0;
        txtBody = thisMessage;
        //send the message

        if (thisMessage != null) {
            // With an empty recipient list nothing is sent, no SMS_SENT report arrives, and the
            // run ends here.
            if (allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(allPhoneNumbers.get(mMessageSentCount), thisMessage);
            }
        }
    }

    /**
     * Called only after every part of the current text has reported, sent or failed.
     * mMessageSentCount is the index of the next number.
     */
    private void sendNextMessage() {

        // For example, with three numbers it sends for indexes 1 and 2 and stops once the receiver
        // has moved the index to 3.
        if (thereAreSmsToSend()) {
            if (message != null) {
                // Records the recipient only while the static message is set. sendSMS also sets
                // currentPhoneNumber for any number it sends to.
                currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
            }

            sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
        }

    }

    /**
     * True while the index still points at a number. With 3 numbers it is true for 0, 1 and 2.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }

    /**
     * Registers fresh receivers for the SMS_SENT and SMS_DELIVERED actions that sendSMS attaches
     * to each part. Receivers are registered and unregistered on the application context, so
     * onDestroy must use that context too.
     */
    private void registerBroadCastReceivers() {
        // Unregistering the previous receiver stops it from also counting parts, which would
        // advance the queue twice per report. A failure to unregister is only printed.
        if (receiverTwo != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // ---when the SMS has been sent---
        receiverTwo = null;
        // Local class, so it can read and change the service's counters directly.
        class myReceiverTwo extends BroadcastReceiver {
            /**
             * Counts every SMS_SENT broadcast this receiver gets, including ones outside the count
             * guard.
             */
            int senter = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Reports are handled only while count is at most the number of recipients.
                if (count <= allPhoneNumbers.size()) {

                    // Every part's result is counted, sent or failed, so a failed part does not
                    // stop the remaining numbers. The queue moves to the next number only when
                    // every part of the current text has reported. For example, a text split into
                    // 3 parts advances on the third report.
                    mMessageSentParts++;
                    // When this calls sendNextMessage, sendSMS resets mMessageSentParts and
                    // mMessageSentTotalParts for the next number. The switch below still reads the
                    // result code of the broadcast being handled.
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // Only RESULT_OK has an effect. Failure codes fall through and are counted
                    // only as parts above.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // Any successfully sent part marks alreadySentWalkRequest as "true" in
                            // preferences.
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
            // The filter action matches the intent that sendSMS wraps in the sent PendingIntent.
            getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ///////__________________________ DELIVERED MESSAGES INTENT _____________________////////

        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // Delivery reports do not drive the queue. They only set is_delivered_once on the first
        // successful delivery and count reports in delivered.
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
                }

                delivered++;
            }
        }


        // Registered after the sent receiver. Both stay registered until the next run or
        // onDestroy.
        receiver = new myReceiver();
        try {
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one text to one number as a multipart SMS and sets the part counters that the sent
     * receiver uses to decide when to move to the next number.
     */
    private void sendSMS(final String phoneNumber, String message) {

        SmsManager smsManager = SmsManager.getDefault();

        // A short text gives one part, so one report finishes the number. A longer text gives
        // several parts, and the receiver waits for all of them.
        ArrayList<String> parts = smsManager.divideMessage(message);

        // Read by the sent receiver. It is overwritten by each call, so it always describes the
        // number currently being sent.
        mMessageSentTotalParts = parts.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();

        PendingIntent sentPI;
        PendingIntent deliveredPI;

        // ---when the SMS has been sent---
        sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent("SMS_SENT").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);

        // ---when the SMS has been delivered---
        deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent("SMS_DELIVERED").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);


        // The same sent and delivered PendingIntent is attached to every part, so one SMS_SENT
        // broadcast arrives per part. The intents are limited to this package with setPackage.
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        // ---sends an SMS message to another device---

        mMessageSentParts = 0;

        // An empty number sends nothing, so no SMS_SENT report arrives and the queue does not move
        // past it.
        if (!phoneNumber.equals("")) {
            if (count <= allPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
                // Counted only after a send was requested, which keeps count at most one above the
                // list size.
                count++;
            }
        }

    }

    /**
     * Returns the distance in meters between two coordinates, as computed by
     * Location.distanceBetween.
     */
    private float getDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        // distanceBetween writes the distance to slot 0 and the initial bearing to slot 1. A
        // length of 2 leaves out the final bearing.
        float[] distance = new float[2];

        Location.distanceBetween(lat1, lng1,
                lat2, lng2, distance);

        return distance[0];
    }


    /**
     * Receives GPS fixes for the service. Callbacks arrive on the looper of the thread that called
     * startTracking.
     */
    private class LocationListener implements android.location.LocationListener {
        private final String TAG = "LocationListener";
        private Location mLastLocation;
        private Location lastLocation = null;

        public LocationListener(String provider) {
            // Placeholder location with only the provider set, replaced by the first real fix.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(final Location location) {
            mLastLocation = location;
            Log.i(TAG, "LocationChanged: " + location);

            uploadCircleCoordinates(location);
            updateWalkWithMeLocation(location);
            confirmPreCheckIn(location);

            //Save current coordinates to local device storage
            credentialsEditor.putString("latitude", String.valueOf(location.getLatitude()));
            credentialsEditor.putString("longitude", String.valueOf(location.getLongitude()));
            credentialsEditor.putString("location_accuracy", String.valueOf(location.getAccuracy()));
            credentialsEditor.putString("speed", String.valueOf(location.getSpeed()));
            // Speed accuracy exists only from API 26. Older devices store "0" instead.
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

    /**
     * The start request is only passed to the superclass. Tracking starts through the binder
     * instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service after killing it, unless
        // start requests are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Sets up shared preferences, enters the foreground with notification id 1 and schedules the
     * self-stop.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        Context context = getApplicationContext();
        // Stored in the static Constants field, so other code that reads it sees the preferences
        // opened here.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // From API 26 a notification needs a channel, so createNotificationChannel builds the
        // channel and also calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_service";
            String channelName = "My Background Service";
            createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);
        } else {
            // The pending intent wraps an empty Intent and is used only as the full-screen intent
            // of the pre-26 notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Usalama service.");
            bigTextStyle.bigText("Usalama is initializing");
            mNotifyBuilder.setStyle(bigTextStyle);
            mNotifyBuilder.setWhen(System.currentTimeMillis());
            mNotifyBuilder.setSmallIcon(R.drawable.ic_usalama_notification_one);
            mNotifyBuilder.setColor(ContextCompat.getColor(BackgroundLocationService.this, R.color.colorAccent));
            mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background));
            mNotifyBuilder.setPriority(Notification.PRIORITY_MAX);
            mNotifyBuilder.setFullScreenIntent(pendingIntent, true);
            Notification notification = mNotifyBuilder.build();
            // Uses id 1, the same as the API 26 path, so either path shows one foreground
            // notification under that id.
            startForeground(1, notification);

        }
        // Ten seconds (10000 ms) after creation this runs stopForegroundService on the main
        // thread. It removes the notification and calls stopSelf, and a bound service stays alive
        // only while clients remain bound.
        Runnable stopSelfRunnable = new Runnable() {
            @Override
            public void run() {
                stopForegroundService();
            }
        };
        // Schedule stopSelfRunnable to be executed after 10 seconds on the main thread
        mainThreadHandler.postDelayed(stopSelfRunnable, 10000);


    }

    /**
     * Creates the channel, shows the initializing notification under id 1 and makes the service
     * foreground with it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName) {
        Intent resultIntent = new Intent(this, Home.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // The back stack built from Home's parent stack means tapping the notification opens Home
        // with its declared parents beneath it.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not change its importance, so calling this
        // on later creations is harmless.
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setContentTitle("Usalama is initializing")
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(resultPendingIntent)
                .build();
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
        // notify and startForeground share id 1, so they show a single notification. notify builds
        // a separate Notification from the same builder.
        mNotifyMgr.notify(1, notificationBuilder.build());
        startForeground(1, notification);
    }

    /**
     * Fixed id for the walk notification, so each notificationShow call replaces the previous one
     * instead of adding another.
     */
    private int notificationId = 1000;

    /**
     * Shows the ongoing walk notification, with an End action that broadcasts ACTION_CANCEL to
     * CancelDistressReceiver and a View action that opens WalkWithMeHome.
     */
    private void notificationShow() {
        Intent resultIntent = new Intent(this, WalkWithMeHome.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(this, CancelDistressReceiver.class);
        intent.setAction(ACTION_CANCEL);
        intent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        intent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // For walkers "A" and "B" the text is "You are currently walking with A and B". Without a
        // second walker the text ends after "A".
        String walker_one_name = "You are currently walking with " + Constants.credentialsSharedPreferences.getString("walker_one_name", "");
        String walker_two_name = "";
        if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
            walker_two_name = " and " + Constants.credentialsSharedPreferences.getString("walker_two_name", "");
        }

        String message = walker_one_name + walker_two_name;


        // Posted on the CHANNEL_ID channel, which getNotification creates under the same string.
        // Auto-cancel is off, so tapping the notification does not dismiss it.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .setContentTitle("Walk With Me")
                        .setContentText(message)
                        .setGroup(CHANNEL_ID)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(false)
                        .addAction(R.drawable.ic_cancel_switch, "End", buttonPendingIntent)
                        .addAction(R.drawable.ic_cancel_switch, "View", resultPendingIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Removes location updates and unregisters both SMS receivers. Each step catches its own
     * exception, so one failure does not skip the others.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLocationManager is set only by startTracking, so this is skipped if tracking never
        // started.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listeners, ignore", ex);
            }
        }
        // Unregistered on the application context, matching registerBroadCastReceivers.
        if (receiverTwo != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            receiverTwo = null;
        }
        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            receiver = null;
        }
    }

    /**
     * Fetches the LocationManager once, and later calls reuse it.
     */
    private void initializeLocationManager() {
        if (mLocationManager == null) {
            Context context = getApplicationContext();
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Creates a new listener, stores it where onDestroy will remove it, and requests GPS updates
     * using Constants.LOCATION_INTERVAL and Constants.LOCATION_DISTANCE.
     */
    public void startTracking() {
        initializeLocationManager();
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);
        // Both branches make the same request, so a set walk_with_me_id does not change the update
        // rate.
        if (Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
            try {
                // A missing location permission (SecurityException) or GPS provider
                // (IllegalArgumentException) is swallowed. In that case no fixes arrive and
                // nothing reports it.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        Constants.LOCATION_INTERVAL, Constants.LOCATION_DISTANCE, mLocationListener);
            } catch (java.lang.SecurityException | IllegalArgumentException ex) {
                // ignore
            }
        } else {
            try {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        Constants.LOCATION_INTERVAL, Constants.LOCATION_DISTANCE, mLocationListener);
            } catch (java.lang.SecurityException | IllegalArgumentException ex) {
                // ignore
            }
        }


    }

    /**
     * Posts the fix to the walk-with-me endpoint only while walk_with_me_id is set. The response
     * is only logged, and errors are dropped.
     */
    private void updateWalkWithMeLocation(Location location) {
        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
            StringRequest walkWithMeUpdatelocationRequest = new StringRequest(Request.Method.POST,
                    Constants.update_walk_with_me_location,
                    response -> {
                        System.out.println("updateWalkWithMeLocation SERVICE" + response);
                    },
                    error -> {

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
                    // Battery level as a whole-number percentage, or 0.0 if the sticky broadcast
                    // lacks level or scale.
                    params.put("my_battery_level", String.valueOf(getBatteryLevel()));

                    return params;
                }
            };

            // Each request gets a 3000 ms timeout and up to 10 retries. With Volley's default
            // multiplier of 1, the timeout doubles on each retry: 3 s, 6 s, 12 s and so on. The
            // process's one RequestQueue is reused for every location fix.
            RequestQueue queue = Constants.getRequestQueue(BackgroundLocationService.this);
            walkWithMeUpdatelocationRequest.setRetryPolicy(
                    new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                            Constants.MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request runs asynchronously on the shared queue, so the listener continues
            // without waiting for the server.
            queue.add(walkWithMeUpdatelocationRequest);
        }
    }

    /**
     * Posts every fix to the circle coordinates endpoint, with no condition. The fields match the
     * walk update except for walk_with_me_id. Errors are ignored.
     */
    private void uploadCircleCoordinates(Location location) {
        StringRequest uploadCircleCoordinates = new StringRequest(Request.Method.POST,
                Constants.upload_circle_coordinates_service,
                response -> {
                    System.out.println("uploadCircleCoordinates SERVICE" + response);
                },
                error -> {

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

        RequestQueue queue = Constants.getRequestQueue(BackgroundLocationService.this);
        uploadCircleCoordinates.setRetryPolicy(
                new DefaultRetryPolicy(Constants.TIMEOUT_MS,
                        Constants.MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the same retry policy as the walk update. With both requests, each fix queues two
        // POSTs while a walk is active.
        queue.add(uploadCircleCoordinates);
    }

    /**
     * Reads the battery level from the sticky battery broadcast and returns it as a percentage
     * rounded to a whole number.
     */
    public float getBatteryLevel() {
        // Passing a null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The -1 defaults mark missing extras, and a missing level or scale gives 0.0 instead of a
        // negative or undefined percentage.
        if (level == -1 || scale == -1) {
            return 0.0f;
        }

        // For example, level 45 with scale 100 gives 45.0, and level 3 with scale 4 gives 75.0.
        // Math.round gives an int, which is widened back to float.
        float levelPercent = Math.round((float) level / (float) scale * 100.0f);
        System.out.println("BAAAAAATTERY " + levelPercent);
        return levelPercent;

    }

    /**
     * Returned from onBind, so a bound client can call startTracking and stopTracking on the
     * service instance itself.
     */
    public class LocationServiceBinder extends Binder {
        public BackgroundLocationService getService() {
            return BackgroundLocationService.this;
        }
    }

    /**
     * Runs the onDestroy cleanup directly. It removes updates and unregisters receivers but does
     * not end the service's lifecycle.
     */
    public void stopTracking() {
        onDestroy();
    }

    /**
     * Reached from the delayed runnable posted in onCreate.
     */
    private void stopForegroundService() {
        // Stop foreground service and remove the notification.
        System.out.println("Stoooooped Tracking...");
        // true removes the foreground notification together with the foreground state.
        stopForeground(true);

        // Stop the foreground service.
        stopSelf();
    }

    /**
     * Builds a plain service notification. On API 26 and later it first creates the
     * CHANNEL_ID-named channel, and before API 26 it also makes the service foreground with id 1.
     */
    private Notification getNotification() {
        String channel_Id = "com.ixledor.application";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches CHANNEL_ID, which notificationShow posts on.
            NotificationChannel channel = new NotificationChannel(
                    channel_Id, "Usalama", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            Notification.Builder builder = new Notification.Builder(this, channel_Id)
                    .setGroup("com.ixledor.application")
                    .setContentTitle("Updating Circles Location")
                    .setAutoCancel(true);

            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Performing operations")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            // Only this branch calls startForeground. The returned notification is a second build
            // from the same builder.
            startForeground(1, builder.build());
            return builder.build();
        }
    }

}
