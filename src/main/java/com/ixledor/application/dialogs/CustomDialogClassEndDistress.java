/*
 * Shows a dialog that lets the user end an active distress alert, and on confirmation texts a
 * fixed all-clear message to the numbers in DistressTimer.allPhoneNumbers, one after another in
 * list order. Sending is chained: sendSMS splits the body into parts and sends them to one number.
 * The SMS_SENT receiver counts the per-part broadcasts, and after the last part it advances
 * mMessageSentCount and calls sendNextMessage for the following number. The chain's state lives in
 * instance fields (part counters, recipient index, count) and the static message. Confirming also
 * stores is_active_distress as "false", cancels a notification and replaces the host activity with
 * Home; the cancel button only closes the dialog.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.DistressTimer;
import com.ixledor.application.activity.Home;

import java.util.ArrayList;

public class CustomDialogClassEndDistress extends Dialog implements View.OnClickListener {

    /**
     * Host activity: supplies the theme, preferences, toasts, PendingIntents and the SMS_DELIVERED
     * registration.
     */
    public Activity c;
    public Dialog d;
    public ImageView cancel;
    RelativeLayout thumbs_up;
    /**
     * Number of sends handed to SmsManager by this dialog; the shown code never resets it, and
     * both sendSMS and the SMS_SENT receiver act only while it is at most the list size.
     */
    private int count;
    private String txtBody;
    /**
     * Part broadcasts received for the current recipient; sendSMS resets it to 0 before each send
     * and sets the total from divideMessage.
     */
    private int mMessageSentParts;
    private int mMessageSentTotalParts;
    /**
     * Index into DistressTimer.allPhoneNumbers of the recipient being sent; startSendMessages sets
     * it to 0 and the SMS_SENT receiver advances it.
     */
    private int mMessageSentCount;
    String currentPhoneNumber;
    static boolean stop;
    private BroadcastReceiver receiverTwo;
    private BroadcastReceiver receiver;
    /**
     * Limit the success and delivered toasts to one each per dialog instance, however many parts
     * and recipients report.
     */
    boolean is_sent_once,is_delivered_once;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so sendNextMessage, which runs from the receiver, sends the same body the first
     * recipient got.
     */
    public static String message;
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Id of the notification cancelled when the distress ends.
     */
    private int notificationId = 1000;
    boolean sent = false;

    public CustomDialogClassEndDistress(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are kept in the shared Constants field, so other code reading that field
        // sees this instance; the editor below writes the distress flag.
        Constants.credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // The dark-mode flag picks the theme that is set on the host activity c.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            c.setTheme(R.style.DarkTheme);
        } else {
            c.setTheme(R.style.LightTheme);
        }
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.end_distress_dialog_layout);
        thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        thumbs_up.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thumb_up:
                // send message
                message = "I am now okay. I have gotten the help I needed after raising the alert.";
                // Sending starts before the activity is finished below; the rest of the chain runs
                // from the SMS_SENT receiver on the application context.
                startSendMessages(message);
                // Stored as the string "false", not a boolean, so readers must use getString.
                credentialsEditor.putString("is_active_distress", "false");
                credentialsEditor.apply();
                System.out.println("credentialsSharedPreferences Dialog" + Constants.credentialsSharedPreferences.getString("is_active_distress", "false"));
                FBCustomToast toast = new FBCustomToast(c.getApplication());
                toast.setMsg("Distress cancelled");
                toast.setIcon(ContextCompat.getDrawable(c.getApplication(), R.drawable.ic_cancel_white));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(c.getApplication(), R.drawable.home_roundedbutton_green));
                toast.setTypeface(Typeface.createFromAsset(c.getApplication().getAssets(), "fonts/century-gothic.ttf"));
                toast.show();
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(c);
                notificationManagerCompat.cancel(notificationId);
                // finishAffinity closes the host and the activities below it with the same
                // affinity in this task; Home is then started with a fade.
                c.finishAffinity();
                c.finish();
                c.startActivity(new Intent(c.getApplication(), Home.class));
                Animatoo.animateFade(c);
                break;
            case R.id.cancel_action:
                dismiss();
                break;
            default:
                break;
        }
        // Runs after either button, so the dialog always closes after a click.
        dismiss();
    }

    /**
     * Registers fresh receivers, rewinds the recipient index and sends to the first number only;
     * the SMS_SENT receiver sends to the later numbers. Nothing is sent for a null or empty body
     * or an empty number list. The send uses the static message, which onClick sets to the same
     * text as body.
     */
    private void startSendMessages(String body) {
        registerBroadCastReceivers();
        mMessageSentCount = 0;
        System.out.println("################# Txt body " + message);
        if (body != null && !body.equals("")) {
            if (DistressTimer.allPhoneNumbers.size() > mMessageSentCount) {
                sendSMS(DistressTimer.allPhoneNumbers.get(mMessageSentCount), message);
            }
        }
    }

    /**
     * Called once every part for the previous recipient has reported. While the index is inside
     * the list, it sends to that number; once past the end, it unregisters the SMS_SENT receiver
     * so it stops reacting. A null message sends nothing, which ends the chain.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend()) {
            if (message != null) {
                currentPhoneNumber = DistressTimer.allPhoneNumbers.get(mMessageSentCount);
                sendSMS(DistressTimer.allPhoneNumbers.get(mMessageSentCount), message);
            }
        } else {
            c.getApplicationContext().unregisterReceiver(receiverTwo);
        }
    }

    /**
     * With 3 numbers, indices 0, 1 and 2 return true, and index 3 ends the chain.
     */
    private boolean thereAreSmsToSend() {
        return mMessageSentCount < DistressTimer.allPhoneNumbers.size();
    }

    /**
     * The null check and the nulling of the field make later calls do nothing; an error from
     * unregisterReceiver is only logged.
     */
    private void unregisterSentReceiver() {
        if (receiverTwo != null) {
            try {
                c.getApplicationContext().unregisterReceiver(receiverTwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverTwo = null;
        }
    }

    /**
     * Unregisters any receivers left from an earlier call, so repeated sends do not stack
     * duplicate receivers. Failures to unregister or register are only logged. The SMS_SENT
     * receiver, which sends to the next number, is registered on the application context: the
     * host activity finishes at once, and Android drops the receivers of a destroyed activity.
     * It is unregistered once the last number is sent or the chain halts at an empty number.
     */
    private void registerBroadCastReceivers() {
        unregisterSentReceiver();
        receiverTwo = new BroadcastReceiver() {
            int senter = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                // count is incremented after each send, so with N numbers it is at most N here and
                // the check passes for every broadcast of this chain.
                if (count <= DistressTimer.allPhoneNumbers.size()) {
                    // The same PendingIntent is reused for every part, so one broadcast arrives
                    // per part, success or error. The next recipient is sent only after the last
                    // part, e.g. a body split into 2 parts needs 2 broadcasts.
                    mMessageSentParts++;
                    // The advance happens before the result code is read, so the next send is
                    // issued before this broadcast's toast is shown.
                    if (mMessageSentParts == mMessageSentTotalParts) {

                        mMessageSentCount++;

                        sendNextMessage();
                    }
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            //SMS is sent
                            // The success toast appears once per dialog, not once per part or
                            // recipient.
                            if(!is_sent_once) {
                                FBCustomToast toast = new FBCustomToast(c);
                                toast.setMsg("Successfully sent");
                                toast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_success));
                                toast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_green));
                                toast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));
                                toast.show();
                                is_sent_once = true;
                            }
                            break;
                        // Failure codes only show a toast; the next number is still sent.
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
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            FBCustomToast toast0 = new FBCustomToast(c);
                            toast0.setMsg(c.getString(R.string.in_airtime));
                            toast0.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                            toast0.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                            toast0.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));
                            toast0.show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            FBCustomToast toast4 = new FBCustomToast(c);
                            toast4.setMsg(c.getString(R.string.no_service));
                            toast4.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_cancel_switch));
                            toast4.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_black));
                            toast4.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));
                            toast4.show();
                            break;
                    }
                }
                senter++;
            }
        };
        try {
            c.getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delivery receiver is on the activity context, unlike the sent receiver; the previous
        // one is removed first, and the field is nulled only if unregistering succeeds.
        if (receiver != null) {
            try {
                c.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiver = new BroadcastReceiver() {
            int delivered = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Delivery reports also come once per part, since deliveredPI is added once per
                // part; RESULT_OK shows its toast once per dialog, while each RESULT_CANCELED
                // report shows a toast.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        //SMS is delivered
                        if(!is_delivered_once) {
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
        };
        try {
            c.registerReceiver(receiver, new IntentFilter("SMS_DELIVERED"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the message with divideMessage and sends all parts in one multipart call to a single
     * number. This body is under 160 plain characters, so it splits into one part, and each
     * SMS_SENT broadcast then moves the chain to the next number.
     */
    private void sendSMS(String phoneNumber, String message) {

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(message);
        // The SMS_SENT receiver reads this to know when this recipient's last part has reported;
        // it is set even when the number is empty and nothing is sent.
        mMessageSentTotalParts = parts.size();
        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();

        // Request code 0 and no extras give an equal PendingIntent on every call, so a broadcast
        // does not say which recipient or part it is for; the receiver relies on counting.
        PendingIntent sentPI = PendingIntent.getBroadcast(c, 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(c, 0, new Intent("SMS_DELIVERED"), 0);

        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        // Reset before the send so the receiver counts this recipient's parts from zero.
        mMessageSentParts = 0;
        // An empty number ends the chain: no SMS is sent, so no SMS_SENT broadcast arrives, and
        // the receiver is unregistered here instead.
        if (!phoneNumber.equals("")) {
            if (count <= DistressTimer.allPhoneNumbers.size()) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);

                // Counted only after a send has been handed to SmsManager.
                count++;
            }
        } else {
            unregisterSentReceiver();
        }
    }
}
