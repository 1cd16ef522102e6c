// Stand-in for Google sign-in (needs Play services and Google's servers): its sign-in screen picks no account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.NoAccountActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Started for a result, it comes back with RESULT_CANCELED, as when no account is picked. */
    public Intent getSignInIntent() {
        return new Intent(context, NoAccountActivity.class);
    }

    /** There is no account to sign out of; the task succeeds. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
