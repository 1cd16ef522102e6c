// Stand-in for Google's credentials API (needs Play services): its hint picker gives no credential, only a cancelled result.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.auth.api.NoAccountActivity;
import com.google.android.gms.common.api.GoogleApiClient;

/** Reached as {@code Auth.CredentialsApi}. */
public final class CredentialsApi {

    public CredentialsApi() {
    }

    /**
     * A PendingIntent for the hint picker: started for a result, it comes back with
     * RESULT_CANCELED and no credential, as when the device has no account to offer.
     */
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Context context = client.getContext();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getActivity(context, 0, new Intent(context, NoAccountActivity.class), flags);
    }
}
