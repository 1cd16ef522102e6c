// Stand-in for Google's SMS Retriever (needs Play services): the names of its broadcast, and its client.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * The SMS arrives as a broadcast with action {@link #SMS_RETRIEVED_ACTION}, extras
 * {@link #EXTRA_STATUS} (a com.google.android.gms.common.api.Status, SUCCESS or TIMEOUT) and, on
 * success, {@link #EXTRA_SMS_MESSAGE} (the text). The stand-in sends none itself: a test, or
 * whoever plays the phone network, sends it to the app.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
