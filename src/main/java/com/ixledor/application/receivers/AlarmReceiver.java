/*
 * Tracks GPS fixes after a broadcast arrives and uses them for periodic server updates and for
 * safety check-in texts. On each broadcast, onReceive replaces the previous location listener with
 * a new one. Each fix is saved to the credentials preferences, posted to one or two server
 * endpoints, and compared with up to three stored check points. When a pre-check-in is active and
 * the user comes within range of a point not yet checked, a text goes to every stored phone number
 * in turn. Each send waits for the sent results of the previous number. Static fields carry the
 * listener, the result receivers and the number list from one receiver instance to the next,
 * because the system creates a new instance for each broadcast.
 */
package com.ixledor.application.receivers;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.tfb.fbtoast.FBCustomToast;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.services.BackgroundLocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AlarmReceiver extends BroadcastReceiver {

    ImageView active_walk;

    /**
     * Editor over the CredentialsPrefs file, set at the start of every onReceive. The location
     * listener and the sent-result receiver both write through it, so neither may run before
     * onReceive has set it.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Application context set in onReceive. It is used for system services, the request queue,
     * receiver registration, toasts and the permission check.
     */
    Context context;
    private final int PERMISSION_REQUEST_CODE = 200;
    private static final String TAG = "BackgroundLocationServi";
    private NotificationManager notificationManager;
    /**
     * Fetched from the context on the first onReceive of this instance.
     */
    private LocationManager mLocationManager;
    // Each broadcast gets a new receiver instance, so the listener and the SMS receivers last
    // registered are kept here for the next instance to remove.
    private static LocationListener mLocationListener;
    /**
     * Receivers for the SMS_SENT and SMS_DELIVERED results. registerBroadCastReceivers unregisters
     * the previous pair before registering new ones, so a single result is not handled by two
     * receivers.
     */
    private static BroadcastReceiver receiver, receiverTwo;
    /**
     * Number of texts actually handed to SmsManager in the current run; startSendMessages and
     * sendNextMessage reset it to 0 whenever a new body starts.
     */
    private int count;
    /**
     * Set by serviceConnection when the binder arrives and cleared on disconnect; startTracking
     * calls it without a null check, so startTracking must run only after a connection.
     */
    public BackgroundLocationService gpsService;
    public boolean mTracking = false;

    /**
     * Parts reported so far for the current number; sendSMS resets it to 0 before each send.
     */
    private int mMessageSentParts;
    /**
     * Number of parts divideMessage produced for the body being sent; the sent receiver compares
     * mMessageSentParts against it.
     */
    private int mMessageSentTotalParts;
    /**
     * Index into allPhoneNumbers of the number currently being texted; thereAreSmsToSend compares
     * it with the list size.
     */
    private int mMessageSentCount;

    /**
     * Last check-in text built by confirmPreCheckIn; sendNextMessage records currentPhoneNumber
     * only while this is non-null.
     */
    public static String message;
    /**
     * text_message holds the text for the check point just reached; txtBody is the body of the run
     * in progress and is reused for each following number.
     */
    private String text_message, txtBody;
    // Texts for check points reached while another text is still going out
    private final ArrayList<String> waitingBodies = new ArrayList<>();
    /**
     * Rebuilt from up to five stored phone keys on every fix, in first-to-fifth order, with empty
     * entries left out; sends go through it by mMessageSentCount.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    String currentPhoneNumber;

    Snackbar snackbar;
    static boolean stop;
    /**
     * Instance flags that limit the success toasts to one per receiver instance, however many
     * parts or numbers report success.
     */
    boolean is_delivered_once = false;
    boolean is_sent_once;
    boolean sent = false;

    // Picks up the bound location service and starts tracking once it is connected
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The binder is cast only after the class name ends with BackgroundLocationService, so a
        // binder from any other service is ignored. startTracking then runs with gpsService
        // already set.
        public void onServiceConnected(ComponentName className, IBinder service) {
            String name = className.getClassName();
            System.out.println("Service connected+++");
            if (name.endsWith("BackgroundLocationService")) {
                gpsService = ((BackgroundLocationService.LocationServiceBinder) service).getService();
                startTracking();
            }
        }

        // Dropping the reference on disconnect keeps later code from using a service that is gone.
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().endsWith("BackgroundLocationService")) {
                gpsService = null;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // A receiver declared in the manifest may not register receivers on its own context, so
        // the SMS receivers below go on the application context.
        this.context = context.getApplicationContext();

        // The preferences object is stored in a static field on Constants, and the methods here
        // read values through that field; the editor made from it is reused for every write in
        // this instance.
        Constants.credentialsSharedPreferences = context.getSharedPreferences(
                "CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        if (mLocationManager == null) {
            mLocationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
        }

        // A new listener is created on each broadcast and replaces the previous one on the same
        // location manager.
        if (mLocationListener != null) {
            // Without this removal, each broadcast would add another listener, and every fix would
            // be uploaded and checked once per registered listener.
            mLocationManager.removeUpdates(mLocationListener);
        }
        // The provider name only seeds mLastLocation with an empty Location until the first real
        // fix arrives.
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        try {
            // Interval and minimum distance come from Constants. If location permission is missing
            // or the GPS provider does not exist, the exception is swallowed; no fixes arrive, but
            // mLocationListener still refers to the new listener, so the next broadcast still
            // removes it.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Constants.LOCATION_INTERVAL, Constants.LOCATION_DISTANCE, mLocationListener);
        } catch (SecurityException | IllegalArgumentException ignored) {
        }

    }

    /**
     * Queues a form POST of the fix to the circle coordinates endpoint. Responses are only printed
     * and errors are dropped. Volley calls getParams when it builds the body, so the battery level
     * and the stored address are read at send time rather than when the request is created.
     */
    private void uploadCircleCoordinates(final Location location) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.upload_circle_coordinates_service,
                response -> System.out.println("uploadCircleCoordinates SERVICE" + response), error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                paramV.put("my_latitude", String.valueOf(location.getLatitude()));
                paramV.put("my_longitude", String.valueOf(location.getLongitude()));
                paramV.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                paramV.put("my_speed", String.valueOf(location.getSpeed()));
                // Speed and bearing accuracy exist only from API 26; older devices send the
                // literal "0" so the server always receives both keys.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    paramV.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                } else {
                    paramV.put("my_speed_accuracy", "0");
                }
                paramV.put("my_bearing", String.valueOf(location.getBearing()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    paramV.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                } else {
                    paramV.put("my_bearing_accuracy", "0");
                }
                // The address is whatever string is stored under current_user_address; an empty
                // string is sent when nothing is stored.
                paramV.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                paramV.put("my_altitude", String.valueOf(location.getAltitude()));
                paramV.put("my_battery_level", String.valueOf(getBatteryLevel()));
                return paramV;
            }
        };

        // A queue obtained through Constants is used rather than a new one for each request; the
        // retry policy takes its timeout, retry count and backoff multiplier from Constants.
        RequestQueue queue = Constants.getRequestQueue(context);
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Posts the same fields as uploadCircleCoordinates plus walk_with_me_id, but only while a
     * non-empty walk_with_me_id is stored; otherwise nothing is queued.
     */
    private void updateWalkWithMeLocation(final Location location) {
        if (!Constants.credentialsSharedPreferences.getString("walk_with_me_id", "").equals("")) {
            StringRequest request = new StringRequest(Request.Method.POST, Constants.update_walk_with_me_location,
                    response -> System.out.println("updateWalkWithMeLocation SERVICE" + response), error -> {
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> paramV = new HashMap<>();
                    paramV.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                    paramV.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id", ""));
                    paramV.put("my_latitude", String.valueOf(location.getLatitude()));
                    paramV.put("my_longitude", String.valueOf(location.getLongitude()));
                    paramV.put("my_location_accuracy", String.valueOf(location.getAccuracy()));
                    paramV.put("my_speed", String.valueOf(location.getSpeed()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        paramV.put("my_speed_accuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                    } else {
                        paramV.put("my_speed_accuracy", "0");
                    }
                    paramV.put("my_bearing", String.valueOf(location.getBearing()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        paramV.put("my_bearing_accuracy", String.valueOf(location.getBearingAccuracyDegrees()));
                    } else {
                        paramV.put("my_bearing_accuracy", "0");
                    }
                    paramV.put("my_address", Constants.credentialsSharedPreferences.getString("current_user_address", ""));
                    paramV.put("my_altitude", String.valueOf(location.getAltitude()));
                    paramV.put("my_battery_level", String.valueOf(getBatteryLevel()));
                    return paramV;
                }
            };

            RequestQueue queue = Constants.getRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Passing a null receiver to registerReceiver returns the last sticky battery intent without
     * registering anything. The level is scaled to a rounded percentage; for example, level 37 and
     * scale 50 give 0.74 × 100 = 74.0. The method returns 0.0 if either extra is missing.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            return 0.0f;
        }
        float recieved_value = Math.round(((float) level / (float) scale) * 100.0f);
        System.out.println("BAAAAAATTERY " + recieved_value);
        return recieved_value;
    }

    /**
     * Tracking starts only when fine location permission is granted; otherwise nothing is started
     * and mTracking stays false.
     */
    public void startTracking() {
        System.out.println("We are tracking.....");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            gpsService.startTracking();
            mTracking = true;
        }
    }

    /**
     * Inner listener, so each fix can reach this receiver's editor, context and send state.
     */
    private class LocationListener implements android.location.LocationListener {
        private final String TAG = "LocationListener";
        private Location mLastLocation;
        private Location lastLocation = null;

        public LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The stored values are strings, so readers must parse them. apply() writes the file
            // asynchronously, but the in-memory preferences read by the calls below already hold
            // the new values.
            mLastLocation = location;
            Log.i(TAG, "LocationChanged: " + location);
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

            // The uploads are queued first and the check-in test runs last; all three run on every
            // fix.
            uploadCircleCoordinates(location);
            updateWalkWithMeLocation(location);
            confirmPreCheckIn(location);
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
     * Reloads the phone list, then, if a pre-check-in is active, measures the distance to each
     * stored check point. Every point that is in range, has a stored latitude and has an empty
     * status is marked "checked" and starts a text. More than one point can fire on the same fix.
     */
    private void confirmPreCheckIn(Location location) {
        // Clearing first means numbers removed from the preferences drop out instead of piling up,
        // because the list is static and rebuilt on every fix.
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

System.out.println("active_pre_check_in confirmPreCheckIn "+Constants.credentialsSharedPreferences.getString(
        Constants.active_pre_check_in, ""));
        // The flag must be stored as the exact string "true"; any other value skips all check
        // point handling.
        if (Constants.credentialsSharedPreferences.getString(Constants.active_pre_check_in, "").equals("true")) {

            // A distance stays 0 when its latitude is empty, and 0 always passes the range test.
            // The non-empty latitude check in each condition below is therefore what keeps unset
            // points from firing.
            double distanceOne = 0D;
            double distanceTwo = 0D;
            double distanceThree = 0D;

            if (!Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                distanceOne = getDistanceBetweenTwoPoints(
                        location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("first_check_longitude", "")));
            }
            if (!Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                distanceTwo = getDistanceBetweenTwoPoints(
                        location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("second_check_longitude", "")));
            }
            if (!Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                distanceThree = getDistanceBetweenTwoPoints(
                        location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_latitude", "")),
                        Double.parseDouble(Constants.credentialsSharedPreferences.getString("third_check_longitude", "")));
            }

            System.out.println("distanceOnedistanceOne " + distanceOne);

            // For example, if PRE_CHECK_IN_DISTANCE were 100 and the first point 80 m away with an
            // empty status, 80 ≤ 100 passes and the point fires. The status is set to "checked"
            // before sending, so later fixes in range do not resend while the stored status stays
            // non-empty.
            if (distanceOne <= Constants.PRE_CHECK_IN_DISTANCE && Constants.credentialsSharedPreferences.getString("first_check_status", "").equals("") &&
                    !Constants.credentialsSharedPreferences.getString("first_check_latitude", "").equals("")) {
                credentialsEditor.putString("first_check_status", "checked");
                credentialsEditor.apply();

                // The text combines the stored address, with "Near" removed, and a map link in
                // parentheses built from the check point's own stored coordinates rather than from
                // the current fix.
                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " +
                        Constants.credentialsSharedPreferences.getString("current_user_address", "").replace("Near", "")
                        + "(https://maps.google.com/?q=" +
                        Constants.credentialsSharedPreferences.getString("first_check_latitude", "") + "," +
                        Constants.credentialsSharedPreferences.getString("first_check_longitude", "") +
                        ")";
                message = text_message;
                startSendMessages(text_message);
            }

            if (distanceTwo <= Constants.PRE_CHECK_IN_DISTANCE && Constants.credentialsSharedPreferences.getString("second_check_status", "").equals("") &&
                    !Constants.credentialsSharedPreferences.getString("second_check_latitude", "").equals("")) {
                credentialsEditor.putString("second_check_status", "checked");
                credentialsEditor.apply();

                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " +
                        Constants.credentialsSharedPreferences.getString("current_user_address", "").replace("Near", "")
                        + "(https://maps.google.com/?q=" +
                        Constants.credentialsSharedPreferences.getString("second_check_latitude", "") + "," +
                        Constants.credentialsSharedPreferences.getString("second_check_longitude", "") +
                        ")";
                message = text_message;
                // If the first point's run still has numbers left, this body is not sent now:
                // startSendMessages puts it in waitingBodies.
                startSendMessages(text_message);
            }

            if (distanceThree <= Constants.PRE_CHECK_IN_DISTANCE && Constants.credentialsSharedPreferences.getString("third_check_status", "").equals("") &&
                    !Constants.credentialsSharedPreferences.getString("third_check_latitude", "").equals("")) {
                credentialsEditor.putString("third_check_status", "checked");
                credentialsEditor.apply();

                text_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: " +
                        Constants.credentialsSharedPreferences.getString("current_user_address", "").replace("Near", "")
                        + "(https://maps.google.com/?q=" +
                        Constants.credentialsSharedPreferences.getString("third_check_latitude", "") + "," +
                        Constants.credentialsSharedPreferences.getString("third_check_longitude", "") +
                        ")";
                message = text_message;
                startSendMessages(text_message);
            }

        }
    }

    /**
     * Starts a run for one body, or queues the body when a run is in progress. Starting a run
     * registers new result receivers, resets the counters and sends to the first number; later
     * numbers follow from the sent receiver through sendNextMessage.
     */
    private void startSendMessages(String txtBody) {

        // A text asked for while another is still going out waits until that one has reached
        // every number; sendNextMessage then starts it.
        if (this.txtBody != null && thereAreSmsToSend()) {
            waitingBodies.add(txtBody);
            return;
        }
        // Registering before the first send ensures the receivers are in place when the first sent
        // result arrives.
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        count = 0;
        // Kept for the follow-up messages sent from sendNextMessage()
        this.txtBody = txtBody;
        // With an empty phone list nothing is sent, but txtBody stays set; because
        // thereAreSmsToSend is then false, a later body starts a new run instead of waiting.
        if (txtBody != null) {
            if (allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
            }
        }
    }

    /**
     * Called by the sent receiver once every part for a number has reported. It either sends the
     * same body to the next index or, once the list is done, takes the oldest waiting body and
     * starts again at index 0. For example, with 3 numbers, after the third finishes
     * mMessageSentCount is 3, 3 < 3 fails, and a waiting body goes to number 0.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message != null) {
                currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
            }
            sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
        } else if (!waitingBodies.isEmpty() && !allPhoneNumbers.isEmpty()) {
            mMessageSentCount = 0;
            count = 0;
            txtBody = waitingBodies.remove(0);
            sendSMS(allPhoneNumbers.get(mMessageSentCount), txtBody);
        }
    }

    /**
     * True while the current index still points inside allPhoneNumbers.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }

    /**
     * Replaces both result receivers with new local instances, registered on the application
     * context for the same action strings that sendSMS puts in its PendingIntents.
     */
    private void registerBroadCastReceivers() {

        if (receiverTwo != null) {
            try {
                context.unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiverTwo = null;

        // A local class inside this method, so it reads and updates the enclosing receiver's
        // counters and flags directly.
        class myReceiverTwo extends BroadcastReceiver {

            int senter = 0;

            public void onReceive(Context arg0, Intent arg1) {
                // A failed part is counted like a sent one, so the remaining numbers in
                // allPhoneNumbers still get the message.
                if (count <= allPhoneNumbers.size()) {
                    mMessageSentParts++;

                    // The same sent PendingIntent is attached to every part, so this receiver
                    // fires once per part. The next number is sent only after all parts of the
                    // current one have reported. For example, a 300-character GSM-7 body splits
                    // into 2 parts and needs 2 results.
                    if (mMessageSentParts == mMessageSentTotalParts) {

                        // The index is advanced before sendNextMessage so that it texts the next
                        // number rather than repeating the current one.
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // Checked once per part, after the next send may already have started, so the
                    // toasts describe the part that just reported.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // Any successful part records alreadySentWalkRequest as "true" in the
                            // preferences.
                            credentialsEditor.putString("alreadySentWalkRequest", "true");
                            credentialsEditor.apply();

                            if (!is_sent_once) {
                                FBCustomToast toast = new FBCustomToast(context);
                                toast.setMsg("Successfully sent");
                                toast.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_success));
                                toast.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_green));
                                toast.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                                toast.show();
                                is_sent_once = true;
                            }

                            break;
                        // The failure toasts have no once-flag, so a body split into several parts
                        // that all fail shows one toast per part.
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            FBCustomToast toast1 = new FBCustomToast(context);
                            toast1.setMsg(context.getString(R.string.in_airtime));
                            toast1.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_switch));
                            toast1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_black));
                            toast1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                            toast1.show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            FBCustomToast toast3 = new FBCustomToast(context);
                            toast3.setMsg(context.getString(R.string.no_service));
                            toast3.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_switch));
                            toast3.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_black));
                            toast3.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                            toast3.show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            FBCustomToast toast4 = new FBCustomToast(context);
                            toast4.setMsg(context.getString(R.string.null_PDU));
                            toast4.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_switch));
                            toast4.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_black));
                            toast4.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                            toast4.show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            FBCustomToast toast5 = new FBCustomToast(context);
                            toast5.setMsg(context.getString(R.string.radio_off));
                            toast5.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_switch));
                            toast5.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_black));
                            toast5.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                            toast5.show();
                            break;
                    }
                }

                senter++;
            }
        }
        ;
        receiverTwo = new myReceiverTwo();
        try {
            context.registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Handles delivery reports only by showing toasts; it does not affect the order of
        // sending.
        class myReceiver extends BroadcastReceiver {

            int delivered = 0;

            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        if (!is_delivered_once) {
                            FBCustomToast toast = new FBCustomToast(context);
                            toast.setMsg("Successfully delivered");
                            toast.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_success));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_green));
                            toast.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();
                            is_delivered_once = true;
                        }
                        break;
                    // For delivery reports, RESULT_CANCELED is the only non-success result
                    // handled; other codes show nothing.
                    case Activity.RESULT_CANCELED:
                        FBCustomToast toast1 = new FBCustomToast(context);
                        toast1.setMsg(context.getString(R.string.call_not));
                        toast1.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_cancel_switch));
                        toast1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.home_roundedbutton_black));
                        toast1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century-gothic.ttf"));
                        toast1.show();
                        break;
                }
                delivered++;
            }
        }
        ;
        receiver = new myReceiver();
        try {
            context.registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits the body into SMS parts and sends them to one number. mMessageSentTotalParts and
     * mMessageSentParts are set before sending, so the sent receiver compares against the correct
     * totals when the first result comes back.
     */
    private void sendSMS(final String phoneNumber, String message) {

        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(message);

        mMessageSentTotalParts = parts.size();

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

        // On API 23 and above the intents are made immutable, and from API 31 a mutability flag is
        // required. Setting the package keeps the result broadcasts inside this app.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // With request code 0 and identical intents, getBroadcast returns the same PendingIntent
        // each time, which is why every part reports through one action string.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_SENT").setPackage(context.getPackageName()), pendingFlags);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_DELIVERED").setPackage(context.getPackageName()), pendingFlags);

        // Lists of one PendingIntent per part, as sendMultipartTextMessage expects.
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        mMessageSentParts = 0;

        // An empty number is not sent to and is not counted.
        if (!phoneNumber.equals("")) {
            // count rises once per message sent in this run, so a run sends to each stored phone
            // at most once.
            if (count <= allPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                sms.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
                count++;
            }
        }
    }

    /**
     * Location.distanceBetween stores the distance in meters in results[0], and a two-element
     * array also lets it store the initial bearing in results[1]. For example, two points 0.001
     * degrees of latitude apart on the same meridian are about 111 m apart.
     */
    private float getDistanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2) {
        float[] distance = new float[2];
        Location.distanceBetween(lat1, lon1,
                lat2, lon2, distance);
        return distance[0];
    }

}
