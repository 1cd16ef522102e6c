/*
 * Shows a dialog where the user names a new circle and sets how long it lasts, then posts it to
 * the server and records it locally as the active circle. Three preset buttons and a custom button
 * share the fields hours, minutes and isCustomTime. Each press rewrites those fields, the button
 * highlights and whether the date and time pickers are visible. The create button checks the name
 * and, in custom mode, that a time was picked, then sends a Volley POST whose parameters are read
 * from that shared state. On success the response, the circle name, the owner and a computed
 * expiry go into the credentials preferences, then CircleContacts is opened and the dialog is
 * dismissed.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.CircleContacts;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Handles clicks on cancel through its own onClick; all other controls get their listeners inside
 * onCreate.
 */
public class CreateCircle extends Dialog implements android.view.View.OnClickListener {

    TextView date, time;
    RelativeLayout button1hr,button3hr,button8hr,buttonCustomTime;
    public RelativeLayout createCircle;
    TextView text1hr,text3hr,text8hr,textCustomTime;
    View lineTime, lineDate;
    /**
     * Owning activity, used for preferences, resources, toasts and starting CircleContacts, even
     * when the dialog itself was built on another context.
     */
    public Activity c;
    private LoaderDialogGeneral loaderDialogGeneral;
    public Dialog d;
    public ImageView cancel;
    /**
     * In preset mode hours is the duration; in custom mode it is the picked hour of day (0 to 23).
     * minutes stays 0 until a time is picked and is only sent in custom mode.
     */
    int hours, minutes;
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Hold the date the picker last opened on, which is the current date at the moment of that
     * click.
     */
    private int mYear, mMonth, mDay;
    private FirebaseAnalytics mFirebaseAnalytics;
    EditText name;
    /**
     * Selects between the custom date and time fields and the preset duration in validation,
     * request parameters and the expiry calculation.
     */
    boolean isCustomTime;

    /**
     * The activity serves both as the dialog's context and as c.
     */
    public CreateCircle(Activity a) {
        super(a);
        this.c = a;

    }

    /**
     * The dialog window is built on the given themed context, while c still points at the activity
     * for everything else.
     */
    public CreateCircle(ContextThemeWrapper context, Activity a) {
        super(context);
        this.c = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reassigns the shared static preferences handle; the click listeners and request
        // parameters below read it through Constants rather than through a local copy.
        Constants.credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // Only the stored dark mode flag decides between the two app themes here. The same flag is
        // read again on every preset click to choose label colours.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false))
            c.setTheme(R.style.DarkTheme);
        else
            c.setTheme(R.style.LightTheme);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);

        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_circle_dialog_layout);

        cancel = (ImageView) findViewById(R.id.cancel_action);
        name = (EditText) findViewById(R.id.name);
        button1hr = (RelativeLayout) findViewById(R.id.button1hr);
        text1hr = (TextView) findViewById(R.id.text1hr);
        button3hr = (RelativeLayout) findViewById(R.id.button3hr);
        text3hr = (TextView) findViewById(R.id.text3hr);
        button8hr = (RelativeLayout) findViewById(R.id.button8hr);
        text8hr = (TextView) findViewById(R.id.text8hr);
        buttonCustomTime = (RelativeLayout) findViewById(R.id.buttonCustomTime);
        textCustomTime = (TextView) findViewById(R.id.textCustomTime);
        lineDate = findViewById(R.id.lineDate);
        lineTime = findViewById(R.id.lineTime);

        // Starts in preset mode with the same three hour duration that the 3 hr button sets, so
        // pressing create without touching a button sends hour 3.
        isCustomTime = false;
        hours = 3;

        // PushDownAnim gives each preset button a press animation and installs the click listener
        // passed to it.
        PushDownAnim.setPushDownAnimTo(button1hr)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen preset gets the highlighted background and the other presets
                        // lose theirs. The custom button goes back to its plain rounded shape.
                        button1hr.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton_selected));
                        button3hr.setBackground(null);
                        button8hr.setBackground(null);
                        buttonCustomTime.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton));
                        // Dark mode keeps every label white; light mode turns only the chosen
                        // label white and the other three black. Each of the other buttons repeats
                        // this pattern for its own label.
                        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false))
                        {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else
                        {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#000000"));
                            text8hr.setTextColor(Color.parseColor("#000000"));
                            textCustomTime.setTextColor(Color.parseColor("#000000"));
                        }
                        // Hiding the date and time fields goes together with clearing
                        // isCustomTime; getParams and the expiry read those fields only when
                        // isCustomTime is true.
                        date.setVisibility(View.GONE);
                        lineDate.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        lineTime.setVisibility(View.GONE);
                        // minutes is not reset here. Presets send "custom" as the minute.
                        hours = 1;
                        isCustomTime = false;
                    }
                });
        PushDownAnim.setPushDownAnimTo(button3hr)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(null);
                        button3hr.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton_selected));
                        button8hr.setBackground(null);
                        buttonCustomTime.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton));
                        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false))
                        {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else
                        {
                            text1hr.setTextColor(Color.parseColor("#000000"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#000000"));
                            textCustomTime.setTextColor(Color.parseColor("#000000"));
                        }
                        date.setVisibility(View.GONE);
                        lineDate.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        lineTime.setVisibility(View.GONE);
                        // A preset press overwrites any hour picked in custom mode. Returning to
                        // custom then resets the time text, so the time has to be picked again.
                        isCustomTime = false;
                        hours = 3;
                    }
                });
        PushDownAnim.setPushDownAnimTo(button8hr)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(null);
                        button3hr.setBackground(null);
                        button8hr.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton_selected));
                        buttonCustomTime.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton));
                        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false))
                        {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else
                        {
                            text1hr.setTextColor(Color.parseColor("#000000"));
                            text3hr.setTextColor(Color.parseColor("#000000"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#000000"));
                        }
                        date.setVisibility(View.GONE);
                        lineDate.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        lineTime.setVisibility(View.GONE);
                        isCustomTime = false;
                        hours = 8;
                    }
                });
        PushDownAnim.setPushDownAnimTo(buttonCustomTime)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button1hr.setBackground(null);
                        button3hr.setBackground(null);
                        button8hr.setBackground(null);
                        // All presets are cleared and the custom button switches from its plain
                        // background to the selected one.
                        buttonCustomTime.setBackground(ContextCompat.getDrawable(c, R.drawable.soft_roundedbutton_selected));

                        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false))
                        {
                            text1hr.setTextColor(Color.parseColor("#ffffff"));
                            text3hr.setTextColor(Color.parseColor("#ffffff"));
                            text8hr.setTextColor(Color.parseColor("#ffffff"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else
                        {
                            text1hr.setTextColor(Color.parseColor("#000000"));
                            text3hr.setTextColor(Color.parseColor("#000000"));
                            text8hr.setTextColor(Color.parseColor("#000000"));
                            textCustomTime.setTextColor(Color.parseColor("#ffffff"));
                        }
                        // Showing the date and time fields does not change hours. The time text is
                        // reset so a time must be picked again before the circle can be created.
                        time.setText("Pick time");
                        date.setVisibility(View.VISIBLE);
                        lineDate.setVisibility(View.VISIBLE);
                        time.setVisibility(View.VISIBLE);
                        lineTime.setVisibility(View.VISIBLE);
                        // From here the create button refuses to submit until the time text moves
                        // off its placeholder, and only the time picker changes that text.
                        isCustomTime = true;
                    }
                });
        // The LengthFilter stops input at 20 characters; the watcher below only shows a warning.
        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on any change that leaves the name at 20 characters, including typing the
                // 20th one. A 19-character name gives no warning.
                if (name.getText().toString().length() >= 20) {
                    FBCustomToast fbCustomToast = new FBCustomToast(c);
                    fbCustomToast.setMsg("Only " + 20 + " characters allowed");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_white));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }

            }
        });

        // These lookups run before onCreate returns, so date and time are set before any of the
        // button listeners above can run.
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        createCircle = (RelativeLayout) findViewById(R.id.createCircle);

        cancel.setOnClickListener(this);
        // A view keeps only one click listener, so the anonymous listener set on date further down
        // replaces this one.
        date.setOnClickListener(this);
        createCircle.setOnClickListener(v -> {
            // An empty name is rejected with a toast and nothing is sent; a name of only spaces
            // passes this check.
            if (!name.getText().toString().equals("")){

                // The placeholder still showing in custom mode means no time was picked since
                // custom was chosen. Returning here prevents the loader and the request from
                // starting.
                if (isCustomTime && time.getText().toString().equals("Pick time")) {
                    FBCustomToast fbCustomToast=new FBCustomToast(c);
                    fbCustomToast.setMsg("Please select the time");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(c,R.drawable.ic_cancel_white));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(c,R.drawable.home_roundedbutton));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                    return;
                }

                // The user cannot cancel the loader. It is closed by the error listener or, after
                // success, by onStop when this dialog is dismissed.
                loaderDialogGeneral = new LoaderDialogGeneral(c, "Creating...");
                Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                loaderDialogGeneral.show();
                loaderDialogGeneral.setCancelable(false);

                System.out.println("//////upload_create_circle called");

                // A new queue is created on every submit and stopped once the request finishes.
                RequestQueue requestQueue = Volley.newRequestQueue(c);

                StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.upload_create_circle,
                        (Response.Listener<String>) response -> {

                            System.out.println("//////upload_create_circle called "+response);

                            // The response body is saved unchanged as the active circle id.
                            credentialsEditor.putString(Constants.current_active_circle,response);
                            credentialsEditor.putString(Constants.current_active_circle_name,name.getText().toString());
                            // The owner is the current user, read from the same user_id preference
                            // that is sent as creator_id.
                            credentialsEditor.putString(Constants.current_active_circle_owner_id, Constants.credentialsSharedPreferences.getString("user_id",""));
                            // The expiry is the date text, a space, then hours:minutes with no
                            // zero padding. With hours 14 and minutes 7 the time part is "14:7".
                            // In preset mode the same format is built from the current time plus
                            // the preset hour count.
                            requestQueue.stop();
                            String expiry = date.getText().toString()+" "+hours+":"+minutes;
                            // Preset mode ignores the date text and any picked time and measures
                            // the duration from the moment the response arrives.
                            if (!isCustomTime) {
                                Calendar end = Calendar.getInstance();
                                end.add(Calendar.HOUR_OF_DAY, hours);
                                // Example: a 3 hour preset with the response arriving at 22:15
                                // adds three hours through Calendar, which moves the day forward
                                // and gives the time part "1:15". MONTH is zero-based, hence the
                                // +1, so this text uses the same day-month-year form as the date
                                // picker.
                                expiry = end.get(Calendar.DAY_OF_MONTH) + "-" + (end.get(Calendar.MONTH) + 1) + "-" + end.get(Calendar.YEAR) + " " + end.get(Calendar.HOUR_OF_DAY) + ":" + end.get(Calendar.MINUTE);
                            }
                            // apply writes the preferences asynchronously, and CircleContacts is
                            // started right after it.
                            credentialsEditor.putString(Constants.current_active_circle_expiry, expiry);
                            credentialsEditor.apply();

                            FBCustomToast fbCustomToast=new FBCustomToast(c);
                            fbCustomToast.setMsg("Successfully Created Circle");
                            fbCustomToast.setIcon(ContextCompat.getDrawable(c,R.drawable.ic_info));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(c,R.drawable.home_roundedbutton_green));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/century-gothic.ttf"));
                            fbCustomToast.show();

                            Intent intent = new Intent(c, CircleContacts.class);
                            c.startActivity(intent);
                            // Dismissing the dialog calls onStop, which also closes the loader.
                            dismiss();

                        },
                        error -> {
                            // On failure the dialog stays open with the entered values, so
                            // pressing create again sends a new request on a new queue.
                            requestQueue.stop();
                            loaderDialogGeneral.dismiss();
                            FBCustomToast fbCustomToast=new FBCustomToast(c);
                            fbCustomToast.setMsg("Could not create circle");
                            fbCustomToast.setIcon(ContextCompat.getDrawable(c,R.drawable.ic_cancel_white));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(c,R.drawable.home_roundedbutton));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/century-gothic.ttf"));
                            fbCustomToast.show();
                        }
                ) {
                    // Volley calls this when it builds the POST body, so the name, mode and time
                    // are read at send time.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("creator_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                        params.put("name", name.getText().toString());
                        // preset durations only send the hour count
                        if(isCustomTime){
                            // Custom mode sends the date text, the picked hour of day and the
                            // unpadded minute, so 14:07 becomes hour "14" and minute "7".
                            params.put("date",date.getText().toString());
                            params.put("hour",String.valueOf(hours));
                            params.put("minute",String.valueOf(minutes));
                        }
                        else{
                            params.put("date","custom");
                            params.put("hour",String.valueOf(hours));
                            params.put("minute","custom");
                        }

                        return params;
                    }
                };

                // 3000 ms timeout and no retries, so a timed-out POST is not sent again.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding the request to the queue starts it. Volley delivers both callbacks on the
                // main thread, which is why they can change views directly.
                requestQueue.add(postRequest);
            }else {
                FBCustomToast fbCustomToast=new FBCustomToast(c);
                fbCustomToast.setMsg("Please enter the name of the circle");
                fbCustomToast.setIcon(ContextCompat.getDrawable(c,R.drawable.ic_cancel_white));
                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(c,R.drawable.home_roundedbutton));
                fbCustomToast.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/century-gothic.ttf"));
                fbCustomToast.show();
            }
        });


        time.setOnClickListener(v -> {
            // The picker opens at the current time in 24-hour mode and uses the Holo light dialog
            // style.
            final Calendar calendar = Calendar.getInstance();
            int mHour = calendar.get(Calendar.HOUR_OF_DAY);
            int mMinute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(c, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {

                            // The picked values replace hours and minutes at once, before create
                            // is pressed.
                            hours = hourOfDay;
                            minutes = minute;
                            // Minutes are zero-padded: 9:05 shows as "9:05".
                            time.setText( hourOfDay + ":" + (minute < 10 ? "0" : "") + minute);

                        }
                    }, mHour, mMinute, true);
            timePickerDialog.setTitle("Select Time");
            timePickerDialog.show();
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar calendar = Calendar.getInstance();
                // Each click reopens the picker on today's date, not on the date picked last time.
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);


                // The chosen date is kept only as the text of the date view, and that text is what
                // the request and the expiry read.
                DatePickerDialog datePickerDialog = new DatePickerDialog(c, R.style.calendar,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are zero-based, so the third month arrives as
                                // 2 and is shown as 3. Day and month are not padded, giving text
                                // like "5-3-" followed by the year.
                                date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });
    }

    /**
     * Static helper that closes the soft keyboard for the given activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a new View takes its place, so getWindowToken is never called
            // on null.
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Every case ends at the final dismiss(), so any click routed here closes the dialog.
        // After onCreate, only cancel is still routed here.
        switch (v.getId()) {
            case R.id.cancel_action:
                dismiss();
                break;
            case R.id.time:
            case R.id.date:
                System.out.println("Clicked here date");
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Dialog.dismiss leads to onStop, so this is where the loader closes after a successful
     * create.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a dismissal before create was ever pressed, when no loader exists
        // yet.
        if(loaderDialogGeneral!=null)
            loaderDialogGeneral.dismiss();

    }

}
