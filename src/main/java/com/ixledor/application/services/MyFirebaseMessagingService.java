package com.ixledor.application.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixledor.application.Constants;
import com.ixledor.application.MyNotificationManager;
import com.ixledor.application.activity.CirclesChat;
import com.ixledor.application.activity.DistressDetails;
import com.ixledor.application.activity.DistressStatus;
import com.ixledor.application.activity.MyCirclesActivity;
import com.ixledor.application.activity.CorporateSuccess;
import com.ixledor.application.activity.WalkWithMeHome;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns data-only push messages into local notifications, routed by the "channel" field inside a
 * nested "data" object.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Both counters are reloaded from prefs before each increment, so these fields carry nothing
     * between messages.
     */
    int old_counter = 0;
    int old_circle_counter = 0;
    private SharedPreferences.Editor credentialsEditor;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        //only messages with a data payload are handled
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            System.out.println("Data Payload: " + remoteMessage.getData().toString());
            try {
                // The map prints as {key=value}; it parses because org.json accepts '=' after
                // keys, so the sender must put a "data" key holding a JSON object.
                sendPushNotification(new JSONObject(remoteMessage.getData().toString()));
            } catch (Exception e) {
                // A parse failure is only logged and the message is dropped.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    //this method is only generating push notification
    private void sendPushNotification(JSONObject json) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Log.e(TAG, "Notification JSON " + json.toString());
        try {
            JSONObject data = json.getJSONObject("data");
            // Channels are tested one after another; an unknown channel does nothing, and a
            // missing one throws and is logged.
            String channel = data.getString("channel");
            MyNotificationManager myNotificationManager = new MyNotificationManager(getApplicationContext());
            // app_opener is accepted but shows no notification.
            if (channel.equals("app_opener")) {
            }

            if (channel.equals("upload_circle_chat_message")) {
                // Stored as a string; a missing value starts at "0", so the first message stores
                // "1".
                old_circle_counter = Integer.parseInt(Constants.credentialsSharedPreferences.getString(Constants.circle_counter, "0"));
                old_circle_counter++;
                credentialsEditor.putString(Constants.circle_counter, String.valueOf(old_circle_counter));
                credentialsEditor.apply();

                Intent intent = new Intent(getApplicationContext(), CirclesChat.class);
                String circle_name = data.getString("circle_name");
                String sender = data.getString("sender");
                String message = data.getString("message");
                // Comma-joined in fixed order: circle name, sender, message. A comma inside any
                // value adds extra parts.
                intent.putExtra("data", "https://www.safety-app.example/mycircles_chat/" + circle_name + "," + sender + "," + message);
                myNotificationManager.handleCircleMessage(message, sender, circle_name, intent);
            }

            if (channel.equals("pesapal-ipn-listener")) {
                Intent intent = new Intent(getApplicationContext(), CorporateSuccess.class);
                String reference = data.getString("pesapal_merchant_reference");
                String message = data.getString("message");
                intent.putExtra("data", "https://www.safety-app.example/activate/" + reference);
                // Written before the notification is shown, so it holds even if the notification
                // is never opened.
                credentialsEditor.putString("package_bundle_id", "1");
                credentialsEditor.apply();
                myNotificationManager.handlePackagePayment(message, reference, intent);
            }
            if (channel.equals("battery_notification")) {
                System.out.println("Channnel out: " + "battery_notification");
                String message = data.getString("message");
                Intent intent = new Intent(getApplicationContext(), MyCirclesActivity.class);
                myNotificationManager.handleBatteryData("Low Battery (My Circles)", message, intent);
            }
            if (channel.equals("upload_circle_member")) {
                Intent intent = new Intent(getApplicationContext(), MyCirclesActivity.class);
                String circle_name = data.getString("circle_name");
                String circle_id = data.getString("current_active_circle");
                String creator_id = data.getString("creator_id");
                String message = data.getString("message");
                // Order after the path: circle id, circle name, creator id.
                intent.putExtra("data", "https://www.safety-app.example/mycircles/" + circle_id + "," + circle_name + "," + creator_id);
                myNotificationManager.handleCircleInvitation(message, creator_id, circle_id, circle_name, intent);
            }

            if (channel.equals("upload_distress_status")) {
                Intent intent = new Intent(getApplicationContext(), DistressStatus.class);
                String receiver_phone = data.getString("phone_number");
                String receiver_name = data.getString("name");
                myNotificationManager.handleDistressSeen("Alert Seen", receiver_phone, receiver_name, intent);
            }
            System.out.println("Channnel out" + channel);
            if (channel.equals("upload_walk_with_me_status_recipient")) {
                Intent intent = new Intent(getApplicationContext(), WalkWithMeHome.class);
                String message = data.getString("message");
                String status = data.getString("status");
                // Unlike the other channels, the status travels as a status= pair after the path.
                intent.putExtra("data", "https://www.safety-app.example/walk_with_me/" + "status=" + status);
                myNotificationManager.handleWalkWithMeStatus("Walk with me request", message, intent);
            }
            if (channel.equals("upload_walk_request")) {
                Intent intent = new Intent(getApplicationContext(), WalkWithMeHome.class);
                String message = data.getString("message");
                String phone_number = data.getString("phone_number");
                String sender_id = data.getString("sender_id");
                String walk_with_me_id = data.getString("walk_with_me_id");
                // Ampersands become spaces; the name is used both in the title and in the data
                // extra.
                String name = data.getString("name").replace("&"," ");
                intent.putExtra("data",
                        "https://www.safety-app.example/walk_with_me/" + name + "," + phone_number + "," + sender_id + "," + walk_with_me_id);
                myNotificationManager.handleWalkRequest(name + "-Walk with me request", message, intent);
            }
            if (channel.equals("upload_distress")) {
                Intent intent = new Intent(getApplicationContext(), DistressDetails.class);
                String type = data.getString("typeNo");
                String longitude = data.getString("longitude");
                String latitude = data.getString("latitude");
                String accuracy = data.getString("accuracy");
                String sender_name = data.getString("name");
                String time = data.getString("distress_date");
                String sender = data.getString("sender_id");
                String distress_id = data.getString("distress_id");
                String message = data.getString("message");
                // distress_date is in epoch seconds: 90 becomes 90000 ms. The product is a long,
                // so it cannot overflow int.
                Date update = new Date(Long.parseLong(time) * 1000);
                // Formats with the device's default locale and time zone.
                SimpleDateFormat f = new SimpleDateFormat("dd MMM, h:mm a");
                // The pattern's comma becomes '#', so "dd MMM, h:mm a" yields "dd MMM# h:mm a" and
                // the date stays one comma-separated field.
                String new_update = f.format(update).replace(",", "#");
                // Type "3" (Other) adds the message as a ninth field, which DistressDetails reads
                // for that type; every other type sends eight.
                if (!type.equals("3")) {
                    intent.putExtra("data",
                            "https://www.safety-app.example/android/" + latitude + "," + longitude + "," + accuracy
                                    + "," + type
                                    + "," + sender_name
                                    + "," + new_update
                                    + "," + sender
                                    + "," + distress_id);
                    System.out.println("Channnel in " + "https://www.safety-app.example/android/" + latitude + "," + longitude + ","
                            + accuracy + "," + type
                            + "," + sender_name
                            + "," + new_update
                            + "," + sender
                            + "," + distress_id);
                } else {
                    intent.putExtra("data",
                            "https://www.safety-app.example/android/" + latitude + "," + longitude + "," + accuracy
                                    + "," + type
                                    + "," + sender_name
                                    + "," + new_update
                                    + "," + sender
                                    + "," + distress_id
                                    + "," + message);
                    System.out.println("Channnel in " + "https://www.safety-app.example/android/" + latitude + "," + longitude + "," + accuracy
                            + "," + type
                            + "," + sender_name
                            + "," + new_update
                            + "," + sender
                            + "," + distress_id
                            + "," + message);
                }

                // Incremented before the notification is shown, and kept as a string like
                // circle_counter.
                old_counter = Integer.parseInt(Constants.credentialsSharedPreferences.getString(Constants.counter, "0"));
                old_counter++;
                credentialsEditor.putString(Constants.counter, String.valueOf(old_counter));
                credentialsEditor.apply();
                myNotificationManager.handleDistressReceived("Emergency Alert", sender_name, intent);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
}
