package com.ixledor.application.activity;

import android.util.Patterns;

/**
 * Input checks for the sign-up and profile forms.
 */
public class Validation {

    /**
     * True when the whole string is an email address by Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
