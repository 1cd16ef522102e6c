/*
 * Runs a foreground location service for walk safety. Each GPS fix is posted to two web endpoints,
 * saved in the CredentialsPrefs preferences and checked against saved check-in points. A countdown
 * thread compares the time of day with a saved end time about once a second. When a check-in point
 * or the timer destination is reached, or the deadline passes while away from it, an SMS goes to
 * the saved contacts one after another, and a number is sent only after every part of the previous
 * one reports a sent result. onCreate must run first, because it sets the shared preferences and
 * editor that every other path reads and writes.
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

public class WalkWithMeService extends Service {

    /**
     * Returned to every bound client by onBind. Its getService hands the client this service
     * object itself, so calls such as startTracking run on the caller's thread.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();

    /**
     * Latest fix. The location callback writes it and the countdown thread reads it in doWork. It
     * stays null until the first fix, and doWork does not reach its timer checks before then.
     */
    Location currentLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }



    /**
     * Number most recently handed to SmsManager. sendSMS sets it, and sendNextMessage sets it
     * before each later send in a chain.
     */
    String currentPhoneNumber;


    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast, which registerReceiver returns when
     * passed a null receiver, so no receiver stays registered. The result is a whole percentage
     * from 0 to 100, or 0 when either extra is absent. Both upload methods call it once for each
     * request body.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert batteryIntent != null;
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level or scale missing from the battery broadcast
        if(level == -1 || scale == -1) {
            return 0;
        }

        // Example: level 37 with scale 50 gives 0.74, times 100 is 74, which rounds to 74.0.
        float batteryPct = Math.round(((float)level / (float)scale)* 100);
        System.out.println("BAAAAAATTERY "+batteryPct);
        return batteryPct;

    }

    /**
     * Builds a notification for this service. On API 26 and up it first registers the channel
     * com.ixledor.application and returns the notification without posting it. Below 26 it also
     * puts the service in the foreground with id 1 before returning.
     */
    private Notification getNotification() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.ixledor.application";
            String channelName = "Usalama";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }

            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            return notificationBuilder.setGroup(NOTIFICATION_CHANNEL_ID).setContentTitle("Updating Walk With Me").setAutoCancel(true).build();

        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Performing operations")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            Notification notification = builder.build();

            startForeground(1, notification);
            return notification ;
        }
    }
    /**
     * Receives the GPS fixes requested by startTracking. Each fix goes to the two uploads and the
     * check-in test, and is then saved in preferences, so readers of those keys see the newest
     * position.
     */
    private class LocationListener implements android.location.LocationListener {
        private Location lastLocation = null;
        private final String TAG = "LocationListener";

        private Location mLastLocation;
        public LocationListener(String provider){
            mLastLocation = new Location(provider);
        }

        /**
         * Runs on the looper of the thread that called startTracking, so it can overlap with the
         * countdown thread. confirmPreCheckIn here and confirmTimer on the countdown thread are
         * both synchronized on the service, so they never interleave over allPhoneNumbers.
         */
        @Override
        public void onLocationChanged(Location location){
            mLastLocation = location;
            // Publishing the fix here is what lets doWork pass its null check and test the timer
            // destination.
            currentLocation = location;

            Log.i(TAG, "LocationChanged: " + location);

            // Both uploads only queue requests, so the pre-check-in test runs without waiting on
            // the network.
            uploadCircleCoordinates(location);
            updateWalkWithMeLocation(location);
            confirmPreCheckIn(location);

            // Each value is stored as a string under a fixed key. The editor is shared with the
            // timer and SMS code, and apply writes all of these in one asynchronous commit.
            credentialsEditor.putString("latitude", String.valueOf(location.getLatitude()));
            credentialsEditor.putString("longitude", String.valueOf(location.getLongitude()));
            credentialsEditor.putString("location_accuracy", String.valueOf(location.getAccuracy()));
            credentialsEditor.putString("speed", String.valueOf(location.getSpeed()));
            // Speed accuracy exists only from API 26, so older devices store the string 0.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                credentialsEditor.putString("speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
            }else {
                credentialsEditor.putString("speed_accuracy", "0");
            }
            credentialsEditor.putString("bearing", String.valueOf(location.getBearing()));
            credentialsEditor.putString("altitude", String.valueOf(location.getAltitude()));

            credentialsEditor.apply();

        }

        @Override
        public void onProviderDisabled(String provider){
            Log.e(TAG,"onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider){
            Log.e(TAG,"onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){
            Log.e(TAG,"onStatusChanged: " + status);
        }

    }
    private static final String TAG = "TimerService";
    private LocationManager mLocationManager = null;
    /**
     * LOCATION_INTERVAL (15000 ms) and LOCATION_DISTANCE (100 m) are passed to
     * requestLocationUpdates as the minimum time and minimum distance between GPS updates.
     */
    private static final int LOCATION_INTERVAL = 15000;
    private static final float LOCATION_DISTANCE = 100f;

    //distance between 2 coordinates
    private float getDistanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2){
        // Location.distanceBetween fills element 0 with the distance in meters and element 1 with
        // the initial bearing, and only the distance is returned. Example: two points 0.001
        // degrees of latitude apart are about 111 m apart.
        float distance[] = new float[2];
        Location.distanceBetween( lat1, lon1,
                lat2, lon2 , distance);
        return distance [0];
    }

    /**
     * Single editor over CredentialsPrefs, created in onCreate. Every write in the service goes
     * through it and is committed with apply, from both the location callback and the countdown
     * thread.
     */
    private SharedPreferences.Editor credentialsEditor;


    /**
     * Expects a non-null intent with a non-null action of START or STOP. START only logs, because
     * onCreate does the setup. Both paths return START_NOT_STICKY, so the system does not recreate
     * a killed service until it is started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (intent.getAction().equals("START")) {
            Log.i("LOG", "Received Start Foreground Intent ");
        } else if (intent.getAction().equals("STOP")) {
            Log.i("LOG", "Received Stop Foreground Intent");

            // STOP removes the foreground notification. stopSelf then leads to onDestroy, which
            // stops tracking and the countdown.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }

    /**
     * Sets the static preferences and the editor that the listener, the countdown and the SMS code
     * all rely on. It then enters the foreground; on API 26 and up, a service started with
     * startForegroundService must call startForeground soon after starting. Last, it resumes a
     * saved timer if one is active.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        Context context = getApplicationContext();
        Constants.credentialsSharedPreferences = context.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // Both branches call startForeground with id 1. The newer branch first needs a
        // notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("my_service", "My Background Service");
        } else {
            // having this foreground services allows the whole location and timer services
            // to run incase of using lower SDKs
            PendingIntent pendingMainActivity = PendingIntent.getActivity(this, 0, new Intent(), 0);
            NotificationCompat.Builder locationNotification = new NotificationCompat.Builder(this);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Walk With Me");
            bigTextStyle.bigText("Walk With Me is running");
            locationNotification.setStyle(bigTextStyle);
            locationNotification.setWhen(System.currentTimeMillis());
            locationNotification.setSmallIcon(R.drawable.ic_usalama_notification_one);
            locationNotification.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            locationNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background));
            locationNotification.setPriority(Notification.PRIORITY_MAX);
            locationNotification.setFullScreenIntent(pendingMainActivity, true);
            startForeground(1, locationNotification.build());
        }

        // A non-empty active_timer means a timer was saved before this service started, so the
        // countdown thread and the end-of-timer stop are set up again here.
        if (!Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("")){
            myRunnableThread = new CountDownRunner();
            myThread= new Thread(myRunnableThread);
            myThread.start();

            System.out.println("Service Timer Has began its work$$$$");
            String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            Date now = new Date(System.currentTimeMillis());
            java.util.Date endDate = null;
            try {
                // java.sql.Date prints as yyyy-MM-dd, so the text becomes today's date plus the
                // saved hour and minute with seconds 00, which matches the pattern above. A failed
                // parse leaves endDate null.
                endDate = sdf.parse(now+" "+Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) +":"+  Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null)+":00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            assert endDate != null;
            // The delay is the whole span from timer_set, an epoch time in ms, to today's end
            // time, counted from now. Example: timer_set at 14:00, end at 14:30 and service
            // created at 14:05 give 1,800,000 ms, so the stop runs at 14:35.
            double mills = endDate.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"))  ;

            //a runnable that stops foreground service
            Runnable runnable = () -> {
                stopForegroundService();
            };

            // Posted on the static main-looper handler. onDestroy clears that handler, so a
            // service already stopped does not run this.
            mainThreadHandler.postDelayed(runnable, (long) mills);
        }else {
            System.out.println("Service Timer Hasnt began its work$$$$"+Constants.credentialsSharedPreferences.getString(Constants.active_timer, ""));

        }
    }

    /**
     * Registers a default-importance channel, then builds an ongoing notification that opens
     * TripCompanion with its parent stack and puts the service in the foreground with it. The
     * notify call and startForeground both use id 1, so they address the same notification.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName) {
        Intent resultIntent = new Intent(this, TripCompanion.class);

        // Create the TaskStackBuilder and add the intent, which inflates the back stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setContentTitle("Walk With Me is running")
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(resultPendingIntent)
                .build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, notificationBuilder.build());

        startForeground(1, notification);
    }

    /**
     * Static, so every instance shares it. removeCallbacksAndMessages(null) in onDestroy removes
     * everything queued on it, including the end-of-timer stop.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    Runnable myRunnableThread;
    Thread myThread;


    /**
     * Body of the countdown thread: it calls doWork about once a second while active_timer is
     * non-empty. An interrupt ends it. If the flag is set outside sleep, the next sleep throws at
     * once, the catch sets the flag again, and the loop condition stops the thread.
     */
    class CountDownRunner implements Runnable{
        @Override
        public void run() {
            while(!Thread.currentThread().isInterrupted()){
                try {
                    // Clearing active_timer parks the loop rather than ending it: the thread keeps
                    // sleeping a second at a time until it is interrupted.
                    if (!Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals("")){
                        doWork();
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polled once a second while active_timer is non-empty. difference is the target time of day
     * minus the current time of day, in ms, and 0 once the target has passed, so a tick that skips
     * the target second still ends the timer.
     */
    public void doWork() {
        try{
            // Skips the tick once myThread has been interrupted, so work that races with the end
            // of the timer does nothing.
            if (myThread.isInterrupted()){
                return;
            }
            final SimpleDateFormat  timeFormat = new SimpleDateFormat("HH:mm:ss");

            long unixTime = System.currentTimeMillis(); //  unix time (January 1, 1970)
            Date now = new Date( unixTime );
            System.out.println(now);

            String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            // Formatting the current time as HH:mm:ss and parsing it back drops the date and the
            // milliseconds. That leaves a time of day on 1 January 1970, comparable with endDate
            // below. Both values are whole seconds, so difference is always a multiple of 1000.
            java.util.Date new_now = timeFormat.parse(timeFormat.format(Calendar.getInstance().getTime()));
            double difference = 0;
            if (!Constants.credentialsSharedPreferences.getString(Constants.timer_hour, "").equals("")) {
                // Only times of day are compared, so an end time earlier in the day than now (for
                // example 00:10 read at 23:50) clamps to 0 at once.
                java.util.Date endDate = timeFormat.parse(Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) + ":" + Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null) + ":00");
                difference = Math.max(0, endDate.getTime() - new_now.getTime());
                System.out.println("--------------------------------------------millsex service timer  "+difference );
            }

            // workedMillis and total_seconds are the elapsed time and the full span since
            // timer_set, both in seconds. They feed only the printed percentage below.
            double workedMillis = 0;
            double total_seconds = 0;
            if (!Constants.credentialsSharedPreferences.getString(Constants.timer_set, "").equals("")) {

                assert now != null;
                java.util.Date endDateNew = sdf.parse(now+" "+Constants.credentialsSharedPreferences.getString(Constants.timer_hour, null) +":"+  Constants.credentialsSharedPreferences.getString(Constants.timer_minute, null)+":00");
                double currentDate = System.currentTimeMillis();
                workedMillis = currentDate - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"));
                workedMillis = workedMillis / 1000;

                double workedMillisHours = endDateNew.getTime() - Double.parseDouble(Constants.credentialsSharedPreferences.getString(Constants.timer_set, "0"));
                total_seconds = workedMillisHours/1000;
                System.out.println("--------------------------------------------millsen  "+endDateNew.getTime()  );

            }


            if (difference >= 0){
                long times = System.currentTimeMillis();
                double lastDifference = Math.abs(difference);
                // Example: 600 s elapsed of an 1800 s span prints 33.33.
                System.out.println("FRAAAAAAAACTION "+(workedMillis/total_seconds*100));
                System.out.println();
                // Splits the remaining ms into clock fields. Example: 3,723,000 ms gives 1 h, 62 %
                // 60 = 2 min and 3723 % 60 = 3 s, which are padded to 01, 02 and 03.
                int hours = (int) (lastDifference/(60 * 60 * 1000));
                int min = (int) (lastDifference/(60 * 1000)) % 60;
                int sec = (int) (lastDifference/1000) % 60;

                String TotalHourse = String.valueOf(hours);
                String TotalMin = String.valueOf(min);
                String TotalSec = String.valueOf(sec);
                if(TotalHourse.length() == 1){
                    TotalHourse = "0" + TotalHourse;
                }
                if(TotalMin.length() == 1){
                    TotalMin = "0" + TotalMin;
                }
                if(TotalSec.length() == 1){
                    TotalSec = "0" + TotalSec;
                }

                System.out.println("Loooooper "+difference % 120000);
                // Before the first fix there is nothing to measure; the timer is kept and the next
                // tick tries again.
                if (currentLocation == null){
                    return;
                }
                // With whole-second values, this fires when exactly a non-zero multiple of two
                // minutes (120000 ms) remains. Example: at 04:00 and 02:00 remaining; zero is
                // handled below.
                if ((difference % 120000 == 0) && (difference != 0) )
                {
                    confirmTimer(currentLocation,difference);
                }


                // At zero, the destination check runs one last time with 0, which lets
                // confirmTimer send the missed-arrival message. The timer keys are then cleared,
                // so neither this loop nor a restarted service resumes the timer.
                if (difference == 0){
                    confirmTimer(currentLocation,difference);

                    credentialsEditor.putString(Constants.timer_hour, "");
                    credentialsEditor.putString(Constants.timer_minute, "");
                    credentialsEditor.putString(Constants.active_timer, "");
                    credentialsEditor.apply();
                    // myThread is the thread running this code, so interrupt only sets its flag.
                    // The next sleep in CountDownRunner then throws, and the loop ends.
                    myThread.interrupt();
                    myRunnableThread=null;
                    myThread=null;
                    // Called from the countdown thread. stopSelf leads to onDestroy, which also
                    // removes the delayed stop from the handler.
                    stopForegroundService();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

                    // notificationId is 1000, the walk notification that notificationShow posts.
                    // stopForeground removes the foreground notification with id 1.
                    notificationManager.cancel(notificationId);

                }
            }else{
                // Not reached, as difference is never negative. Clearing active_timer would make
                // the loop stop calling doWork.
                credentialsEditor.putString(Constants.active_timer, "");
                credentialsEditor.apply();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks the timer destination. It rebuilds allPhoneNumbers from up to five timer contacts,
     * then acts only when active_timer is exactly true and a destination latitude is saved. Near
     * the destination, on any call, it ends the timer and reports a safe arrival. Farther away, it
     * sends the missed-arrival message only when mill_checker is 0, so the two-minute calls from
     * doWork can end the timer early but never report a miss.
     */
    private synchronized void confirmTimer(Location location,double mill_checker){
        // Cleared first so numbers left by confirmPreCheckIn do not receive these messages. Empty
        // contact slots are skipped, so the list holds 0 to 5 numbers in slot order.
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE "+allPhoneNumbers.size());
        assert Constants.credentialsSharedPreferences.getString("first_timer_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("first_timer_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_timer_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("second_timer_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("second_timer_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_timer_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("third_timer_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("third_timer_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_timer_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("fourth_timer_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("fourth_timer_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_timer_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("fifth_timer_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("fifth_timer_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_timer_phone", ""));
        }

        System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());
        System.out.println("active_timer confirmTimer "+Constants.credentialsSharedPreferences.getString(Constants.active_timer, ""));
        double distanceOne = 0f;
        if (Constants.credentialsSharedPreferences.getString(Constants.active_timer, "").equals( "true")){
            // Without a saved latitude, distanceOne stays 0, and both branches below also require
            // the latitude, so nothing is sent.
            if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")){
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_timer_location_long", "")));

            }

            System.out.println("distanceOnedistanceOne "+distanceOne);

            // TIMER_DISTANCE is compared with a distance in meters from
            // getDistanceBetweenTwoPoints.
            if (distanceOne > Constants.TIMER_DISTANCE){
                assert Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "") != null;
                if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("") && mill_checker == 0 ){
                    credentialsEditor.putString("first_timer_status", "checked");
                    credentialsEditor.apply();

                    String location_name = Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "");
                    assert Constants.credentialsSharedPreferences.getString(Constants.timer_time, "") != null;
                    // The message carries the saved deadline from timer_time and a map link built
                    // from this fix, so contacts see where the walker is now rather than the
                    // destination. The word Near is stripped from the place name first.
                    text_message = "Hi, I failed to arrive at my destination "+location_name+" at "+
                            String.format("%s HRS", Constants.credentialsSharedPreferences.getString(Constants.timer_time, "")) +" .My current exact location is: https://maps.google.com/?q="+
                            location.getLatitude()+","+location.getLongitude();
                    message = text_message;

                    startSendMessages(message);

                }

            }else if (!Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "").equals("")
                    && (distanceOne <= Constants.TIMER_DISTANCE)   ){
                // Arrival ends the timer the same way doWork does at zero: it clears the keys,
                // interrupts the countdown and stops the service, and only then sends the message.
                credentialsEditor.putString("first_timer_status", "checked");
                credentialsEditor.apply();

                credentialsEditor.putString(Constants.timer_hour, "");
                credentialsEditor.putString(Constants.timer_minute, "");
                credentialsEditor.putString(Constants.active_timer, "");
                credentialsEditor.apply();
                myThread.interrupt();
                myRunnableThread=null;
                myThread=null;
                stopForegroundService();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

                notificationManager.cancel(notificationId);

                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service,
                // which has no task of its own.
                Intent intent1 = new Intent(this, TripCompanion.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());

                // The arrival time is formatted as hour, minutes and AM/PM, for example 4:05 PM.
                // The link points at the saved destination, not the current fix.
                SimpleDateFormat df = new SimpleDateFormat("h:mm a");
                String formattedDate = df.format(c.getTime());

                text_message = "Hi, I arrived safely at my destination "+ Constants.credentialsSharedPreferences.getString("first_timer_location", "").replace("Near", "")+ " at "+formattedDate+" .My current exact location is: https://maps.google.com/?q="+Constants.credentialsSharedPreferences.getString("first_timer_location_lat", "") +","+Constants.credentialsSharedPreferences.getString("first_timer_location_long", "");
                message =text_message;
                startSendMessages(message);
            }

        }
    }

    private static final String CHANNEL_ID = "com.ixledor.application";

    /**
     * End sends the ACTION_CANCEL broadcast to CancelDistressReceiver; View opens the walk like a
     * tap. The second walker's name is added only when one is saved. Posted with notificationId
     * 1000, the same id that doWork and confirmTimer cancel.
     */
    private void notificationShow() {

        Intent resultIntent = new Intent(this, WalkWithMeHome.class);

        // Create the TaskStackBuilder and add the intent, which inflates the back stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelDistressIntent = new Intent(this, CancelDistressReceiver.class);
        cancelDistressIntent.setAction(ACTION_CANCEL);
        cancelDistressIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        cancelDistressIntent.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent cancelDistress = PendingIntent.getBroadcast(this, 0, cancelDistressIntent, 0);

        // Example: walker_one_name A and walker_two_name B give "You are currently walking with A
        // and B"; with no second name, the text ends after A.
        String message = "You are currently walking with "+Constants.credentialsSharedPreferences.getString("walker_one_name", "");
        if (!Constants.credentialsSharedPreferences.getString("walker_two_name", "").equals("")){
            message = message+" and "+Constants.credentialsSharedPreferences.getString("walker_two_name", "");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle("Walk With Me")
                .setContentText(message)
                .setGroup(CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(false)
                .addAction(R.drawable.ic_cancel_switch, "End",
                        cancelDistress)
                .addAction(R.drawable.ic_cancel_switch, "View",
                        resultPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, builder.build());

    }


    public final static int ID_BIG_NOTIFICATION = 234;
    public final static int ID_SMALL_NOTIFICATION = 235;

    private NotificationManager notificationManager;
    private int notificationId = 1000;

    /**
     * Removes location updates, ends the countdown thread and drops the delayed stop posted in
     * onCreate. The SMS receivers stay registered, so a chain started just before stopSelf still
     * reaches every contact.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopTracking();
        Thread countDownThread = myThread;
        if (countDownThread != null){
            countDownThread.interrupt();
        }
        mainThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the LocationManager once and keeps it. A non-null value is also what stopTracking
     * checks before removing updates.
     */
    private void initializeLocationManager() {
        if (mLocationManager == null) {
            Context context = getApplicationContext();
            mLocationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        }
    }

    private LocationListener mLocationListener;
    /**
     * Registers a new GPS listener on each call and keeps only the latest one in
     * mLocationListener, which is the one stopTracking removes. A missing location permission or
     * an unknown provider is caught and ignored, so the call can return with no updates
     * registered.
     */
    public void startTracking(){
        initializeLocationManager();
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")){
        }

        try{
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListener);
        } catch (java.lang.SecurityException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Posts the fix to the walk-with-me endpoint, but only while walk_with_me_id is saved.
     * Responses are printed and errors dropped.
     */
    private void updateWalkWithMeLocation(Location location){

        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")){
            StringRequest request =new StringRequest(Request.Method.POST, Constants.update_walk_with_me_location, response-> {
                System.out.println("updateWalkWithMeLocation SERVICE Walker"+ response);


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
                    // Speed accuracy and bearing accuracy need API 26, so older devices send 0 for
                    // both.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                    }else {
                        params.put("my_speed_accuracy", "0");
                    }
                    params.put("my_bearing", String.valueOf(location.getBearing()));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                    }else {
                        params.put("my_bearing_accuracy", "0");
                    }
                    params.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                    params.put("my_altitude", String.valueOf(location.getAltitude()));
                    // The battery level is sent as a float string, for example 74.0.
                    params.put("my_battery_level", String.valueOf(getBatteryLevel()));


                    return params;
                }
            };

            // All calls share one request queue. The request gets a 3000 ms initial timeout and
            // up to 10 retries, so up to 11 attempts in total.
            RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
            request.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIMEOUT_MS,
                    Constants.MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }

    }

    /**
     * Called from onLocationChanged for every fix, with no walk id check. The body has the same
     * fields as updateWalkWithMeLocation except walk_with_me_id, and Volley reads the preferences
     * and battery when it sends.
     */
    private void uploadCircleCoordinates(Location location){

            StringRequest request =new StringRequest(Request.Method.POST, Constants.upload_circle_coordinates_service, response-> {
                System.out.println("uploadCircleCoordinates SERVICE"+ response);

            }, error -> {

            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                    params.put("my_latitude", String.valueOf(location.getLatitude()));
                    params.put("my_longitude", String.valueOf(location.getLongitude()));
                    params.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                    params.put("my_speed", String.valueOf(location.getSpeed()));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                    }else {
                        params.put("my_speed_accuracy", "0");
                    }
                    params.put("my_bearing", String.valueOf(location.getBearing()));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                    }else {
                        params.put("my_bearing_accuracy", "0");
                    }
                    params.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                    params.put("my_altitude", String.valueOf(location.getAltitude()));
                    params.put("my_battery_level", String.valueOf(getBatteryLevel()));

                    return params;
                }
            };

            // Uses the same app-wide queue and retry settings as updateWalkWithMeLocation.
            RequestQueue queue = Constants.getRequestQueue(getApplicationContext());
            request.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIMEOUT_MS,
                    Constants.MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);

    }

    /**
     * Checks up to three pre-check-in points against each fix. It refills allPhoneNumbers from the
     * five check contacts. Only when active_pre_check_in is true does it send a check-in for each
     * point that has a latitude, lies within PRE_CHECK_IN_DISTANCE meters and still has an empty
     * status.
     */
    private synchronized void confirmPreCheckIn(Location location){
        // Clearing first drops any timer contacts that confirmTimer left in the shared list.
        allPhoneNumbers.clear();
        System.out.println("SIZE####BEFORE "+allPhoneNumbers.size());

        assert Constants.credentialsSharedPreferences.getString("first_check_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("first_check_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("first_check_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("second_check_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("second_check_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("second_check_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("third_check_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("third_check_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("third_check_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("fourth_check_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("fourth_check_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fourth_check_phone", ""));
        }
        assert Constants.credentialsSharedPreferences.getString("fifth_check_phone", "") != null;
        if (!Constants.credentialsSharedPreferences.getString("fifth_check_phone", "").equals("")){
            allPhoneNumbers.add(Constants.credentialsSharedPreferences.getString("fifth_check_phone", ""));
        }
        System.out.println("SIZE#### AFTER "+allPhoneNumbers.size());
        System.out.println("active_pre_check_in confirmPreCheckIn "+Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, ""));
        double distanceOne = 0f;
        double distanceTwo = 0f;
        double distanceThree = 0f;

        // A point without a latitude keeps distance 0, which would pass the distance test, so each
        // condition below also requires that latitude.
        if (Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "").equals( "true")){

            if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")){
                distanceOne = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", "")));

            }
            if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")){
                distanceTwo = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", "")));

            }
            if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")){
                distanceThree = getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", "")));
            }

            System.out.println("distanceOnedistanceOne "+distanceOne);

            if ((distanceOne <= Constants.PRE_CHECK_IN_DISTANCE && Constants.credentialsSharedPreferences.getString("first_check_status", "").equals(""))
                    && !Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")){
                // The status is set to checked before sending, so later fixes near the same point
                // do not send again.
                credentialsEditor.putString("first_check_status", "checked");
                credentialsEditor.apply();

                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: "+
                        Constants.credentialsSharedPreferences.getString("first_check_location", "").replace("Near", "") +
                        "(https://maps.google.com/?q="+
                        Constants.credentialsSharedPreferences.getString("first_check_latitude", "")+","+
                        Constants.credentialsSharedPreferences.getString("first_check_longitude", "")+")";

                message = text_message;

                // If two points are in range on the same fix, each startSendMessages call restarts
                // the chain with fresh counters and a fresh copy of the numbers.
                startSendMessages(message);
            }
            if ((distanceTwo <= Constants.PRE_CHECK_IN_DISTANCE && Constants.credentialsSharedPreferences.getString("second_check_status", "").equals(""))
                    && !Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("") ){
                credentialsEditor.putString("second_check_status", "checked");
                credentialsEditor.apply();
                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: "+
                        Constants.credentialsSharedPreferences.getString("second_check_location", "").replace("Near", "") +
                        "(https://maps.google.com/?q="+
                        Constants.credentialsSharedPreferences.getString("second_check_latitude", "")+","+
                        Constants.credentialsSharedPreferences.getString("second_check_longitude", "")+")";
                message = text_message;

                startSendMessages(message);

            }
            if ((distanceThree <= Constants.PRE_CHECK_IN_DISTANCE && Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("")) &&
                    !Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")){
                credentialsEditor.putString("third_check_status", "checked");
                credentialsEditor.apply();
                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: "+
                        Constants.credentialsSharedPreferences.getString("third_check_location", "").replace("Near", "") +
                        "(https://maps.google.com/?q="+
                        Constants.credentialsSharedPreferences.getString("third_check_latitude", "")+","+
                        Constants.credentialsSharedPreferences.getString("third_check_longitude", "")+")";
                message = text_message;

                startSendMessages(message);

            }

        }

    }

    /**
     * Removes location updates without stopping the service. mLocationManager is set only by
     * startTracking, so this is skipped when tracking never started. Failures while removing the
     * listener are logged and ignored.
     */
    public void stopTracking(){
        if (mLocationManager != null){
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listeners, ignore", ex);
            }
        }
    }

    /**
     * Removes the foreground notification and stops the service; onDestroy then stops tracking and
     * the countdown. It is reached from the delayed runnable in onCreate, the zero branch of
     * doWork and the arrival branch of confirmTimer.
     */
    public void stopForegroundService()
    {
        System.out.println("Stoooooped Tracking...");
        stopForeground(true);
        stopSelf();
    }

    /**
     * Starts a send chain with fresh receivers, counters reset to 0 and a private copy of
     * allPhoneNumbers, so a later refill of that list does not change the numbers being sent. Only
     * the first number is sent here; the SMS_SENT receiver sends each next one.
     */
    private void startSendMessages(String message) {
        // Re-registering replaces the previous receivers. Each SMS_SENT result is then counted
        // once, not by several receivers, which would skip numbers.
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        count = 0;
        chainPhoneNumbers = new ArrayList<>(allPhoneNumbers);
        // body reused by sendNextMessage for the remaining recipients
        txtBody = message;
        // An empty list sends nothing, and then nothing advances the chain.
        if (message != null && chainPhoneNumbers.size() > mMessageSentCount) {
            sendSMS(chainPhoneNumbers.get(mMessageSentCount), message);
        }
    }

    private String text_message;
    /**
     * Called by the SMS_SENT receiver once all parts of a number have reported. mMessageSentCount
     * has already been advanced, so it indexes the next number, and the chain ends when it reaches
     * the list size.
     */
    private synchronized void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message!=null){
                currentPhoneNumber = chainPhoneNumbers.get(mMessageSentCount);
            }
            sendSMS(chainPhoneNumbers.get(mMessageSentCount), txtBody);
        }
    }
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < chainPhoneNumbers.size();
    }


    /**
     * Part results received so far for the current number; sendSMS resets it to 0.
     */
    private int mMessageSentParts;
    /**
     * Number of parts the current body splits into, set by sendSMS. When mMessageSentParts reaches
     * it, the chain moves to the next number.
     */
    private int mMessageSentTotalParts;
    /**
     * Index in chainPhoneNumbers of the number being sent.
     */
    private int mMessageSentCount;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverTwo;
    private String txtBody;
    /**
     * Numbers actually handed to SmsManager in this chain. sendSMS and the sent receiver both
     * compare it with the list size.
     */
    private int count;
    /** The numbers of the chain under way, copied from allPhoneNumbers when it starts. */
    private ArrayList<String> chainPhoneNumbers = new ArrayList<>();

    /**
     * Set by the first successful delivery report; startSendMessages does not reset it.
     */
    boolean is_delivered_once =false;
    boolean sent = false;

    /**
     * Set by the first successful sent result; startSendMessages does not reset it.
     */
    boolean is_sent_once;

    /**
     * Replaces both receivers on the application context. The SMS_SENT receiver drives the chain
     * and records success; the SMS_DELIVERED receiver only records a delivery.
     */
    private void registerBroadCastReceivers() {

        if (receiverTwo!=null){
            try{
                getApplicationContext().unregisterReceiver(receiverTwo);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        receiverTwo = null;
        // Drives the send chain. Each part's result, sent or failed, adds one part, and once every
        // part of the current recipient has reported, the chain moves to the next number.
        class myReceiverTwo extends BroadcastReceiver {
            int senter = 0;
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                if (count <= chainPhoneNumbers.size()){
                    mMessageSentParts++;
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // A successful send also stores alreadySentWalkRequest as true. Failures still
                    // advance the chain above, so one failed number does not stop the others.
                    if (getResultCode() == Activity.RESULT_OK)  {

                        credentialsEditor.putString("alreadySentWalkRequest", "true");
                        credentialsEditor.apply();
                        if (!is_sent_once){
                            is_sent_once = true;

                        }

                    }
                }

                senter ++;
            }
        }

        receiverTwo = new myReceiverTwo();

        try{
            getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        }catch(Exception e){
            e.printStackTrace();
        }

        if (receiver!=null){
            try{
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Delivery reports are counted and the first success is noted, but they never advance the
        // chain, so a number whose delivery is never reported does not hold up the next.
        class myReceiver extends BroadcastReceiver {
            int delivered = 0;
            @Override
            public void onReceive(Context arg0, Intent arg1) {

                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        if (!is_delivered_once){
                            is_delivered_once = true;

                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }

                delivered++;
            }
        }

        receiver = new myReceiver();

        try{
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shared by confirmTimer and confirmPreCheckIn, which both clear and refill it. A send chain
     * walks the copy startSendMessages takes, so it must be filled before that call.
     */
    public static ArrayList <String> allPhoneNumbers = new ArrayList<>();

    /**
     * Last message body built by confirmTimer or confirmPreCheckIn. sendNextMessage checks it only
     * to decide whether to set currentPhoneNumber.
     */
    public static String message;

    /**
     * Splits msg into SMS parts and sends them to one number, with one SMS_SENT and one
     * SMS_DELIVERED PendingIntent per part. Each part produces its own SMS_SENT result, and that
     * is how the receiver counts up to mMessageSentTotalParts. Example: a body split into three
     * parts needs three SMS_SENT results before the next number is sent.
     */
    private void sendSMS(String phoneNo, String msg) {

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(msg);
        mMessageSentTotalParts = parts.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();

        // The same action and request code give the same PendingIntent each time, so every part of
        // every number reports through the one SMS_SENT filter.
        PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent("SMS_SENT"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent("SMS_DELIVERED"), 0);


        for (int j = 0; j < mMessageSentTotalParts; j++) {

            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }
        // Reset before sending, so the receiver counts this number's parts from 0. If the send
        // below is skipped, no SMS_SENT result arrives and the chain stays at this number.
        mMessageSentParts = 0;

        // Empty numbers are skipped. count goes up once per number of this chain actually sent.
        if (!phoneNo.equals("") && (count <= chainPhoneNumbers.size())
                && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED){
            System.out.println("phoneNumber "+phoneNo);
            currentPhoneNumber = phoneNo;
            smsManager.sendMultipartTextMessage(phoneNo, null, parts, sentIntents, deliveryIntents);
            count++;

        }
    }


    static boolean stop;



    /**
     * Local binder: getService returns this service object itself, which only works for clients in
     * the same process.
     */
    public class LocationServiceBinder extends Binder {
        public WalkWithMeService getService() {

            return WalkWithMeService.this;
        }
    }

    /**
     * Action and extra key used for the End button's broadcast in notificationShow.
     */
    private static final String ACTION_CANCEL = "ACTION_CANCEL";

}
