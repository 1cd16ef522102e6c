/*
 * Runs the account sign-up screen: it collects name, email, phone, birth date, gender and a
 * repeated password, checks them in a fixed order when the sign-up button is pressed, then POSTs
 * them through Volley together with device and app details. A success reply stores the profile
 * through the shared credentials editor and switches the loader dialog to its code-entry view. It
 * then registers an SMS receiver and starts the SMS retriever so that onOTPReceived can fill the
 * four code boxes. Play services hint pickers fill the email and phone fields through
 * onActivityResult, keyed by EMAIL_HINT and RESOLVE_HINT. A connectivity listener keeps
 * Constants.is_internet current, and that flag decides whether the loader dialog is created before
 * the upload.
 */
package com.ixledor.application.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces. They cover connectivity changes from
 * InternetAvailabilityChecker, connection callbacks and failures for the short-lived
 * GoogleApiClient instances built for the hint pickers, and OTP results from SMSReceiver.
 */
public class SignUp extends AppCompatActivity implements InternetConnectivityListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SMSReceiver.OTPReceiveListener {

    private static final int CREDENTIAL_PICKER_REQUEST = 1;
    Button login;
    TextView terms_of_use,privacy_policy,showPasswords;
    /**
     * Sent as the gender param and stored after sign-up. It stays Female until the male button is
     * tapped, and the female button sets it back.
     */
    String gender = "Female";
    ImageView mainlogo;
    /**
     * Counts connectivity losses so the back-online snackbar appears only after a real disconnect,
     * not on the first connected callback.
     */
    int disconnectCount = 0;
    RelativeLayout contentLayout;
    /**
     * Holds the logo's move-and-shrink set, built once in onWindowFocusChanged.
     */
    private AnimatorSet scaleDown;
    /**
     * Screen width divided by 6.5, computed in onCreate; for a 1080-pixel-wide screen the int cast
     * gives 166.
     */
    private int width;
    /**
     * Guards onWindowFocusChanged so the intro animation runs only on the first focus gain; later
     * focus changes do nothing.
     */
    boolean hasAnimationStarted;
    Button female,male,dob_month,dob_year;
    EditText editTextFullName,editTextEmail,editTextPhone,password,password_repeat,dob_day;
    Button buttonSignUp;
    private FirebaseAnalytics mFirebaseAnalytics;
    CountryCodePicker ccp;
    /**
     * One editor on the CredentialsPrefs file, shared by the sign-up click and the upload
     * response; each batch of puts is committed with apply.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Year the year picker opens on: 1980 at start, then the last year picked, so reopening the
     * picker starts where the user left it.
     */
    int choosenYear;
    /**
     * Current four-digit calendar year from the device clock, used as the upper bound of the year
     * picker.
     */
    private int currentYear;
    private String mobNumber;
    /**
     * Request codes that tell onActivityResult which hint picker returned: RESOLVE_HINT for the
     * phone picker, EMAIL_HINT for the email picker.
     */
    private static final int RESOLVE_HINT = 1011;
    private static final int RC_HINT = 1013;
    private static final int EMAIL_HINT = 1012;
    private static final String TAG = "ixledor";
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Receiver for retriever broadcasts; it is created in onCreate but registered only after a
     * successful sign-up reply.
     */
    private SMSReceiver smsBroadcast;
    private IntentFilter intentFilter;
    CredentialsClient mCredentialsClient;
    boolean is_male_active;
    ProgressDialog pd;
    /**
     * The field shares its class's name, and in expressions such as OTPLoaderDialog.phoneSent Java
     * resolves the name to this field, so those reads use the current dialog instance. It stays
     * null until the first sign-up attempt made while online.
     */
    OTPLoaderDialog OTPLoaderDialog;
    private String version;
    private int versionCode;
    /**
     * App signature strings from AppSignatureHelper, sent in the upload in the list's
     * String.valueOf form, such as [abc, def].
     */
    private ArrayList<String> signature;
    /**
     * True while smsBroadcast is registered; both registering and unregistering check it first.
     */
    private boolean smsReceiverRegistered;
    /**
     * Volley queue created lazily in uploadDetails and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView because views take their styled attributes
        // when inflated. The dark-mode flag is read from the handle already held in Constants,
        // before this method reassigns that handle below.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_sign_up);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Status and navigation bar colours need API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // must be set for setStatusBarColor to take effect; the light branch changes only the
            // status bar.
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
        // versionName and versionCode feed the version_number upload param; if the package lookup
        // fails they keep null and 0, giving 0-null.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
            Log.d("MyApp", "Version Name : " + version + "\n Version Code : " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("MyApp", "PackageManager Catch : " + e.toString());
        }
        // The checker is initialised and this activity subscribed before any network call; its
        // callback sets Constants.is_internet, which the sign-up button reads.
        InternetAvailabilityChecker.init(this);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SignUp.this);
        // Points the shared preferences handle at the private CredentialsPrefs file; the editor
        // taken from it receives every put in this activity.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        ccp = findViewById(R.id.ccp);
        smsBroadcast = new SMSReceiver();
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        // Formats today's date with the yyyy pattern and parses the text back, so currentYear
        // holds the year as an int.
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String formattedDate = df.format(c);
        choosenYear = 1980;
        currentYear = Integer.parseInt(formattedDate);

        login = findViewById(R.id.login);

        privacy_policy = findViewById(R.id.privacy_policy);
        terms_of_use = findViewById(R.id.terms_of_use);
        // The terms and privacy screens receive FROM=SignUp as their origin, and each opens with a
        // right slide.
        PushDownAnim.setPushDownAnimTo(terms_of_use).setOnClickListener(v -> {
            Intent intent = new Intent(SignUp.this, TermsOfUse.class);
            intent.putExtra("FROM","SignUp");
            startActivity(intent);
            Animatoo.animateSlideRight(SignUp.this);
        });

        PushDownAnim.setPushDownAnimTo(privacy_policy).setOnClickListener(v -> {
            Intent intent = new Intent(SignUp.this, PrivacyPolicy.class);
            intent.putExtra("FROM","SignUp");
            startActivity(intent);
            Animatoo.animateSlideRight(SignUp.this);
        });

        // Opens LogIn on top of this activity without finishing it.
        PushDownAnim.setPushDownAnimTo(login).setOnClickListener(v -> {
            startActivity(new Intent(SignUp.this, LogIn.class));
            Animatoo.animateSlideRight(SignUp.this);
        });


        mainlogo = findViewById(R.id.mainLogo);
        female = findViewById(R.id.female);
        male = findViewById(R.id.male);
        showPasswords = findViewById(R.id.showPasswords);
        editTextFullName = findViewById(R.id.editTextFullName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPhone = findViewById(R.id.editTextPhone);
        dob_day = findViewById(R.id.dob_day);
        // Checks the day as soon as the field loses focus. An empty field counts as day 0, and any
        // value below 1 or above 31 shows the error toast: 0 and 32 warn, 15 passes. Month length
        // is not considered, so 31 passes for any month.
        dob_day.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                boolean shouldHighLight = false;
                int dayNumber = 0;
                if (!dob_day.getText().toString().equals("")) {
                    dayNumber = Integer.parseInt(dob_day.getText().toString());
                }
                shouldHighLight = (dayNumber >= 1) ? (dayNumber > 31) : true;
                if (shouldHighLight) {
                    final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                    fbCustomToast.setMsg("Date can only be between 1st to 31st");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }

            }
        });
        dob_month = findViewById(R.id.dob_month);
        dob_year = findViewById(R.id.dob_year);
        password = findViewById(R.id.password);
        password_repeat = findViewById(R.id.password_repeat);
        buttonSignUp = findViewById(R.id.buttonSignUp);

        // Tapping the email field opens the hint picker for Google account emails. Within this
        // click the client is connected, the picker intent is taken and launched, and the client
        // is disconnected. The chosen address comes back to onActivityResult under EMAIL_HINT.
        editTextEmail.setOnClickListener(v -> {
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setEmailAddressIdentifierSupported(true)
                    .setAccountTypes(IdentityProviders.GOOGLE)
                    .build();
            GoogleApiClient apiClient = new GoogleApiClient.Builder(SignUp.this)
                    .addApi(Auth.CREDENTIALS_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            apiClient.connect();

            PendingIntent mIntent = Auth.CredentialsApi.getHintPickerIntent(
                    apiClient, hintRequest);
            try {
                startIntentSenderForResult(mIntent.getIntentSender(), EMAIL_HINT,
                        null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
            apiClient.disconnect();

        });

        // Toggles visibility by comparing the label with the show and hide string resources. A
        // null transformation method shows plain text, and the label then flips to the opposite
        // action; a label matching neither string changes nothing.
        PushDownAnim.setPushDownAnimTo(showPasswords).setOnClickListener(v -> {
            if (showPasswords.getText().toString().equals(getResources().getString(R.string.show_password))) {
                showPasswords.setText(getResources().getString(R.string.hide_password));
                password.setTransformationMethod(null);
                password_repeat.setTransformationMethod(null);
            } else if (showPasswords.getText().toString().equals(getResources().getString(R.string.hide_password))) {
                showPasswords.setText(getResources().getString(R.string.show_password));
                password.setTransformationMethod(new PasswordTransformationMethod());
                password_repeat.setTransformationMethod(new PasswordTransformationMethod());
            }
            // Puts the cursor at the end of both fields after the swap, so typing continues after
            // the existing characters.
            password.setSelection(password.getText().length());
            int pos = password.getText().length();
            Selection.setSelection(password.getText(), pos);
            int posCon = password_repeat.getText().length();
            Selection.setSelection(password_repeat.getText(), posCon);
        });

        // Validation runs in a fixed order and stops at the first failure: all fields filled,
        // email valid, passwords equal, day within 1 to 31, then no leading zero under +254. The
        // upload starts only when all of these pass.
        PushDownAnim.setPushDownAnimTo(buttonSignUp).setOnClickListener(v -> {

            if (checkDetails()) {

                if (Validation.isValidEmail(editTextEmail.getText().toString().replaceAll("\\s", ""))) {
                    if (doPasswordsMatch()) {
                        // Repeats the focus-loss day check to cover a press made while the day
                        // field still has focus, when that check has not run. The empty case
                        // cannot reach parseInt here because checkDetails already required text.
                        int dayNumber = Integer.parseInt(dob_day.getText().toString());
                        boolean highlightDate = false;
                        highlightDate = (dayNumber >= 1) ? (dayNumber > 31) : true;
                        if (highlightDate) {
                            final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                            fbCustomToast.setMsg("Date can only be between 1st to 31st");
                            fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            fbCustomToast.show();
                        } else if (ccp.getSelectedCountryCodeWithPlus().equals("+254") && editTextPhone.getText().toString().startsWith("0")) {
                            final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                            fbCustomToast.setMsg("Please remove the leading zero from the phone number");
                            fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            fbCustomToast.show();
                        } else {
                            // The loader dialog is built only while Constants.is_internet is true.
                            // When offline with no dialog from an earlier press, the click does
                            // nothing further; a dialog from an earlier press is shown again.
                            if (Constants.is_internet) {
                                OTPLoaderDialog = new OTPLoaderDialog(SignUp.this, "Signing up...");
                            }
                            if (OTPLoaderDialog != null) {
                                Window window_ad = OTPLoaderDialog.getWindow();
                                Objects.requireNonNull(window_ad).getAttributes().windowAnimations = R.style.DialogAnimation;
                                OTPLoaderDialog.show();
                                OTPLoaderDialog.setCancelable(false);
                                // The phone is saved with the picker's code prepended unless the
                                // text already contains a plus sign, so 712345678 under +254
                                // becomes +254712345678. The same rule is repeated in the upload
                                // params and the success handler.
                                if (OTPLoaderDialog.isShowing()) {
                                    if (editTextPhone.getText().toString().contains("+")) {
                                        System.out.println("}}}} Already has country code");
                                        credentialsEditor.putString("phone", editTextPhone.getText().toString());
                                    } else {
                                        System.out.println("}}}} No country code");
                                        credentialsEditor.putString("phone", ccp.getSelectedCountryCodeWithPlus() + editTextPhone.getText().toString());
                                    }
                                    credentialsEditor.apply();
                                    uploadDetails();
                                }
                            }
                        }
                    } else {
                        final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                        fbCustomToast.setMsg("Passwords do not match");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        fbCustomToast.show();
                    }
                } else {
                    final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                    fbCustomToast.setMsg("Please enter valid mail");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }
            } else {
                // Picks the message for the topmost empty field. The checks run from the bottom of
                // the form upward and each match overwrites message, so the last assignment
                // belongs to the highest empty field. With name and phone both empty, the name
                // message wins.
                String message = null;

                if (password_repeat.getText().toString().equals("")) {
                    message = "Please confirm your password";
                }
                if (password.getText().toString().equals("")) {
                    message = "Please provide your password";
                }
                if (dob_year.getText().toString().equals("")) {
                    message = "Please provide your year of birth";
                }
                if (dob_month.getText().toString().equals("")) {
                    message = "Please provide your month of birth";
                }
                if (dob_day.getText().toString().equals("")) {
                    message = "Please provide your date of birth";
                }
                if (editTextPhone.getText().toString().equals("")) {
                    message = "Please provide your phone number";
                }
                if (editTextEmail.getText().toString().equals("")) {
                    message = "Please provide your email";
                }
                if (editTextFullName.getText().toString().equals("")) {
                    message = "Please provide your full names";
                }
                if (message != null) {
                    final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                    fbCustomToast.setMsg(message);
                    // setLength(1) is given only to these missing-field toasts and to the
                    // server-message toast.
                    fbCustomToast.setLength(1);
                    fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }

            }


        });

        contentLayout = findViewById(R.id.contentLayout);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The division is done in double and truncated by the int cast.
        width = (int) ((double) size.x / 6.5);
        System.out.println("Width " + width + " height " + size.y);


        // Hides the keyboard, then opens a year-only picker limited to 1900 through currentYear
        // that starts on choosenYear. A pick writes the year text and updates choosenYear.
        PushDownAnim.setPushDownAnimTo(dob_year).setOnClickListener(v -> {
            hideKeyboard(SignUp.this);
            MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(SignUp.this,
                    (selectedMonth, selectedYear) -> {
                        dob_year.setText(Integer.toString(selectedYear));
                        choosenYear = selectedYear;
                    }, choosenYear, 0);
            builder.showYearOnly().setYearRange(1900, currentYear).build().show();
        });

        // Month-only picker opening on month index 3. selectedMonth is zero-based, so one is
        // added, and indices 0 to 8 get a leading zero: index 0 shows 01, index 8 shows 09, and
        // indices 9 to 11 show 10 to 12. The text is uploaded as dob_month.
        PushDownAnim.setPushDownAnimTo(dob_month).setOnClickListener(v -> {
            hideKeyboard(SignUp.this);
            MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(SignUp.this,
                    (selectedMonth, selectedYear) -> {
                        if (selectedMonth == 11 || selectedMonth == 10 || selectedMonth == 9) {
                            dob_month.setText(String.valueOf((selectedMonth + 1)));
                        } else {
                            dob_month.setText(String.format("0%s", String.valueOf((selectedMonth + 1))));
                        }
                    }, 3, 0);
            builder.showMonthOnly().build().show();
        });

        // Selecting female clears is_male_active and paints female with the red gender background
        // and white text. Male is reset to the plain background with theme-dependent text: white
        // in dark mode, black otherwise. The male handler mirrors this.
        PushDownAnim.setPushDownAnimTo(female).setOnClickListener(v -> {
            is_male_active = false;
            female.setTextColor(Color.parseColor("#ffffff"));
            female.setBackgroundResource(R.drawable.round_edittext_red_gender);

            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                male.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                male.setTextColor(Color.parseColor("#000000"));
            }

            male.setBackgroundResource(R.drawable.round_edittext_sign_up);
            gender = "Female";
        });

        PushDownAnim.setPushDownAnimTo(male).setOnClickListener(v -> {
            is_male_active = true;
            male.setTextColor(Color.parseColor("#ffffff"));
            male.setBackgroundResource(R.drawable.round_edittext_red_gender);

            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                female.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                female.setTextColor(Color.parseColor("#000000"));
            }
            female.setBackgroundResource(R.drawable.round_edittext_sign_up);
            gender = "Male";
        });

        // The phone field becomes touch-focusable again only when the picker is cancelled or
        // returns no number.
        PushDownAnim.setPushDownAnimTo(editTextPhone).setOnClickListener(v -> requestPhoneNumber());
        // Signatures are computed once here and reused by every upload.
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        signature = appSignatureHelper.getAppSignatures();


    }

    /**
     * Static, so any activity can be passed. When nothing has focus, a fresh View stands in so
     * there is a view to ask for a window token, avoiding a null dereference.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        view = view == null ? new View(activity) : view;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * True only when all eight inputs have non-empty text; whitespace-only text counts as filled.
     * The missing-field messages in the sign-up click mirror this list.
     */
    private boolean checkDetails() {
        return !editTextFullName.getText().toString().equals("") && !editTextEmail.getText().toString().equals("") &&
                !editTextPhone.getText().toString().equals("") && !dob_day.getText().toString().equals("") && !dob_month.getText().toString().equals("")
                && !dob_year.getText().toString().equals("") && !password.getText().toString().equals("")
                && !password_repeat.getText().toString().equals("");
    }

    /**
     * Sends the form as a POST to Constants.upload_user and routes the reply, which is parsed as
     * JSON with a sign_results array. Error 0 moves on to code entry, two fixed messages offer a
     * Log In snackbar, and anything else is shown as a toast. An empty body and a Volley error
     * both dismiss the loader and show a generic toast.
     */
    private void uploadDetails() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_user,
                response -> {
                    if (!response.isEmpty()) {
                        System.out.println("SSSS " + response);
                        JSONArray jsonArray = null;
                        String success = null;
                        String message = null;
                        String user_id = null;
                        String dob = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("sign_results");
                            // For each entry, error and message are read; when several entries
                            // exist, the last one's values win.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json_data = jsonArray.getJSONObject(i);
                                    success = json_data.getString("error");
                                    message = json_data.getString("message");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the string 0 in error counts as success. The body is then parsed a
                        // second time to read id and dob, again keeping the last entry's values.
                        if ("0".equals(success)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                jsonArray = jsonObject.getJSONArray("sign_results");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        user_id = json_data.getString("id");
                                        dob = json_data.getString("dob");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Stores the profile locally. The phone follows the same plus-sign
                            // rule as the request, package_bundle_id and is_active are written as
                            // fixed strings, and dob is the server's value rather than the form
                            // fields.
                            credentialsEditor.putString("name", editTextFullName.getText().toString().trim());
                            if (editTextPhone.getText().toString().contains("+")) {
                                System.out.println("}}}} Already has country code");
                                credentialsEditor.putString("phone", editTextPhone.getText().toString());
                            } else {
                                System.out.println("}}}} No country code");
                                credentialsEditor.putString("phone", ccp.getSelectedCountryCodeWithPlus() + editTextPhone.getText().toString());
                            }
                            credentialsEditor.putString("email", editTextEmail.getText().toString());
                            credentialsEditor.putString("dob", dob);
                            credentialsEditor.putString("country_code", ccp.getSelectedCountryCodeWithPlus());
                            credentialsEditor.putString("gender", gender);
                            credentialsEditor.putString("user_id", user_id);
                            credentialsEditor.putString("package_bundle_id", "4");
                            credentialsEditor.putString("is_active", "false");
                            credentialsEditor.apply();

                            // Shows which number the code is sent to, using the same joined phone
                            // string.
                            if (editTextPhone.getText().toString().contains("+")) {
                                System.out.println("}}}} Already has country code");
                                OTPLoaderDialog.phoneSent.setText(String.format("Sending OTP to %s.", editTextPhone.getText().toString()));
                            } else {
                                System.out.println("}}}} No country code");
                                OTPLoaderDialog.phoneSent.setText(String.format("Sending OTP to %s%s.", ccp.getSelectedCountryCodeWithPlus(), editTextPhone.getText().toString()));
                            }

                            // Underlines all of changeIt's existing text by wrapping it in a span.
                            SpannableString spanString = new SpannableString(OTPLoaderDialog.changeIt.getText().toString());
                            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                            OTPLoaderDialog.changeIt.setText(spanString);

                            // Fades the loader out; its end callback hides the loader and fades
                            // the code-entry layout in, which is set visible when that fade ends.
                            // The listener is attached right after startAnimation, which works
                            // because view animations begin on a later frame.
                            OTPLoaderDialog.loader_layout.startAnimation(OTPLoaderDialog.animationFadeOut);
                            OTPLoaderDialog.animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    OTPLoaderDialog.loader_layout.setVisibility(View.INVISIBLE);
                                    OTPLoaderDialog.otp_layout.startAnimation(OTPLoaderDialog.animationFadeIn);
                                    OTPLoaderDialog.animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            OTPLoaderDialog.otp_layout.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            System.out.println("SSSS " + response);
                            // The receiver gets this activity as its listener and is registered
                            // for SMS_RETRIEVED_ACTION only if not already registered, so a
                            // repeated success does not register it twice. The retriever starts
                            // after registration, so its broadcast has a receiver.
                            smsBroadcast.initOTPListener(SignUp.this);
                            intentFilter = new IntentFilter();
                            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                            if (!smsReceiverRegistered) {
                                registerReceiver(smsBroadcast, intentFilter);
                                smsReceiverRegistered = true;
                            }
                            startSMSListener();

                            // Shows the server's message on a green background.
                            final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                            fbCustomToast.setMsg(message);
                            fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_info));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_green));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            fbCustomToast.show();

                        } else if ("Account has been created.".equals(message)) {
                            OTPLoaderDialog.dismiss();
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.signup_parent), message, Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignUp.this, R.color.black));
                            TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                            snackTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            snackbar.setAction("Log In", view -> {
                                startActivity(new Intent(SignUp.this, LogIn.class));
                                Animatoo.animateFade(SignUp.this);
                            });
                            snackbar.show();
                        } else if ("Account already exists.".equals(message)) {
                            OTPLoaderDialog.dismiss();
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.signup_parent), message, Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignUp.this, R.color.black));
                            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            snackbar.setAction("Log In", view -> {
                                startActivity(new Intent(SignUp.this, LogIn.class));
                                Animatoo.animateFade(SignUp.this);
                            });
                            snackbar.show();
                        } else {
                            OTPLoaderDialog.dismiss();
                            final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                            fbCustomToast.setMsg(message != null ? message : "Something went wrong, please try again.");
                            fbCustomToast.setLength(1);
                            fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            fbCustomToast.show();
                        }

                    } else {
                        OTPLoaderDialog.dismiss();
                        final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                        fbCustomToast.setMsg("Something went wrong, please try again.");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        fbCustomToast.show();
                    }
                }, volleyError -> {
            // Volley network or HTTP failure, reached once the retry policy is exhausted.
            System.out.println("volleyError response " + volleyError.getMessage());
            OTPLoaderDialog.dismiss();
            final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
            fbCustomToast.setMsg("Failed, please try again.");
            fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_cancel_white));
            fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_black));
            fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            fbCustomToast.show();
        }) {
            // Volley calls this while building the request body, so values are read from the views
            // when the request is sent, not when it is created. Hashtable rejects null values, so
            // every value put here must be non-null.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("name", editTextFullName.getText().toString().trim());
                params.put("email", editTextEmail.getText().toString());
                if (editTextPhone.getText().toString().contains("+")) {
                    params.put("phone", editTextPhone.getText().toString());
                } else {
                    params.put("phone", ccp.getSelectedCountryCodeWithPlus() + editTextPhone.getText().toString());
                }
                params.put("country_code", ccp.getSelectedCountryCodeWithPlus());
                params.put("gender", gender);
                params.put("password", password.getText().toString());
                params.put("dob_month", dob_month.getText().toString());
                params.put("dob_day", dob_day.getText().toString());
                params.put("dob_year", dob_year.getText().toString());
                // Device details from android.os.Build, followed by the app signatures, the
                // default time zone ID and version_number, which joins versionCode and versionName
                // with a hyphen.
                params.put("model",Build.MODEL);
                params.put("build_id",Build.ID);
                params.put("manufacturer",Build.MANUFACTURER);
                params.put("brand",Build.BRAND);
                params.put("type",Build.TYPE);
                params.put("user",Build.USER);
                params.put("base",String.valueOf(Build.VERSION_CODES.BASE));
                params.put("incremental",(String.valueOf(Build.VERSION.INCREMENTAL)));
                params.put("sdk",String.valueOf(Build.VERSION.SDK_INT));
                params.put("board",Build.BOARD);
                params.put("host",(String.valueOf(Build.HOST)));
                params.put("fingerprint", Build.FINGERPRINT);
                params.put("code", Build.VERSION.RELEASE);
                params.put("signature", String.valueOf(signature));
                params.put("timezone",TimeZone.getDefault().getID());
                params.put("version_number",versionCode + "-" + version);
                System.out.println("PHONE DETAILS MODEL: "+Build.MODEL);
                System.out.println("PHONE DETAILS ID: "+Build.ID);
                System.out.println("PHONE DETAILS Manufacture: "+Build.MANUFACTURER);
                System.out.println("PHONE DETAILS brand: "+Build.BRAND);
                System.out.println("PHONE DETAILS type: "+Build.TYPE);
                System.out.println("PHONE DETAILS user: "+Build.USER);
                System.out.println("PHONE DETAILS BASE: "+(Build.VERSION_CODES.BASE));
                System.out.println("PHONE DETAILS INCREMENTAL "+Build.VERSION.INCREMENTAL);
                System.out.println("PHONE DETAILS SDK  "+Build.VERSION.SDK_INT);
                System.out.println("PHONE DETAILS BOARD: "+Build.BOARD);
                System.out.println("PHONE DETAILS BRAND "+Build.BRAND);
                System.out.println("PHONE DETAILS HOST "+Build.HOST);
                System.out.println("PHONE DETAILS FINGERPRINT: "+Build.FINGERPRINT);
                System.out.println("PHONE DETAILS Version Code: "+Build.VERSION.RELEASE);
                return params;
            }
        };

        // The request queue is built on the first upload and reused until the activity is destroyed.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(SignUp.this);
        }
        // Timeout and retry count come from Constants, and the default backoff multiplier grows
        // the timeout on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Starts the Play services SMS retriever; a matching message or a timeout arrives as
     * SMS_RETRIEVED_ACTION at smsBroadcast, registered just before this call. The success and
     * failure listeners report only whether listening began.
     */
    private void startSMSListener() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                fbCustomToast.setMsg("Listening for OTP SMS started.");
                fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_info));
                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_green));
                fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fbCustomToast.show();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
                fbCustomToast.setMsg("Failed to start listening for OTP.");
                fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_info));
                fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton));
                fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                fbCustomToast.show();
            }
        });
    }

    /**
     * Exact, case-sensitive comparison without trimming, so a trailing space in only one field
     * fails the match.
     */
    private boolean doPasswordsMatch() {
        return password.getText().toString().equals(password_repeat.getText().toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the intro on the first window focus gain, when layout is done and
        // getLocationOnScreen gives real coordinates.
        if (hasFocus && !hasAnimationStarted) {
            hasAnimationStarted = true;
            // logo_y holds the logo's screen y and logo_x its screen x.
            int[] location = new int[]{0, 0};
            mainlogo.getLocationOnScreen(location);
            int logo_y = location[1];
            int logo_x = location[0];

            // The logo moves from its current position to x 42 and y 49 in pixels while shrinking
            // to half size, with all four animators running together for one second.
            ObjectAnimator animYDown = ObjectAnimator.ofFloat(mainlogo,
                    "y", logo_y, 49);
            ObjectAnimator animXDown = ObjectAnimator.ofFloat(mainlogo,
                    "x", logo_x, 42);
            animYDown.setDuration(1000);
            animXDown.setDuration(1000);

            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mainlogo, "scaleX", .5f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mainlogo, "scaleY", .5f);
            scaleDownX.setDuration(1000);
            scaleDownY.setDuration(1000);

            scaleDown = new AnimatorSet();
            scaleDown.play(animYDown).with(animXDown).with(scaleDownX).with(scaleDownY);
            scaleDown.start();
            // When the logo set ends, contentLayout is made visible and slid to x 0 over 750 ms.
            // The listener is added after start but before the set can end.
            scaleDown.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation1) {
                    contentLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(contentLayout,
                            "x", 0);
                    anim.setDuration(750);
                    anim.start();
                }
            });
        }
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Publishes connectivity to Constants.is_internet for the sign-up click. A loss increments
        // disconnectCount and shows an indefinite snackbar with a Dismiss action. A reconnect
        // shows a short green snackbar only if a loss was seen earlier.
        Constants.is_internet = isConnected;
        if (!isConnected) {
            disconnectCount++;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.signup_parent), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignUp.this, R.color.black));
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.setAction("Dismiss", view -> {
                snackbar.dismiss();
            });
            snackbar.show();
        } else {
            if (disconnectCount > 0) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.signup_parent), "Yaay,back online!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignUp.this, R.color.green));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                snackbar.show();
            }
        }
    }

    /**
     * Phone counterpart of the email picker in onCreate: it builds a client, requests a
     * phone-number hint, launches the picker under RESOLVE_HINT and disconnects. The chosen number
     * arrives in onActivityResult.
     */
    protected void requestPhoneNumber() {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(SignUp.this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(SignUp.this)
                .addOnConnectionFailedListener(SignUp.this)
                .build();
        apiClient.connect();

        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent mIntent = Auth.CredentialsApi.getHintPickerIntent(
                apiClient, hintRequest);
        try {
            startIntentSenderForResult(mIntent.getIntentSender(), RESOLVE_HINT,
                    null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        apiClient.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESOLVE_HINT) {
            if (resultCode == RESULT_OK) {
                // A picked number is written as returned; if it contains a plus sign, the upload
                // and the saved phone use it as-is instead of prefixing the picker's code.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {
                    mobNumber = credential.getId();
                    editTextPhone.setText(mobNumber);
                    System.out.println("mobNumber " + mobNumber);
                    if (mobNumber.equals(""))
                        editTextPhone.setFocusableInTouchMode(true);
                } else {
                    editTextPhone.setFocusableInTouchMode(true);
                }
            } else {
                // The user canceled the hint dialog
                editTextPhone.setFocusableInTouchMode(true);
                // The field is focused and the keyboard shown so the number can be typed by hand.
                editTextPhone.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextPhone, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        if (requestCode == EMAIL_HINT) {
            if (resultCode == RESULT_OK) {
                // The chosen account email replaces the field text; on cancel the email field
                // becomes touch-focusable.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                editTextEmail.setText(credential.getId());
                if (credential.getId().equals("")) {
                    editTextPhone.setFocusableInTouchMode(true);
                }
            } else {
                editTextEmail.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * These GoogleApiClient callbacks are required by the builders in the hint-picker code and
     * take no action; the picker intent is requested right after connect without waiting for
     * onConnected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Called through SMSReceiver when a code arrives. The receiver is unregistered first, then the
     * first four characters go into the four boxes, so 4821 fills 4, 8, 2 and 1. The code must
     * hold at least four characters, and any further characters are ignored.
     */
    @Override
    public void onOTPReceived(String otp) {
        unregisterSmsReceiver();
        final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
        fbCustomToast.setMsg("We have received otp.");
        fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_info));
        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_green));
        fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
        fbCustomToast.show();
        System.out.println("OTP received");
        OTPLoaderDialog.one_otp.setText(String.valueOf(otp.charAt(0)));
        OTPLoaderDialog.two_otp.setText(String.valueOf(otp.charAt(1)));
        OTPLoaderDialog.three_otp.setText(String.valueOf(otp.charAt(2)));
        OTPLoaderDialog.four_otp.setText(String.valueOf(otp.charAt(3)));
    }

    /**
     * Called on retriever timeout: unregisters the receiver and reports the timeout, leaving the
     * code boxes unchanged.
     */
    @Override
    public void onOTPTimeOut() {
        unregisterSmsReceiver();
        final FBCustomToast fbCustomToast = new FBCustomToast(SignUp.this);
        fbCustomToast.setMsg("SMS retriever API Timeout.");
        fbCustomToast.setIcon(ContextCompat.getDrawable(SignUp.this, R.drawable.ic_info));
        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(SignUp.this, R.drawable.home_roundedbutton_green));
        fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
        fbCustomToast.show();
    }

    /**
     * Before super.onDestroy, releases what onCreate and uploadDetails acquired: the connectivity
     * listener, the SMS receiver if still registered, and the request queue if one was created.
     */
    @Override
    protected void onDestroy() {
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        unregisterSmsReceiver();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The flag makes this callable from onOTPReceived, onOTPTimeOut and onDestroy in any order,
     * because Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiverRegistered) {
            unregisterReceiver(smsBroadcast);
            smsReceiverRegistered = false;
        }
    }
}
