/*
 * Collects up to 100 characters of extra detail for a distress message and appends it to the
 * static DistressTimer.message when the confirm or the close control is tapped. onCreate loads the
 * preferences into the shared Constants field, picks the theme, inflates the layout and wires a
 * remaining-characters counter. onClick then writes into DistressTimer's static fields, so
 * DistressTimer has to read those fields after this dialog is dismissed to see the added text.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.DistressTimer;

/**
 * Keeps the launching Activity because preferences, theme and analytics are all taken from it
 * rather than from the dialog's own context.
 */
public class CustomDialogClassOtherDistress extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public RelativeLayout thumbs_up;
    public EditText extra_info;
    public TextView textCharLeft;
    public ImageView cancel ;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences.Editor credentialsEditor;

    public CustomDialogClassOtherDistress(Activity a) {
        super(a);
        this.activity = a;
    }

    /**
     * Lets the caller supply a themed context for the window while the Activity is still used for
     * preferences and analytics.
     */
    public CustomDialogClassOtherDistress(ContextThemeWrapper contextThemeWrapper, Activity activity) {
        super(contextThemeWrapper);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overwrites the global preferences handle in Constants, so any code reading it afterwards
        // uses this same CredentialsPrefs file.
        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // The dark-mode flag defaults to false, so a missing key gives the light theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            activity.setTheme(R.style.DarkTheme);
        }else {
            activity.setTheme(R.style.LightTheme);
        }
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.other_distress_dialog_layout);
        thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        extra_info = (EditText) findViewById(R.id.extra_info) ;
        textCharLeft = (TextView) findViewById(R.id.textCharLeft) ;



        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Caps typed input at 100 characters, the same maxLength the counter uses, so the shown
        // count stays between 0 and 100.
        extra_info.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });
        extra_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int maxLength = 100;
                // Example: after 30 characters are typed the label reads "70 characters left". The
                // label is set only on a change, so it keeps the layout's text until the first
                // edit.
                textCharLeft.setText(String.format("%d characters left", maxLength - extra_info.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        thumbs_up.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close control falls through to the confirm case, so both append the typed text
            // and clear is_other. An empty field still adds a space and a period.
            case R.id.cancel_action:
            case R.id.thumb_up:
                DistressTimer.message += " " + extra_info.getText().toString() +".";
                DistressTimer.is_other = false;
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

}
