/*
 * Presents a dialog for sharing location with a contact. It has name and phone fields, a close
 * control and a button that opens ShareLocationContacts to pick from the phone book. onCreate sets
 * up the window, stores the preferences handle in the shared Constants field and gives each of the
 * three controls a PushDownAnim press animation and a click handler.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.ShareLocationContacts;

public class DialogShareLocation extends Dialog {
    public Activity activity;
    public Dialog dialog;
    RelativeLayout thumb_up;
    public ImageView cancel ;
    EditText name,phone;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences.Editor credentialsEditor;

    public DialogShareLocation(Activity a) {
        super(a);
        this.activity = a;
    }

    public DialogShareLocation(ContextThemeWrapper contextThemeWrapper, Activity activity) {
        super(contextThemeWrapper);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_location_dialog_layout);
        thumb_up  = (RelativeLayout) findViewById(R.id.thumb_up);
        name  = (EditText) findViewById(R.id.name);
        phone  = (EditText) findViewById(R.id.phone);
        // Reassigns the shared preferences handle in Constants, so later readers use the
        // CredentialsPrefs file.
        Constants.credentialsSharedPreferences = activity.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // PushDownAnim adds a press animation to the view and forwards clicks to the given
        // listener. The cast picks the View.OnClickListener overload for the lambda.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.cancel_action)).setOnClickListener((View.OnClickListener) view -> {
            this.dismiss();
        });

        // Starts the contacts screen from the Activity and does not dismiss this dialog.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.openPhoneBook)).setOnClickListener((View.OnClickListener) view -> {
            Intent intent = new Intent(activity, ShareLocationContacts.class);
            activity.startActivity(intent);
        });

        PushDownAnim.setPushDownAnimTo(thumb_up).setOnClickListener((View.OnClickListener) view -> {

        });
    }

}
