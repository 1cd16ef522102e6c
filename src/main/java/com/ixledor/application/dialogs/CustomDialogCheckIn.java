/*
 * Shows an editable check-in text of up to 180 characters and, when the thumbs-up is tapped, texts
 * it to each number in CheckIn.allPhoneNumbers, one number at a time. sendSMS splits the text into
 * parts and sends them with shared "SMS_SENT" and "SMS_DELIVERED" broadcasts. When the sent
 * receiver has counted a report for every part, it advances mMessageSentCount and calls
 * sendNextMessage, which calls sendSMS for the next number. The static message, the part counters
 * and the number index are shared by these methods. Toasts report each result code, with a success
 * toast shown once per dialog instance.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.CheckIn;

import java.util.ArrayList;

public class CustomDialogCheckIn extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Activity used as the context for preferences, analytics, receiver registration, toasts and
     * the SMS pending intents.
     */
    public Activity c;
    public Dialog d;
    public RelativeLayout thumbs_up;
    String currentPhoneNumber;
    public TextView textCharLeft;
    private String txtBody;
    public EditText extra_info;
    /**
     * Static, so it is shared by every instance. The first constructor sets it, onClick overwrites
     * it with the edited text, and the send chain reads this field rather than a parameter.
     */
    public static String message;
    /**
     * Number of SMS_SENT reports counted for the current number; sendSMS sets it back to zero
     * before each send.
     */
    private int mMessageSentParts;
    /**
     * Number of parts that divideMessage produced for the current number's text.
     */
    private int mMessageSentTotalParts;
    /**
     * Index into CheckIn.allPhoneNumbers of the number being sent.
     */
    private int mMessageSentCount;
    public ImageView cancel;
    boolean sent = false, is_delivered_once = false;
    /**
     * Counts sendMultipartTextMessage calls for this instance and is never reset; sendSMS and the
     * sent receiver both check it against the list size.
     */
    private int count;
    /**
     * Kept so that a later registerBroadCastReceivers call can unregister the previous receivers
     * before registering new ones.
     */
    private BroadcastReceiver receiverTwo;
    private BroadcastReceiver receiver;
    boolean is_sent_once;
    private SharedPreferences.Editor credentialsEditor;
    private FirebaseAnalytics mFirebaseAnalytics;
    static boolean stop;

    /**
     * Stores the text in the static message, which onCreate puts into the text field.
     */
    public CustomDialogCheckIn(Activity activity, String message) {
        super(activity);
        this.c = activity;
        CustomDialogCheckIn.message = message;

    }

    /**
     * The dialog is themed through the wrapper, while the activity is kept for contexts; the
     * static message is left as it is.
     */
    public CustomDialogCheckIn(ContextThemeWrapper activity, Activity a) {
        super(activity);
        this.c = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the shared preferences object held in Constants for every user of that field.
        Constants.credentialsSharedPreferences =  c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_in_dialog_layout);
        thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        extra_info = (EditText) findViewById(R.id.extra_info);
        textCharLeft = (TextView) findViewById(R.id.textCharLeft);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);

        extra_info.setText(message);
        // The 180-character cap matches the counter below.
        extra_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(180)});
        // The listener is added after setText, so the initial text does not update the counter
        // until the first edit.
        extra_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole current text, so 30 characters gives "150 characters left".
                textCharLeft.setText(String.format("%d characters left", 180 - extra_info.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        thumbs_up.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * Registers fresh receivers and restarts the index at 0, then sends to the first number only
     * if the body is non-empty and the list is not empty. Otherwise no broadcast arrives and the
     * chain never starts. The check uses txtBody, but the sending uses the static message; onClick
     * makes the two equal.
     */
    private void startSendMessages(String txtBody) {
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        System.out.println("################# Txt body " + message);
        if (txtBody != null) {
            if (!(txtBody.equals(""))) {
                if (CheckIn.allPhoneNumbers.size() > mMessageSentCount) {

                    sendSMS(CheckIn.allPhoneNumbers.get(mMessageSentCount), message);
                }
            }
        }
    }

    /**
     * Called once all parts for the current number are reported, sent or failed, or after an
     * empty number is skipped. It does nothing once the index reaches the list size.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message != null) {

                currentPhoneNumber = CheckIn.allPhoneNumbers.get(mMessageSentCount);
                sendSMS(CheckIn.allPhoneNumbers.get(mMessageSentCount), message);

            }
        }
    }

    /**
     * With 3 numbers, index 3 gives false, and the chain stops.
     */
    private boolean thereAreSmsToSend() {
        return (mMessageSentCount < CheckIn.allPhoneNumbers.size());
    }

    /**
     * Both receivers are registered on the activity, not the dialog, so they keep receiving after
     * onClick dismisses the dialog. An exception from unregistering a receiver that is no longer
     * registered is printed and ignored.
     */
    private void registerBroadCastReceivers() {
        // ---when the SMS has been sent---
        if (receiverTwo != null) {
            try {
                c.unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        receiverTwo = null;
        class myReceiverTwo extends BroadcastReceiver {
            int senter = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // sendSMS raises count by one per send, so during one chain the count stays within
                // the list size.
                if (count <= CheckIn.allPhoneNumbers.size()) {
                    // all parts of the current message reported, sent or failed: move on to the
                    // next number, so the remaining numbers are still sent after a failed part
                    mMessageSentParts++;
                    // mMessageSentParts is zeroed and mMessageSentTotalParts is set in sendSMS
                    // before sending. For a message split into 2 parts, only the second broadcast
                    // moves on to the next number.
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        // The next number is sent before the toast for this result is shown.
                        mMessageSentCount++;
                        sendNextMessage();
                    }
                    // Every part of every number uses the same pending intent, so the result code
                    // cannot tell which part or number it belongs to.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // The success toast appears only once per dialog instance, however
                            // many numbers or parts succeed.
                            if (is_sent_once == false) {
                                FBCustomToast toast = new FBCustomToast(c);
                                toast.setMsg("Successfully sent");
                                toast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_success));
                                toast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_green));
                                toast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                                toast.show();
                                is_sent_once = true;

                            }

                            break;
                        // The failure toasts have no once-only flag, so a 2-part message that
                        // fails twice shows two toasts.
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            FBCustomToast toast3 = new FBCustomToast(c);
                            toast3.setMsg(c.getString(R.string.in_airtime));
                            toast3.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                            toast3.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                            toast3.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                            toast3.show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            FBCustomToast toast = new FBCustomToast(c);
                            toast.setMsg(c.getString(R.string.radio_off));
                            toast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                            toast.show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            FBCustomToast toast1 = new FBCustomToast(c);
                            toast1.setMsg(c.getString(R.string.null_PDU));
                            toast1.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                            toast1.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                            toast1.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                            toast1.show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            FBCustomToast toast2 = new FBCustomToast(c);
                            toast2.setMsg(c.getString(R.string.no_service));
                            toast2.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                            toast2.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                            toast2.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                            toast2.show();
                            break;
                    }
                }
                senter++;
            }
        }
        receiverTwo = new myReceiverTwo();

        try {
            // Listens only for the action that sendSMS puts on its sent intents.
            c.registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ---when the SMS has been delivered---
        if (receiver != null) {
            try {
                c.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        class myReceiver extends BroadcastReceiver {
            int delivered = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {

                // RESULT_OK shows a success toast once, and RESULT_CANCELED shows a toast every
                // time; other codes are ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        if (is_delivered_once == false) {
                            FBCustomToast toast = new FBCustomToast(c);
                            toast.setMsg("Successfully delivered");
                            toast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_success));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_green));
                            toast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                            toast.show();
                            is_delivered_once = true;
                        }

                        break;
                    case Activity.RESULT_CANCELED:
                        FBCustomToast toast = new FBCustomToast(c);
                        toast.setMsg(c.getString(R.string.call_not));
                        toast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                        toast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                        toast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

                        toast.show();

                        break;
                }
                delivered++;

            }
        }
        receiver = new myReceiver();

        try {
            c.registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSMS(String phoneNumber, String message) {
        SmsManager sms = SmsManager.getDefault();
        // A 180-character plain GSM text is longer than one 160-character SMS, so it usually
        // becomes 2 parts, and the receiver waits for 2 sent reports.
        ArrayList<String> parts = sms.divideMessage(message);
        mMessageSentTotalParts = parts.size();
        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        // The same action and request code 0 are used on every call, so getBroadcast matches the
        // existing intent and each part gets the same PendingIntent.
        PendingIntent sentPI = PendingIntent.getBroadcast(c, 0, new Intent(
                "SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(c, 0, new Intent(
                "SMS_DELIVERED"), 0);
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }
        // Reset before sending, so the sent receiver counts this number's parts from zero.
        mMessageSentParts = 0;
        // An empty number is skipped without sending, and the chain moves on to the next number.
        if(!(phoneNumber.equals(""))) {
            // If count has passed the list size, nothing is sent and no broadcast follows, so the
            // chain ends here.
            if (count <= CheckIn.allPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                sms.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents,
                        deliveryIntents);
                count++;
            }
        } else {
            // A run of empty numbers is skipped by nested calls, one for each empty entry.
            mMessageSentCount++;
            sendNextMessage();
        }

    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so the static message holds the edited text when
        // startSendMessages runs.
        message = extra_info.getText().toString();
        switch (v.getId()) {
            case R.id.cancel_action:
                dismiss();
                break;
            case R.id.thumb_up:
                startSendMessages(message);
                break;
            default:
                break;
        }
        // Every click closes the dialog; any sends already started go on through the
        // activity-registered receivers.
        dismiss();
    }
}
