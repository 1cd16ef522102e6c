/*
 * Runs as a foreground Android service that follows GPS fixes and a once-a-second countdown to
 * text a user's saved contacts about check-ins and trip arrival. Each fix is posted to two server
 * endpoints, saved to preferences and tested against up to three saved check-in points; a point
 * reached within the set distance is marked checked, and the check-in numbers are texted. While a
 * timer is active, a background thread compares the clock with the saved hour and minute, tests
 * for arrival on whole two-minute marks, and at the deadline texts either a failure with the
 * current position or an arrival, then clears the timer and stops the service. Both paths text
 * through one chain: the numbers are copied for each chain and messaged one at a time, and the
 * SMS_SENT reports for one number trigger the next. onCreate sets
 * Constants.credentialsSharedPreferences, which everything else reads, and fixes only arrive after
 * startTracking is called through the binder.
 */
package com.ixledor.application.services;

import android.Manifest;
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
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

public class TimerService extends Service {
    private static final String TAG = "TimerService";
    /**
     * Set to true on the first SMS_SENT report with RESULT_OK and not reset in this class.
     */
    boolean is_sent_once;
    /**
     * is_delivered_once becomes true on the first SMS_DELIVERED report with RESULT_OK.
     */
    boolean is_delivered_once = false, sent = false;
    /**
     * Listener registered by startTracking and removed by stopTracking; it drives the uploads, the
     * pre-check-in test and the saved location.
     */
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    private NotificationManager notificationManager;
    /**
     * Returned by onBind, so bound clients can call getService and then startTracking or
     * stopTracking on this instance.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();
    String currentPhoneNumber;
    /**
     * txtBody is the body for the second and later recipients of the current chain; text_message
     * holds the last composed message.
     */
    private String txtBody, text_message;
    /**
     * Receivers for SMS_SENT and SMS_DELIVERED; registerBroadCastReceivers replaces both at the
     * start of every chain, so at most one of each is registered at a time.
     */
    private BroadcastReceiver receiverTwo;
    private BroadcastReceiver receiver;
    /**
     * Chain counters: mMessageSentCount indexes chainPhoneNumbers for the recipient in progress,
     * mMessageSentParts counts sent reports for that recipient's SMS, mMessageSentTotalParts is
     * how many parts that SMS was split into, and count is how many SMS this chain has handed to
     * SmsManager.
     */
    private int mMessageSentCount, mMessageSentParts, mMessageSentTotalParts, count;
    /**
     * Latest GPS fix, written by the listener and read by the countdown thread; null until the
     * first fix arrives.
     */
    Location currentLocation;
    private final static String CHANNEL_ID = "com.ixledor.application";
    private final static String ACTION_CANCEL = "ACTION_CANCEL";
    /**
     * Id of the Walk With Me notification; both timer-ending paths cancel this id.
     */
    private int notificationId = 1000;
    /**
     * Static, and refilled from preferences by confirmPreCheckIn and confirmTimer, each of which
     * clears it first, so numbers from the other path never mix in.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    /**
     * The numbers of the chain under way, copied from allPhoneNumbers when it starts, so a refill
     * from another fix or tick does not change who the remaining texts go to.
     */
    private ArrayList<String> chainPhoneNumbers = new ArrayList<>();
    /**
     * Last composed SMS body, static; sendNextMessage records the recipient in currentPhoneNumber
     * only while this is non-null.
     */
    public static String message;
    /**
     * Bound to the main looper, so the delayed stop scheduled in onCreate runs on the main thread;
     * onDestroy clears every callback on it.
     */
    private final static Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences.Editor credentialsEditor;
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;
    /**
     * Countdown thread running CountDownRunner, started in onCreate only when a timer is active;
     * the timer-ending paths interrupt it and set it to null.
     */
    Thread myThread;
    Runnable myRunnableThread;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static boolean stop = false;

    /**
     * Runs on each GPS fix. Rebuilds allPhoneNumbers from the up to five saved check-in numbers,
     * skipping empty ones, then, when pre-check-in is active, tests the fix against up to three
     * saved check-in points. It is synchronized on the service, as confirmTimer is on the
     * countdown thread, so the two refills of allPhoneNumbers and the chains they start do not
     * interleave.
     */
    private synchronized void confirmPreCheckIn(Location location) {
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());

        if (!Constants.credentialsSharedPreferences.getString("first_check_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
        }

        if (!Constants.credentialsSharedPreferences.getString("second_check_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_check_phone", ""));

        }

        if (!Constants.credentialsSharedPreferences.getString("third_check_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
        }

        if (!Constants.credentialsSharedPreferences.getString("fourth_check_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));

        }

        if (!Constants.credentialsSharedPreferences.getString("fifth_check_phone", "").equals("")) {
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
        }
        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());
        System.out.println("active_pre_check_in confirmPreCheckIn " + Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));

        // Only the exact string "true" enables the checks; any other value leaves the numbers
        // filled but sends nothing.
        if (Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "").equals("true")) {
            // A point with no saved latitude keeps its distance at 0.0, which passes the distance
            // test below; the non-empty latitude test inside each branch is what skips that point.
            double distanceOne = 0.0;
            double distanceTwo = 0.0;
            double distanceThree = 0.0;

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


            System.out.println("distanceOnedistanceOne " + distanceOne);


            // Example: a fix within Constants.PRE_CHECK_IN_DISTANCE metres of the first point,
            // with first_check_status still empty, sets the status to "checked" and sends the
            // texts; later fixes near that point find the status set and send nothing more.
            if (distanceOne <= Constants.PRE_CHECK_IN_DISTANCE) {

                if (Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("") && !Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                    credentialsEditor.putString("first_check_status", "checked");
                    credentialsEditor.apply();
                    // The saved place name has "Near" removed and is followed by a map link built
                    // from the point's saved coordinates, not from the current fix.
                    message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Constants.credentialsSharedPreferences.getString("first_check_location", "").replace("Near", "") + "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("first_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("first_check_longitude", "") + ")";
                    text_message = message;
                    startSendMessages(message);

                }
            }

            // Each point is tested on its own, so a single fix near two points reaches
            // startSendMessages twice.
            if (distanceTwo <= Constants.PRE_CHECK_IN_DISTANCE) {
                if (Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("") && !Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                    credentialsEditor.putString("second_check_status", "checked");
                    credentialsEditor.apply();
                    message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Constants.credentialsSharedPreferences.getString("second_check_location", "").replace("Near", "") + "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("second_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("second_check_longitude", "") + ")";
                    text_message = message;
                    startSendMessages(message);

                }
            }

            if (distanceThree <= Constants.PRE_CHECK_IN_DISTANCE) {
                if (Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("") && !Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                    credentialsEditor.putString("third_check_status", "checked");
                    credentialsEditor.apply();
                    message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " + Constants.credentialsSharedPreferences.getString("third_check_location", "").replace("Near", "") + "(https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("third_check_latitude", "") + "," + Constants.credentialsSharedPreferences.getString("third_check_longitude", "") + ")";
                    text_message = message;
                    startSendMessages(message);

                }
            }
        }

    }

    /**
     * Starts a text chain: it registers fresh sent and delivered receivers, copies the numbers and
     * sends the first SMS directly. The remaining recipients follow from myReceiverTwo calling
     * sendNextMessage.
     */
    private void startSendMessages(String message) {
        registerBroadCastReceivers();
        // Each call restarts the recipient chain at index 0 with its own body and the numbers
        // just filled in. A second call during the same location fix replaces txtBody for the
        // recipients still waiting.
        mMessageSentCount = 0;
        count = 0;
        chainPhoneNumbers = new ArrayList<>(allPhoneNumbers);
        // Body used for the following recipients once the first SMS is sent
        txtBody = message;
        // A null body or an empty number list sends nothing, so no SMS_SENT report arrives and the
        // chain stays idle.
        if (message != null) {
            if (chainPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(chainPhoneNumbers.get(mMessageSentCount), message);
            }
        }

    }

    /**
     * Called from the sent receiver once every part for the current recipient has reported, after
     * mMessageSentCount has been advanced there. It is synchronized, so it takes the same lock as
     * the refills.
     */
    private synchronized void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message != null) {
                currentPhoneNumber = chainPhoneNumbers.get(mMessageSentCount);
            }
            // Later recipients get txtBody, the body saved when the chain started.
            sendSMS(chainPhoneNumbers.get(mMessageSentCount), txtBody);
        }

    }

    /**
     * Holds while the index has not run past the copied list. With three numbers it holds for
     * indexes 0, 1 and 2, and the chain ends once the third SMS has reported.
     */
    private boolean thereAreSmsToSend() {

        return mMessageSentCount < chainPhoneNumbers.size();
    }

    /**
     * Replaces the chain's SMS_SENT and SMS_DELIVERED receivers on the application context.
     * Unregistering the old ones first keeps one receiver per action, so each report is counted
     * once and not once for every earlier chain.
     */
    private void registerBroadCastReceivers() {

        // A failed unregister is printed and ignored, so the new receiver is still registered.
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
                // count grows by one for each SMS of this chain handed to SmsManager. Results are
                // acted on only while it has not passed the chain's size.
                if (count <= chainPhoneNumbers.size()) {
                    // Recipients are messaged one after another. The next number goes out only
                    // after every part for the current one has reported here, sent or failed, so
                    // a failed part does not stop the later recipients.
                    mMessageSentParts++;

                    // All parts of this SMS are reported, move on to the next recipient
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // The result code is read only after the chain has advanced, so a failed part
                    // skips just the bookkeeping below.
                    switch (getResultCode()) {

                        case Activity.RESULT_OK:
                            // Records in preferences that at least one part was sent successfully.
                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();


                            if (is_sent_once != true) {
                                is_sent_once = true;
                            }
                            break;
                        default:
                            //Don't re-send message
                            break;
                    }
                }

                senter++;
            }
        }

        receiverTwo = new myReceiverTwo();

        try {
            // The filter action matches the Intent action of sentPI in sendSMS, which is how part
            // reports reach this receiver.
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
        //---when the SMS has been delivered---

        class myReceiver extends BroadcastReceiver {

            int delivered = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {


                // Delivery reports only set is_delivered_once; they do not drive the chain.
                if (getResultCode() == Activity.RESULT_OK) {

                    if (is_delivered_once != true) {
                        is_delivered_once = true;
                    }
                }
                delivered++;
            }
        }

        receiver = new myReceiver();

        try {
            // The action matches deliveredPI built in sendSMS.
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one body to one number as a multipart text. The per-SMS part counters are set before
     * sending, so the sent receiver compares its reports against this message's part count.
     */
    private void sendSMS(final String phoneNumber, String message) {

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the body into SMS-sized parts; for example a 200-character
        // GSM-alphabet body comes back as two parts, so two SMS_SENT reports are awaited.
        ArrayList<String> parts = smsManager.divideMessage(message);
        mMessageSentTotalParts = parts.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

        // The same PendingIntent is reused for every part, so the reports carry no part index and
        // the receiver simply counts them.
        PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("SMS_SENT"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("SMS_DELIVERED"), 0);

        // sendMultipartTextMessage takes one sent intent and one delivery intent per part.
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        // Reset here so that reports for this SMS are counted from zero.
        mMessageSentParts = 0;

        // Without SEND_SMS permission, or with an empty number, nothing is handed to SmsManager
        // and no SMS_SENT report arrives, so the chain does not move past this recipient.
        if (!phoneNumber.equals("") && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            // count is reset by startSendMessages and goes up by one for each SMS handed over in
            // this chain.
            if (count <= chainPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
                count++;
            }
        }
    }

    /**
     * Returns the distance in metres between the two points. Location.distanceBetween puts it in
     * results[0] and, because the array has room for it, the initial bearing in results[1], which
     * is not used here.
     */
    private float getDistanceBetweenTwoPoints(double lat1, double long1, double lat2, double long2) {
        float[] distance = new float[2];

        Location.distanceBetween(lat1, long1, lat2, long2, distance);

        return distance[0];
    }


    /**
     * Only the "START" and "STOP" actions are handled; START only logs, because onCreate has
     * already put the service in the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (intent.getAction().equals("START")) {
            Log.i("LOG", "Received Start Foreground Intent ");

        } else if (intent.getAction().equals("STOP")) {
            Log.i("LOG", "Received Stop Foreground Intent");
            // Removes the foreground notification and then stops the service, which leads to
            // onDestroy.
            stopForeground(true);
            stopSelf();
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated unless start
        // intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Sets up the preferences used throughout this class and puts the service in the foreground.
     * When a timer is active, it also starts the countdown thread and schedules a fallback stop.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        getApplicationContext();
        // Assigned here, before any listener, receiver or thread in this service reads it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();


        // On API 26 and later a notification needs a channel, so createNotificationChannel builds
        // one and calls startForeground; older releases build the notification here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_service";

            createNotificationChannel(CHANNEL_ID, "My Background Service");
        } else {
            PendingIntent notificationIntent = PendingIntent.getActivity(this,
                    0, new Intent(), 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Trip companion.");
            bigTextStyle.bigText("Trip companion service is running");
            builder.setStyle(bigTextStyle);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.ic_usalama_notification_one);
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background);
            builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            builder.setLargeIcon(largeIconBitmap);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setFullScreenIntent(notificationIntent, true);

            Notification notification = builder.build();

            // startForeground with id 1 shows this notification while the service runs in the
            // foreground.
            startForeground(1, notification);
        }


        // Any non-empty active_timer starts the countdown; the tests in doWork decide what happens
        // after that.
        if (!Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("")) {
            myRunnableThread = new CountDownRunner();
            myThread = new Thread(myRunnableThread);
            myThread.start();
            System.out.println("Service Timer Has began its work$$$$");

            // java.sql.Date prints as yyyy-mm-dd, so the string parsed is today's date followed by
            // the saved hour and minute and ":00".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date c_Date = new Date(System.currentTimeMillis());
            java.util.Date endDate = null;
            try {
                endDate = formatter.parse(c_Date + " " + Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");

            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // Delay for the fallback stop: today's target time minus the timer_set timestamp in
            // milliseconds. Example: a timer set at 14:00 with a 15:00 target gives 3,600,000 ms,
            // counted from now.
            double time = (double) endDate.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"));

            Runnable triggerUnlockedTimer = () -> stopForegroundService();

            // stopForegroundService runs on the main thread after that delay, unless onDestroy
            // removes the callback first.
            mainThreadHandler.postDelayed(triggerUnlockedTimer, (long) time);
        } else {
            System.out.println("Service Timer Hasnt began its work$$$$" + Constants.credentialsSharedPreferences.getString(Constants.active_timer, ""));
        }
    }

    /**
     * Creates the channel, then posts and promotes an ongoing notification that opens
     * TripCompanion, with its parent stack, when tapped.
     */
    private void createNotificationChannel(String id, String name) {
        Intent intent = new Intent(this, TripCompanion.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannel channel = new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
        Notification notification = builder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setContentTitle("Trip Companion is running")
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The notification is posted with id 1 and startForeground then uses the same id, so the
        // service shows a single entry.
        notificationManagerCompat.notify(1, builder.build());
        startForeground(1, notification);
    }

    /**
     * Returned by onBind; getService hands the bound client this instance.
     */
    public class LocationServiceBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    /**
     * One countdown tick, called each second by CountDownRunner while active_timer is set. It
     * works out the time left until the saved hour and minute, tests for arrival on whole
     * two-minute marks, and at zero runs the final check, clears the timer and stops the service.
     * Exceptions, including those thrown by confirmTimer, are printed and the next tick runs as
     * usual.
     */
    public void doWork() {
        try {

            // Ends the tick once an ending path has interrupted the thread.
            if (myThread.isInterrupted()) {
                return;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            Date c_Date = new Date(System.currentTimeMillis());
            System.out.println(c_Date);
            // Current time of day as text, parsed again below so it lines up with the target.
            String output = formatter.format(Calendar.getInstance().getTime());

            // Full date-time formatter, used for the progress figures measured against timer_set.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Both times are parsed with the "HH:mm:ss" formatter alone, so each falls on the same
            // epoch day and the difference is time of day only, never wrapping into tomorrow.
            // Example: now 14:30:00 with the timer at 15:00 gives 1,800,000 ms; a timer at 13:00
            // counts as 0, so a tick that skips the target second still ends the timer below.
            java.util.Date dateConfirmed = formatter.parse(output);

            // Milliseconds left until the timer's hour and minute
            double millis;
            // With no saved hour, millis is 0 and the final branch below runs at once.
            if (!Constants.credentialsSharedPreferences.getString(Constants.timer_hour, "").equals("")) {
                java.util.Date current_timer = formatter.parse(Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");

                millis = Math.max(0, current_timer.getTime() - dateConfirmed.getTime());

                System.out.println("--------------------------------------------millsex service timer  " + millis);

            } else {
                millis = 0;
            }

            double elapsed_seconds = 0.0;
            double total_seconds = 0.0;

            // Progress figures. Example: timer_set at 14:00, a 15:00 target and a current time of
            // 14:30 give 1800 elapsed seconds and 3600 total seconds, so the fraction below is 50.
            if (!Constants.credentialsSharedPreferences.getString(Constants.timer_set, "").equals("")) {

                java.util.Date current_timer = formatter1.parse(c_Date + " " + Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");
                double time = (double) System.currentTimeMillis() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"));

                elapsed_seconds = time / 1000;
                total_seconds = (current_timer.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"))) / 1000;


                System.out.println("--------------------------------------------millsen  " + current_timer.getTime());

            }

            // millis is never negative, as a passed target time counts as 0 above. The else branch
            // would clear active_timer, so CountDownRunner stops calling doWork, but the thread
            // keeps sleeping in one-second steps until it is interrupted.
            if (millis >= 0) {

                double timer = (double) System.currentTimeMillis();

                double new_timer = Math.abs(millis);

                double fraction_percentage = elapsed_seconds / total_seconds * 100.0;

                System.out.println("FRAAAAAAAACTION " + fraction_percentage);

                System.out.println();
                // Splits millis into clock parts: 1,800,000 ms gives hour 0, minute 30 and seconds
                // 0.
                int hour = (int) (new_timer / (1000 * 60 * 60));
                int minute = (int) (new_timer / (1000 * 60)) % 60;
                int seconds = (int) (new_timer / 1000) % 60;

                // Pads each part to two digits, so 0, 30 and 0 build "00:30:00 ".
                String subtitleText;
                if (String.valueOf(hour).length() == 1) {
                    subtitleText = "0" + hour + ":";
                } else {
                    subtitleText = hour + ":";
                }

                if (String.valueOf(minute).length() == 1) {
                    subtitleText += "0" + minute + ":";
                } else {
                    subtitleText += minute + ":";
                }

                if (String.valueOf(seconds).length() == 1) {
                    subtitleText += "0" + seconds + " ";
                } else {
                    subtitleText += seconds + "";
                }

                System.out.println("Loooooper " + (millis % 120000));

                // Both times are whole seconds, so millis is a multiple of 1000, and this fires
                // when an exact whole number of two-minute spans remains, for example 240,000 ms.
                // confirmTimer then acts only if the user is already within TIMER_DISTANCE, ending
                // the timer early with an arrival text; when the user is still far away, no text
                // goes out because mill_checker is not 0. A tick that lands on another second
                // misses that mark until the next one.
                if ((millis % 120000) == 0 && millis != 0) {

                    confirmTimer(currentLocation, millis);

                }
                // Reached on the first tick at or after the target time; while there is no fix
                // yet, confirmTimer throws and the next tick tries again. The timer preferences
                // are cleared first, then the thread is interrupted and the service stopped.
                if (millis == 0) {

                    // Far from the destination this sends the failure text; near it, confirmTimer
                    // sends the arrival text.
                    confirmTimer(currentLocation, millis);
                    credentialsEditor.putString(Constants.timer_hour, "");
                    credentialsEditor.putString(Constants.timer_minute, "");
                    credentialsEditor.putString(Constants.active_timer, "");
                    credentialsEditor.apply();
                    myThread.interrupt();
                    myRunnableThread = null;
                    myThread = null;
                    stopForegroundService();
                    // Also removes the Walk With Me notification posted under notificationId.
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

                    notificationManager.cancel(notificationId);

                }
            } else {
                credentialsEditor.putString(Constants.active_timer, "");
                credentialsEditor.apply();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops once per second until interrupted, and calls doWork only while active_timer is
     * non-empty. Thread.sleep clears the interrupt flag when it throws, so catching
     * InterruptedException and setting the flag again is what ends the loop.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (!Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("")) {
                        doWork();
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Rebuilds allPhoneNumbers from the up to five timer numbers and, while active_timer is
     * exactly "true", compares the location with the single timer destination. mill_checker is the
     * millis value from doWork: a failure text goes out only at 0, while arrival is acted on at
     * any check. When a destination is saved, a null location throws from getLatitude, and doWork
     * catches it.
     */
    private synchronized void confirmTimer(Location location, double mill_checker) {
        allPhoneNumbers.clear();

        System.out.println("SIZE####BEFORE " + allPhoneNumbers.size());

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

        System.out.println("SIZE#### AFTER " + allPhoneNumbers.size());

        System.out.println("active_timer confirmTimer " + Constants.credentialsSharedPreferences.getString(Constants.active_timer, ""));
        if (Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("true")) {
            // Without a saved destination latitude the distance stays 0.0, and both branches below
            // need a latitude, so nothing happens.
            double distanceOne = 0.0;

            if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")) {
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "")));
            }

            System.out.println("distanceOnedistanceOne " + distanceOne);


            // Example: with 0 ms left and the fix outside TIMER_DISTANCE metres, the destination
            // is marked checked and a text with the saved timer_time and a map link to the current
            // coordinates goes out.
            if (distanceOne > Constants.TIMER_DISTANCE) {
                if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("") && mill_checker == 0) {
                    credentialsEditor.putString("first_timer_status", "checked");
                    credentialsEditor.apply();
                    message = "Hi, I failed to arrive at my destination " + Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "") + " at " + String.format("%s HRS", Constants.credentialsSharedPreferences.getString(Constants.timer_time, "")) + " .My current exact location is: https://maps.google.com/?q=" + location.getLatitude() + "," + location.getLongitude();
                    text_message = message;

                    startSendMessages(message);
                }
            } else if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("") && distanceOne <= Constants.TIMER_DISTANCE) {
                // Arrival: marks the destination checked, clears the timer preferences, interrupts
                // the countdown, stops the service and removes the Walk With Me notification, then
                // brings TripCompanion forward and sends the arrival text.
                credentialsEditor.putString("first_timer_status", "checked");
                credentialsEditor.apply();


                credentialsEditor.putString(Constants.timer_hour, "");
                credentialsEditor.putString(Constants.timer_minute, "");
                credentialsEditor.putString(Constants.active_timer, "");
                credentialsEditor.apply();
                myThread.interrupt();
                myRunnableThread = null;
                myThread = null;
                stopForegroundService();

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.cancel(notificationId);

                Intent newIntent = new Intent(this, TripCompanion.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);

                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());

                // Arrival time from the phone's clock in 12-hour form, for example "3:05 PM".
                SimpleDateFormat df = new SimpleDateFormat("h:mm a");
                String formattedDate = df.format(c.getTime());


                // Unlike the failure text, this link uses the saved destination coordinates and
                // not the fix.
                message = "Hi, I arrived safely at my destination " + Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "") + " at " + formattedDate + " .My current exact location is: https://maps.google.com/?q=" + Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "") + "," + Constants.credentialsSharedPreferences.getString("first_timer_location_long", "");
                text_message = message;

                startSendMessages(message);
            }
        }
    }

    /**
     * Posts the Walk With Me notification under notificationId on CHANNEL_ID. Tapping it or
     * pressing View opens WalkWithMeHome with its parent stack, and End broadcasts ACTION_CANCEL
     * to CancelDistressReceiver.
     */
    private void notificationShow() {

        Intent notificationIntent = new Intent(this, WalkWithMeHome.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent switchIntent = new Intent(this, CancelDistressReceiver.class);
        switchIntent.setAction(ACTION_CANCEL);
        switchIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        switchIntent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent cancel = PendingIntent.getBroadcast(this,  0 /* Request code */ , switchIntent, 0);

        // Names come from preferences: one walker gives "You are currently walking with A", and a
        // second walker adds " and B".
        String message = "You are currently walking with " + Constants.credentialsSharedPreferences.getString("walker_one_name", "");

        if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")) {
            message += " and " + Constants.credentialsSharedPreferences.getString("walker_two_name", "");
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle("Walk With Me")
                .setContentText(message)
                .setGroup("com.ixledor.application")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .addAction(R.drawable.ic_cancel_switch, "End", cancel)
                .addAction(R.drawable.ic_cancel_switch, "View", pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Posting under the same notificationId replaces an earlier copy, so copies do not stack.
        notificationManager.notify(notificationId, mBuilder.build());


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Location updates are removed before the thread and the callbacks are ended.
        stopTracking();
        // The countdown thread and the delayed stop end with the service.
        Thread countDownThread = myThread;
        if (countDownThread != null) {
            countDownThread.interrupt();
        }
        // Passing null removes every callback and message on the shared main-thread handler,
        // including the stop scheduled in onCreate.
        mainThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the LocationManager once and keeps it for later calls.
     */
    private void initializeLocationManager() {

        if (mLocationManager == null) {

            Context mctx = getApplicationContext();

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        }
    }

    /**
     * Registers for GPS fixes with the interval and distance from Constants; callers reach it
     * through the binder. A SecurityException, as when location permission is missing, or an
     * IllegalArgumentException is swallowed, so no fixes arrive and currentLocation stays null.
     */
    public void startTracking() {

        initializeLocationManager();

        // Each call creates a new listener and replaces mLocationListener, which stopTracking
        // later removes.
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.LOCATION_INTERVAL, Constants.LOCATION_DISTANCE, mLocationListener);


        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        }
    }

    /**
     * Posts the fix to the walk-with-me endpoint only while a walk_with_me_id is saved. The form
     * fields are built in getParams when Volley sends the request, reading the location captured
     * here. The response is printed and errors are ignored.
     */
    private void updateWalkWithMeLocation(Location location) {
        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.update_walk_with_me_location,
                    response -> {
                        System.out.println("updateWalkWithMeLocation SERVICE" + response);
                    }, error -> {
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
                    // Speed and bearing accuracy exist on Location from API 26; older releases
                    // send "0".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));

                    } else {
                        params.put("my_speed_accuracy", String.valueOf(0));

                    }
                    params.put("my_bearing", String.valueOf(location.getBearing()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));

                    } else {
                        params.put("my_bearing_accuracy", String.valueOf(0));

                    }

                    params.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                    params.put("my_altitude", String.valueOf(location.getAltitude()));
                    // Battery percentage from getBatteryLevel, for example "45.0".
                    params.put("my_battery_level", String.valueOf(getBatteryLevel()));

                    return params;
                }
            };

            // The retry policy takes its timeout, retry count and backoff from Constants.
            final RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
            final RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            queue.add(stringRequest);
        }
    }

    /**
     * Sends the same fields as updateWalkWithMeLocation, without walk_with_me_id, to the circle
     * coordinates endpoint on every fix, with no precondition.
     */
    private void uploadCircleCoordinates(Location location) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_circle_coordinates_service,
                response -> {
                    System.out.println("uploadCircleCoordinates SERVICE" + response);
                }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();

                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("my_latitude", String.valueOf(location.getLatitude()));
                params.put("my_longitude", String.valueOf(location.getLongitude()));

                params.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                params.put("my_speed", String.valueOf(location.getSpeed()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));

                } else {
                    params.put("my_speed_accuracy", String.valueOf(0));

                }
                params.put("my_bearing", String.valueOf(location.getBearing()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));

                } else {
                    params.put("my_bearing_accuracy", String.valueOf(0));

                }

                params.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                params.put("my_altitude", String.valueOf(location.getAltitude()));
                params.put("my_battery_level", String.valueOf(getBatteryLevel()));

                return params;
            }
        };

        final RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
        final RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast: registerReceiver with a null receiver
     * registers nothing and returns the last battery Intent. Example: level 45 of scale 100 gives
     * 45.0, and level 3 of scale 5 gives 60.0, rounded to a whole number.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level or scale not reported
        if (level == -1 || scale == -1) {
            return 0.0f;
        }
        float percent = Math.round(((float) level / (float) scale) * 100.0f);

        System.out.println("BAAAAAATTERY " + percent);
        return percent;
    }

    /**
     * Receives the GPS updates for the service; status and provider changes are only logged.
     */
    private class LocationListener implements android.location.LocationListener {
        private final String TAG = "LocationListener";

        private Location lastLocation = null;

        private Location mLastLocation;

        public LocationListener(final String provider) {

            // Starts as an empty Location for the provider until the first fix replaces it.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    final Bundle extras) {

            Log.e(TAG, "onStatusChanged: " + status);

        }

        @Override
        public void onProviderDisabled(final String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(final String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        /**
         * Order on each fix: keep it for the countdown thread, post it to both endpoints, run the
         * pre-check-in test, then save the coordinates, accuracy, speed, bearing and altitude in
         * preferences. It runs on the looper of the thread that called startTracking.
         */
        @Override
        public void onLocationChanged(final Location location) {
            mLastLocation = location;

            currentLocation = location;

            Log.i(TAG, "LocationChanged: " + location);

            uploadCircleCoordinates(location);

            updateWalkWithMeLocation(location);

            confirmPreCheckIn(location);

            credentialsEditor.putString("latitude", String.valueOf(location.getLatitude()));
            credentialsEditor.putString("longitude", String.valueOf(location.getLongitude()));
            credentialsEditor.putString("location_accuracy", String.valueOf(location.getAccuracy()));
            credentialsEditor.putString("speed", String.valueOf(location.getSpeed()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                credentialsEditor.putString("speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));

            } else {
                credentialsEditor.putString("speed_accuracy", String.valueOf(0));

            }
            credentialsEditor.putString("bearing", String.valueOf(location.getBearing()));
            credentialsEditor.putString("altitude", String.valueOf(location.getAltitude()));
            credentialsEditor.apply();

        }
    }

    public void stopTracking() {
        // Removes the location listener only. The service itself keeps running.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (final Exception ex) {
                Log.i(TAG, "fail to remove location listeners, ignore", ex);
            }
        }
    }

    /**
     * Removes the foreground notification and stops the service; onDestroy then removes location
     * updates, interrupts the countdown and clears the handler's callbacks.
     */
    public void stopForegroundService() {
        System.out.println("Stoooooped Tracking...");

        stopForeground(true);
        stopSelf();
    }

    /**
     * Builds a service notification. On API 26 and later it creates the CHANNEL_ID channel and
     * returns without calling startForeground; on older releases it calls startForeground with id
     * 1 itself and returns a second build.
     */
    private Notification getNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Usalama", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            return new Notification.Builder(this, CHANNEL_ID)
                    .setGroup(CHANNEL_ID)
                    .setContentTitle("Updating Circles Location")
                    .setAutoCancel(true)
                    .build();
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Performing operations")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        startForeground(1, notificationBuilder.build());
        return notificationBuilder.build();

    }
}
