// Stand-in for Google sign-in (needs Play services and Google's servers): there is never a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Always null: no account is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    /**
     * The outcome of the sign-in screen: it always failed, with an ApiException whose status code
     * is {@link CommonStatusCodes#SIGN_IN_REQUIRED}.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account")));
    }
}
