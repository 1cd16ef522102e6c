/*
 * Shows a pre-filled, editable share message of up to 180 characters and hands the edited text to
 * the system share chooser when it is confirmed. The text lives in the static field message, which
 * the first constructor sets and every click overwrites from the field. The class also holds an
 * SMS chain. startSendMessages registers sent and delivery receivers and sends to the first number
 * in ShareMyLocation.allPhoneNumbers, and sendSMS splits the text into parts. Each successful sent
 * broadcast counts one part, and once every part for the current number is confirmed,
 * sendNextMessage moves on to the next number, using the counters these methods share.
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
import android.graphics.drawable.Drawable;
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
import com.ixledor.application.activity.ShareMyLocation;

import java.util.ArrayList;

public class CustomDialogFinalShare extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    /**
     * Static, so the text is shared by every instance and outlives a single dialog. The second
     * constructor leaves whatever value an earlier instance stored.
     */
    public static String message ;
    public Dialog dialog;
    public RelativeLayout thumbs_up;
    public EditText extra_info;
    public TextView textCharLeft;
    public ImageView cancel ;
    /**
     * The sent-status and delivery-status receivers, kept so a later registration can unregister
     * the previous pair first.
     */
    private BroadcastReceiver receiver,receiverTwo;
    String currentPhoneNumber;
    private FirebaseAnalytics mFirebaseAnalytics;
    static boolean stop = false;
    /**
     * Counts sendSMS calls that actually dispatched a message, compared against the size of the
     * number list as a guard.
     */
    private int count;
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Index into ShareMyLocation.allPhoneNumbers of the number currently being sent to.
     */
    private int mMessageSentCount;
    /**
     * Parts confirmed sent for the current number; each sendSMS call resets it to 0.
     */
    private int mMessageSentParts;
    /**
     * Part count that divideMessage produced for the current number; reaching it moves the chain
     * on.
     */
    private int mMessageSentTotalParts;
    private String txtBody;

    public CustomDialogFinalShare(Activity a, String message) {
        super(a);
        this.activity = a;
        CustomDialogFinalShare.message = message;
    }

    public CustomDialogFinalShare(ContextThemeWrapper contextThemeWrapper, Activity activity) {
        super(contextThemeWrapper);
        this.activity = activity;
    }

    /**
     * One-shot flags, so the success toasts for sent and delivered appear once per dialog instance
     * however many parts or numbers follow.
     */
    boolean sent = false, is_delivered_once = false, is_sent_once;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads Constants.credentialsSharedPreferences before it is assigned below, so the field
        // must already have been set elsewhere.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            activity.setTheme(R.style.DarkTheme);
        }else {
            activity.setTheme(R.style.LightTheme);
        }

        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_message_dialog_layout);
        thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        extra_info = (EditText) findViewById(R.id.extra_info) ;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        textCharLeft = (TextView) findViewById(R.id.textCharLeft) ;

        // The initial text is set before the length filter and the watcher are attached, so it is
        // not cut to 180 characters and the counter does not react to it.
        extra_info.setText(message);

        extra_info.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(180)
        });
        extra_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int maxLength = 180;
                // Example: a field holding 150 characters gives "30 characters left".
                textCharLeft.setText(String.format("%d characters left", maxLength - extra_info.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        thumbs_up.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Starts the chain by registering fresh receivers, resetting the number index to 0 and sending
     * to the first number. Sending begins only for a non-empty txtBody. The text that is sent is
     * the static message with the download line appended. An empty number list sends nothing.
     */
    private void startSendMessages(String txtBody) {
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        System.out.println("################# Txt body " + message);
        if (txtBody != null && !txtBody.equals("")) {
            message = message + ". Download the Usalama App now here -> http://app-download.example";
            if (ShareMyLocation.allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(ShareMyLocation.allPhoneNumbers.get(mMessageSentCount), message);
            }
        }
    }

    private void sendNextMessage() {
        // Runs from the sent receiver once every part for the previous number is confirmed, and
        // stops when the index reaches the list size.
        if (thereAreSmsToSend() && message != null) {
            currentPhoneNumber = ShareMyLocation.allPhoneNumbers.get(mMessageSentCount);
            sendSMS(ShareMyLocation.allPhoneNumbers.get(mMessageSentCount), message);
        }
    }

    /**
     * True while mMessageSentCount is still a valid index into the number list.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < ShareMyLocation.allPhoneNumbers.size();
    }

    private void registerBroadCastReceivers() {
        // Unregisters a receiver left from an earlier run so its broadcasts are not counted twice.
        // Unregistering one that is not registered throws IllegalArgumentException, which is
        // caught here.
        if (receiverTwo != null){
            try{
                activity.unregisterReceiver(receiverTwo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        receiverTwo = null;

        // A local class, so it can read and update the dialog's counters and flags directly.
        class myReceiverTwo extends BroadcastReceiver{
            int senter = 0;
            @Override
            public void onReceive(Context arg0,Intent arg1) {
                // Results are handled only while count has not passed the number of phone numbers.
                if (count <= ShareMyLocation.allPhoneNumbers.size()) {
                    switch(getResultCode()) {  //Check to see sent status
                        // Each part's sent broadcast arrives here. Example with two numbers and a
                        // message split into 2 parts: two RESULT_OK broadcasts bring
                        // mMessageSentParts to 2, which equals the total, so the index becomes 1
                        // and the second number is sent. sendSMS then resets the part count to 0.
                        case Activity.RESULT_OK:
                            mMessageSentParts++;
                            if (mMessageSentParts == mMessageSentTotalParts) {
                                mMessageSentCount++;
                                sendNextMessage();
                            }
                            if (!is_sent_once) {
                                FBCustomToast custom = new FBCustomToast(activity);
                                custom.setMsg("Successfully sent");
                                Drawable temp = ContextCompat.getDrawable(activity, R.drawable.ic_success);
                                custom.setIcon(temp);
                                temp = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_green);
                                custom.setBackgroundDrawable(temp);
                                custom.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                                custom.show();
                                is_sent_once = true;
                            }
                            break;
                        // Failure codes show a toast but leave the counters unchanged, so a failed
                        // part does not move the chain on to the next number.
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            // The user has no wireless signal
                            FBCustomToast custom1 = new FBCustomToast(activity);
                            custom1.setMsg(activity.getString(R.string.radio_off));
                            Drawable temp1 = ContextCompat.getDrawable(activity, R.drawable.ic_cancel_switch);
                            custom1.setIcon(temp1);
                            temp1 = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black);
                            custom1.setBackgroundDrawable(temp1);
                            custom1.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                            custom1.show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            FBCustomToast custom2 = new FBCustomToast(activity);
                            custom2.setMsg(activity.getString(R.string.null_PDU));
                            Drawable temp2 = ContextCompat.getDrawable(activity, R.drawable.ic_cancel_switch);
                            custom2.setIcon(temp2);
                            temp2 = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black);
                            custom2.setBackgroundDrawable(temp2);
                            custom2.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                            custom2.show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            FBCustomToast custom3 = new FBCustomToast(activity);
                            custom3.setMsg(activity.getString(R.string.no_service));
                            Drawable temp3 = ContextCompat.getDrawable(activity, R.drawable.ic_cancel_switch);
                            custom3.setIcon(temp3);
                            temp3 = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black);
                            custom3.setBackgroundDrawable(temp3);
                            custom3.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                            custom3.show();
                            break;
                        // A generic failure is shown with the in_airtime string.
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            FBCustomToast custom4 = new FBCustomToast(activity);
                            custom4.setMsg(activity.getString(R.string.in_airtime));
                            Drawable temp4 = ContextCompat.getDrawable(activity, R.drawable.ic_cancel_switch);
                            custom4.setIcon(temp4);
                            temp4 = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black);
                            custom4.setBackgroundDrawable(temp4);
                            custom4.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                            custom4.show();
                            break;
                    }
                }
                senter++;
            }

        }
        receiverTwo = new myReceiverTwo();
        try{
            // Listens for the action string that sendSMS puts in its sent PendingIntent, so the
            // two strings must match.
            activity.registerReceiver(receiverTwo,new IntentFilter("SMS_SENT"));//Register
        }catch (Exception e){
            e.printStackTrace();
        }

        // The delivery receiver is replaced the same way as the sent receiver above.
        if (receiver != null){
            try{
                activity.unregisterReceiver(receiver);
                receiver = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        class myReceiver extends BroadcastReceiver {

            int delivered = 0;
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Delivery reports only drive toasts; they never advance the chain.
                switch(getResultCode()) {
                    case Activity.RESULT_OK:
                        if (!is_delivered_once) {
                            FBCustomToast custom = new FBCustomToast(activity);
                            custom.setMsg("Successfully delivered");
                            Drawable temp = ContextCompat.getDrawable(activity, R.drawable.ic_success);
                            custom.setIcon(temp);
                            temp = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_green);
                            custom.setBackgroundDrawable(temp);
                            custom.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                            custom.show();
                            is_delivered_once = true;
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        FBCustomToast custom = new FBCustomToast(activity);
                        custom.setMsg(activity.getString(R.string.call_not));
                        Drawable temp = ContextCompat.getDrawable(activity, R.drawable.ic_cancel_switch);
                        custom.setIcon(temp);
                        temp = ContextCompat.getDrawable(activity, R.drawable.home_roundedbutton_black);
                        custom.setBackgroundDrawable(temp);
                        custom.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century-gothic.ttf"));
                        custom.show();
                        break;
                }
                delivered++;
            }

        }
        receiver = new myReceiver();
        try{
            activity.registerReceiver(receiver,new IntentFilter("SMS_DELIVERED"));//Register
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Send the message, which is divided parts
     */
    private void sendSMS(final String phoneNumber, final String message) {
        // Broadcast actions that the receivers registered in registerBroadCastReceivers listen
        // for.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts. The number of parts becomes
        // the target that the sent receiver counts up to.
        ArrayList<String> parts = sms.divideMessage(message);
        mMessageSentTotalParts = parts.size();
        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        // One PendingIntent with request code 0 is reused for every part, so each part reports
        // through the same SMS_SENT broadcast. The receiver can only count the parts, not tell
        // them apart.
        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0, new Intent(
                DELIVERED), 0);
        // sendMultipartTextMessage takes one intent per part, so both lists are filled up to the
        // part count.
        for(int j = 0; j < mMessageSentTotalParts; j++){
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        // Reset before sending, so the receiver counts only the parts of this number.
        mMessageSentParts = 0;
        // An empty number is skipped without sending, and count grows only when a message is
        // actually dispatched.
        if (!phoneNumber.equals("") && count <= ShareMyLocation.allPhoneNumbers.size()){
            System.out.println("phoneNumber " + phoneNumber);
            currentPhoneNumber = phoneNumber;
            sms.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
            count ++;
        }
    }


    @Override
    public void onClick(View v) {
        // Stores the edited text in the static field before any branch runs, so the value is kept
        // even when the dialog is closed without sharing.
        message = extra_info.getText().toString();
        switch (v.getId()) {
            case R.id.thumb_up:
                // ACTION_SEND with text/plain lets the user pick any app that accepts shared text;
                // a null chooser title uses the system default.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(intent, null);
                activity.startActivity(shareIntent);
                break;
            case R.id.cancel_action:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

}
