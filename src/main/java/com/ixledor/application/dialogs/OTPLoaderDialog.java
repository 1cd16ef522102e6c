/*
 * Shows a dialog that plays a looping loader animation and collects a four-digit one-time code
 * typed into four single-character boxes, moving focus from box to box as digits arrive. Tapping
 * the thumbs-up plays its animation, and only when that animation ends does the dialog post the
 * joined code to Constants.validate_otp. A "valid" reply marks the stored credentials as active
 * and logged in, then opens ConfirmTerms. The change and resend links clear the boxes and reveal a
 * phone field, whose button posts to Constants.resend_otp after saving the edited number. Every
 * request reads the shared preferences and editor held in Constants, and onCreate sets both before
 * any listener can fire.
 */
package com.ixledor.application.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.AppSignatureHelper;
import com.ixledor.application.activity.ConfirmTerms;
import com.ixledor.application.activity.GenericContactUs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that verifies the code sent by text message; it handles its own clicks for the thumbs-up
 * and cancel views.
 */
public class OTPLoaderDialog extends Dialog implements View.OnClickListener {
    public static final int REQUEST_PHONE_CALL = 3;
    public Dialog dialog;
    LottieAnimationView loader;
    RelativeLayout thumb_up;
    LottieAnimationView thumb_up_animated;
    public Animation animationFadeOut;
    public TextView loader_message;
    public RelativeLayout loader_layout;
    public RelativeLayout otp_layout;
    public Animation animationFadeIn;
    public EditText one_otp;
    public EditText two_otp;
    public EditText three_otp;
    public EditText four_otp;
    private Activity activity;
    private String message;
    public Button resendOtpButton;
    public TextView resendOtp;
    public TextView phoneSent;
    public EditText editTextPhone;
    public RelativeLayout rootLayout;
    public RelativeLayout resendLayout;
    public TextView changeIt;
    public TextView callText;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled at the end of onCreate from AppSignatureHelper. resendOtp sends it as the list's
     * String.valueOf text, for example "[abc]" for a single entry.
     */
    private ArrayList<String> signature;


    /**
     * Only stores the host activity and the loader text; every view field stays null until
     * onCreate runs when the dialog is first shown.
     */
    public OTPLoaderDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_dialog_layout);

        // Points the shared Constants preferences and editor at CredentialsPrefs so the phone text
        // below can read them; the same pair is assigned again after the loader setup.
        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        Constants.credentialsEditor = Constants.credentialsSharedPreferences.edit();

        otp_layout = findViewById(R.id.otp_layout);
        loader_layout = findViewById(R.id.loader_layout);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        changeIt = findViewById(R.id.changeIt);
        phoneSent = findViewById(R.id.phoneSent);
        callText = findViewById(R.id.callText);
        // Uses the stored phone, or nothing after "to" when no phone has been saved yet.
        phoneSent.setText(String.format("Sending OTP to %s.", Constants.credentialsSharedPreferences.getString("phone", "")));

        // Hides the sent notice, clears all four boxes and refocuses the first so a new code
        // starts from the left, then shows the resend panel prefilled with the stored phone, or
        // "0" when none is stored. The boxes are only assigned further down, which is fine because
        // this runs on a click after onCreate has finished.
        PushDownAnim.setPushDownAnimTo(changeIt)
                .setOnClickListener((View v) -> {
                    phoneSent.setVisibility(View.INVISIBLE);
                    changeIt.setVisibility(View.INVISIBLE);
                    one_otp.setText("");
                    two_otp.setText("");
                    three_otp.setText("");
                    four_otp.setText("");
                    one_otp.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(one_otp, InputMethodManager.SHOW_IMPLICIT);
                    resendLayout.setVisibility(View.VISIBLE);
                    editTextPhone.setText(Constants.credentialsSharedPreferences.getString("phone", "0"));
                });

        rootLayout = findViewById(R.id.rootLayout);
        resendOtp = findViewById(R.id.resendOtp);
        resendOtpButton = findViewById(R.id.resendOtpButton);
        editTextPhone = findViewById(R.id.editTextPhone);
        resendLayout = findViewById(R.id.resendLayout);


        // Only sends the request; resendOtp's reply handler changes the panel's visibility.
        PushDownAnim.setPushDownAnimTo(resendOtpButton)
                .setOnClickListener((View v) -> {

                    resendOtp();

                });

        // Does the same as the change link, and also hides this resend link itself until a failed
        // check shows it again.
        PushDownAnim.setPushDownAnimTo(resendOtp)
                .setOnClickListener((View v) -> {
                    phoneSent.setVisibility(View.INVISIBLE);
                    changeIt.setVisibility(View.INVISIBLE);
                    resendOtp.setVisibility(View.INVISIBLE);
                    one_otp.setText("");
                    two_otp.setText("");
                    three_otp.setText("");
                    four_otp.setText("");
                    one_otp.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(one_otp, InputMethodManager.SHOW_IMPLICIT);
                    resendLayout.setVisibility(View.VISIBLE);
                    editTextPhone.setText(Constants.credentialsSharedPreferences.getString("phone", "0"));
                });


        animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        loader = findViewById(R.id.loader);
        loader_message = findViewById(R.id.loader_message);
        // Shows the text given to the constructor under the loader animation.
        loader_message.setText(message);

        // Picks the loader asset from the stored is_dark_mode flag and falls back to the light one
        // when the flag is missing.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            loader.setAnimation("usalama_large_white.json");

        } else {
            loader.setAnimation("usalama_large.json");
        }

        loader.playAnimation();
        // Makes the loader loop for as long as the dialog is open.
        loader.setRepeatCount(LottieDrawable.INFINITE);

        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        Constants.credentialsEditor = Constants.credentialsSharedPreferences.edit();


        thumb_up = findViewById(R.id.thumb_up);
        thumb_up_animated = findViewById(R.id.thumb_up_animated);
        ImageView cancelAction = findViewById(R.id.cancel_action);

        one_otp = findViewById(R.id.one_otp);
        two_otp = findViewById(R.id.two_otp);
        three_otp = findViewById(R.id.three_otp);
        four_otp = findViewById(R.id.four_otp);


        // Both views route to onClick below, which tells them apart by view id.
        PushDownAnim.setPushDownAnimTo(thumb_up).setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(cancelAction).setOnClickListener(this);

        // Only loads the thumbs-up animation; it plays when thumb_up is tapped.
        thumb_up_animated.setAnimation("thumbs_up.json");

        one_otp.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a hint, so the system may still keep the keyboard hidden.
        imm.showSoftInput(one_otp, InputMethodManager.SHOW_IMPLICIT);



        // Move focus to the next digit box once a digit is entered
        one_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Checks the box's full text rather than the change, so deleting back to empty
                // leaves focus here.
                if (one_otp.getText().toString().length() == 1) {
                    two_otp.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        two_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Same rule for the second box: one character moves focus to the third.
                if (two_otp.getText().toString().length() == 1) {
                    three_otp.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        three_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Moves focus to the last box; the fourth box has no watcher, so focus stays there
                // once it is filled.
                if (three_otp.getText().toString().length() == 1) {
                    four_otp.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Opens the contact screen over the activity, labelled as coming from sign-up; the dialog
        // is not dismissed.
        PushDownAnim.setPushDownAnimTo(callText)
                .setOnClickListener((View view) -> {

                    Intent i = new Intent(activity, GenericContactUs.class);
                    i.putExtra("title", "Sign Up/ Log In");
                    i.putExtra("FROM", "SignUp");
                    activity.startActivity(i);

                });

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(activity);
        // Computed last, after all listeners are set, and read only when a resend request builds
        // its body.
        signature = appSignatureHelper.getAppSignatures();


    }


    /**
     * Clicks from thumb_up and cancel_action arrive here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.thumb_up: {
                thumb_up_animated.playAnimation();
                // Clears earlier listeners before adding a new one, so repeated taps do not stack
                // listeners that would each post the code when the animation ends.
                thumb_up_animated.removeAllAnimatorListeners();
                thumb_up_animated.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isOtpCorrect();
                    }
                });
                break;
            }

            case R.id.cancel_action:
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * Posts the phone typed in the resend panel and reports the server's answer in a toast. It
     * takes no part in checking the code.
     */
    private void resendOtp() {

        StringRequest request = new StringRequest(Request.Method.POST, Constants.resend_otp, response -> {

            // Hides the panel on any reply, before the body is parsed.
            resendLayout.setVisibility(View.INVISIBLE);

            if (!response.isEmpty()) {


                System.out.println("SSSS " + response);
                String _error = "";
                String _message = null;

                try {

                    JSONObject object = new JSONObject(response);
                    // When sign_results holds several entries, the loop leaves the last entry's
                    // error and message in place. If parsing fails, _error keeps its initial
                    // value, which is not "0", so the failure toast is shown.
                    JSONArray sign_info = object.getJSONArray("sign_results");
                    if (sign_info.length() > 0) {
                        for (int i = 0; i < sign_info.length(); i++) {
                            JSONObject obj = sign_info.getJSONObject(i);
                            _error = obj.getString("error");
                            _message = obj.getString("message");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Objects.requireNonNull(_error);
                // An error code of "0" counts as success and shows the server message on a green
                // toast; any other code uses the black failure style.
                if (_error.equals("0")) {
                    FBCustomToast toast = new FBCustomToast(activity);
                    toast.setMsg(_message);
                    toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();

                } else {
                    FBCustomToast toast = new FBCustomToast(activity);
                    toast.setMsg(_message);
                    toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();

                }


            } else {
                // An empty reply shows the resend link again and the same "Incorrect OTP" toast
                // that isOtpCorrect uses.
                resendOtp.setVisibility(View.VISIBLE);
                phoneSent.setVisibility(View.INVISIBLE);
                FBCustomToast toast = new FBCustomToast(activity);
                toast.setMsg("Incorrect OTP");
                toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_cancel_white));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black));
                toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                toast.show();

            }


        }, error -> {


            // Runs on network or HTTP errors; the panel stays visible so the user can send again.
            FBCustomToast toast = new FBCustomToast(activity);
            toast.setMsg("Failed, please try again.");
            toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_cancel_white));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black));
            toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
            toast.show();


        }) {
            // Volley calls this while it builds the request body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();

                // Saves the typed number first so isOtpCorrect, which reads the phone from
                // preferences, checks the code against the number the code was sent to.
                Constants.credentialsEditor.putString("phone", editTextPhone.getText().toString());
                Constants.credentialsEditor.apply();


                params.put("phone", editTextPhone.getText().toString());
                // Defaults to "0" when no user_id has been stored.
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));
                params.put("signature", String.valueOf(signature));

                return params;

            }
        };

        // Uses the shared queue from Constants.
        RequestQueue requestQueue = Constants.getRequestQueue(activity);
        // No retries, so a slow answer does not send a second OTP text.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);


    }

    /**
     * Runs from the thumbs-up animation's end listener. It posts the joined code together with the
     * stored user_id and phone.
     */
    private void isOtpCorrect() {

        StringRequest request = new StringRequest(Request.Method.POST, Constants.validate_otp, response -> {


            System.out.println("SSSS " + response);

            if (!response.isEmpty()) {

                // Only the exact text "valid" counts as a match; any other non-empty reply is
                // treated as a wrong code.
                if (response.equals("valid")) {
                    System.out.println("SSSS " + response);
                    // Both flags are stored as the strings "true", not as booleans.
                    Constants.credentialsEditor.putString("is_active", "true");
                    Constants.credentialsEditor.putString("logged_in", "true");
                    Constants.credentialsEditor.apply();
                    // Starts ConfirmTerms with a fade transition applied to the host activity.
                    activity.startActivity(new Intent(activity.getApplication(), ConfirmTerms.class));
                    Animatoo.animateFade(activity);




                } else {

                    // Offers the resend link and hides the sent notice so the user can request a
                    // new code.
                    resendOtp.setVisibility(View.VISIBLE);
                    phoneSent.setVisibility(View.INVISIBLE);

                    FBCustomToast toast = new FBCustomToast(activity);
                    toast.setMsg("Incorrect OTP");
                    toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }


            } else {
                resendOtp.setVisibility(View.VISIBLE);
                phoneSent.setVisibility(View.INVISIBLE);
                FBCustomToast toast = new FBCustomToast(activity);
                toast.setMsg("Incorrect OTP");
                toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_cancel_white));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black));
                toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                toast.show();

            }


        }, error -> {


            FBCustomToast toast = new FBCustomToast(activity);
            toast.setMsg("Failed, please try again.");
            toast.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_cancel_white));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black));
            toast.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
            toast.show();


        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();

                // Trims each box and joins them in order, so boxes 1, 2, 3, 4 give "1234". An
                // empty box just shortens the code, so an empty third box gives "124".
                params.put("otp", one_otp.getText().toString().trim() + two_otp.getText().toString().trim() + three_otp.getText().toString().trim() + four_otp.getText().toString().trim());
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));
                // Reads the phone from preferences, which resendOtp may have replaced with a newly
                // typed number.
                params.put("phone", Constants.credentialsSharedPreferences.getString("phone", "0"));

                return params;

            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(activity);
        // Unlike resendOtp, this request keeps the queue's default retry policy.
        requestQueue.add(request);

    }
}
