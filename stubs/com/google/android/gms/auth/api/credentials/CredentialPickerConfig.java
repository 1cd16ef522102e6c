// Stand-in for Google's credentials API (needs Play services): how the hint picker looks; the stand-in picker shows nothing, so nothing is kept.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {

    private CredentialPickerConfig() {
    }

    public static final class Builder {

        public Builder setShowCancelButton(boolean showCancelButton) {
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig();
        }
    }
}
