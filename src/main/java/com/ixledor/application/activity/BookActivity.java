/*
 * Lists the user's bookings, fetched from the server by the phone number stored in the shared
 * "CredentialsPrefs" preferences, and reacts to taps on each row. onCreate sets the theme and bar
 * colors, wires the header buttons, registers for connectivity changes and prepares the
 * RecyclerView without an adapter. Every onResume posts two Volley requests on one lazily created
 * queue. checkPhone blocks the screen with a non-cancelable dialog when the server answers
 * "false". getBookings refills the static bookingBeans list and then either attaches a fresh
 * BookingAdapter or shows the empty view. onDestroy unregisters the listener and cancels and stops
 * the queue.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.BookingAdapter;
import com.ixledor.application.beans.BookingBean;
import com.ixledor.application.dialogs.BookDialog;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends AppCompatActivity implements InternetConnectivityListener, BookingAdapter.BookingClick {

    ImageView menu, notificationNews, profile_pic;
    /**
     * bookingBeans is static, so it holds the list of the most recently created instance,
     * shared across instances.
     */
    static ImageView refresh;
    ShadowLayout shadowbutton;
    TextView usalama_safety_switch, load_text,booking_id;
    private Drawable yourDrawable;
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Kept as a field so checkPhone can reuse a dialog that is already showing instead of opening
     * another on each resume.
     */
    private CustomDialogClassGeneric cdd;
    private FirebaseAnalytics mFirebaseAnalytics;
    RelativeLayout relative_empty;
    /**
     * Public and static, so it is reachable without an instance. Each onCreate replaces it with a
     * new empty list, and each adapter holds that same list, so clearing it and notifying the
     * adapter empties the visible rows.
     */
    public static List<BookingBean> bookingBeans;
    RecyclerView rv;
    BookingAdapter bookingAdapter;
    /**
     * Created by whichever request runs first, then shared by both calls until onDestroy cancels
     * and stops it.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);

        // Set before setContentView so that the inflated layout picks up the chosen theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                setTheme(R.style.DarkTheme);
            } else {
                setTheme(R.style.LightTheme);
            }

        setContentView(R.layout.activity_book);

        relative_empty = findViewById(R.id.relative_empty);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The checker is a process-wide singleton. This activity registers itself here and removes
        // itself in onDestroy; without that, the singleton would keep a reference to the destroyed
        // activity and keep calling it.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);


        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

            // Both bar colors need API 21. Dark mode tints both bars, while light mode tints only
            // the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }

        } else {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }



        }

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        relative_empty = findViewById(R.id.relative_empty);
        usalama_safety_switch = findViewById(R.id.usalama_safety_switch);
        load_text = findViewById(R.id.load_text);





        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // The menu button here finishes the screen stack and ends the whole process with
        // System.exit(0), the same as back.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                            finishAffinity();
                        finish();
                        System.exit(0);

                    }
                });

        // Starts Home with a fade but keeps this activity, so back returns here.
        PushDownAnim.setPushDownAnimTo(usalama_safety_switch)
                .setOnClickListener(view -> {

                    System.out.println("Yaay Finished");

                    // switch to safety app

                    startActivity(new Intent(BookActivity.this, Home.class));
                    Animatoo.animateFade(BookActivity.this);

                });

        PushDownAnim.setPushDownAnimTo(shadowbutton)

                .setOnClickListener(view -> {

                    System.out.println("Yaay Finished");

                    Intent intent = new Intent(BookActivity.this, MyProfileActivity.class);
                    intent.putExtra("FROM", "BookActivity");
                    startActivity(intent);
                    Animatoo.animateFade(this);

                });

        // Opens the booking dialog over this screen with the shared dialog animation.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.add_contact))

                .setOnClickListener(view -> {

                    BookDialog cdd = new BookDialog(BookActivity.this);
                    cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    cdd.show();

                });






        // This screen identifies itself to TabbedNewsLogsHome with the FROM value
        // "WalkerContacts".
        PushDownAnim.setPushDownAnimTo(notificationNews)

                .setOnClickListener(view -> {

                    Intent intent = new Intent(BookActivity.this, TabbedNewsLogsHome.class);

                    intent.putExtra("FROM", "WalkerContacts");
                    startActivity(intent);
                    Animatoo.animateSlideLeft(this);

                });





        // A stored user_pic address takes precedence; otherwise the address is built from user_id
        // with a .JPG suffix.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals(""))
        {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }
        else {
            Picasso.get().load("https://images.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences
                    .getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }


        rv = findViewById(R.id.rv);

        // No adapter is set here. initializeData attaches one only after a load returns at least
        // one booking.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

        bookingBeans = new ArrayList<>();
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);







    }


    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so coming back from ViewBooking or any other screen
        // reloads the list and rechecks the phone.
        checkPhone();
       getBookings();


    }

    private void checkPhone() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.check_number,
                response -> {

                    System.out.println("checkCircleStatus " + response);


                    // Only the exact body "false" opens the dialog. Any other body, and any
                    // network error, leaves the screen unchanged.
                    if (response.equals("false")) {



                        // A dialog from an earlier response that is still showing is kept, so
                        // repeated resumes never stack dialogs; a dismissed one is replaced by a
                        // new instance.
                        if (cdd == null || !cdd.isShowing()) {
                            cdd = new CustomDialogClassGeneric("Unknown Phone", "UNKNOWN_PHONE"
                                    , BookActivity.this, "", "","");
                        }

                        Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;

                        if (!cdd.isShowing()) {
                            cdd.show();

                        }
                        // Non-cancelable, so neither back nor a tap outside can close it.
                        cdd.setCancelable(false);

                    }


                },
                error -> {

                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", Constants.credentialsSharedPreferences.getString("phone", ""));
                return params;
            }

        };
        // One queue is shared by both calls. DEFAULT_BACKOFF_MULT is 1, so each retry doubles
        // the timeout: 3 s, 6 s, 12 s, and so on. The tenth retry waits 3000 × 2^10 ms, about 51
        // minutes, so the worst case across 11 attempts is about 102 minutes.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(BookActivity.this);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    private void getBookings() {
        // Cleared before the request is sent so stale rows vanish while loading. The adapter
        // shares this list, which is why it is notified.
        bookingBeans.clear();
        if (bookingAdapter != null) bookingAdapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.getBookings,
                response -> {
                    System.out.println("//////circleMemberList " + response);

                    try {
                        // The body must be an object with a "cell_group" array. Every entry needs
                        // all seven string fields; one missing field throws JSONException, which
                        // stops parsing and shows the load error state.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("cell_group");
                        if (jsonArray.length() > 0) {
                            // Cleared again when the response arrives. Two overlapping calls, such
                            // as two quick resumes, would otherwise both append into the same list
                            // and duplicate rows.
                            bookingBeans.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject json = jsonArray.getJSONObject(i);

                                String id = json.getString("id");
                                String church = json.getString("church_name");
                                String name = json.getString("name");
                                String seat = json.getString("seat_booked");
                                String service = json.getString("service_name");
                                String date = json.getString("date");
                                String day = json.getString("day");


                                bookingBeans.add(new BookingBean(id, church, name, seat, service, date, day));


                            }
                        }
                        // A body of {"cell_group":[]} takes the empty branch and shows "No
                        // bookings found". One complete entry yields one BookingBean and attaches
                        // an adapter with a single row.
                        if (jsonArray.length() > 0) {
                                initializeData();


                        } else {
                            relative_empty.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                            load_text.setText("No bookings found");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showBookingsError();
                    }

                },
                error -> {
                    // Network failures arrive here once the retry policy gives up, and show the
                    // same error state as unparseable JSON.
                    showBookingsError();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", Constants.credentialsSharedPreferences.getString("phone", ""));
                return params;
            }

        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(BookActivity.this);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a new adapter on each successful load, passing this activity as the BookingClick
     * receiver, then swaps the empty view for the list.
     */
    private void initializeData() {

        bookingAdapter = new BookingAdapter(bookingBeans, BookActivity.this);
        rv.setAdapter(bookingAdapter);
        relative_empty.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the rows left from a previous load so the error view never sits over stale data.
     */
    private void showBookingsError() {
        bookingBeans.clear();
        if (bookingAdapter != null) bookingAdapter.notifyDataSetChanged();
        relative_empty.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
        load_text.setText("Could not load bookings");
    }

    @Override
    protected void onDestroy() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (requestQueue != null) {
            // cancelAll with an always-true filter drops every pending request, so Volley delivers
            // no response to this destroyed activity. stop() then halts the queue's dispatch
            // threads.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process, not just this screen.
        finishAffinity();
        finish();
        System.exit(0);

    }

    // Internet listener controls

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Stores connectivity in the shared static flag, then shows a snackbar on bookLayout. It
        // is indefinite when offline and short when back online. Material shows one snackbar at a
        // time, so the online message replaces the offline one.
        Constants.is_internet = isConnected;
        Snackbar snackBar;
        if (!isConnected) {
            snackBar = Snackbar
                    .make(findViewById(R.id.bookLayout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackBar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(BookActivity.this, R.color.black));
            TextView textView = (sbView).findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));

        } else {
            snackBar = Snackbar
                    .make(findViewById(R.id.bookLayout), "Yaay,back online!", Snackbar.LENGTH_SHORT);
            View sbView = snackBar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(BookActivity.this, R.color.green));
            TextView textView = (sbView).findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));

        }
        snackBar.show();
    }


    @Override
    public void onBookingClick(int pos, View view , List<BookingBean> bookingBeans) {
        // Dispatches on which child view was tapped. The list here comes from the adapter and
        // hides the static field, and pos indexes into it.
        switch (view.getId()) {

            case R.id.delete: {
                String id = bookingBeans.get(pos).id;
                System.out.println("*** clicked delete" + id);

                // Opens a DELETE_BOOKING confirmation that receives the booking id twice, with the
                // booking name between the two.
                CustomDialogClassGeneric cdd = new CustomDialogClassGeneric("Confirmation", "DELETE_BOOKING", BookActivity.this, id, bookingBeans.get(pos).name,id);
                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                cdd.show();



                break;

            }

            case R.id.booking_card: {
                String id = bookingBeans.get(pos).id;
                System.out.println("*** clicked card" + id);

                // Sends the display fields as extras; the booking id is not among them.
                Intent intent = new Intent(this, ViewBooking.class);
                intent.putExtra("seat", bookingBeans.get(pos).seat);
                intent.putExtra("church", bookingBeans.get(pos).church);
                intent.putExtra("service", bookingBeans.get(pos).service);
                intent.putExtra("day", bookingBeans.get(pos).day);
                intent.putExtra("date", bookingBeans.get(pos).date);
                intent.putExtra("name", bookingBeans.get(pos).name);


                startActivity(intent);


                break;

            }
        }


    }
}
