/*
 * Shows a form for editing the signed-in user's profile: full name, email, phone with country
 * code, date of birth and gender. onCreate applies the stored theme, fills the form from
 * Constants.credentialsSharedPreferences, and wires up the pickers, gender toggles and submit
 * button. Submitting runs presence, email, day-range and Kenyan-prefix checks in that order, then
 * uploadDetails posts the form. On success the same values are written back to the shared
 * preferences and MyProfileActivity opens. The screen also shows connectivity snackbars and plays
 * a one-time logo animation that reveals the form.
 */
package com.ixledor.application.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.OTPLoaderDialog;
import com.ixledor.application.receivers.SMSReceiver;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity implements InternetConnectivityListener, SMSReceiver.OTPReceiveListener {
    Button male, female, dob_month, dob_year;
    EditText dob_day;
    RelativeLayout contentLayout;
    /**
     * is_male_active mirrors the last gender button pressed; hasAnimationStarted keeps the
     * focus-driven intro animation from running more than once.
     */
    boolean is_male_active, hasAnimationStarted;
    private AnimatorSet scaleDown;
    /**
     * Counts how many times connectivity was lost, so the back-online snackbar appears only after
     * a real disconnect.
     */
    int offlineCount = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    CountryCodePicker ccp;
    private IntentFilter intentFilter;
    private ArrayList<String> signature;

    OTPLoaderDialog OTPLoaderDialog;
    ProgressDialog pd;
    private int currentYear;
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Gender value sent to the server and saved locally. Only the two gender buttons and the
     * prefill in onCreate set it, to "Male" or "Female".
     */
    String gender="Female";
    ImageView mainlogo;
    EditText editTextFullName,editTextEmail,editTextPhone;
    Button buttonEditProfileActivity;
    /**
     * Year the year picker opens on. It starts at 1980 and then follows the last year picked, so
     * reopening the picker returns to that choice.
     */
    int choosenYear;
    /**
     * Editor over the credentials preferences. Nothing is persisted until uploadDetails calls
     * apply after a successful response.
     */
    private SharedPreferences.Editor credentialsEditor;
    private int width;
    /**
     * Created lazily on the first upload and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, or the views would not
        // pick up the dark or light style.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) { // false is for the "default value"
            setTheme(R.style.DarkTheme);
        }
        else
        {
            setTheme(R.style.LightTheme);

        }
        setContentView(R.layout.activity_edit_profile);

        Window window;



        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) { // false is for the "default value"

            // Status and navigation bar colours can only be set from Lollipop on, and only after
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window = getWindow();

                window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));

            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window = getWindow();

                window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.parseColor("#E4E4E4"));


            }
        }


        // The connectivity checker is initialised before getInstance, and this activity registers
        // as a listener; onDestroy removes it again.
        InternetAvailabilityChecker.init(EditProfileActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(EditProfileActivity.this);
        // The preferences handle is replaced with the "CredentialsPrefs" file opened in mode 0,
        // which is Context.MODE_PRIVATE. Every later read in this class goes through this handle.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", 0);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();


        ccp = findViewById(R.id.ccp);
        String storedCountryCode = Constants.credentialsSharedPreferences.getString("country_code", "");
        // The stored code keeps its leading "+", so substring(1) drops it before parsing; "+254"
        // selects phone code 254. A code of one character or fewer leaves the picker on its
        // default.
        if (storedCountryCode.length() > 1) {
            ccp.setCountryForPhoneCode(Integer.parseInt(storedCountryCode.substring(1)));
        }

        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);
        // Only the four-digit current year is kept; it becomes the upper bound of the year picker.
        String date1 = new SimpleDateFormat("yyyy").format(date);

        choosenYear=1980;

        currentYear=Integer.parseInt(date1);
        mainlogo = findViewById(R.id.mainLogo);

        female = findViewById(R.id.female);
        male = findViewById(R.id.male);
        editTextFullName=findViewById(R.id.editTextFullName);
        editTextEmail=findViewById(R.id.editTextEmail);
        editTextPhone=findViewById(R.id.editTextPhone);

        dob_day=findViewById(R.id.dob_day);
        // The day is checked when the field loses focus, and only if it is non-empty. The ternary
        // is true exactly for 1 to 31, so 0 or 32 shows the warning toast. The text is left as
        // typed, and the submit handler checks the range again.
        dob_day.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && !dob_day.getText().toString().equals("")){
                    int x=Integer.parseInt(dob_day.getText().toString());
                    if(!(x >= 1 ? x <= 31 : false)){
                        FBCustomToast toast = new FBCustomToast(EditProfileActivity.this);
                        toast.setMsg("Date can only be between 1st to 31st");
                        toast.setIcon(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.ic_cancel_white));
                        toast.setBackgroundDrawable(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.home_roundedbutton_black));
                        toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                        toast.show();
                    }

                }
            }

        });

        dob_month=findViewById(R.id.dob_month);
        dob_year = findViewById(R.id.dob_year);

        buttonEditProfileActivity=findViewById(R.id.buttonEditProfileActivity);
        PushDownAnim.setPushDownAnimTo(buttonEditProfileActivity)
                .setOnClickListener(v -> {

                    // Validation runs in a fixed order and stops at the first failure: all fields
                    // present, then email format, then day range, then the +254 leading-zero rule.
                    // Only when all of these pass does uploadDetails run.
                    if (checkDetails()) {

                        // Whitespace is removed only for this check. The email that is sent and
                        // stored is the raw field text.
                        if (!Validation.isValidEmail(editTextEmail.getText().toString().replaceAll("\\s", ""))) {
                            FBCustomToast toast = new FBCustomToast(this);
                            toast.setMsg("Please enter valid mail" );
                            toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                            toast.show();
                        }
                        else
                        {

                            int x=Integer.parseInt( dob_day.getText().toString());
                            if(!(x >= 1 ? x <= 31 : false)){
                                FBCustomToast toast = new FBCustomToast(this);
                                toast.setMsg("Date can only be between 1st to 31st");
                                toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                                toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
                                toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                                toast.show();
                            }
                            else {


                                // For +254 a number such as "0712345678" is rejected, because the
                                // code is prepended to the typed digits and a leading zero would
                                // give "+2540712345678". Other country codes upload without this
                                // check.
                                if (ccp.getSelectedCountryCodeWithPlus().equals("+254")) {
                                    if (editTextPhone.getText().toString().startsWith("0")) {

                                        FBCustomToast   toast = new FBCustomToast(this);
                                        toast.setMsg("Please remove the leading zero from the phone number" );
                                        toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                                        toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
                                        toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                                        toast.show();


                                    } else {
                                        uploadDetails();
                                    }
                                } else {
                                    uploadDetails();
                                }






                            }



                    }

                    } else {
                        // The checks run from the bottom field upward and each overwrites message,
                        // so the topmost empty field wins. With email and year both empty, the
                        // toast asks for the email.
                        String message=null;

                        if(dob_year.getText().toString().equals(""))
                            message="Please provide your year of birth";
                        if(dob_month.getText().toString().equals(""))
                            message="Please provide your month of birth";
                        if(dob_day.getText().toString().equals(""))
                            message="Please provide your date of birth";
                        if(editTextPhone.getText().toString().equals(""))
                            message="Please provide your phone number";
                        if(editTextEmail.getText().toString().equals(""))
                            message="Please provide your email";
                        if(editTextFullName.getText().toString().equals(""))
                            message="Please provide your full names";

                        if(message!=null) {
                            FBCustomToast toast = new FBCustomToast(this);
                            toast.setMsg(message);
                        toast.setLength(1);
                            toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                            toast.show();
                        }
                    }

                });

        contentLayout = findViewById(R.id.contentLayout);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Roughly one sixth of the screen width in pixels; a 1080-pixel-wide screen gives 1080 /
        // 6.5 = 166.15, truncated to 166.
        this.width = (int) (size.x / 6.5);
        System.out.println("Width " + this.width + " height " + size.y);


        PushDownAnim.setPushDownAnimTo(dob_year)
                .setOnClickListener(v -> {


                    // The soft keyboard opened by the text fields is closed before the picker
                    // dialog is shown.
                    hideKeyboard(EditProfileActivity.this);

                    // The callback writes the picked year into the button text and into
                    // choosenYear. The second argument is the initial month, which a year-only
                    // picker does not show.
                    MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(EditProfileActivity.this, (selectedMonth, selectedYear) -> {
                        dob_year.setText(Integer.toString(selectedYear));
                        choosenYear = selectedYear;

                    }, choosenYear, 0);

                    builder.showYearOnly();
                    // Years range from 1900 to the current year, so a future birth year cannot be
                    // picked.
                    builder.setYearRange(1900, currentYear);



                    builder.build().show();




                });


        PushDownAnim.setPushDownAnimTo(dob_month)
                .setOnClickListener(v -> {

                    hideKeyboard(EditProfileActivity.this);

                    // selectedMonth is zero-based, so one is added and single digits are
                    // zero-padded. Index 0 becomes "01", 8 becomes "09", and indexes 9 to 11
                    // become "10" to "12" without padding. The month is sent as this two-character
                    // text.
                    MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(EditProfileActivity.this, (selectedMonth, selectedYear) -> {

                        if(selectedMonth==11 || selectedMonth==10 || selectedMonth==9){
                            dob_month.setText(String.valueOf(selectedMonth+1));
                        }else{
                            dob_month.setText(String.format("0%s",String.valueOf(selectedMonth+1)));

                        }



                    }, 3, 0);

                    builder.showMonthOnly();
                    builder.build().show();
                });

        // Selects female: this button turns white on the red background, while male reverts to the
        // plain style with text coloured to match the current theme.
        PushDownAnim.setPushDownAnimTo(female)
                .setOnClickListener(v -> {
                    is_male_active = false;


                    female.setTextColor(Color.parseColor("#ffffff"));
                    female.setBackgroundResource(R.drawable.round_edittext_red_gender);

                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) { // false is for the "default value"

                        male.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    else
                    {
                        male.setTextColor(Color.parseColor("#000000"));

                    }


                    male.setBackgroundResource(R.drawable.round_edittext_sign_up);




                    gender = "Female";



                });

        // Mirror of the female handler: male is highlighted, female is reset, and gender becomes
        // "Male".
        PushDownAnim.setPushDownAnimTo(male)
                .setOnClickListener(v -> {
                    is_male_active = true;


                    male.setTextColor(Color.parseColor("#ffffff"));


                    male.setBackgroundResource(R.drawable.round_edittext_red_gender);

                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) { // false is for the "default value"

                        female.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    else
                    {
                        female.setTextColor(Color.parseColor("#000000"));

                    }


                    female.setBackgroundResource(R.drawable.round_edittext_sign_up);

                    gender = "Male";



                });





        editTextFullName.setText(Constants.credentialsSharedPreferences.getString("name",""));
        editTextEmail.setText(Constants.credentialsSharedPreferences.getString("email",""));
        // Strip the stored country code prefix from the stored phone number
        if (Constants.credentialsSharedPreferences.getString("country_code", "").length() == 4) {
            // The stored phone is the country code followed by the local number, as uploadDetails
            // saves it. With code "+254", a stored "+254712345678" loses four characters and shows
            // "712345678". Codes of any other length leave the field empty.
            editTextPhone.setText(Constants.credentialsSharedPreferences.getString("phone","").substring(4));

        }else if(Constants.credentialsSharedPreferences.getString("country_code", "").length() == 3){
            editTextPhone.setText(Constants.credentialsSharedPreferences.getString("phone","").substring(3));

        }else if(Constants.credentialsSharedPreferences.getString("country_code", "").length() == 2){
            editTextPhone.setText(Constants.credentialsSharedPreferences.getString("phone","").substring(2));

        }

        System.out.println("phone+++ "+Constants.credentialsSharedPreferences.getString("country_code", ""));

        // The stored date of birth is a Unix timestamp in seconds
        long dv = Long.parseLong(Constants.credentialsSharedPreferences.getString("dob","")) * 1000L;
        // Multiplying by 1000 converts seconds to milliseconds for Date. The three formatters then
        // split it into year, two-digit month and two-digit day in the device's default time zone.
        Date df = new java.util.Date(dv);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");


        String year2 = yearFormat.format(df);
        String month2 = monthFormat.format(df);
        String date2 = dayFormat.format(df);


        // The month and day strings match the two-digit form the month picker and the submit
        // parameters use.
        dob_day.setText(date2);
        dob_month.setText(month2);
        dob_year.setText(year2);

        // A stored gender of exactly "Male" highlights the male button; any other value, including
        // an empty one, falls back to female. The gender field is set to match the highlighted
        // button.
        if(Constants.credentialsSharedPreferences.getString("gender","").equals("Male")) {
            male.setTextColor(Color.parseColor("#ffffff"));

            male.setBackgroundResource(R.drawable.round_edittext_black_gender);

            female.setTextColor(Color.parseColor("#000000"));
            female.setBackgroundResource(R.drawable.round_edittext);

            gender = "Male";
        } else {
            female.setTextColor(Color.parseColor("#ffffff"));

            female.setBackgroundResource(R.drawable.round_edittext_black_gender);

            male.setTextColor(Color.parseColor("#000000"));
            male.setBackgroundResource(R.drawable.round_edittext);

           gender = "Female";

        }

        System.out.println("DOOOOOB "+Constants.credentialsSharedPreferences.getString("dob",""));
        System.out.println("DOOOOOB gender "+Constants.credentialsSharedPreferences.getString("gender",""));

        // The app's hash signatures are computed once per creation and kept in the signature
        // field.
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);

        signature=appSignatureHelper.getAppSignatures();



    }
    /**
     * Static so any activity can use it. Focus is read at call time because the keyboard is bound
     * to the focused view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A view created without being attached may have no window token; the call is still made
        // with whatever token the view returns.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * True only when all six fields are non-empty. A field holding only spaces counts as filled,
     * so later checks such as the day parse still see that text.
     */
    private boolean checkDetails() {

        return !editTextFullName.getText().toString().equals("") &&
                !editTextEmail.getText().toString().equals("") &&
                !editTextPhone.getText().toString().equals("") &&
                !dob_day.getText().toString().equals("") &&
                !dob_month.getText().toString().equals("") &&
                !dob_year.getText().toString().equals("");


    }

    private void uploadDetails() {
        // Each call reuses one request queue and sends every form field as POST parameters,
        // together with the stored user_id.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.editing_user,
                s -> {
                    System.out.println("SSSS "+ s);

                    FBCustomToast  toast = new FBCustomToast(this);
                    toast.setMsg("Successfully edited." );
                    toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();

                    credentialsEditor.putString("name", editTextFullName.getText().toString().trim()); // Storing string
                    // The phone and country code are chosen with the same rule as getParams, so
                    // the saved phone matches what was sent. If the picker reports no code, the
                    // previously stored code is reused.
                    if (ccp.getSelectedCountryCodeWithPlus().equals("")) {
                        credentialsEditor.putString("phone", Constants.credentialsSharedPreferences.getString("country_code","") +editTextPhone.getText().toString());

                        credentialsEditor.putString("country_code", Constants.credentialsSharedPreferences.getString("country_code",""));

                    }else{
                        credentialsEditor.putString("phone", ccp.getSelectedCountryCodeWithPlus() + editTextPhone.getText().toString()); // Storing string

                        credentialsEditor.putString("country_code", ccp.getSelectedCountryCodeWithPlus());


                    }
                    credentialsEditor.putString("email", editTextEmail.getText().toString()); // Storing string
                    // The saved date of birth is the raw response body, not the values typed here.
                    // The next onCreate parses it as seconds, so the response must be a plain
                    // numeric timestamp.
                    credentialsEditor.putString("dob", s); // Storing date of birth returned by the server
                    credentialsEditor.putString("gender", gender); // Storing gender

                    // apply writes asynchronously; the values are already in memory when
                    // MyProfileActivity reads them.
                    credentialsEditor.apply();

                    Intent intent = new Intent(EditProfileActivity.this, MyProfileActivity.class);
                    startActivity(intent);
                    Animatoo.animateFade(EditProfileActivity.this);


                },
                volleyError -> {

                    // On any network or server error nothing is written to preferences and the
                    // form stays as typed, so the user can resubmit.
                    System.out.println("volleyError response "+volleyError.getMessage());

                    FBCustomToast  toast = new FBCustomToast(this);
                    toast.setMsg("Failed, please try again." );
                    toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();

                }) {

            // Volley calls this when it builds the request body, so the field values are read
            // then, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null keys and values. Each value here comes from view text or
                // a preferences read with an empty default.
                Map<String, String> params = new Hashtable<>();
                params.put("name", editTextFullName.getText().toString().trim());
                params.put("email", editTextEmail.getText().toString());
                System.out.println("++++code " + ccp.getSelectedCountryCodeWithPlus());
                if (ccp.getSelectedCountryCodeWithPlus().equals("")) {
                    params.put("phone", Constants.credentialsSharedPreferences.getString("country_code","") + editTextPhone.getText().toString());
                }else{
                    params.put("phone", ccp.getSelectedCountryCodeWithPlus() + editTextPhone.getText().toString());

                }
                params.put("gender", gender);
                params.put("dob_month", dob_month.getText().toString());
                params.put("dob_day", dob_day.getText().toString());
                params.put("dob_year", dob_year.getText().toString());


        // The country code is also sent as its own field, using the same picker-or-stored fallback
        // as the phone.
        if (ccp.getSelectedCountryCodeWithPlus().equals("")) {
            params.put("country_code", Constants.credentialsSharedPreferences.getString("country_code",""));

        }else{

            params.put("country_code", ccp.getSelectedCountryCodeWithPlus());
        }

                // The stored user_id is what links this edit to an account on the server; it
                // defaults to an empty string if none is stored.
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id",""));

                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The timeout and retry count come from Constants, with Volley's default backoff
        // multiplier between attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Start animations here
        if (hasFocus) {
            // Window focus can return many times, for example after a dialog closes. The flag
            // makes the intro animation start only the first time. By then the logo is laid out,
            // so its screen position is real.
            if (!hasAnimationStarted) {
                hasAnimationStarted = true;


                int[] location = {0, 0};
                mainlogo.getLocationOnScreen(location);
                final int y1 = location[1];
                int x1 = location[0];

                // The logo moves from its current screen position to the pixel position (42, 49)
                // while shrinking to half size. All four animators run together for 1000 ms.
                ObjectAnimator moveUp = ObjectAnimator.ofFloat(mainlogo, "y", y1, 49);
                ObjectAnimator moveHorizontal1 = ObjectAnimator.ofFloat(mainlogo, "x", x1, 42);

                moveUp.setDuration(1000);
                moveHorizontal1.setDuration(1000);

                ObjectAnimator scaleWidth = ObjectAnimator.ofFloat(mainlogo, "scaleX", 0.5f);
                ObjectAnimator scaleHeight = ObjectAnimator.ofFloat(mainlogo, "scaleY", 0.5f);
                scaleWidth.setDuration(1000);
                scaleHeight.setDuration(1000);


                scaleDown = new AnimatorSet();
                scaleDown.play(moveUp).with(moveHorizontal1).with(scaleWidth).with(scaleHeight);

                scaleDown.start();

                // The listener is attached right after start, and the set runs for a full second,
                // so its end callback still fires. Only then does the content layout appear and
                // slide to x = 0 over 750 ms.
                scaleDown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentLayout.setVisibility(View.VISIBLE);
                        ObjectAnimator moveHorizontal = ObjectAnimator.ofFloat(contentLayout, "x", 0);
                        moveHorizontal.setDuration(750);
                        moveHorizontal.start();
                    }
                });

            }
        }
    }
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // The shared flag is updated on every change, so other screens reading
        // Constants.is_internet see the latest state.
        Constants.is_internet = isConnected;
        // The offline snackbar stays until dismissed. The green back-online message shows only if
        // at least one disconnect was counted, so an initial connected callback shows nothing.
        if (!isConnected) {
            offlineCount++;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.EditProfileActivity_parent), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.black)); //change Snackbar's background color;

            TextView textView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(custom_font);

            snackbar.setAction("Dismiss", view -> snackbar.dismiss());
            snackbar.show();
        } else if (offlineCount > 0) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.EditProfileActivity_parent), "Yaay,back online!", Snackbar.LENGTH_SHORT);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.green)); //change Snackbar's background color;

            TextView textView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
            textView.setTypeface(custom_font);
            snackbar.show();
        }
    }



    @Override
    protected void onDestroy() {
        // The listener is unregistered so the checker no longer calls back into this destroyed
        // activity, and any queued uploads stop before super.onDestroy.
        if (mInternetAvailabilityChecker != null) {
            mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onOTPReceived(String otp) {

    }

    @Override
    public void onOTPTimeOut() {

    }

}
