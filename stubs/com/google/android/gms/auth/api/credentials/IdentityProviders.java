// Stand-in for Google's credentials API (needs Play services): the names of account providers.
package com.google.android.gms.auth.api.credentials;

public final class IdentityProviders {

    public static final String GOOGLE = "https://accounts.google.com";

    private IdentityProviders() {
    }
}
