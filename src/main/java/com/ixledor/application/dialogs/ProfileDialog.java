/*
 * Shows a profile dialog with cancel, upload and sign-in views, and closes it on any click routed
 * to its onClick. Only the cancel view is given that listener in onCreate. Each time the dialog
 * starts, it asks Google Sign-In for the account last signed in on the host activity.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.R;

public class ProfileDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public ImageView cancel;
    public Button upload;
    private FirebaseAnalytics mFirebaseAnalytics;
    public Button signInButton;



    public ProfileDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    /**
     * Takes the themed context for the dialog window, while the activity is kept for the analytics
     * and sign-in lookups.
     */
    public ProfileDialog(ContextThemeWrapper context, Activity activity) {
        super(context);
        this.activity = activity;

    }

    @Override
    protected void onStart() {

        // Runs each time the dialog starts, not only on its first creation.
        GoogleSignIn.getLastSignedInAccount(activity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_dialog_layout);
        cancel = findViewById(R.id.cancel_action);
        upload = findViewById(R.id.upload);
        cancel.setOnClickListener(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        signInButton = findViewById(R.id.sign_in_button);



    }

    /**
     * Dismisses the dialog whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_action) {
            dismiss();
        }

        dismiss();

    }


}
