/*
 * Shows a small dialog with a cancel icon and a view-contacts row. Tapping the row opens the
 * Contacts activity with a fade, and every click closes the dialog.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.R;
import com.ixledor.application.activity.Contacts;

public class CustomDialogClassContacts extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public RelativeLayout viewContact;
    public ImageView cancel;
    private FirebaseAnalytics mFirebaseAnalytics;

    public CustomDialogClassContacts(Activity activity) {
        super(activity);
        this.c = activity;
    }

    /**
     * The dialog is themed through the wrapper, while the activity is kept for starting the next
     * screen.
     */
    public CustomDialogClassContacts(ContextThemeWrapper activity, Activity a) {
        super(activity);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts_dialog_layout);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        viewContact = (RelativeLayout) findViewById(R.id.viewContact);

        cancel.setOnClickListener(this);
        viewContact.setOnClickListener(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);

    }

    @Override
    public void onClick(View v) {
        // Both clickable views are handled here, and the closing dismiss runs for each of them.
        switch (v.getId()) {
            case R.id.cancel_action:
                dismiss();
                break;
            case R.id.viewContact:
                System.out.println("Declare and instantiate an object");
                // The intent is built from the application context but started from the activity,
                // so it opens within the activity's task.
                c.startActivity(new Intent(c.getApplication(), Contacts.class));
                Animatoo.animateFade(c);
                break;
            default:
                break;
        }
        dismiss();
    }
}
