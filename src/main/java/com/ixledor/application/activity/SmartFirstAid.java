/*
 * Shows 21 first-aid topics one at a time and reads the chosen one aloud with the platform
 * TextToSpeech engine. onCreate picks the light or dark theme from shared preferences, binds the
 * views, registers push-down-animated click handlers and then creates the engine that every
 * speaking handler uses. The backward and forward buttons move currentPosition with wraparound,
 * convert that topic's HTML string resource to plain text in selectedAid, speak it and show the
 * topic title in a custom toast. Play, microphone and stop replay or cut off that text, while
 * onPause and onDestroy stop and release the engine. The remaining buttons and the back press open
 * other screens.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.Locale;
import java.util.Objects;

public class SmartFirstAid extends AppCompatActivity {
    /**
     * The one speech engine for the screen. It is assigned near the end of onCreate, after the
     * handlers that use it are registered; they read the field only when clicked, by which point
     * onCreate has run.
     */
    TextToSpeech t1;
    ShadowLayout shadowbutton;
    ImageView notificationNews,profile_pic;
    ImageView microphone,play,stop;
    ImageView menu;
    RelativeLayout forward,backward;
    /**
     * Index into the item lists; each step moves it, wrapping between the first item (0) and the last (20).
     */
    int currentPosition = 0;
    /**
     * Text that play and microphone speak. Until a step button is pressed it holds this
     * placeholder, and the microphone handler compares against the same literal to detect "nothing
     * chosen yet", so the two strings must stay identical.
     */
    String selectedAid = "Please select a first aid item.";

    private static final String KEY_EXPANDED_ID = "expandedId";
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    private Toast mToast;
    private Drawable yourDrawable;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Cancels the previous toast before making a new one, so repeated calls replace the message
     * instead of queueing several behind each other.
     */
    private void showToast(String text) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.show();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative odd values give -1 and still return
     * false; for example isEven(-3) computes -3 % 2 = -1.
     */
    private boolean isEven(int value) {
        return value % 2 == 0;
    }

    /**
     * Builds "N. Topic", where N is position + 1, so position 0 gives "1. Nose Bleed" and 20 gives
     * "21. Stroke". Any other position falls through to the generic title, for example 21 gives
     * "22. First Aid". The order here must match getItemDescription.
     */
    private String getItemTitle(int position) {
        if (position == 0) {
            return String.format(Locale.ENGLISH, "%d. Nose Bleed", position+1);
        }
        else if (position == 1) {
            return String.format(Locale.ENGLISH, "%d. Fainting", position+1);
        }
        else if (position == 2) {
            return String.format(Locale.ENGLISH, "%d. Snake Bite", position+1);
        }
        else if (position == 3) {
            return String.format(Locale.ENGLISH, "%d. Corona Virus", position+1);
        }
        else if (position == 4) {
            return String.format(Locale.ENGLISH, "%d. Allergies", position+1);
        }
        else if (position == 5) {
            return String.format(Locale.ENGLISH, "%d. Asthma Attack", position+1);
        }
        else if (position == 6) {
            return String.format(Locale.ENGLISH, "%d. Bleeding", position+1);
        }
        else if (position == 7) {
            return String.format(Locale.ENGLISH, "%d. Broken Bone", position+1);
        }
        else if (position == 8) {
            return String.format(Locale.ENGLISH, "%d. Burns", position+1);
        }
        else if (position == 9) {
            return String.format(Locale.ENGLISH, "%d. Choking", position+1);
        }
        else if (position == 10) {
            return String.format(Locale.ENGLISH, "%d. Head Injury", position+1);
        }
        else if (position == 11) {
            return String.format(Locale.ENGLISH, "%d. Heart Attack", position+1);
        }
        else if (position == 12) {
            return String.format(Locale.ENGLISH, "%d. Heat Stroke", position+1);
        }
        else if (position == 13) {
            return String.format(Locale.ENGLISH, "%d. Hypothermia", position+1);
        }
        else if (position == 14) {
            return String.format(Locale.ENGLISH, "%d. Poisoning", position+1);
        }
        else if (position == 15) {
            return String.format(Locale.ENGLISH, "%d. Seizure/Epilepsy", position+1);
        }
        else if (position == 16) {
            return String.format(Locale.ENGLISH, "%d. Sting/Bites", position+1);
        }
        else if (position == 17) {
            return String.format(Locale.ENGLISH, "%d. Strain/Sprains", position+1);
        }
        else if (position == 18) {
            return String.format(Locale.ENGLISH, "%d. Unconscious breathing", position+1);
        }
        else if (position == 19) {
            return String.format(Locale.ENGLISH, "%d. Unconscious not breathing", position+1);
        }
        else if (position == 20) {
            return String.format(Locale.ENGLISH, "%d. Stroke", position+1);
        }
        return String.format(Locale.ENGLISH, "%d. First Aid", position+1);
    }


    /**
     * Maps the same 0–20 positions to string resources whose text may contain HTML markup; callers
     * convert it with Html.fromHtml. Positions outside that range return a fixed English sentence
     * instead of a resource.
     */
    private String getItemDescription(int position) {
        if (position == 0) {
            return getResources().getString(R.string.nose_bleed);
        }
        else if (position == 1) {
            return getResources().getString(R.string.fainting);
        }
        else if (position == 2) {
            return getResources().getString(R.string.snake_bite);
        }
        else if (position == 3) {
            return getResources().getString(R.string.corona_virus);
        }
        else if (position == 4) {
            return getResources().getString(R.string.allergies);
        }
        else if (position == 5) {
            return getResources().getString(R.string.asthma);
        }
        else if (position == 6) {
            return getResources().getString(R.string.bleeding);
        }
        else if (position == 7) {
            return getResources().getString(R.string.broken_bone);
        }
        else if (position == 8) {
            return getResources().getString(R.string.burns);
        }
        else if (position == 9) {
            return getResources().getString(R.string.choking);
        }
        else if (position == 10) {
            return getResources().getString(R.string.head_injury);
        }
        else if (position == 11) {
            return getResources().getString(R.string.heart_attack);
        }
        else if (position == 12) {
            return getResources().getString(R.string.heat_stroke);
        }
        else if (position == 13) {
            return getResources().getString(R.string.hypothermia);
        }
        else if (position == 14) {
            return getResources().getString(R.string.poisoning);
        }
        else if (position == 15) {
            return getResources().getString(R.string.seizure);
        }
        else if (position == 16) {
            return getResources().getString(R.string.sting);
        }
        else if (position == 17) {
            return getResources().getString(R.string.sprain);
        }
        else if (position == 18) {
            return getResources().getString(R.string.unconscious_breathing);
        }
        else if (position == 19) {
            return getResources().getString(R.string.unconscious_not_breathing);
        }
        else if (position == 20) {
            return getResources().getString(R.string.stroke);
        }
        return "Descriptions for the first aid is here.";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores the preferences in the shared static field before anything below reads it, so the
        // theme checks and the profile picture code all see the same file.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);

        // The theme must be set before setContentView, because views inflated afterwards take
        // their attributes from the theme active at inflation.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_smart_first_aid);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            //set status & navigation bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // setStatusBarColor and setNavigationBarColor only take effect while the window
                // draws its own system bar backgrounds, which this flag turns on. Dark mode
                // recolours both bars; the light branch below only recolours the status bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }else {
            //set status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }


        // Only stored in the field; nothing in this class logs events through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        microphone = findViewById(R.id.microphone);
        play = findViewById(R.id.play);
        stop = findViewById(R.id.stop);
        forward = findViewById(R.id.forward);
        backward = findViewById(R.id.backward);

        // Steps one topic back. From the initial state (position 0) the first press wraps straight
        // to 20.
        PushDownAnim.setPushDownAnimTo(backward).setOnClickListener(view -> {
            // Stepping back from the first item wraps to the last (20).
            if(currentPosition == 0){
                this.currentPosition = 20;
                // Html.fromHtml strips the resource's markup so the engine reads plain words; the
                // result is passed through fromHtml once more before speaking.
                selectedAid = Html.fromHtml(getItemDescription(20)).toString();
            }else {
                currentPosition--;
                selectedAid = Html.fromHtml(getItemDescription(currentPosition)).toString();
            }

            String speech = Html.fromHtml(selectedAid).toString();
            // QUEUE_FLUSH drops anything still being spoken, so quick repeated presses read only
            // the newest topic rather than a backlog.
            t1.speak(speech, TextToSpeech.QUEUE_FLUSH, null);

            // Shows the new topic's title, read after currentPosition has changed, so the toast
            // names the topic now being spoken.
            FBCustomToast customToast = new FBCustomToast(SmartFirstAid.this);
            customToast.setMsg(getItemTitle(this.currentPosition));
            customToast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
            customToast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
            customToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            customToast.show();
        });

        // Steps one topic forward. Because the start is position 0 with no topic loaded, the first
        // forward press lands on 1 ("2. Fainting"); topic 0 is reached by wrapping from 20 or
        // stepping back.
        PushDownAnim.setPushDownAnimTo(forward).setOnClickListener(view -> {
            // Stepping forward from the last item (20) wraps to the first item.
            if(currentPosition == 20) {
                this.currentPosition = 0;
                selectedAid = Html.fromHtml(getItemDescription(0)).toString();
            }else {
                currentPosition++;
                selectedAid = Html.fromHtml(getItemDescription(currentPosition)).toString();
            }

            String speech = Html.fromHtml(selectedAid).toString();
            t1.speak(speech, TextToSpeech.QUEUE_FLUSH, null);

            FBCustomToast customToast = new FBCustomToast(SmartFirstAid.this);
            customToast.setMsg(getItemTitle(this.currentPosition));
            customToast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
            customToast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
            customToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            customToast.show();
        });

        // Replays selectedAid from the start; before any selection this speaks the placeholder
        // sentence.
        PushDownAnim.setPushDownAnimTo(play).setOnClickListener(view->{
            String speech = Html.fromHtml(selectedAid).toString();
            t1.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
        });

        PushDownAnim.setPushDownAnimTo(microphone).setOnClickListener(view->{
            // A topic counts as chosen once selectedAid differs from the placeholder; then the
            // microphone icon is swapped for the stop icon so the user can end speech.
            if(!selectedAid.equals("Please select a first aid item.")){
                microphone.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
            } else {
                FBCustomToast customToast = new FBCustomToast(SmartFirstAid.this);
                customToast.setMsg("Please select a first aid item.");
                customToast.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info));
                customToast.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_roundedbutton));
                customToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                customToast.show();
            }
            // Runs in both branches, so with no topic chosen the placeholder is read aloud along
            // with the toast.
            String speech = Html.fromHtml(selectedAid).toString();
            t1.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
        });

        // Reverses the microphone swap and silences the engine; the null check covers a click
        // arriving before t1 is assigned.
        PushDownAnim.setPushDownAnimTo(stop).setOnClickListener(view->{
            stop.setVisibility(View.GONE);
            microphone.setVisibility(View.VISIBLE);
            if(t1 != null){
                t1.stop();
            }
        });
        // Engine setup is asynchronous: the listener runs later with a status code, and the UK
        // locale is applied only if setup did not report ERROR, otherwise the default language
        // stays.
        t1 = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                t1.setLanguage(Locale.UK);
            }
        });
        loadData();


        // Opens Home on top of this screen without finishing it, unlike the back press below.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SmartFirstAid.this, Home.class);
                startActivity(i);
            }
        });


        // Opens the profile screen with a FROM extra naming this activity, then plays a fade
        // transition, which has to come right after startActivity to apply to it.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view->{
            System.out.println("Yaay Finished");
            Intent i = new Intent(this, MyProfileActivity.class);
            i.putExtra("FROM", "SmartFirstAid");
            startActivity(i);
            Animatoo.animateFade(this);
        });

        // Same pattern as the profile button, tagging the launch with FROM and sliding left into
        // the news and logs screen.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent i = new Intent(this, TabbedNewsLogsHome.class);
            i.putExtra("FROM", "SmartFirstAid");
            startActivity(i);
            Animatoo.animateSlideLeft(this);
        });

        // Prefers the picture address saved under user_pic; when it is empty, the image path is
        // built from the stored user_id instead. Both loads are fitted and centre-cropped into the
        // profile view.
        if(!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")){
            (Picasso.get()).load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            (Picasso.get()).load("https://app-host.example/android/client/userProfileImages/"+Constants.credentialsSharedPreferences.getString("user_id", "")+".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }

    }

    /**
     * stop cuts off the current utterance; the engine stays for when the screen comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (t1 != null) {
            t1.stop();
        }
    }

    /**
     * shutdown releases the engine.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (t1 != null) {
            t1.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, then Home is started fresh, so back leads to a new Home rather than returning
        // through earlier screens.
        finishAffinity();
        finish();

        startActivity(new Intent(this, Home.class));
        Animatoo.animateSlideRight(this);
    }

    /**
     * The body is empty, so the call at the end of onCreate changes nothing.
     */
    private void loadData() {
    }
}
