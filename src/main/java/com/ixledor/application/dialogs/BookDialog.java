/*
 * Runs a seat-booking dialog in which the user picks a church, then one of its services, then a
 * free seat, and books either for themself or for another member. Each spinner choice is written
 * straight into the shared CredentialsPrefs preferences, and those stored keys, not the spinner
 * state, are what bookSeat() checks and posts. Volley POSTs fill the spinners in a chain: choosing
 * a church requests its services, and choosing a service requests that church's free seats for it.
 * Churches and other members are requested from onCreate. Parsed ids and times are kept in arrays
 * whose indexes line up with spinner positions.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.BookActivity;
import com.ixledor.application.adapter.CustomSpinnerAdapter;
import com.ixledor.application.beans.Church;

import customfonts.MyTextViewBold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Host activity; the request callbacks still use it for toasts, drawables and starting
     * BookActivity after the dialog is dismissed.
     */
    public Activity activity;
    public Dialog dialog;
    public ImageView cancel;
    public RelativeLayout bookSeat;
    boolean isCustomTime;
    MyTextViewBold service_time;
    RelativeLayout buttonMyself, buttonOther;
    TextView textMyself, textOther, select_church_text, select_service_text, select_seat_text;
    Spinner churchSpinner, churchService, churchSeat, otherSpinner;
    /**
     * churchesId, otherMembersId, allServiceId and allServiceTimes are rebuilt from responses with
     * one entry per spinner row, so position i maps to index i; they are null until their first
     * response, which the listeners use to ignore picks made on placeholder rows. churchSeats is
     * only the placeholder and is never replaced.
     */
    String[] churchNames, otherValues, serviceNames, allServiceId, churchesId, otherMembersId, allServiceTimes, churchSeats;
    public List<Church> churches;
    /**
     * Editor over Constants.credentialsSharedPreferences; apply() updates the in-memory
     * preferences at once, so a read right after a listener's apply() already sees the new value.
     */
    private SharedPreferences.Editor credentialsEditor;
    private LoaderDialogGeneral loaderDialogGeneral;
    /**
     * The church listener compares against currentPositionChurch, which starts at -1, so the
     * first selection of any position loads services.
     */
    int currentPositionChurch = -1, currentPositionService = -1;
    private String selectedChurchId, selectedServiceId, selectedSeatId;
    private FirebaseAnalytics mFirebaseAnalytics;

    public BookDialog(ContextThemeWrapper contextThemeWrapper, Activity activity2) {
        super(activity2);
        this.activity = activity2;
    }

    public BookDialog(Activity activity2) {
        super(activity2);
        this.activity = activity2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared static preferences that the listeners and bookSeat() read through
        // Constants, so it must be assigned before anything below reads it.
        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // The dark-mode flag defaults to false when it was never stored.
        boolean MODE = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (MODE) {
            activity.setTheme(R.style.DarkTheme);
        } else {
            activity.setTheme(R.style.LightTheme);
        }


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);

        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_dialog_layout);

        // Created before getAllChurches(), which clears and refills it.
        churches = new ArrayList<>();

        // Both requests are queued before the views below are looked up; Volley delivers responses
        // on the main thread, which is busy until onCreate returns, so the views are assigned
        // before any callback touches them.
        getAllChurches();
        getOtherMembers();

        cancel = findViewById(R.id.cancel_action);
        service_time = findViewById(R.id.service_time);
        buttonMyself = findViewById(R.id.buttonMyself);
        textMyself = findViewById(R.id.textMyself);
        buttonOther = findViewById(R.id.buttonOther);
        textOther = findViewById(R.id.textOther);

        select_church_text = findViewById(R.id.select_church_text);
        select_seat_text = findViewById(R.id.select_seat_text);
        select_service_text = findViewById(R.id.select_service_text);

        churchSpinner = findViewById(R.id.churchSpinner);

        otherSpinner = findViewById(R.id.otherSpinner);

        churchService = findViewById(R.id.churchService);
        churchSeat = findViewById(R.id.churchSeat);

        churchNames = new String[]{"Select Church"};
        serviceNames = new String[]{"Select Service"};
        churchSeats = new String[]{"Select Seat"};
        otherValues = new String[]{"Select Other"};

        // Only the church, seat and other spinners get placeholder adapters; the service spinner
        // has no adapter until getAllServices() sets one.
        CustomSpinnerAdapter aa =
                new CustomSpinnerAdapter(activity, churchNames);
        CustomSpinnerAdapter seatsAdapter =
                new CustomSpinnerAdapter(activity, churchSeats);
        CustomSpinnerAdapter otherAdapter =
                new CustomSpinnerAdapter(activity, otherValues);

        //setting the placeholder adapters on the spinners
        churchSpinner.setAdapter(aa);
        churchSeat.setAdapter(seatsAdapter);
        otherSpinner.setAdapter(otherAdapter);


        // Clears the selection keys left from an earlier booking, so bookSeat() sees them as empty
        // until the user picks again.
        credentialsEditor.putString("selectedChurch", "");
        credentialsEditor.putString("selectedSeat", "");
        credentialsEditor.putString("selectedServices", "");
        credentialsEditor.putString("selectedOther", "");
        credentialsEditor.putString("typeOfBooking", "");
        credentialsEditor.apply();

        // Stores the chosen member's id; while otherMembersId is still null, the placeholder row
        // stores an empty string, which bookSeat() treats as no member chosen.
        otherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String stateValue = adapterView.getItemAtPosition(i).toString();
                String otherIdValue = otherMembersId == null ? "" : otherMembersId[i];

                credentialsEditor.putString("selectedOther", otherIdValue);
                credentialsEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        churchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picks are ignored until churches have loaded, and also when the position is the
                // one already handled, so a repeated report of the same church neither clears
                // service and seat nor fetches services again.
                if (churchesId != null && currentPositionChurch != i) {
                    currentPositionChurch = i;
                    String stateValue = adapterView.getItemAtPosition(i).toString();
                    String churchId = churchesId[i];

                    // Clearing service and seat means a service or seat chosen under the previous
                    // church cannot be booked with the new one until the user chooses again.
                    credentialsEditor.putString("selectedChurch", churchId);
                    credentialsEditor.putString("selectedServices", "");
                    credentialsEditor.putString("selectedSeat", "");
                    credentialsEditor.apply();

                    getAllServices(churchId);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        churchService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("position:" + i + " --- currentPositionService: " + currentPositionService);
                // Every position is a real service. A newly chosen position stores the service,
                // shows its time and loads seats.
                if (allServiceId != null) {
                    if (currentPositionService != i) {

                        select_seat_text.setText("Loading Seats...");
                        currentPositionService = i;

                        String stateValue = adapterView.getItemAtPosition(i).toString();
                        String serviceId = allServiceId[i];

                        service_time.setVisibility(View.VISIBLE);
                        // Shows the range built in getAllServices() for this position, for example
                        // "From 09:00 to 11:00".
                        service_time.setText("From " + allServiceTimes[i]);

                        credentialsEditor.putString("selectedServices", serviceId);
                        // Seats belong to a service, so a new service voids any stored seat.
                        credentialsEditor.putString("selectedSeat", "");
                        credentialsEditor.apply();

                        System.out.println("//////////service_id" + serviceId);

                        // The church id is read back from the preferences, where the church
                        // listener stored it before it requested these services.
                        getAvailableSeats(Constants.credentialsSharedPreferences.getString("selectedChurch", ""), serviceId);

                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        churchSeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String seatNumber = adapterView.getItemAtPosition(i).toString();

                // Seats have no separate id, so the label itself is stored and later booked. The
                // placeholder text maps to an empty string so bookSeat() reports the seat as
                // missing; churchSeats[0] stays that placeholder even after real seats load.
                credentialsEditor.putString("selectedSeat", seatNumber.equals(churchSeats[0]) ? "" : seatNumber);
                credentialsEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        PushDownAnim.setPushDownAnimTo(buttonMyself).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the booking as for the user and hides the member picker; any member id
                // already stored in selectedOther is left as it was.
                credentialsEditor.putString("typeOfBooking", "MySelf");
                credentialsEditor.apply();

                otherSpinner.setVisibility(View.GONE);
                buttonMyself.setBackground(ContextCompat.getDrawable(activity, R.drawable.soft_roundedbutton_selected));
                buttonOther.setBackground(null);

                // In dark mode both labels are white; in light mode the selected label is white
                // and the other black.
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    textMyself.setTextColor(Color.parseColor("#ffffff"));
                    textOther.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textMyself.setTextColor(Color.parseColor("#ffffff"));
                    textOther.setTextColor(Color.parseColor("#000000"));
                }
                isCustomTime = false;
            }
        });

        PushDownAnim.setPushDownAnimTo(buttonOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bookSeat() asks for a member only when this exact value, "Other", is stored.
                credentialsEditor.putString("typeOfBooking", "Other");
                credentialsEditor.apply();

                otherSpinner.setVisibility(View.VISIBLE);
                buttonMyself.setBackground(null);
                buttonOther.setBackground(ContextCompat.getDrawable(activity, R.drawable.soft_roundedbutton_selected));

                // Same colour rule as the Myself button, with the selected label swapped.
                if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                    textMyself.setTextColor(Color.parseColor("#ffffff"));
                    textOther.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textMyself.setTextColor(Color.parseColor("#000000"));
                    textOther.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        bookSeat = findViewById(R.id.bookSeat);
        cancel.setOnClickListener(this);
        // bookSeat() reads only the stored preference keys, not the spinners.
        PushDownAnim.setPushDownAnimTo(bookSeat).setOnClickListener(view -> bookSeat());
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered with this listener in onCreate; whichever branch
        // runs, the final call dismisses the dialog, so any click routed here closes it.
        int id = v.getId();
        if (id == R.id.cancel_action) {
            dismiss();
        } else if (id == R.id.date || id == R.id.time) {
            System.out.println("Clicked here date");
            dismiss();
        }
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the loader together with this dialog when one has been set.
        if (loaderDialogGeneral != null) {
            loaderDialogGeneral.dismiss();
        }
    }

    /**
     * POSTs with no parameters and rebuilds the church spinner from the cell_group array of the
     * response, filling churches and churchesId in the same order as the spinner rows.
     */
    private void getAllChurches() {
        churches.clear();
        StringRequest strReq = new StringRequest(
                Request.Method.POST, Constants.getChurch,
                response -> {
                    System.out.println("cell_group " + response);

                    // The hint is hidden and the spinner shown before parsing, so the spinner
                    // appears even if parsing then fails.
                    select_church_text.setVisibility(View.GONE);
                    churchSpinner.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray ja_result = jsonObject.getJSONArray("cell_group");
                        // For example, {"cell_group":[{"id":"4","name":"North"}]} gives values
                        // ["North"] and churchesId ["4"], so spinner position 0 selects church id
                        // "4"; an empty array gives an adapter with no rows.
                        String[] values = new String[ja_result.length()];
                        churchesId = new String[ja_result.length()];

                        if (ja_result.length() > 0) {
                            for (int i = 0; i < ja_result.length(); i++) {
                                JSONObject row = ja_result.getJSONObject(i);
                                String name = row.getString("name");


                                churches.add(new Church(name));
                                values[i] = row.getString("name");
                                churchesId[i] = row.getString("id");

                            }
                        }

                        CustomSpinnerAdapter aa_land = new CustomSpinnerAdapter(activity, values);
                        //setting the adapter data on the Spinner
                        churchSpinner.setAdapter(aa_land);


                    } catch (JSONException e) {
                        // Malformed JSON or a missing name or id field is only printed, and the
                        // spinner is not given a new adapter.
                        e.printStackTrace();
                    }

                }, error -> {
                    // A failure only shows a toast; the spinner keeps its placeholder and
                    // churchesId stays as it was.
                    Toast.makeText(activity, "Could not load churches, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        // All calls share one RequestQueue. With a backoff multiplier of 1.0, Volley doubles
        // the timeout after each retry: 3 s, 6 s, 12 s and so on, reaching 3072 s on the 11th and
        // last attempt.
        RequestQueue requestQueue = Constants.getRequestQueue(activity);
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Fetches the members the user may book for, using the stored phone, from a cell_group array
     * read the same way as churches. A failed request is ignored, so the placeholder stays and
     * otherMembersId keeps its old value.
     */
    private void getOtherMembers() {
        StringRequest strReq = new StringRequest(
                Request.Method.POST, Constants.getOtherMembers,
                response -> {
                    System.out.println("other_members " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray ja_result = jsonObject.getJSONArray("cell_group");
                        String[] values = new String[ja_result.length()];
                        // Filled in the same order as values, so otherMembersId[i] is the id of
                        // spinner row i.
                        otherMembersId = new String[ja_result.length()];

                        if (ja_result.length() > 0) {
                            for (int i = 0; i < ja_result.length(); i++) {
                                JSONObject row = ja_result.getJSONObject(i);

                                values[i] = row.getString("name");
                                otherMembersId[i] = row.getString("id");

                            }
                        }

                        CustomSpinnerAdapter aa_land = new CustomSpinnerAdapter(activity, values);
                        //setting the adapter data on the Spinner
                        otherSpinner.setAdapter(aa_land);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends an empty phone when none is stored.
                params.put("phone", Constants.credentialsSharedPreferences.getString("phone", ""));
                return params;
            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(activity);
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Requests the services of one church and rebuilds the service spinner, with allServiceId and
     * allServiceTimes in the same order as its rows.
     */
    private void getAllServices(String selectedChurchValue) {
        StringRequest strReq = new StringRequest(
                Request.Method.POST, Constants.getService,
                response -> {
                    System.out.println("cell_group " + response);

                    // The service spinner stays hidden behind its hint until the first services
                    // response.
                    select_service_text.setVisibility(View.GONE);
                    churchService.setVisibility(View.VISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray ja_result = jsonObject.getJSONArray("cell_group");
                        String[] values = new String[ja_result.length()];
                        allServiceId = new String[ja_result.length()];
                        allServiceTimes = new String[ja_result.length()];

                        if (ja_result.length() > 0) {
                            for (int i = 0; i < ja_result.length(); i++) {
                                JSONObject row = ja_result.getJSONObject(i);

                                values[i] = row.getString("name");
                                allServiceId[i] = row.getString("id");
                                // Times are joined as text, for example start "09:00" and end
                                // "11:00" give "09:00 to 11:00".
                                allServiceTimes[i] = row.getString("start_time") + " to " + row.getString("end_time");

                            }
                        }

                        CustomSpinnerAdapter aa_land = new CustomSpinnerAdapter(activity, values);
                        //setting the adapter data on the Spinner
                        churchService.setAdapter(aa_land);
                        // A new church's services start unchosen, so its service at the old position loads too.
                        currentPositionService = -1;


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
                    // On failure the service spinner and arrays keep whatever they held before.
                    Toast.makeText(activity, "Could not load services, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The church id comes from the church listener's argument, not from the
                // preferences.
                params.put("selected_church", selectedChurchValue);
                return params;
            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(activity);
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Requests the free seats for a church and service and refills the seat spinner with seat
     * labels only; no seat ids are kept.
     */
    private void getAvailableSeats(String selectedChurch, String selectedService) {
        StringRequest strReq = new StringRequest(
                Request.Method.POST, Constants.getFreeSeats,
                response -> {
                    System.out.println("seat_group " + response);

                    select_seat_text.setVisibility(View.GONE);
                    churchSeat.setVisibility(View.VISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray ja_result = jsonObject.getJSONArray("cell_group");
                        // An empty list gives a spinner with no rows, so selectedSeat stays empty,
                        // as the service listener left it, and bookSeat() asks for a seat.
                        String[] values = new String[ja_result.length()];

                        if (ja_result.length() > 0) {
                            for (int i = 0; i < ja_result.length(); i++) {
                                JSONObject row = ja_result.getJSONObject(i);

                                values[i] = row.getString("seat");

                            }
                        }

                        CustomSpinnerAdapter aa_land = new CustomSpinnerAdapter(activity, values);
                        //setting the adapter data on the Spinner
                        churchSeat.setAdapter(aa_land);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
                    // On failure the seat spinner keeps its old rows while selectedSeat stays
                    // cleared.
                    Toast.makeText(activity, "Could not load seats, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("selected_church", selectedChurch);
                params.put("selected_service", selectedService);
                return params;
            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(activity);
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(strReq);
    }


    /**
     * Checks the stored selections, showing one toast for each missing field, and posts the
     * booking only when every check passes. The dialog is dismissed before the checks run, and
     * BookActivity is started once the booking succeeded, so its list holds the new booking.
     */
    private void bookSeat() {

        // Once the dialog is dismissed, all feedback below, toasts and the activity start, goes
        // through the host activity.
        dismiss();

        System.out.println("CALLED== " + Constants.credentialsSharedPreferences.getString("selectedChurch", ""));

        // Every check runs even after one fails, so an Other booking can raise up to four toasts
        // and any other booking up to three.
        boolean hasError = false;

        if (Constants.credentialsSharedPreferences.getString("selectedChurch", "").equals("")) {
            FBCustomToast fbCustomToast = new FBCustomToast(activity);
            fbCustomToast.setMsg("Please select church");
            fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
            fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));

            fbCustomToast.show();

            hasError = true;
        }

        if (Constants.credentialsSharedPreferences.getString("selectedServices", "").equals("")) {
            FBCustomToast fbCustomToast = new FBCustomToast(activity);
            fbCustomToast.setMsg("Please select service");
            fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
            fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));

            fbCustomToast.show();

            hasError = true;
        }


        if (Constants.credentialsSharedPreferences.getString("selectedSeat", "").equals("")) {
            FBCustomToast fbCustomToast = new FBCustomToast(activity);
            fbCustomToast.setMsg("Please select seat");
            fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
            fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));

            fbCustomToast.show();

            hasError = true;
        }

        // A member is needed only for "Other"; for "MySelf" or an empty type this check is
        // skipped.
        if (Constants.credentialsSharedPreferences.getString("typeOfBooking", "").equals("Other")) {

            if (Constants.credentialsSharedPreferences.getString("selectedOther", "").equals("")) {
                FBCustomToast fbCustomToast = new FBCustomToast(activity);
                fbCustomToast.setMsg("Please select other member");
                fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
                fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));

                fbCustomToast.show();

                hasError = true;
            }

        }


        if (!hasError) {

            // Sent only when every check passed; the parameters are read from the same preference
            // keys the checks used.
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, Constants.book,
                    response -> {
                        if (!response.isEmpty()) {
                            System.out.println("SSSS " + response);

                            // error starts as "1", so a body that fails to parse or has an empty
                            // book_results array counts as a failure, shown with an empty message.
                            String error = "1";
                            String msg = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray ja_result = jsonObject.getJSONArray("book_results");

                                if (ja_result.length() > 0) {
                                    // Each row overwrites error and msg, so only the last row
                                    // decides the outcome.
                                    for (int i = 0; i < ja_result.length(); i++) {
                                        JSONObject row = ja_result.getJSONObject(i);
                                        error = row.getString("error");
                                        msg = row.getString("message");


                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // "0" means success: BookActivity starts and a green toast confirms;
                            // any other value shows the server's message as a long toast.
                            if (Objects.requireNonNull(error).equals("0")) {
                                Intent intent = new Intent(activity, BookActivity.class);
                                activity.startActivity(intent);
                                FBCustomToast fbCustomToast = new FBCustomToast(activity);
                                fbCustomToast.setMsg("Successfully booked seat.");
                                fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_info));
                                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_green));
                                fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                                fbCustomToast.show();
                            } else {
                                FBCustomToast fbCustomToast = new FBCustomToast(activity);
                                fbCustomToast.setMsg(msg);
                                fbCustomToast.setLength(Toast.LENGTH_LONG);
                                fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
                                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
                                fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                                fbCustomToast.show();
                            }


                        } else {
                            // An empty body is treated as a failure with a generic message.
                            FBCustomToast fbCustomToast = new FBCustomToast(activity);
                            fbCustomToast.setMsg("Something went wrong, please try again.");
                            fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                            fbCustomToast.show();
                        }

                    }, error -> {
                        // Network errors, including the timeout, end here with the same generic
                        // message.
                        FBCustomToast fbCustomToast = new FBCustomToast(activity);
                        fbCustomToast.setMsg("Something went wrong, please try again.");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_error));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                        fbCustomToast.show();
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Volley calls this when it builds the request body, so the values sent are
                    // those stored at that moment.
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", Constants.credentialsSharedPreferences.getString("phone", ""));
                    params.put("selectedChurch", Constants.credentialsSharedPreferences.getString("selectedChurch", ""));
                    params.put("selectedServices", Constants.credentialsSharedPreferences.getString("selectedServices", ""));
                    params.put("selectedSeat", Constants.credentialsSharedPreferences.getString("selectedSeat", ""));
                    // onCreate stores an empty string under this key, so the "Myself" fallback
                    // applies only when the key is missing; with neither button pressed, the type
                    // sent is empty.
                    params.put("typeOfBooking", Constants.credentialsSharedPreferences.getString("typeOfBooking", "Myself"));

                    // Sent under the name getOtherMembers for every booking type, holding whatever
                    // id the member spinner last stored, or an empty string.
                    params.put("getOtherMembers", Constants.credentialsSharedPreferences.getString("selectedOther", ""));

                    return params;
                }
            };


            RequestQueue requestQueue = Constants.getRequestQueue(activity);
            // A 30000 ms timeout with zero retries sends the booking once; with no reply within 30
            // s, Volley calls the error listener.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, Constants.BACKOFF_MULT));
            requestQueue.add(strReq);
        } else {
            // Only reached when a check failed; the toasts above already told the user why.
            System.out.println("Errors");
        }
    }

}
