package com.ixledor.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Stays null until initOTPListener is called; codes received before then are dropped.
     */
    private OTPReceiveListener otpReceiver = null;

    public void initOTPListener(OTPReceiveListener receiver){
        this.otpReceiver = receiver;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            String message = "";
            Bundle extras = intent.getExtras();
            // Read without a check, so the extras must contain EXTRA_STATUS.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    String number = "";
                    // Takes the first run of four digits: "Code 123456" yields "1234"; with no
                    // match an empty string is passed on.
                    Matcher matcher = Pattern.compile("(\\d{4})").matcher(message);
                    if (matcher.find()) {
                        System.out.println(matcher.group(1));
                        number = matcher.group(1); // The matched substring
                    }
                    System.out.println("message : "+ number);
                    if(otpReceiver != null)
                        otpReceiver.onOTPReceived(number);
                    return;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    break;
                default:
                    // Any other status code returns without notifying the listener at all.
                    return;
            }
            // Reached only after TIMEOUT.
            if(otpReceiver != null)
                otpReceiver.onOTPTimeOut();
        }
    }
    public interface OTPReceiveListener{
        void onOTPReceived(String otp);
        void onOTPTimeOut();
    }
}
