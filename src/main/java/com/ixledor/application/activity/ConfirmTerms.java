/*
 * Shows a consent screen where the user must tick both a privacy checkbox and a terms-of-use
 * checkbox before the accept button opens Home. Each checkbox keeps a click counter whose parity
 * is its state: odd means ticked, even means clear. After every toggle, the accept button's
 * background is recomputed from both counters, so it is pink only while both are ticked. The theme
 * and system bar colours follow the shared "is_dark_mode" preference. Links open the PrivacyPolicy
 * and TermsOfUse screens, tagged with FROM=ConfirmTerms.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

public class ConfirmTerms extends AppCompatActivity{
    ImageView menu;
    RelativeLayout accepted_policy;
    private RelativeLayout circle_check_box_privacy,circle_check_box_terms_use;
    /**
     * Click counters for the two checkboxes, read only by parity. For example, 0 is clear, 1 is
     * ticked and 2 is clear again. Parity stays consistent past overflow: Integer.MAX_VALUE is
     * odd, and the next increment gives Integer.MIN_VALUE, which is even, so a ticked box still
     * clears on that click.
     */
    int circle_check_box_privacy_value=0,circle_check_box_terms_use_value=0;
    LinearLayout privacy_policy,terms_use;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are stored in the static Constants field, so other screens reading that
        // field share this instance. They must be loaded before the theme check below.
        Constants.credentialsSharedPreferences = this.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // The theme has to be applied before setContentView, so the inflated layout resolves its
        // attributes from the chosen theme.
        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
            this.setTheme(R.style.DarkTheme);
        }else {
            this.setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_confirm_terms);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Status bar colouring needs API 21 or higher. Only dark mode also recolours the
        // navigation bar; light mode leaves it as the system draws it.
        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        menu = findViewById(R.id.menu);
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens SignUp without finishing this screen, so Back returns here with the
               // checkbox counters unchanged.
               Intent intent = new Intent(ConfirmTerms.this,SignUp.class);
               startActivity(intent);
            }
        });
        circle_check_box_privacy = findViewById(R.id.circle_check_box_privacy);
        circle_check_box_terms_use = findViewById(R.id.circle_check_box_terms_use);
        terms_use = findViewById(R.id.terms_use);
        privacy_policy = findViewById(R.id.privacy_policy);
        accepted_policy = findViewById(R.id.accepted_policy);

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.accepted_policy)).setOnClickListener(view->{
            // Both counters must be odd, meaning both boxes are ticked. If either is even, a toast
            // explains the rule and no navigation happens.
            if(circle_check_box_privacy_value%2!=0&&circle_check_box_terms_use_value%2!=0){
                startActivity(new Intent(this,Home.class));
                Animatoo.animateFade(this);
            }else{
                FBCustomToast toast = new FBCustomToast(this);
                toast.setMsg("Please check all items above");
                toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_white));
                toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
                toast.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
                toast.show();
            }
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.circle_check_box_privacy)).setOnClickListener(view->{
            Drawable d_circle_check_box_privacy;

            // The pre-increment runs before the parity test, so the first click turns 0 into 1 and
            // shows the ticked (pink) background.
            if(++circle_check_box_privacy_value%2!=0){
                d_circle_check_box_privacy = getResources().getDrawable(R.drawable.roundedbutton_terms_pink);
            }else{
                d_circle_check_box_privacy = getResources().getDrawable(R.drawable.roundedbutton_terms);
            }
            circle_check_box_privacy.setBackground(d_circle_check_box_privacy);

            Drawable d_accepted_policy;

            // The accept button's look is recomputed from both counters after each toggle, because
            // unticking either box must turn it back to the plain background.
            if(circle_check_box_privacy_value%2!=0&& circle_check_box_terms_use_value%2!=0){
                d_accepted_policy = getResources().getDrawable(R.drawable.roundedbutton_terms_pink);
            }else{
                d_accepted_policy = getResources().getDrawable(R.drawable.roundedbutton_terms);
            }

            accepted_policy.setBackground(d_accepted_policy);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.circle_check_box_terms_use)).setOnClickListener(view->{
            Drawable d_circle_check_box_terms_use;

            // Mirrors the privacy checkbox handler: increment first, then choose the background by
            // parity.
            if(++circle_check_box_terms_use_value%2!=0){
                d_circle_check_box_terms_use = getResources().getDrawable(R.drawable.roundedbutton_terms_pink);
            }else{
                d_circle_check_box_terms_use = getResources().getDrawable(R.drawable.roundedbutton_terms);
            }
            circle_check_box_terms_use.setBackground(d_circle_check_box_terms_use);

            Drawable d_accepted_policy;

            // Same two-counter check as in the privacy handler, so the accept button's look stays
            // in sync whichever box was clicked last.
            if(circle_check_box_privacy_value%2!=0 && circle_check_box_terms_use_value%2!=0){
                d_accepted_policy = getResources().getDrawable(R.drawable.roundedbutton_terms_pink);
            }else{
                d_accepted_policy = getResources().getDrawable(R.drawable.roundedbutton_terms);
            }
            accepted_policy.setBackground(d_accepted_policy);
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.privacy_policy)).setOnClickListener(view->{
            Intent intent = new Intent(this, PrivacyPolicy.class);
            // The FROM extra identifies this screen as the caller to PrivacyPolicy.
            intent.putExtra("FROM", "ConfirmTerms");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);
            // The toast is built after startActivity, so it is shown while the policy screen
            // slides in.
            FBCustomToast toast = new FBCustomToast(this);
            toast.setMsg("Opening Privacy Policy");
            toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
            toast.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
        });

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.terms_use)).setOnClickListener(view->{
            Intent intent = new Intent(this, TermsOfUse.class);
            // The FROM extra identifies this screen as the caller to TermsOfUse.
            intent.putExtra("FROM", "ConfirmTerms");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);
            FBCustomToast toast = new FBCustomToast(this);
            toast.setMsg("Opening Terms of Use");
            toast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton_green));
            toast.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
        });
    }
}
