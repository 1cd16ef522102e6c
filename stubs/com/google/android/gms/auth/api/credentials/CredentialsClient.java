// Stand-in for Google's credentials API (needs Play services): the credentials client type, which the app declares but never makes or calls.
package com.google.android.gms.auth.api.credentials;

public final class CredentialsClient {

    private CredentialsClient() {
    }
}
