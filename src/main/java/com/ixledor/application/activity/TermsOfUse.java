package com.ixledor.application.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

/**
 * The terms of use, as plain text. Opened from SignUp and ConfirmTerms, which name themselves in the FROM extra;
 * Back returns to that screen.
 */
public class TermsOfUse extends AppCompatActivity {

    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences(Constants.CREDENTIALSPREFERENCES, MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(layout());
        from = getIntent().getStringExtra("FROM");

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.menu)).setOnClickListener(v -> onBackPressed());
    }

    /** The text this screen shows. */
    protected int layout() {
        return R.layout.activity_terms_of_use;
    }

    /**
     * The caller is still below in the task, so it is brought back as it was, with what the user
     * had typed.
     */
    @Override
    public void onBackPressed() {
        if ("SignUp".equals(from)) {
            startActivity(new Intent(this, SignUp.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if ("ConfirmTerms".equals(from)) {
            startActivity(new Intent(this, ConfirmTerms.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
        Animatoo.animateSlideRight(this);
    }
}
