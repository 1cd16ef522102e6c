/*
 * Signs a user in against a server and, when the server reports that the account is not activated,
 * asks for a fresh OTP and reads it from an incoming SMS. onCreate applies the saved theme, wires
 * the buttons and opens Home at once when the "logged_in" preference is "true"; the log-in button
 * shows a loader dialog and calls checkCredentials, whose Volley response either stores the user
 * fields in shared preferences or shows a snackbar or toast. The "Resend OTP" snackbar action
 * opens an OTPLoaderDialog and calls resendOtp, which on success starts the SMS Retriever and
 * registers an SMSReceiver that onOTPReceived and onOTPTimeOut unregister again. Connectivity
 * callbacks keep the shared Constants.is_internet flag that the log-in button reads, and onDestroy
 * removes the listener, the receiver and the request queue.
 */
package com.ixledor.application.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.LoaderDialogGeneral;
import com.ixledor.application.dialogs.OTPLoaderDialog;
import com.ixledor.application.receivers.SMSReceiver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the connectivity listener registered in onCreate and the OTP listener
 * handed to the SMS receiver in resendOtp, so several methods below are called from outside rather
 * than from its own code.
 */
public class LogIn extends AppCompatActivity implements InternetConnectivityListener, SMSReceiver.OTPReceiveListener {

    Button login, signUp;
    TextView showPasswords, forgotPassword;
    EditText editTextEmail, editTextPassword;
    /**
     * Editor over the CredentialsPrefs file; values put through it are only written when apply()
     * runs, which happens once on each successful log-in in checkCredentials.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Built anew on each log-in click and dismissed by both Volley callbacks in checkCredentials,
     * so those callbacks rely on a click having set it before the request was sent.
     */
    private LoaderDialogGeneral loaderDialogGeneral;
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Counts lost connections; while it is still zero a "connected" callback shows nothing, so the
     * back-online snackbar appears only after at least one disconnect.
     */
    int disconnectCount = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog pd;
    private SMSReceiver smsBroadcast;
    /**
     * Tracks whether smsBroadcast is currently registered, so that each unregisterReceiver call is
     * matched with one registerReceiver call.
     */
    private boolean smsReceiverRegistered;
    /**
     * The field has the same name as its type, and Java resolves a simple name to the variable
     * first, so expressions such as OTPLoaderDialog.phoneSent below read this instance. It is set
     * only by the "Resend OTP" action, which always runs before resendOtp and before the receiver
     * can call back.
     */
    OTPLoaderDialog OTPLoaderDialog;
    private android.content.IntentFilter intentFilter;
    /**
     * App signature strings computed once in onCreate and sent by resendOtp in their list text
     * form.
     */
    private ArrayList<String> signature;
    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use and reuses it afterwards, so both requests share one
     * queue; the field can still be null in onDestroy when no request was ever sent, which is why
     * onDestroy checks it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //INITIALIZING SHARED PREFERENCE VARIABLES
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // Preferences are loaded before anything else because the dark-mode flag read from them
        // picks the theme below.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        //CHECKING IF DARK MODE IS ENABLED AND HANDLING ACCORDINGLY
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        // setTheme above must run before the layout is inflated here, since views take their
        // styling from the theme active at inflation time.
        setContentView(R.layout.activity_log_in);
        //SETTING UP STATUS BARS COLORS
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // setStatusBarColor and setNavigationBarColor exist from API 21, and the
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is what lets the window paint those bars; the
            // dark branch colours both bars, the light branch only the status bar.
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
        //INITIALIZING FIREBASE ANALYTICS
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //INITIALIZING FOR INTERNET CONNECTIVITY AVAILABILITY CHECKS
        InternetAvailabilityChecker.init(this);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        // The checker keeps this activity as a listener until onDestroy removes it.
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
        //INITIALIZING ALL XML ELEMENT
        login = findViewById(R.id.buttonLogIn);
        signUp = findViewById(R.id.signUp);
        showPasswords = findViewById(R.id.showPasswords);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        forgotPassword = findViewById(R.id.forgotPassword);
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        //GETTING CREDENTIALS SHARED PREFERENCES AND CHECKING IF USER IS LOGGED IN
        String logged_in = Constants.credentialsSharedPreferences.getString("logged_in", "0");
        assert logged_in != null;
        //CONDITION THAT LOGS IN USER
        if (logged_in.equals("true")) {
            // Only the exact string "true" forwards the user; the default "0" keeps them here. The
            // activity is not finished, so the rest of onCreate still wires the views and LogIn
            // stays in the back stack beneath Home.
            Intent logInIntent = new Intent(LogIn.this, Home.class);
            startActivity(logInIntent);
        }
        //SETTING CLICK EVENT TO forgotPassword TEXT VIEW
        PushDownAnim.setPushDownAnimTo(forgotPassword)
                .setOnClickListener(v -> startActivity(new Intent(LogIn.this, ForgotPassword.class)));
        //SETTING CLICK EVENT TO showPasswords TEXT VIEW
        PushDownAnim.setPushDownAnimTo(showPasswords).setOnClickListener(v -> {
            // The current label is compared with the two string resources to know which state the
            // field is in: a null transformation shows the password as plain text, a
            // PasswordTransformationMethod masks it again. If the label matches neither string,
            // nothing is toggled but the cursor is still moved.
            if (showPasswords.getText().toString().equals(LogIn.this.getResources().getString(R.string.show_password))) {
                showPasswords.setText(LogIn.this.getResources().getString(R.string.hide_password));
                editTextPassword.setTransformationMethod(null);
            } else if (showPasswords.getText().toString().equals(LogIn.this.getResources().getString(R.string.hide_password))) {
                showPasswords.setText(LogIn.this.getResources().getString(R.string.show_password));
                editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
            }
            // Puts the cursor after the last character again once the transformation has been
            // swapped, so typing continues at the end of the password.
            editTextPassword.setSelection(editTextPassword.getText().length());
            int position = editTextPassword.getText().length();
            Selection.setSelection(editTextPassword.getText(), position);
        });
        //SETTING CLICK EVENT TO VALIDATE CREDENTIALS
        PushDownAnim.setPushDownAnimTo(login).setOnClickListener(v -> {
            // Constants.is_internet is written by onInternetConnectivityChanged, so this check
            // reflects the last state the connectivity checker reported.
            if (Constants.is_internet) {
                loaderDialogGeneral = new LoaderDialogGeneral(LogIn.this, "Logging in...");
                Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                loaderDialogGeneral.show();
                // The loader cannot be cancelled by the user, so it stays up until one of the two
                // Volley callbacks in checkCredentials dismisses it.
                loaderDialogGeneral.setCancelable(false);
                if (loaderDialogGeneral.isShowing()) {
                    checkCredentials();
                }
            } else {
                // LENGTH_INDEFINITE keeps the message on screen until its Dismiss action is tapped
                // or another snackbar replaces it.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.login_parent), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(LogIn.this, R.color.black));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                snackbar.setAction("Dismiss", view -> snackbar.dismiss());
                snackbar.show();
            }
        });
        //SETTING CLICK EVENT TO signUp BUTTON
        PushDownAnim.setPushDownAnimTo(signUp).setOnClickListener(v -> {
            Intent signUpIntent = new Intent(LogIn.this, SignUp.class);
            startActivity(signUpIntent);
            Animatoo.animateFade(LogIn.this);
        });
        //INITIALIZING CUSTOM FONTS
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
        login.setTypeface(myCustomFont);
        //INITIALIZING APPSIGNATURE HELPER AND SMS RECEIVER
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        signature = appSignatureHelper.getAppSignatures();
        // The receiver is only created here; it is registered later by resendOtp, once an OTP has
        // been requested.
        smsBroadcast = new SMSReceiver();
    }
    //FUNCTION FOR VALIDATING USER CREDENTIALS
    private void checkCredentials() {
        // Posts the form fields built in getParams and expects a body shaped like
        // {"user":[{"login":...,"message":...,"id":...,...}]}; Volley runs both callbacks on the
        // main thread, so they can touch the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.login_user,
                response -> {
                    // Dismissing first means every branch below runs with the loader already
                    // closed.
                    loaderDialogGeneral.dismiss();
                    //CHECKING IF RESPONSE IS NOT EMPTY
                    if (!response.isEmpty()) {
                        System.out.println("SSSS " + response);
                        //DECLARING VARIABLES THAT HOLDS USER RESPONSE VALUES
                        String login = null, message = null;
                        //TRYING TO FETCH DATA FROM SERVER
                        try {//CREATING A JSONOBJECT TO FETCH ARRAY VALUES FROM OUR JSON
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray user = jsonObject.getJSONArray("user");
                            // The loop keeps the values of the last element only. If the array is
                            // empty, a key is missing or the body is not JSON, login stays null
                            // and the "Incorrect credentials" toast is shown. For example
                            // {"user":[{"login":"invalid","message":"Account not activated"}]}
                            // leaves login "invalid" and leads to the Resend OTP snackbar.
                            if (user.length() > 0) {
                                for (int i = 0; i < user.length(); i++) {
                                    JSONObject object = user.getJSONObject(i);
                                    login = object.getString("login");
                                    message = object.getString("message");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //CHECKING IF DATA IS NOT NULL AND PERFORMING USER VERIFICATION
                        if (login != null) {
                            if (login.equals("valid")) { //TRYING TO FETCH USER DETAILS AND PUTTING IN SHARED PREFERENCES
                                try {//CREATING A JSONOBJECT TO FETCH ARRAY VALUES FROM OUR JSON
                                    // The same response is parsed a second time to copy id, name,
                                    // email, phone_number, gender and dob into the preference keys
                                    // user_id, name, email, phone, gender and dob. If a key is
                                    // missing, the exception ends the copy at that point, yet the
                                    // values already put and the flags below are still written.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray userDetails = jsonObject.getJSONArray("user");
                                    if (userDetails.length() > 0) {
                                        for (int i = 0; i < userDetails.length(); i++) {
                                            JSONObject object = userDetails.getJSONObject(i);
                                            credentialsEditor.putString("user_id", object.getString("id"));
                                            credentialsEditor.putString("name", object.getString("name"));
                                            credentialsEditor.putString("email", object.getString("email"));
                                            credentialsEditor.putString("phone", object.getString("phone_number"));
                                            credentialsEditor.putString("gender", object.getString("gender"));
                                            credentialsEditor.putString("dob", object.getString("dob"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                credentialsEditor.putString("is_active", "true");
                                // Storing "true" under logged_in is what makes onCreate open Home
                                // directly on a later launch; apply() writes the file in the
                                // background without blocking this callback.
                                credentialsEditor.putString("logged_in", "true");
                                credentialsEditor.putString("user_pic","");
                                credentialsEditor.apply();
                                Intent LogInIntent = new Intent(LogIn.this, Home.class);
                                startActivity(LogInIntent);
                                Animatoo.animateFade(LogIn.this);
                            } else {
                                assert message != null;
                                // The server message is matched by exact text: three known
                                // messages get a snackbar with its own action, and any other
                                // message is shown as it is in a toast.
                                if (message.equals("Account does not exist")) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.login_parent), message, Snackbar.LENGTH_INDEFINITE);
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ContextCompat.getColor(LogIn.this, R.color.black));
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                    snackbar.setAction("Sign Up", view -> {
                                        Intent signUpIntent = new Intent(LogIn.this, SignUp.class);
                                        startActivity(signUpIntent);
                                        Animatoo.animateFade(LogIn.this);
                                    });
                                    snackbar.show();
                                } else if (message.equals("Account not activated")) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.login_parent), message, Snackbar.LENGTH_INDEFINITE);
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ContextCompat.getColor(LogIn.this, R.color.black));
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                    snackbar.setAction("Resend OTP", view -> {
                                        // The dialog is created before resendOtp runs because both
                                        // of resendOtp's callbacks and onOTPReceived read it; the
                                        // snackbar is dismissed and the request sent only once the
                                        // dialog reports that it is showing.
                                        OTPLoaderDialog = new OTPLoaderDialog(LogIn.this,"Resending OTP...");
                                        Objects.requireNonNull(OTPLoaderDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                                        OTPLoaderDialog.show();
                                        OTPLoaderDialog.setCancelable(false);
                                        if (OTPLoaderDialog.isShowing()){
                                            snackbar.dismiss();
                                            resendOtp();
                                        }
                                    });
                                    snackbar.show();
                                }else if (message.equals("Inactivated Account")) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.login_parent), message, Snackbar.LENGTH_INDEFINITE);
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ContextCompat.getColor(LogIn.this, R.color.black));
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                    snackbar.setAction("Customer Care", view -> {

                                    });
                                    snackbar.show();
                                } else {
                                    FBCustomToast toast = new FBCustomToast(this);
                                    toast.setMsg(message);
                                    toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                    toast.show();
                                }
                            }
                        } else {
                            // Reached when the response had text but no "login" value could be
                            // read from it.
                            FBCustomToast toast = new FBCustomToast(this);
                            toast.setMsg("Incorrect credentials");
                            toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();
                        }
                    } else {
                        // Reached when the server answered with an empty body.
                        FBCustomToast toast = new FBCustomToast(this);
                        toast.setMsg("Incorrect credentials");
                        toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                        toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                        toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        toast.show();
                    }
                },
                error -> {
                    // Volley calls this on a transport failure, on a timeout once its retries are
                    // used up, or on an error HTTP status; the loader is closed here as well so
                    // the screen is not left blocked.
                    error.printStackTrace();
                    loaderDialogGeneral.dismiss();
                    FBCustomToast toast = new FBCustomToast(this);
                    toast.setMsg("Failed, please try again.");
                    toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }) {
            //PARAMETERS THAT WILL BE SENT TO PERFORM VALIDATIONS
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so the email and
                // password are read at send time and trimmed. user_id falls back to "0" when no
                // earlier log-in has stored one, and the remaining entries describe the device
                // from android.os.Build.
                final Map<String, String> params = new Hashtable<>();
                params.put("email", editTextEmail.getText().toString().trim());
                params.put("password", editTextPassword.getText().toString().trim());
                String user_id = Constants.credentialsSharedPreferences.getString("user_id", "0");
                assert user_id != null;
                params.put("user_id", user_id);
                params.put("model", Build.MODEL);
                params.put("build_id", Build.ID);
                params.put("manufacturer", Build.MANUFACTURER);
                params.put("brand", Build.BRAND);
                params.put("type", Build.TYPE);
                params.put("user", Build.USER);
                params.put("base", String.valueOf(android.os.Build.VERSION_CODES.BASE));
                params.put("incremental", Build.VERSION.INCREMENTAL);
                params.put("sdk",  String.valueOf(Build.VERSION.SDK_INT));
                params.put("board", Build.BOARD);
                params.put("host", Build.HOST);
                params.put("fingerprint", Build.FINGERPRINT);
                params.put("code", Build.VERSION.RELEASE);
                System.out.println("PHONE DETAILS MODEL: " + Build.MODEL);
                System.out.println("PHONE DETAILS ID: " + Build.ID);
                System.out.println("PHONE DETAILS Manufacture: " + Build.MANUFACTURER);
                System.out.println("PHONE DETAILS brand: " + Build.BRAND);
                System.out.println("PHONE DETAILS type: " + Build.TYPE);
                System.out.println("PHONE DETAILS user: " + Build.USER);
                System.out.println("PHONE DETAILS BASE: " + android.os.Build.VERSION_CODES.BASE);
                System.out.println("PHONE DETAILS INCREMENTAL " + Build.VERSION.INCREMENTAL);
                System.out.println("PHONE DETAILS SDK  " + Build.VERSION.SDK_INT);
                System.out.println("PHONE DETAILS BOARD: " + Build.BOARD);
                System.out.println("PHONE DETAILS BRAND " + Build.BRAND);
                System.out.println("PHONE DETAILS HOST " + Build.HOST);
                System.out.println("PHONE DETAILS FINGERPRINT: " + Build.FINGERPRINT);
                System.out.println("PHONE DETAILS Version Code: " + Build.VERSION.RELEASE);
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        // The timeout grows by the backoff multiplier on each retry; with the default multiplier
        // of 1 it doubles, so if TIMEOUT_MS were 3000 and MAX_RETRIES 2, the three attempts would
        // wait 3000, 6000 and 12000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    //FUNCTION THAT TRIGGERS RESENDING OTP METHOD
    private void resendOtp() {
        // Posts the stored phone, user_id and app signatures and expects
        // {"sign_results":[{"error":...,"message":...}]}. Unlike checkCredentials, the success
        // path leaves the OTP dialog open and switches it from its loader view to its OTP entry
        // view; only the error callback dismisses it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.resend_otp,
                response -> {
                    //CHECKING IF RESPONSE IS NOT EMPTY
                    if (!response.isEmpty()) {
                        System.out.println("SSSS " + response);
                        //DECLARING VARIABLES THAT HOLDS USER RESPONSE VALUES
                        String error = null, message = null;
                        //TRYING TO FETCH DATA FROM SERVER
                        try {//CREATING A JSONOBJECT TO FETCH ARRAY VALUES FROM OUR JSON
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray user = jsonObject.getJSONArray("sign_results");
                            if (user.length() > 0) {
                                // As in checkCredentials, only the last array element counts; a
                                // parse failure leaves error null.
                                for (int i = 0; i < user.length(); i++) {
                                    JSONObject object = user.getJSONObject(i);
                                    error = object.getString("error");
                                    message = object.getString("message");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Writing the literal first means a null error, from a failed parse, goes
                        // to the else branch instead of throwing. An error of "0" is success; any
                        // other value, such as "1", shows the server message in a black toast.
                        if ("0".equals(error)) {
                            // The phone comes from preferences written by an earlier successful
                            // log-in and falls back to "0"; a stored "12345" would read "Sending
                            // OTP to 12345.".
                            OTPLoaderDialog.phoneSent.setText(String.format("Sending OTP to %s%s", Constants.credentialsSharedPreferences.getString("phone", "0"), "."));
                            SpannableString content = new SpannableString(OTPLoaderDialog.changeIt.getText().toString());
                            // The span covers the whole text of changeIt, from index 0 to its
                            // length, so the entire label is underlined.
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            OTPLoaderDialog.changeIt.setText(content);
                            // Two chained fades: when the loader layout has faded out it is made
                            // invisible, then the OTP layout fades in and is made visible when
                            // that animation ends.
                            OTPLoaderDialog.loader_layout.startAnimation(OTPLoaderDialog.animationFadeOut);
                            OTPLoaderDialog.animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // INVISIBLE rather than GONE keeps the loader's space in the
                                    // layout, so the OTP layout fading in over it does not shift.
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
                            FBCustomToast toast = new FBCustomToast(this);
                            toast.setMsg(message);
                            toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_info));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_green));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();
                            // Play services begins waiting for the SMS here; the receiver
                            // registered just below is what hands the message to this activity.
                            startSMSListener();
                            //SETTING THIS ACTIVITY AS THE OTP LISTENER OF THE SMS RECEIVER
                            smsBroadcast.initOTPListener(this);
                            //INITIALIZING INTENT FILTER
                            intentFilter = new android.content.IntentFilter();
                            //SPECIFYING INTENT FILTER ACTION
                            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                            //REGISTERING INTENT
                            if (!smsReceiverRegistered) {
                                registerReceiver(smsBroadcast, intentFilter);
                                smsReceiverRegistered = true;
                            }
                        } else {
                            FBCustomToast toast = new FBCustomToast(this);
                            toast.setMsg(message);
                            toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();
                        }
                    } else {
                        // An empty body is treated as a failure; the OTP dialog stays open in this
                        // case.
                        System.out.println("SSSS " + response);
                        FBCustomToast toast = new FBCustomToast(this);
                        toast.setMsg("Failed, please try again.");
                        toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                        toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                        toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        toast.show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    // Only this error path closes the OTP dialog; the other branches leave it on
                    // screen.
                    OTPLoaderDialog.dismiss();
                    FBCustomToast toast = new FBCustomToast(this);
                    toast.setMsg("Failed, please try again.");
                    toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }) {
            //PARAMETERS THAT WILL BE SENT TO PERFORM VALIDATIONS
            @Override
            protected Map<String, String> getParams() {

                // Missing preferences are sent as "0". The signature list is sent through its
                // toString form, so a list holding h1 and h2 is sent as "[h1, h2]".
                final Map<String, String> params = new Hashtable<>();
                params.put("phone",  Constants.credentialsSharedPreferences.getString("phone", "0"));
                params.put("user_id",  Constants.credentialsSharedPreferences.getString("user_id", "0"));
                params.put("signature", String.valueOf(signature));
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        // 3000 ms timeout and no retries, so a slow answer does not make the server send another
        // OTP SMS.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    private void startSMSListener() {
        // Starts the Play services SMS Retriever for this app; the returned task only reports
        // whether listening began, and the OTP itself arrives later through the receiver, so both
        // listeners here just show a toast.
        Task<Void> task = SmsRetriever.getClient(LogIn.this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                FBCustomToast toast = new FBCustomToast(LogIn.this);
                toast.setMsg("Listening for OTP SMS started.");
                toast.setIcon(ContextCompat.getDrawable(LogIn.this,R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(LogIn.this,R.drawable.home_roundedbutton_green));
                toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                toast.show();
            }
        });
        // A failed start is reported with a toast only; the receiver registered by resendOtp stays
        // registered until a callback or onDestroy removes it.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                FBCustomToast toast = new FBCustomToast(LogIn.this);
                toast.setMsg("Failed to start listening for OTP.");
                toast.setIcon(ContextCompat.getDrawable(LogIn.this,R.drawable.ic_info));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(LogIn.this,R.drawable.home_roundedbutton));
                toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                toast.show();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connectivity checker is shared through getInstance, so the listener has to be
        // removed here or it would keep calling this destroyed activity.
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        unregisterSmsReceiver();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so no further requests from this
            // activity are processed.
            requestQueue.stop();
        }
    }
    //FUNCTION TO HANDLE INTERNET CONNECTION CHANGES
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // This is the flag the log-in button checks before it sends checkCredentials.
        Constants.is_internet = isConnected;
        if (!isConnected) {
            disconnectCount++;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.login_parent), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.setAction("Dismiss", view -> snackbar.dismiss());
            snackbar.show();
        } else if (disconnectCount > 0) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.login_parent), "Yaay,back online!", Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.show();
        }
    }

    /**
     * Expects an OTP of at least four characters and puts one character in each of the four boxes;
     * for "4827" the boxes get 4, 8, 2 and 7. Characters after the fourth are ignored, and charAt
     * throws StringIndexOutOfBoundsException for a shorter string. The receiver is unregistered
     * first so that a later resend can register it again.
     */
    @Override
    public void onOTPReceived(String otp) {
        //THE RECEIVER WAS REGISTERED ON THIS CONTEXT, SO IT IS UNREGISTERED HERE TOO
        unregisterSmsReceiver();
        FBCustomToast toast = new FBCustomToast(this);
        toast.setMsg("We have received otp.");
        toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_info));
        toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_green));
        toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
        toast.show();
        // OTPLoaderDialog is set at this point because the receiver is only registered from
        // resendOtp, which runs after the "Resend OTP" action has created the dialog.
        OTPLoaderDialog.one_otp.setText(String.valueOf(otp.charAt(0)));
        OTPLoaderDialog.two_otp.setText(String.valueOf(otp.charAt(1)));
        OTPLoaderDialog.three_otp.setText(String.valueOf(otp.charAt(2)));
        OTPLoaderDialog.four_otp.setText(String.valueOf(otp.charAt(3)));
    }

    @Override
    public void onOTPTimeOut() {
        // A timeout stops listening for the SMS, shows a toast and leaves the OTP dialog as it is.
        unregisterSmsReceiver();
        FBCustomToast toast = new FBCustomToast(this);
        toast.setMsg("SMS retriever API Timeout.");
        toast.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_info));
        toast.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.home_roundedbutton_green));
        toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
        toast.show();
    }

    /**
     * Safe to call more than once: onOTPReceived, onOTPTimeOut and onDestroy all call it, and the
     * flag makes every call after the first do nothing until the receiver is registered again.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiverRegistered) {
            unregisterReceiver(smsBroadcast);
            smsReceiverRegistered = false;
        }
    }
}
