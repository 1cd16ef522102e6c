/*
 * Sets up a screen with three on/off switches, a menu button, a profile button and a notification
 * button, and loads the user's profile picture. Each switch observer reacts to a state change only
 * by showing a styled toast, green for ON and plain for OFF. The three buttons open other
 * activities through a press-down animation wrapper. The credentials preferences are put into the
 * shared static field on Constants before the picture load reads `user_pic` and `user_id` from
 * them.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.Objects;

public class Shortcuts extends AppCompatActivity {

    ImageView menu, notificationNews, profile_pic;
    ShadowLayout shadowbutton;
    /**
     * The code here never sets these switches' checked state, so they start however the layout and
     * library define them.
     */
    RMSwitch long_press_switch,shake_phone_switch,float_app_switch;
    private Drawable yourDrawable;

    /**
     * Created from the credentials preferences in onCreate.
     */
    private SharedPreferences.Editor credentialsEditor;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null and
        // the later listener setup throws.
        setContentView(R.layout.activity_shortcuts);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        menu= (ImageView) findViewById(R.id.menu);
        shadowbutton= (ShadowLayout) findViewById(R.id.shadowbutton);
        notificationNews= (ImageView) findViewById(R.id.notificationNews);
        profile_pic= (ImageView) findViewById(R.id.profile_pic);

        long_press_switch= (RMSwitch) findViewById(R.id.long_press_switch);
        shake_phone_switch= (RMSwitch) findViewById(R.id.shake_phone_switch);
        float_app_switch= (RMSwitch) findViewById(R.id.float_app_switch);


        // Assigning the static field replaces whatever instance other code held there. It must
        // happen before the picture lookup at the end of onCreate, which reads through this field.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // Called on each state change. isChecked true picks the ON message with the green
        // background, and false picks the OFF message with the plain rounded background. The icon
        // and font are the same in both branches.
        long_press_switch.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                if (isChecked) {
                    // A new toast is built for every change, and the font is loaded from assets
                    // each time rather than cached.
                    FBCustomToast toast = new FBCustomToast(Shortcuts.this);
                    toast.setMsg("Long press to send alert is ON");
                    toast.setIcon(ContextCompat.getDrawable(Shortcuts.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(Shortcuts.this, R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(Shortcuts.this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
                else{
                    FBCustomToast toast = new FBCustomToast(Shortcuts.this);
                    toast.setMsg("Long press to send alert is OFF");
                    toast.setIcon(ContextCompat.getDrawable(Shortcuts.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(Shortcuts.this, R.drawable.home_roundedbutton));
                    toast.setTypeface(Typeface.createFromAsset(Shortcuts.this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
            }
        });
        // Same pattern as the long-press switch, with its own ON and OFF messages.
        shake_phone_switch.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                if (isChecked) {
                    FBCustomToast toast = new FBCustomToast(Shortcuts.this);
                    toast.setMsg("Shake phone to open app is ON");
                    toast.setIcon(ContextCompat.getDrawable(Shortcuts.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(Shortcuts.this, R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(Shortcuts.this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
                else{
                    FBCustomToast toast = new FBCustomToast(Shortcuts.this);
                    toast.setMsg("Shake phone to open app is OFF");
                    toast.setIcon(ContextCompat.getDrawable(Shortcuts.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(Shortcuts.this, R.drawable.home_roundedbutton));
                    toast.setTypeface(Typeface.createFromAsset(Shortcuts.this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
            }
        });
        // Same pattern again, for the floating bubble messages.
        float_app_switch.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                if (isChecked) {
                    FBCustomToast toast = new FBCustomToast(Shortcuts.this);
                    toast.setMsg("Float app bubble is ON");
                    toast.setIcon(ContextCompat.getDrawable(Shortcuts.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(Shortcuts.this, R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(Shortcuts.this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
                else{
                    FBCustomToast toast = new FBCustomToast(Shortcuts.this);
                    toast.setMsg("Float app bubble is OFF");
                    toast.setIcon(ContextCompat.getDrawable(Shortcuts.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(Shortcuts.this, R.drawable.home_roundedbutton));
                    toast.setTypeface(Typeface.createFromAsset(Shortcuts.this.getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
            }
        });



        // PushDownAnim plays a press-down animation on the view and forwards the click. This one
        // opens Settings with no extra and no custom transition.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Shortcuts.this, Settings.class);
                        startActivity(intent);
                    }
                });
        // The profile screen gets "FROM" set to "Shortcuts" so it can tell which screen launched
        // it. Animatoo runs after startActivity so its fade replaces the default transition.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(Shortcuts.this, MyProfileActivity.class);
            intent.putExtra("FROM","Shortcuts");
            startActivity(intent);
            Animatoo.animateFade(this);
        });
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            // Opens the news and logs screen with the same "FROM" extra and a slide-left
            // transition instead of a fade.
            Intent intent = new Intent(Shortcuts.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM","Shortcuts");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);

        });

        // Use the stored picture URL if there is one, otherwise fall back to the server image for the user id
        if (!(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).equals("")) {
            // getString never returns null here, because of the "" default when the key is absent,
            // so requireNonNull only guards a stored null. fit() waits for the ImageView to be
            // measured, then centerCrop scales the image to fill it and trims the overflow.
            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            // The URL is the fixed prefix plus user_id plus ".JPG". For example, user_id "42" ends
            // in "/42.JPG", and a missing id gives "/.JPG". Here placeholder is set before fit,
            // while the branch above sets it after; Picasso's builder accepts either order.
            Picasso.get()
                    .load("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }


    }
}
