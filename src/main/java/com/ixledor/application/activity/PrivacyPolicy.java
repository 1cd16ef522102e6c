package com.ixledor.application.activity;

import com.ixledor.application.R;

/**
 * The privacy policy, as plain text. Opened from SignUp and ConfirmTerms like the terms of use, and
 * left the same way.
 */
public class PrivacyPolicy extends TermsOfUse {

    @Override
    protected int layout() {
        return R.layout.activity_privacy_policy;
    }
}
