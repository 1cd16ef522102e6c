/*
 * An Android screen that shows the messages of the circle whose id, name and expiry are kept in
 * shared preferences, and lets the user post a new one. onCreate sets the theme and bar colours
 * from the dark-mode flag, binds the views and calls getCircleChats. getCircleChats POSTs the user
 * and circle id through one lazily created Volley queue, turns each returned message into a
 * PojoOfJsonArrayCircles, groups them by their time_group value and flattens the groups into date
 * headers followed by messages for AdapterCirclesChat. uploadMessage posts the typed text and, on
 * success, reloads the whole list the same way. The lifecycle callbacks keep a visibility flag in
 * the same preferences, and onResume clears the circle message notification.
 */
package com.ixledor.application.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.snov.timeagolibrary.PrettyTimeAgo;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.AdapterCirclesChat;
import com.ixledor.application.beans.DateItemCircleChats;
import com.ixledor.application.beans.GeneralItemCircleChats;
import com.ixledor.application.beans.ListItem;
import com.ixledor.application.beans.PojoOfJsonArrayCircles;
import com.ixledor.application.iobserver.CirclesChatIObserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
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

@SuppressWarnings("FieldCanBeLocal")
public class CirclesChat extends AppCompatActivity implements CirclesChatIObserver {
    public static RecyclerView mRecyclerView;
    AdapterCirclesChat adapter;
    /**
     * Parsed messages from the latest response, in server order; each load clears this and refills
     * it before it is grouped.
     */
    private List<PojoOfJsonArrayCircles> myOptions = new ArrayList<>();

    LottieAnimationView loader, loader_msg;
    ImageView muted_logo;
    ImageView attach;

    /**
     * Flat list the adapter draws: a DateItemCircleChats header, then a GeneralItemCircleChats for
     * each message in that group, repeated per group.
     */
    List<ListItem> consolidatedList = new ArrayList<>();

    TextView emptyText;

    EditText message;
    /**
     * Editor for the shared credentials preferences; it is created in onCreate, so every lifecycle
     * callback that writes the visibility flag depends on onCreate having run first.
     */
    private SharedPreferences.Editor credentialsEditor;

    RelativeLayout relative_empty;
    ImageView back;
    TextView circleTitle, circleExpiry;

    ImageView circleProfile;

    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle reaches RESUMED only after onResume returns, so the chat is marked visible
        // here directly. Notification 1001 is cancelled only when that value is true.
        credentialsEditor.putBoolean(Constants.is_circle_chats_visible, true);
        credentialsEditor.apply();
        // apply updates the in-memory preferences at once, so this read already sees the true
        // written just above and the cancel runs on each resume.
        if (Constants.credentialsSharedPreferences.getBoolean(Constants.is_circle_chats_visible, false)) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.cancel(Constants.circle_message_notificationId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes whether the lifecycle is still at least RESUMED at this point, replacing the true
        // set in onResume.
        credentialsEditor.putBoolean(Constants.is_circle_chats_visible, getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        credentialsEditor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same write as in onPause, repeated when the screen is no longer visible at all.
        credentialsEditor.putBoolean(Constants.is_circle_chats_visible, getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        credentialsEditor.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue only exists after the first request, so it may still be null here; stopping it
        // halts its dispatchers, so no further queued requests are processed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences are loaded into the shared Constants field before anything else, because
        // the theme choice below and every later read and write go through it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // Opening the chat resets the stored circle counter to the string "0".
        credentialsEditor.putString(Constants.circle_counter, "0");
        credentialsEditor.apply();
        // super.onCreate has not run yet, so the lifecycle is still below RESUMED and this stores
        // false until onResume sets it.
        credentialsEditor.putBoolean(Constants.is_circle_chats_visible, getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        credentialsEditor.apply();

        // setTheme has to run before super.onCreate and setContentView so the inflated layout
        // picks up the chosen theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.circles_chat);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Status and navigation bar colours can only be set from Lollipop on, so older devices
            // keep their defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        // The static mRecyclerView is reassigned on every onCreate, so it points at the latest
        // instance's view.
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);

        loader = findViewById(R.id.loader);
        loader_msg = findViewById(R.id.loader_msg);
        muted_logo = findViewById(R.id.muted_logo);

        message = findViewById(R.id.message);
        emptyText = findViewById(R.id.emptyText);

        attach = findViewById(R.id.attach);
        PushDownAnim.setPushDownAnimTo(attach)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Any text counts, including only spaces; an empty field shows a toast
                        // instead of sending.
                        if (message.getText().toString().length() > 0) {
                            // The send button is hidden while the upload runs so it cannot be
                            // pressed again until the response or error handler shows it.
                            attach.setVisibility(View.INVISIBLE);
                            uploadMessage();
                        } else {
                            FBCustomToast fbdToast = new FBCustomToast(CirclesChat.this);
                            fbdToast.setMsg("Please type a message first.");
                            Drawable mIcon = ContextCompat.getDrawable(CirclesChat.this, R.drawable.ic_cancel_white);
                            fbdToast.setIcon(mIcon);
                            Drawable mDrawable = ContextCompat.getDrawable(CirclesChat.this, R.drawable.home_roundedbutton);
                            fbdToast.setBackgroundDrawable(mDrawable);
                            Typeface fontType = Typeface.createFromAsset(CirclesChat.this.getAssets(), "fonts/century-gothic.ttf");
                            fbdToast.setTypeface(fontType);
                            fbdToast.show();
                        }
                    }
                });
        message.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("========We are listening");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

                // The button is tinted red while the field holds text and white when it is empty,
                // which mirrors the check made on click.
                if (s.toString().length() > 0) {
                    attach.setColorFilter(Color.parseColor("#E82949"));
                } else {
                    attach.setColorFilter(Color.parseColor("#FFFFFF"));
                }
            }
        });

        relative_empty = findViewById(R.id.relative_empty);
        back = findViewById(R.id.back);
        circleTitle = findViewById(R.id.circleTitle);
        circleExpiry = findViewById(R.id.circleExpiry);
        // Title and expiry fall back to fixed placeholder text when no active circle has been
        // stored.
        circleTitle.setText(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "Circle Name"));
        circleExpiry.setText(Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_expiry, "Expires On:"));

        // Only the first character of the stored circle name is used to pick an avatar drawable;
        // it is lowercased so letters map to lowercase resource names.
        String firstLetter = Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "Circle Name").charAt(0) + "";
        firstLetter = firstLetter.toLowerCase();

        // A dot and the digits 0 to 9 are mapped to resources with spelled-out names, because
        // resource names cannot be a bare digit or a dot.
        if (firstLetter.equals(".")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/dot";
        }

        if (firstLetter.equals("0")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/zero";
        }
        if (firstLetter.equals("1")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/one";
        }
        if (firstLetter.equals("2")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/two";
        }
        if (firstLetter.equals("3")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/three";
        }
        if (firstLetter.equals("4")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/four";
        }
        if (firstLetter.equals("5")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/five";
        }
        if (firstLetter.equals("6")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/six";
        }
        if (firstLetter.equals("7")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/seven";
        }
        if (firstLetter.equals("8")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/eight";
        }
        if (firstLetter.equals("9")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/nine";
        }
        // Any other character is appended as the drawable name, so a name starting with "H" gives
        // the URI ending in "/drawable/h".
        if (!firstLetter.startsWith("android.resource://")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + firstLetter;
        }
        System.out.println("firstLetter " + firstLetter);

        Uri uri = Uri.parse(firstLetter);
        Drawable myDrawable = null;
        // The resource URI is opened through the content resolver; try-with-resources closes the
        // stream after the drawable is decoded.
        try (InputStream avatarStream = getContentResolver().openInputStream(uri)) {
            myDrawable = Drawable.createFromStream(avatarStream, uri.toString());
        } catch (FileNotFoundException e) {
            myDrawable = getResources().getDrawable(R.drawable.man_default);
        } catch (IOException e) {
            e.printStackTrace();
        }

        PushDownAnim.setPushDownAnimTo(back)
                .setOnClickListener(view -> {
                    startActivity(new Intent(CirclesChat.this, MyCirclesActivity.class));
                    Animatoo.animateFade(CirclesChat.this);
                });
        // The first load runs as soon as the views are bound.
        getCircleChats();
    }

    /**
     * Static helper that closes the soft keyboard of any given activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            // Flag 0 hides the keyboard without extra conditions; a null manager just skips the
            // call.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends the typed message as form fields to the upload URL and shows a looping Lottie loader
     * in place of the send button until the server answers.
     */
    private void uploadMessage() {

        loader_msg.setVisibility(View.VISIBLE);
        attach.setVisibility(View.INVISIBLE);
        loader_msg.setAnimation("message_loader.json");
        loader_msg.playAnimation();
        loader_msg.setRepeatCount(LottieDrawable.INFINITE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_circle_chat_message,
                response -> {
                    loader_msg.setVisibility(View.INVISIBLE);
                    attach.setVisibility(View.VISIBLE);
                    System.out.println("my_circles " + response);

                    // The field is cleared only after a successful response, so the text is kept
                    // when the upload fails.
                    message.setText("");

                    // The new message is not appended locally; the whole chat list is fetched
                    // again so it appears as the server stored it.
                    getCircleChats();

                    hideKeyboard(CirclesChat.this);
                }, error -> {
            //This code is executed if there is an error.
            loader_msg.cancelAnimation();
            loader_msg.setVisibility(View.INVISIBLE);
            attach.setVisibility(View.VISIBLE);
        }) {
            // Volley calls getParams when it builds the request body, so the message text is read
            // from the field at that time, not when uploadMessage was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                MyData.put("sender_name", Constants.credentialsSharedPreferences.getString("name", ""));
                MyData.put("message", message.getText().toString());
                // Without a stored active circle the id sent is "0".
                MyData.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0"));
                return MyData;
            }
        };
        RequestQueue MyRequestQueue = getRequestQueue();
        // The upload is sent once with a 3 s timeout and is not retried, so a slow answer does
        // not store the same message again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT));
        MyRequestQueue.add(stringRequest);
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private RequestQueue requestQueue;

    /**
     * Creates one Volley queue on first use and returns the same queue afterwards, so both
     * requests share it and onDestroy can stop it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(CirclesChat.this);
        }
        return requestQueue;
    }

    /**
     * Parses a timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ and returns seconds since the
     * epoch, cast to int; a null input or a string that does not match returns null.
     */
    public static Integer tsToSec8601(String ts) {
        if (ts == null)
            return null;
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date date = sdf.parse(ts);
            // getTime is in milliseconds, so dividing by 1000 gives whole seconds, dropping the
            // millisecond part.
            return (int) (date.getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shows the loader, empties the list, then POSTs the user and circle id and rebuilds the
     * grouped list from the "my_circles" array in the response.
     */
    @SuppressWarnings("unused")
    @SuppressLint("SimpleDateFormat")
    private void getCircleChats() {
        muted_logo.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        emptyText.setText("Loading Circle Chats...");
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            loader.setAnimation("usalama_large_white.json");
        } else {
            loader.setAnimation("usalama_large.json");
        }
        loader.playAnimation();
        loader.setRepeatCount(ValueAnimator.INFINITE);
        loader.setRepeatMode(ValueAnimator.REVERSE);
        // Both lists are cleared and the adapter told before the request, so the old messages
        // disappear while the new ones load.
        myOptions.clear();
        consolidatedList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_circle_chats,
                response -> {
                    System.out.println("my_circles " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("my_circles");
                        // An empty array takes the else branch and shows the empty panel instead
                        // of the list.
                        if (jsonArray.length() > 0) {
                            myOptions.clear();
                            consolidatedList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Today's bounds are worked out again for each message, from the
                                // current clock.
                                long todaysTimestamp = System.currentTimeMillis();
                                long firstSecondOfMessageDate = Long.parseLong(object.getString("time_group"));
                                Date resultdate = new Date(todaysTimestamp);
                                //Timestamp of the start of today
                                long today = tsToSec8601(new SimpleDateFormat("yyyy-MM-dd").format(resultdate) + "T00:00:00.000-0000");
                                //Yesterday timestamp
                                long yesterday = today - 86400;
                                String messageDate;
                                // time_group is in epoch seconds; with today = T, a value of T +
                                // 60 gives "Today", T − 3600 gives "Yesterday", and T − 86401
                                // falls through to a "dd MMM" date.
                                if (firstSecondOfMessageDate >= today) {
                                    System.out.println("Today");
                                    messageDate = "Today";
                                } else if (firstSecondOfMessageDate >= yesterday && firstSecondOfMessageDate < today) {
                                    System.out.println("Yesterday");
                                    messageDate = "Yesterday";
                                } else {
                                    //Convert timestamp to date
                                    Date dateResult = new Date(firstSecondOfMessageDate * 1000);
                                    messageDate = new SimpleDateFormat("dd MMM").format(dateResult);
                                    System.out.println(messageDate);

                                }

                                // Each sender's image URL is built from their user_id with a
                                // ".JPG" suffix.
                                String iconToSet = "https://app-server.example/android/client/markerImages/" + object.getString("user_id") + ".JPG";
                                // time is in seconds and PrettyTimeAgo takes milliseconds, hence
                                // the × 1000; a non-numeric time throws NumberFormatException
                                // here.
                                String time_ago = PrettyTimeAgo.getTimeAgo((Long.parseLong(String.valueOf(object.getString("time"))) * 1000));
                                myOptions.add(
                                        new PojoOfJsonArrayCircles(
                                                object.getString("circle_chat_id"),
                                                object.getString("circle_id"),
                                                object.getString("user_id"),
                                                String.valueOf(Html.fromHtml(object.getString("message"))),
                                                object.getString("time"),
                                                object.getString("status"),
                                                (object.getString("name")),
                                                messageDate,
                                                time_ago,
                                                iconToSet,
                                                Constants.credentialsSharedPreferences.getString("user_id", ""),
                                                object.getString("time_group")
                                        )
                                );

                            }

                            //Group the messages by day
                            HashMap<String, List<PojoOfJsonArrayCircles>> hashedResult = groupDataIntoHashMap(myOptions);

                            // The TreeMap orders groups by their time_group string; keys of the
                            // same length sort as numbers do, e.g. "1700000000" before
                            // "1700086400".
                            Map<String, List<PojoOfJsonArrayCircles>> map = new TreeMap<String, List<PojoOfJsonArrayCircles>>(hashedResult);
                            //iterate over all keys and values in sorted order
                            for (Map.Entry<String, List<PojoOfJsonArrayCircles>> entry : map.entrySet()) {
                                System.out.println(entry.getKey() + " ::::: " + entry.getValue().toString());
                            }

                            //add a date label followed by that day's messages
                            for (String eachDate : map.keySet()) {
                                DateItemCircleChats chats = new DateItemCircleChats();
                                // The header gets the raw time_group key, not the Today, Yesterday
                                // or date text worked out above.
                                chats.setDate(eachDate);
                                consolidatedList.add(chats);

                                List<PojoOfJsonArrayCircles> mapArrayList = map.get(eachDate);
                                // Every key came from the map itself, so the list is never null
                                // here; the check only makes that explicit.
                                Objects.requireNonNull(mapArrayList);
                                for (PojoOfJsonArrayCircles itemMessage : mapArrayList) {
                                    GeneralItemCircleChats consolidatedMessages = new GeneralItemCircleChats();
                                    consolidatedMessages.setPojoOfJsonArray(itemMessage);
                                    consolidatedList.add(consolidatedMessages);
                                }
                            }

                            // A new adapter and layout manager are built on every successful load
                            // rather than updating the old ones.
                            adapter = new AdapterCirclesChat(CirclesChat.this, consolidatedList);

                            @SuppressLint("ResourceType") LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(CirclesChat.this);
                            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            // Stacking from the end keeps the newest rows pinned to the bottom, as
                            // a chat expects.
                            mLinearLayoutManager.setStackFromEnd(true);

                            mRecyclerView.setLayoutManager(mLinearLayoutManager);

                            mRecyclerView.setAdapter(adapter);
                            adapter.setListener(CirclesChat.this);

                            muted_logo.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.INVISIBLE);
                            // This text sits in the empty panel, which is hidden just below, so it
                            // only shows on a later load that finds no messages.
                            emptyText.setText("Be the first to say hi!");
                            loader.cancelAnimation();
                            loader.setImageResource(R.drawable.ic_usalama_muted);
                            relative_empty.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // The list holds at least one header and one message here, so the last
                            // index is at least 1 and the scroll target is valid.
                            mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);

                        } else {

                            muted_logo.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.INVISIBLE);
                            emptyText.setText("Be the first to say hi!");
                            loader.cancelAnimation();
                            loader.setImageResource(R.drawable.ic_usalama_muted);
                            System.out.println("Nothing to see here ");
                            relative_empty.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            //This code is executed if there is an error.
            muted_logo.setVisibility(View.VISIBLE);
            loader.setVisibility(View.INVISIBLE);
            loader.cancelAnimation();
            loader.setImageResource(R.drawable.ic_usalama_muted);
            // On a network or server error the empty panel shows with this text and the list is
            // hidden.
            emptyText.setText("Could not load Circle Chats.");
            relative_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("my_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                MyData.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0"));
                return MyData;
            }
        };
        RequestQueue MyRequestQueue = getRequestQueue();
        // Retry schedule: 3 s, doubling on each retry, for up to 10 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        MyRequestQueue.add(stringRequest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Buckets messages by their time_group value into lists, keeping their order within each
     * bucket; duplicate keys share one list.
     */
    private HashMap<String, List<PojoOfJsonArrayCircles>> groupDataIntoHashMap(List<PojoOfJsonArrayCircles> listOfPojosOfJsonArray) {
        HashMap<String, List<PojoOfJsonArrayCircles>> groupedHashMap = new HashMap<>();

        for (PojoOfJsonArrayCircles pojoOfJsonArray : listOfPojosOfJsonArray) {

            // Messages whose time_group strings differ, even if they fall on the same day, end up
            // in separate groups.
            String hashMapKey = pojoOfJsonArray.getTimeGroup();

            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the HashMap; add the pojo object
                // against the existing key.
                groupedHashMap.get(hashMapKey).add(pojoOfJsonArray);
            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<PojoOfJsonArrayCircles> list = new ArrayList<>();
                list.add(pojoOfJsonArray);
                //sort by time, newest first
                Collections.sort(list, (circleItem1, circleItem2) -> Integer.valueOf(circleItem2.getTime()).compareTo(Integer.valueOf(circleItem1.getTime())));
                groupedHashMap.put(hashMapKey, list);
            }
        }

        return groupedHashMap;
    }

    @Override
    public void onCardClicked(int pos, String circle_id, String user_id, String message, String time, String status, String senderName) {

    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity before MyCirclesActivity is started fresh with a slide-right animation.
        finishAffinity();
        finish();
        startActivity(new Intent(CirclesChat.this, MyCirclesActivity.class));
        Animatoo.animateSlideRight(CirclesChat.this);
    }
}
