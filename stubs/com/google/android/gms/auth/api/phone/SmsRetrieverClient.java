// Stand-in for Google's SMS Retriever (needs Play services): starting to listen always succeeds.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    /** A successful task: the app may now wait for the SMS_RETRIEVED broadcast. */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
