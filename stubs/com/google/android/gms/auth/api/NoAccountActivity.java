// Stand-in for the Google sign-in and hint picker screens of Play services: finishes at once with RESULT_CANCELED, as when no account is picked.
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * What the sign-in intent and the hint picker's PendingIntent open. It shows nothing and hands
 * back a cancelled result. Declared in the app's manifest.
 */
public class NoAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
