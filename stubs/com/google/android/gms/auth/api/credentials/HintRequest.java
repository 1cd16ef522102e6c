// Stand-in for Google's credentials API (needs Play services): what the hint picker is asked for; the stand-in picker offers nothing, so nothing is kept.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {

    private HintRequest() {
    }

    public static final class Builder {

        public Builder setHintPickerConfig(CredentialPickerConfig hintPickerConfig) {
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            return this;
        }

        /** Account types, e.g. {@link IdentityProviders#GOOGLE}. */
        public Builder setAccountTypes(String... accountTypes) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest();
        }
    }
}
