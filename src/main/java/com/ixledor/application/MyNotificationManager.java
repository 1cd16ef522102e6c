/*
 * Builds and posts Android notifications for the app's push events: circle invitations and
 * messages, walk requests and status, battery data, distress alerts and sightings, and
 * subscription payments. Each public handler wraps the given intent, together with its parent
 * stack, in a pending intent. It then builds a high-priority big-text notification on one shared
 * channel and group and posts it. Every handler except the circle-message one posts under the same
 * fixed id. Circle messages also trigger a POST for the circle's chat history, which is grouped by
 * day and bound to the chat screen's static RecyclerView when that view exists. Distress sightings
 * read and update the distress timer's static per-contact status fields, and notify only on a
 * contact's first sighting.
 */
package com.ixledor.application;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.snov.timeagolibrary.PrettyTimeAgo;
import com.ixledor.application.activity.CirclesChat;
import com.ixledor.application.activity.DistressTimer;
import com.ixledor.application.adapter.AdapterCirclesChat;
import com.ixledor.application.beans.DateItemCircleChats;
import com.ixledor.application.beans.GeneralItemCircleChats;
import com.ixledor.application.beans.ListItem;
import com.ixledor.application.beans.PojoOfJsonArrayCircles;
import com.ixledor.application.receivers.CancelDistressReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the context used for every notification and system-service call, plus the chat lists that
 * getCircleChats rebuilds; these lists live on the instance, so repeated calls on one instance
 * reuse and overwrite them.
 */
public class MyNotificationManager {
    private Context mCtx;
    /**
     * Used both as the action and as an extra key and value on the intents behind the notification
     * buttons.
     */
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    public static final int ID_BIG_NOTIFICATION = 234;

    /**
     * Replaced by a new adapter on each chat response that holds at least one message.
     */
    AdapterCirclesChat adapter;
    static RecyclerView mRecyclerView;

    /**
     * Never reassigned in this class, so each handler that posts with it replaces the notification
     * shown by the previous such call rather than adding another.
     */
    private int notificationId = 1000;

    public static final int ID_SMALL_NOTIFICATION = 235;
    /**
     * Parsed chat rows from the latest response, in the server's order; cleared before each
     * request and again before refilling.
     */
    private List<PojoOfJsonArrayCircles> myOptions = new ArrayList<>();
    /**
     * Flat list of day headers each followed by its messages; the same list object is cleared,
     * refilled and handed to every new adapter.
     */
    List<ListItem> consolidatedList = new ArrayList<ListItem>();

    /**
     * The context is stored for all later calls, including the chat request started from
     * handleCircleMessage.
     */
    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    //Method to display the notifications
    public void handleCircleInvitation(String mTitle,final String mCircleCreator,
                                       String mCircleID,final String mCircleName, Intent intent) {
        // Posts an invitation with the fixed title "My Circles" and mTitle as both the short and
        // the expanded text.
        System.out.println("Messsssage Circle "+ mTitle);
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        // Adding the parent stack makes back navigation from the opened screen go to its declared
        // parent rather than leave the app.
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means that a later call with an equal intent
        // reuses the same pending intent and overwrites its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle("My Circles")
                        .setContentText(mTitle)
                        .setGroup("com.ixledor.application")
                        .setLights(-1562295, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        // Shares notificationId with the other handlers, so it replaces any walk, battery,
        // distress or payment notification currently shown.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Fetches the active circle's chats, groups them by day, rebuilds consolidatedList and binds
     * it to the chat screen's RecyclerView. Both lists are cleared before the request is sent.
     * Until a response arrives they stay empty, and the error listener does nothing, so a failed
     * request leaves them empty too.
     */
    private void getCircleChats(Context mctx){
        myOptions.clear();

        consolidatedList.size();

        consolidatedList.clear();

        // Volley delivers the listener on the main thread, which is why the handler below can
        // touch views directly.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Constants.get_circle_chats,
                response -> {
                    System.out.println("my_circles "+ response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        // A missing "my_circles" key throws JSONException, which is caught at the
                        // end and only printed.
                        JSONArray my_circles = obj.getJSONArray("my_circles");

                        // An empty array skips everything below, so the RecyclerView keeps
                        // whatever adapter it already had.
                        if (my_circles.length() > 0) {

                            // A second clear drops any rows that another response added since this
                            // request was sent, so only this response's rows are grouped.
                            myOptions.clear();

                            for (int i = 0; i < my_circles.length(); i++) {
                                JSONObject circle = my_circles.getJSONObject(i);
                                long currentMsTime = System.currentTimeMillis();
                                // time_group is taken as epoch seconds; a non-numeric value throws
                                // NumberFormatException, which the JSONException catch does not
                                // handle.
                                long timeGroupSec = Long.parseLong(circle.getString("time_group"));
                                String timeGroup;

                                //Converting current timestamp to the start of today
                                Date date = new Date(currentMsTime);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                // The date is formatted in the device's default zone and then
                                // given a zero offset, so the string names midnight UTC of the
                                // local calendar day.
                                String dateWithStartTime = sdf.format(date)+"T00:00:00.000-0000";
                                long dateSelectedTimestamp = CirclesChat.tsToSec8601(dateWithStartTime).intValue();
                                // 86400 is the number of seconds in a day. If today starts at S =
                                // 1,000,000, yesterday spans 913,600 up to 999,999.
                                long startTimeYesterday = dateSelectedTimestamp - 86400;

                                //Group the messages in the ones in different date groups
                                if (timeGroupSec >= dateSelectedTimestamp) {
                                    System.out.println("Today");
                                    timeGroup = "Today";
                                } else if (timeGroupSec >= startTimeYesterday && timeGroupSec < dateSelectedTimestamp) {
                                    System.out.println("Yesterday");
                                    timeGroup = "Yesterday";
                                } else {
                                    Date dateGroup = new Date(timeGroupSec*1000);
                                    SimpleDateFormat sdfGroup = new SimpleDateFormat("dd MMM");
                                    timeGroup = sdfGroup.format(dateGroup);
                                    System.out.println(timeGroup);
                                }

                                // The sender's marker image address is built from user_id with an
                                // uppercase .JPG suffix.
                                String markerImageURL = "https://app-host.example/android/client/markerImages/"+circle.getString("user_id")+".JPG";

                                // time is in seconds and is multiplied by 1000 because the
                                // time-ago helper takes milliseconds.
                                String timeAgo = PrettyTimeAgo.getTimeAgo(Long.parseLong(String.valueOf(circle.getString("time")))*1000);

                                // The message passes through Html.fromHtml so that markup and
                                // entities become plain text. Each row also carries the logged-in
                                // user's id read from preferences.
                                myOptions.add(new PojoOfJsonArrayCircles(
                                        circle.getString("circle_chat_id"),
                                        circle.getString("circle_id"),
                                        circle.getString("user_id"),
                                        String.valueOf(Html.fromHtml(circle.getString("message"))),
                                        circle.getString("time"),
                                        circle.getString("status"),
                                        circle.getString("name"),
                                        timeGroup,
                                        timeAgo,
                                        markerImageURL,
                                        Constants.credentialsSharedPreferences.getString("user_id",""),
                                        circle.getString("time_group")
                                ));
                            }

                            // Rows that share a time group end up in one list under that key.
                            HashMap<String, List<PojoOfJsonArrayCircles>>
                                    hashMap = groupDataIntoHashMap(myOptions);

                            // The keys are the time_group strings, not the labels. TreeMap orders
                            // them as text, which matches time order while every key has the same
                            // digit count.
                            Map<String, List<PojoOfJsonArrayCircles>> treeMapUnsorted = new TreeMap<>(hashMap);

                            // Debug output of each group; it has no effect on the list that is
                            // built.
                            for (Map.Entry<String, List<PojoOfJsonArrayCircles>> entry : treeMapUnsorted.entrySet())
                            {
                                System.out.println(entry.getKey() + " ::::: " + entry.getValue().toString());
                            }

                            // Keys are visited in ascending TreeMap order. For example, keys "100"
                            // and "200" holding two rows and one row give header, row, row,
                            // header, row.
                            for (String date : treeMapUnsorted.keySet()) {

                                //first we will add the title to our list
                                DateItemCircleChats dateItem = new DateItemCircleChats();
                                // The header shows the map key itself.
                                dateItem.setDate(date);
                                consolidatedList.add(dateItem);

                                //for every title we have list of items
                                //so first getting all the items using title then using them one by one
                                List<PojoOfJsonArrayCircles> items = treeMapUnsorted.get(date);
                                // requireNonNull cannot fail here, because every key iterated came
                                // from this same map.
                                for (PojoOfJsonArrayCircles pojoOfJsonArrays : Objects.requireNonNull(items)) {
                                    GeneralItemCircleChats generalItem = new GeneralItemCircleChats();
                                    generalItem.setPojoOfJsonArray(pojoOfJsonArrays);
                                    //adding the general items here
                                    //this is different than the date items
                                    consolidatedList.add(generalItem);
                                }
                            }


                            //creating the adapter
                            adapter = new AdapterCirclesChat(mctx, consolidatedList);

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                                    mctx);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            // Stacking from the end anchors the items to the bottom, so a short
                            // chat sits at the bottom of the screen as messaging views usually do.
                            linearLayoutManager.setStackFromEnd(true);


                            //setting the adapter to recyclerview
                            if (CirclesChat.mRecyclerView != null) {
                                CirclesChat.mRecyclerView.setLayoutManager(linearLayoutManager);
                                CirclesChat.mRecyclerView.setAdapter(adapter);

                                CirclesChat.mRecyclerView.setVisibility(View.VISIBLE);

                                //Autoscroll to bottom
                                CirclesChat.mRecyclerView.smoothScrollToPosition(
                                        adapter.getItemCount() - 1);

                                //Cancel the notification while the chat is on screen
                                if(Constants.credentialsSharedPreferences.getBoolean(Constants.is_circle_chats_visible, false)){
                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mctx);
                                    notificationManager.cancel(Constants.circle_message_notificationId);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error partway through leaves myOptions partly filled,
                        // consolidatedList empty and the view unchanged.
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                // Sends the user's id (empty string if none is stored) and the active circle id
                // ("0" if none is stored).
                Map<String, String> parmas = new HashMap<>();

                parmas.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                parmas.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0"));

                return parmas;
            }
        };

        //Instantiating a request queue
        RequestQueue requestQueue = Constants.getRequestQueue(mctx);

        // Timeout and retry count come from Constants; the backoff multiplier is Volley's default.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding in queue
        requestQueue.add(stringRequest);
    }
    /**
     * Groups rows into a HashMap keyed by getTimeGroup(). Its key order is unspecified, which is
     * why the caller copies it into a TreeMap. Rows after the first for a key are appended in the
     * order they arrive.
     */
    private HashMap<String, List<PojoOfJsonArrayCircles>>
    groupDataIntoHashMap(List<PojoOfJsonArrayCircles> listOfPojosOfJsonArray) {

        HashMap<String, List<PojoOfJsonArrayCircles>> groupedHashMap = new HashMap<>();

        for (PojoOfJsonArrayCircles pojoOfJsonArray : listOfPojosOfJsonArray) {

            // Rows with equal keys share one list; no row is dropped or merged.
            String hashMapKey = pojoOfJsonArray.getTimeGroup();

            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the HashMap; add the pojo object
                // against the existing key.
                groupedHashMap.get(hashMapKey).add(pojoOfJsonArray);
            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<PojoOfJsonArrayCircles> list = new ArrayList<>();
                list.add(pojoOfJsonArray);


                //here we will sort within the group lists and reverse the order
                Collections.sort(list,
                        (s1, s2) -> Integer.valueOf(s2.getTime()).compareTo(Integer.valueOf(s1.getTime())));

                // The list is stored by reference, so later add calls through get() grow the same
                // list.
                groupedHashMap.put(hashMapKey, list);
            }
        }

        return groupedHashMap;
    }

    /**
     * Shows an incoming circle message and then refreshes the chat list. The title joins the
     * sender name with mAlertLongDetails in brackets, and the body is mTitle.
     */
    public void handleCircleMessage(String mTitle, String name, String mAlertLongDetails, Intent intent) {
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only a message containing this exact assistance phrase makes the device vibrate, for
        // Constants.VIBRATE_MS milliseconds.
        if (mTitle.contains("I need assistance, please check on me.")) {
            ((Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Constants.VIBRATE_MS);
        }

        /*Create Intent For Cancel button*/
        Intent intentCancel = new Intent(mCtx, CirclesChat.class);
        // This OK button's intent targets the chat screen and is wrapped with getBroadcast,
        // request code 0 and no flags.
        intentCancel.setAction(ACTION_CANCEL);
        intentCancel.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        intentCancel.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent pIntentCancel = PendingIntent.getBroadcast(mCtx, 0,
                intentCancel, 0);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle(name+" (My Circles-"+mAlertLongDetails+")")
                        .setContentText(mTitle)
                        .setGroup("com.ixledor.application")
                        .setLights(-1562295, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .addAction(R.drawable.ic_cancel_switch, "OK", pIntentCancel);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        // Uses a separate id from notificationId, so a circle message does not replace the other
        // alerts, and getCircleChats can cancel it by this id.
        notificationManager.notify(Constants.circle_message_notificationId, notificationBuilder.build());

        // Runs after notify, so when the chat screen is flagged visible, the asynchronous response
        // cancels this notification rather than leaving it shown.
        getCircleChats(mCtx);
    }

    /**
     * Shows a walk status update with the given title and details, plus an OK button that
     * broadcasts to CancelDistressReceiver.
     */
    public void handleWalkWithMeStatus(String mTitle, String mAlertLongDetails,
                                       Intent intent) {
        System.out.println("Messsssage Walk "+ mAlertLongDetails);
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        /*Create Intent For Cancel button*/
        Intent intentCancel = new Intent(mCtx, CancelDistressReceiver.class);
        // Cancel-button intents in this class all use request code 0; those aimed at the same
        // receiver and action resolve to the same pending intent.
        intentCancel.setAction(ACTION_CANCEL);
        intentCancel.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        intentCancel.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent pIntentCancel = PendingIntent.getBroadcast(mCtx, 0,
                intentCancel, 0);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle(mTitle)
                        .setContentText(mAlertLongDetails)
                        .setGroup("com.ixledor.application")
                        .setLights(-1562295, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mAlertLongDetails))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .addAction(R.drawable.ic_cancel_switch, "OK", pIntentCancel);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        // Replaces any notification this class last posted under notificationId.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Same layout as handleWalkWithMeStatus but without any action button.
     */
    public void handleWalkRequest(String mTitle, String mAlertLongDetails,
                                       Intent intent) {
        System.out.println("Messsssage Walk "+ mAlertLongDetails);
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle(mTitle)
                        .setContentText(mAlertLongDetails)
                        .setGroup("com.ixledor.application")
                        .setLights(-1562295, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mAlertLongDetails))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * Shows battery details without an action button; its light argument differs from the walk and
     * invitation handlers.
     */
    public void handleBatteryData(String mTitle, String mAlertLongDetails,
                                       Intent intent) {
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle(mTitle)
                        .setContentText(mAlertLongDetails)
                        .setGroup("com.ixledor.application")
                        .setLights(-16711936, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mAlertLongDetails))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * Raises an incoming emergency alert: it vibrates every time, shows the sender text with a
     * fixed suffix, and offers a Cancel button that broadcasts to CancelDistressReceiver.
     */
    public void handleDistressReceived(String mTitle,
                                       String mAlertLongDetails,
                                       Intent intent) {

        // The incoming detail is used as the sender's name: "X" becomes "X has sent an emergency
        // alert".
        mAlertLongDetails =
                mAlertLongDetails + " has sent an emergency alert";

        ((Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE)).
                vibrate(Constants.VIBRATE_MS);

        System.out.println("Messsssage "+ mAlertLongDetails);
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        /*Create Intent For Cancel button*/
        Intent intentCancel = new Intent(mCtx, CancelDistressReceiver.class);
        intentCancel.setAction(ACTION_CANCEL);
        intentCancel.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        intentCancel.putExtra(ACTION_CANCEL, ACTION_CANCEL);
        PendingIntent pIntentCancel = PendingIntent.getBroadcast(mCtx, 0,
                intentCancel, 0);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle(mTitle)
                        .setContentText(mAlertLongDetails)
                        .setGroup("com.ixledor.application")
                        .setLights(-16711936, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mAlertLongDetails))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .addAction(R.drawable.ic_cancel_switch, "Cancel", pIntentCancel);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Records that an emergency contact saw the user's alert, matching the sender's phone to the
     * distress timer's list of up to five tracked contacts. It notifies only on that contact's
     * first sighting. Nothing at all happens while that list is null.
     */
    public void handleDistressSeen(String mTitle,
                                   String phone,
                                   String mAlertLongDetails,
                                   Intent intent) {

        // Becomes true when the matched contact was already marked "Seen", which suppresses a
        // repeat notification.
        boolean isCallMade = false;

        // The detail is used as the viewer's name, so "X" becomes "X has seen your alert".
        mAlertLongDetails = mAlertLongDetails + " has seen your alert";

        //Only handled while the distress timer holds the emergency contacts
        if (DistressTimer.allPhoneNumbers != null) {

            // Retrieve the phone number that has seen the alert
            String shortPhone = phone.substring(4);

            //Check the number in which position is it in our emergency list
            int index = 0;
            boolean found = false;
            // Contacts are compared with spaces removed. For example, sender "+999123456789" trims
            // to "123456789", matching contact "0123 456 789" (10 digits, leading digit dropped)
            // or "+999 123456789" (first four characters dropped).
            for (String number : DistressTimer.allPhoneNumbers) {
                number = number.replace(" ", "");
                String numberShort;
                // Any contact not exactly 10 characters long loses its first four characters; one
                // shorter than four characters throws StringIndexOutOfBoundsException.
                if (number.length() == 10) {
                    numberShort = number.substring(1);
                } else {
                    numberShort = number.substring(4);
                }
                System.out.println("Indeeeeeeeex 0 arrayShortPhone "
                        + numberShort + "shortPhone" + shortPhone);
                // A contact matches when it contains the trimmed sender number; the first match
                // wins, so a number listed twice always resolves to its lower index.
                if (numberShort.contains(shortPhone)) {
                    found = true;
                    break;
                }
                index++;
            }
            //an unknown number is not matched to any contact
            if (!found) {
                // A sender not in the list changes no status and posts nothing.
                return;
            }

            System.out.println("Indeeeeeeeex " + index);
            //if it's from the first number
            if (index == 0) {
                // The old status is read before it is overwritten: a first sighting yields false
                // and any later one yields true.
                isCallMade = DistressTimer.statusEmerg1.equals("Seen");
                DistressTimer.statusEmerg1 = "Seen";
                // The sighting time is stored in epoch milliseconds alongside the status.
                DistressTimer.contactTime1 = System.currentTimeMillis();
            }
            //if it's from the second number
            if (index == 1) {
                if (DistressTimer.statusEmerg2.equals("Seen"))
                    isCallMade = true;
                DistressTimer.statusEmerg2 = "Seen";
                DistressTimer.contactTime2 = System.currentTimeMillis();
            }
            //if it's from the third number
            if (index == 2) {
                if (DistressTimer.statusEmerg3.equals("Seen"))
                    isCallMade = true;
                DistressTimer.statusEmerg3 = "Seen";
                DistressTimer.contactTime3 = System.currentTimeMillis();
            }
            //if it's from the fourth number
            if (index == 3) {
                if (DistressTimer.statusEmerg4.equals("Seen"))
                    isCallMade = true;
                DistressTimer.statusEmerg4 = "Seen";
                DistressTimer.contactTime4 = System.currentTimeMillis();
            }
            //if it's from the fifth number
            if (index == 4) {
                if (DistressTimer.statusEmerg5.equals("Seen"))
                    isCallMade = true;
                DistressTimer.statusEmerg5 = "Seen";
                DistressTimer.contactTime5 = System.currentTimeMillis();
            }

            // Reached with false only on a listed contact's first sighting, or for a match beyond
            // the fifth contact.
            if (!isCallMade) {

                //Creating a pending intent and wrapping our intent
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
                stackBuilder.addNextIntentWithParentStack(intent);
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                /*Create Intent For Cancel button*/
                Intent intentCancel = new Intent(mCtx, CancelDistressReceiver.class);
                intentCancel.setAction(ACTION_CANCEL);
                intentCancel.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
                intentCancel.putExtra(ACTION_CANCEL, ACTION_CANCEL);
                PendingIntent pIntentCancel = PendingIntent.getBroadcast(mCtx, 0,
                        intentCancel, 0);

                // Unlike the other handlers, this notification sets no lights.
                final NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(mCtx,
                                "com.ixledor.application")
                                .setSmallIcon(R.drawable.ic_usalama_notification_one)
                                .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                                .setContentTitle(mTitle)
                                .setContentText(mAlertLongDetails)
                                .setGroup("com.ixledor.application")
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(mAlertLongDetails))
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .addAction(R.drawable.ic_cancel_switch, "Cancel", pIntentCancel);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
                // Replaces any notification this class last posted under notificationId.
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    // Get bitmapURL to decode into bitmap
    private Bitmap getBitmapFromURL(String strURL) {
        // Blocking network read; Android throws NetworkOnMainThreadException if this runs on the
        // main thread. It returns null on IOException, and also when decodeStream cannot decode
        // the data as an image.
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                // The finally block closes the stream and disconnects even when decoding throws.
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a payment notice with the fixed title "Premium Subscription" and mTitle as both the
     * short and the expanded text, with no action button.
     */
    public void handlePackagePayment(String mTitle, String pesapal_merchant_reference,
                                       Intent intent) {
        System.out.println("Messsssage Walk "+ mTitle);
        //Creating a pending intent and wrapping our intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mCtx,
                        "com.ixledor.application")
                        .setSmallIcon(R.drawable.ic_usalama_notification_one)
                        .setColor(ContextCompat.getColor(mCtx, R.color.colorAccent))
                        .setContentTitle("Premium Subscription")
                        .setContentText(mTitle)
                        .setGroup("com.ixledor.application")
                        .setLights(-1562295, 300, 100)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mCtx);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
