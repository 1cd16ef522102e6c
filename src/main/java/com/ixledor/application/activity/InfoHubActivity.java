/*
 * Shows a swipeable pager of place cards for four place types (police, hospital, gas_station,
 * drugstore) beside a row of four tab labels that stay in step with it. Choosing a type, either by
 * swiping to a page or by tapping a label, writes it to "selectedPlaceType" in the shared
 * credentials preferences. It then animates the chosen label larger and the others smaller, and
 * tints the chosen label once its fade-in ends. onCreate reads the dark-mode flag before inflating
 * the layout, wires the direction, call, navigation and profile handlers, and builds the pager
 * adapter last. Direct dialling needs CALL_PHONE; when that is missing it is requested, and
 * onRequestPermissionsResult repeats the call once the user grants it.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.CardFragmentPagerAdapter;
import com.ixledor.application.fragments.CardFragment;
import com.ixledor.application.interfaces.TaskLoadedCallback;

import java.util.Locale;
import java.util.Objects;

/**
 * Implements TaskLoadedCallback only to satisfy that interface; its callback does nothing here.
 * Cards reach back into the activity through FragmentInterface.
 */
public class InfoHubActivity extends AppCompatActivity implements TaskLoadedCallback {

    /**
     * Assigned at the end of onCreate; the page-change listener casts its items to
     * FragmentInterface, so it must be set before any page can be selected.
     */
    private CardFragmentPagerAdapter mFragmentCardAdapter;
    /**
     * Scales and shadows cards while the pager scrolls; it is built from the same pager and
     * adapter it decorates.
     */
    private ShadowTransformer mFragmentCardShadowTransformer;
    private ViewPager mViewPager;
    /**
     * placePhone's text is what the call handlers dial, and placeName and placeAddress are reset
     * whenever a tab is tapped.
     */
    TextView placeName, placePhone, placeAddress;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the call.
     */
    public static final int REQUEST_PHONE_CALL = 3;
    RelativeLayout phone;
    /**
     * A single editor is reused for every "selectedPlaceType" write. Each write is committed with
     * apply(), which updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    private SharedPreferences.Editor credentialsEditor;
    TextView police, hospital, gas_station, drugstore;
    /**
     * Text colours the tab labels had before any tinting, captured once so resetTabColors can undo
     * the highlight colour.
     */
    private ColorStateList defaultTabColors;
    /**
     * Passed to Picasso as the placeholder while the profile image loads.
     */
    private Drawable yourDrawable;
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView menu;
    ImageView profile_pic;
    ShadowLayout shadowbutton;
    ImageView notificationNews;
    RelativeLayout walking_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static on Constants so other screens share the same preferences object; it
        // must be assigned before the reads that follow.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        // The theme has to be chosen before setContentView, because views inflated afterwards take
        // their styling from it.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_info_hub);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mViewPager = findViewById(R.id.viewPager);
        walking_tab=findViewById(R.id.walking_tab);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, and they take effect
        // only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The light branch changes only the
        // status bar and leaves the navigation bar as it was.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        police = findViewById(R.id.police);
        hospital = findViewById(R.id.hospital);
        gas_station = findViewById(R.id.gas_station);
        drugstore = findViewById(R.id.drugstore);
        // Read from police before any click or page handler has tinted it, so the saved value is
        // the label's untouched colour state.
        defaultTabColors = police.getTextColors();
        placeName = findViewById(R.id.placeName);
        placePhone = findViewById(R.id.placePhone);
        placeAddress = findViewById(R.id.placeAddress);
        phone = (RelativeLayout) findViewById(R.id.phone);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        // Created after the preferences are loaded; every tab and page handler below writes
        // through this one editor.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();


        // Opens walking directions to a fixed destination. It tries the Maps app first and falls
        // back to any app that can view the URI.
        PushDownAnim.setPushDownAnimTo(walking_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale,
                // so %f gives "-1.292100" rather than "-1,292100", which would break the
                // comma-separated daddr pair.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)&mode=walking", -1.2921,36.8219, "Victim Location");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Naming the class makes the intent explicit. If that package is absent,
                // startActivity throws ActivityNotFoundException instead of showing a chooser.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {

                    // The second attempt drops the explicit class so any installed handler for the
                    // URI can open it. Only when that also fails is the install hint shown.
                    try {
                        Intent unrestrictedIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        FBCustomToast fbCustomToast = new FBCustomToast(InfoHubActivity.this);
                        fbCustomToast.setMsg("Please install Google Maps");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(InfoHubActivity.this, R.drawable.ic_info));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(InfoHubActivity.this, R.drawable.home_roundedbutton));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(InfoHubActivity.this.getAssets(),
                                "fonts/century-gothic.ttf"));
                        fbCustomToast.show();
                    }
                }
            }
        });
        // Without CALL_PHONE the handler only requests it and returns; the dial is resumed in
        // onRequestPermissionsResult. With it granted, ACTION_CALL dials the number directly
        // instead of opening a dialler.
        PushDownAnim.setPushDownAnimTo(phone).setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(InfoHubActivity.this,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(InfoHubActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_PHONE_CALL);
            } else {
                // An empty phone label shows a toast instead of starting a call to "tel:".
                if (!placePhone.getText().equals("")) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + placePhone.getText())));
                } else {
                    FBCustomToast fbCustomToast = new FBCustomToast(InfoHubActivity.this);
                    fbCustomToast.setMsg("No contact available");
                    fbCustomToast.setIcon(ContextCompat.getDrawable(InfoHubActivity.this, R.drawable.ic_info));
                    fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(InfoHubActivity.this, R.drawable.home_roundedbutton));
                    fbCustomToast.setTypeface(Typeface.createFromAsset(InfoHubActivity.this.getAssets(),
                            "fonts/century-gothic.ttf"));
                    fbCustomToast.show();
                }

            }
        });
        // Starts Home on top of this activity without finishing it, so back from Home returns
        // here.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(InfoHubActivity.this, Home.class);
                        startActivity(intent);
                    }
                });
        // The "FROM" extra tells MyProfileActivity which screen opened it. The fade transition is
        // applied after startActivity so it affects this launch.
        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {
                    System.out.println("Yaay Finished");
                    Intent intent = new Intent(InfoHubActivity.this, MyProfileActivity.class);
                    intent.putExtra("FROM", "InfoHubActivity");
                    startActivity(intent);
                    Animatoo.animateFade(InfoHubActivity.this);
                });
        // Same "FROM" convention as the profile button, with a slide-left transition.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(InfoHubActivity.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "InfoHubActivity");
            startActivity(intent);
            Animatoo.animateSlideLeft(InfoHubActivity.this);
        });
        // A stored "user_pic" URL wins; when it is empty the image is fetched from the backend
        // path built from "user_id" plus ".JPG". For example, id 42 loads ".../42.JPG". fit()
        // makes Picasso wait until profile_pic has been measured and then resize to it, and
        // centerCrop() fills the view without distortion.
        if(!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")){
            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }else {
            Picasso.get()
                    .load("https://app-backend.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }
        // The listener is attached before the adapter exists, which is fine because page callbacks
        // only start after setAdapter at the end of onCreate.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each item the adapter returns is cast to FragmentInterface, so every card must
                // implement it or this throws ClassCastException.
                System.out.println("Scrolled " + position);
                ((FragmentInterface) mFragmentCardAdapter.getItem(position)).onPageSwiped(position);
                // Page indices map to place types: 0 police, 1 hospital, 2 gas_station, 3
                // drugstore. Any other index stores nothing and only reaches the placeName check
                // at the end.
                if (position == 0) {
                    // apply() updates the in-memory value immediately, so the getString read
                    // further down already sees "police".
                    credentialsEditor.putString("selectedPlaceType", "police");
                    credentialsEditor.apply();
                    // ObjectAnimator.ofFloat with one value animates from the current scale to
                    // that absolute target. Selecting the same tab twice therefore does not
                    // compound the scaling. police grows only to 1.1, while the other tabs grow to
                    // 1.364 when chosen.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(police, "scaleX", 1.1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(police, "scaleY", 1.1f);
                    scaleX.setDuration(500);
                    scaleY.setDuration(500);
                    // play(...).with(...) starts both axes together, so the label scales evenly
                    // over the same 500 ms.
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleX).with(scaleY);

                    scaleDown.start();
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(gas_station, "scaleX", 0.733f);
                    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(gas_station, "scaleY", 0.733f);
                    scaleX2.setDuration(500);
                    scaleY2.setDuration(500);

                    ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(hospital, "scaleX", 0.933f);
                    ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(hospital, "scaleY", 0.933f);
                    scaleX3.setDuration(500);
                    scaleY3.setDuration(500);

                    ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(drugstore, "scaleX", 0.933f);
                    ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(drugstore, "scaleY", 0.933f);
                    scaleX4.setDuration(500);
                    scaleY4.setDuration(500);
                    // Shrinks all three other labels in one set, in parallel with the chosen
                    // label's growth.
                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

                    scaleDown2.start();
                    // Both animations are loaded fresh on each selection. The fade-in plays on the
                    // chosen label and the fade-out on the other three.
                    final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

                    final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);


                    police.startAnimation(fadeIn);

                    // The listener is attached right after startAnimation; it still receives the
                    // end callback because a view animation begins only on the next drawn frame.
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Resets all labels first so only the chosen one keeps the highlight
                            // colour. The view animations do not change the views' alpha property,
                            // so the resting opacities are set here when the fade-in ends.
                            resetTabColors();
                            police.setTextColor(Color.parseColor("#E82949"));
                            police.setAlpha(1f);
                            gas_station.setAlpha(0.5f);
                            hospital.setAlpha(0.5f);
                            drugstore.setAlpha(0.5f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The same fadeOut instance is started on the three non-selected labels.
                    gas_station.startAnimation(fadeOut);
                    hospital.startAnimation(fadeOut);
                    drugstore.startAnimation(fadeOut);
                } else if (position == 1) {
                    // Stored value "hospital" is what CardFragmentPagerAdapter and the placeName
                    // message read back.
                    credentialsEditor.putString("selectedPlaceType", "hospital");
                    credentialsEditor.apply();
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(hospital, "scaleX", 1.364f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(hospital, "scaleY", 1.364f);
                    scaleX.setDuration(500);
                    scaleY.setDuration(500);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleX).with(scaleY);

                    scaleDown.start();
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(police, "scaleX", 0.733f);
                    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(police, "scaleY", 0.733f);
                    scaleX2.setDuration(500);
                    scaleY2.setDuration(500);

                    ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(gas_station, "scaleX", 0.933f);
                    ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(gas_station, "scaleY", 0.933f);
                    scaleX3.setDuration(500);
                    scaleY3.setDuration(500);

                    ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(drugstore, "scaleX", 0.933f);
                    ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(drugstore, "scaleY", 0.933f);
                    scaleX4.setDuration(500);
                    scaleY4.setDuration(500);
                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

                    scaleDown2.start();
                    final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

                    final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);


                    hospital.startAnimation(fadeIn);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Same end-of-fade step as page 0: clear every tint, then highlight
                            // hospital and dim the rest to half opacity.
                            resetTabColors();
                            hospital.setTextColor(Color.parseColor("#E82949"));
                            hospital.setAlpha(1f);
                            gas_station.setAlpha(0.5f);
                            police.setAlpha(0.5f);
                            drugstore.setAlpha(0.5f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    police.startAnimation(fadeOut);
                    gas_station.startAnimation(fadeOut);
                    drugstore.startAnimation(fadeOut);
                    // Logs the pager's current item, which at this point equals position.
                    System.out.println("XXXXXCCCCC " + mViewPager.getCurrentItem());
                } else if (position == 2) {
                    credentialsEditor.putString("selectedPlaceType", "gas_station");
                    credentialsEditor.apply();
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(gas_station, "scaleX", 1.364f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(gas_station, "scaleY", 1.364f);
                    scaleX.setDuration(500);
                    scaleY.setDuration(500);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleX).with(scaleY);

                    scaleDown.start();
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(police, "scaleX", 0.733f);
                    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(police, "scaleY", 0.733f);
                    scaleX2.setDuration(500);
                    scaleY2.setDuration(500);

                    ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(hospital, "scaleX", 0.933f);
                    ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(hospital, "scaleY", 0.933f);
                    scaleX3.setDuration(500);
                    scaleY3.setDuration(500);

                    ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(drugstore, "scaleX", 0.933f);
                    ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(drugstore, "scaleY", 0.933f);
                    scaleX4.setDuration(500);
                    scaleY4.setDuration(500);
                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

                    scaleDown2.start();
                    final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

                    final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);


                    gas_station.startAnimation(fadeIn);

                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Highlights gas_station once its fade-in ends and leaves the other
                            // three at half opacity.
                            resetTabColors();
                            gas_station.setTextColor(Color.parseColor("#E82949"));
                            gas_station.setAlpha(1f);
                            hospital.setAlpha(0.5f);
                            police.setAlpha(0.5f);
                            drugstore.setAlpha(0.5f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    police.startAnimation(fadeOut);
                    hospital.startAnimation(fadeOut);
                    drugstore.startAnimation(fadeOut);
                    System.out.println("XXXXXCCCCC " + mViewPager.getCurrentItem());
                } else if (position == 3) {
                    credentialsEditor.putString("selectedPlaceType", "drugstore");
                    credentialsEditor.apply();
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(drugstore, "scaleX", 1.364f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(drugstore, "scaleY", 1.364f);
                    scaleX.setDuration(500);
                    scaleY.setDuration(500);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleX).with(scaleY);

                    scaleDown.start();
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(police, "scaleX", 0.733f);
                    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(police, "scaleY", 0.733f);
                    scaleX2.setDuration(500);
                    scaleY2.setDuration(500);

                    ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(hospital, "scaleX", 0.933f);
                    ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(hospital, "scaleY", 0.933f);
                    scaleX3.setDuration(500);
                    scaleY3.setDuration(500);

                    ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(gas_station, "scaleX", 0.933f);
                    ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(gas_station, "scaleY", 0.933f);
                    scaleX4.setDuration(500);
                    scaleY4.setDuration(500);
                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

                    scaleDown2.start();
                    final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

                    final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);

                    drugstore.startAnimation(fadeIn);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Highlights drugstore once its fade-in ends.
                            resetTabColors();
                            drugstore.setTextColor(Color.parseColor("#E82949"));
                            drugstore.setAlpha(1f);
                            hospital.setAlpha(0.5f);
                            police.setAlpha(0.5f);
                            gas_station.setAlpha(0.5f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    police.startAnimation(fadeOut);
                    hospital.startAnimation(fadeOut);
                    gas_station.startAnimation(fadeOut);
                    System.out.println("XXXXXCCCCC " + mViewPager.getCurrentItem());
                }
                // Runs after any selection. When CardFragment.namePolicePlaceTwo is non-null and
                // empty, placeName shows the stored type. For example, selecting page 2 gives
                // "Loading nearby gas_station". A null value skips the update.
                if (CardFragment.namePolicePlaceTwo != null && CardFragment.namePolicePlaceTwo.equals("")) {
                    placeName.setText(String.format("Loading nearby %s", Constants.credentialsSharedPreferences.getString("selectedPlaceType", "")));
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Tapping a label does the same work as swiping to its page. ViewPager calls
        // onPageSelected only when the item actually changes, so the click runs its own animation
        // for the case where the pager already shows that page.
        police.setOnClickListener(view -> {
            placeAddress.setText("");
            credentialsEditor.putString("selectedPlaceType", "police");
            credentialsEditor.apply();
            // Tells CardFragment which page the user chose, through its static field, before the
            // pager moves.
            CardFragment.currentPosition = 0;
            placeName.setText(String.format("Loading nearby %s", Constants.credentialsSharedPreferences.getString("selectedPlaceType", "")));
            // getItem adds an offset to the current item, so each branch lands on page 0. For
            // example, from page 3, getItem(-3) = 3 - 3 = 0. On page 0 no branch runs and the
            // pager stays put.
            if (mViewPager.getCurrentItem() == 1) {
                mViewPager.setCurrentItem(getItem(-1), true);
            } else if (mViewPager.getCurrentItem() == 2) {
                mViewPager.setCurrentItem(getItem(-2), true);
            } else if (mViewPager.getCurrentItem() == 3) {
                mViewPager.setCurrentItem(getItem(-3), true);
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(police, "scaleX", 1.1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(police, "scaleY", 1.1f);
            scaleX.setDuration(500);
            scaleY.setDuration(500);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(scaleX).with(scaleY);

            scaleDown.start();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(gas_station, "scaleX", 0.733f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(gas_station, "scaleY", 0.733f);
            scaleX2.setDuration(500);
            scaleY2.setDuration(500);

            ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(hospital, "scaleX", 0.933f);
            ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(hospital, "scaleY", 0.933f);
            scaleX3.setDuration(500);
            scaleY3.setDuration(500);

            ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(drugstore, "scaleX", 0.933f);
            ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(drugstore, "scaleY", 0.933f);
            scaleX4.setDuration(500);
            scaleY4.setDuration(500);
            AnimatorSet scaleDown2 = new AnimatorSet();
            scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

            scaleDown2.start();
            final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

            final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);

            police.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetTabColors();
                    police.setTextColor(Color.parseColor("#E82949"));
                    police.setAlpha(1f);
                    gas_station.setAlpha(0.5f);
                    hospital.setAlpha(0.5f);
                    drugstore.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            gas_station.startAnimation(fadeOut);
            hospital.startAnimation(fadeOut);
            drugstore.startAnimation(fadeOut);
        });
        // Hospital tab: same steps as the police tab, targeting page 1.
        hospital.setOnClickListener(view -> {
            placeAddress.setText("");
            credentialsEditor.putString("selectedPlaceType", "hospital");
            credentialsEditor.apply();
            CardFragment.currentPosition = 1;
            placeName.setText(String.format("Loading nearby %s", Constants.credentialsSharedPreferences.getString("selectedPlaceType", "")));

            // Offsets chosen per current page so each branch reaches page 1: from 2 by -1, from 3
            // by -2, from 0 by +1.
            if (mViewPager.getCurrentItem() == 2) {
                mViewPager.setCurrentItem(getItem(-1), true);
            } else if (mViewPager.getCurrentItem() == 3) {
                mViewPager.setCurrentItem(getItem(-2), true);
            } else if (mViewPager.getCurrentItem() == 0) {
                mViewPager.setCurrentItem(getItem(1), true);
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(hospital, "scaleX", 1.364f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(hospital, "scaleY", 1.364f);
            scaleX.setDuration(500);
            scaleY.setDuration(500);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(scaleX).with(scaleY);

            scaleDown.start();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(police, "scaleX", 0.733f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(police, "scaleY", 0.733f);
            scaleX2.setDuration(500);
            scaleY2.setDuration(500);

            ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(gas_station, "scaleX", 0.933f);
            ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(gas_station, "scaleY", 0.933f);
            scaleX3.setDuration(500);
            scaleY3.setDuration(500);

            ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(drugstore, "scaleX", 0.933f);
            ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(drugstore, "scaleY", 0.933f);
            scaleX4.setDuration(500);
            scaleY4.setDuration(500);
            AnimatorSet scaleDown2 = new AnimatorSet();
            scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

            scaleDown2.start();
            final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

            final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);

            hospital.startAnimation(fadeIn);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetTabColors();
                    hospital.setTextColor(Color.parseColor("#E82949"));
                    hospital.setAlpha(1f);
                    gas_station.setAlpha(0.5f);
                    police.setAlpha(0.5f);
                    drugstore.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            police.startAnimation(fadeOut);
            gas_station.startAnimation(fadeOut);
            drugstore.startAnimation(fadeOut);
            System.out.println("XXXXXCCCCC " + mViewPager.getCurrentItem());
        });
        // Gas-station tab: same steps, targeting page 2.
        gas_station.setOnClickListener(view -> {
            placeAddress.setText("");
            credentialsEditor.putString("selectedPlaceType", "gas_station");
            credentialsEditor.apply();
            CardFragment.currentPosition = 2;
            placeName.setText(String.format("Loading nearby %s", Constants.credentialsSharedPreferences.getString("selectedPlaceType", "")));
            // setCurrentItem updates the current item at once, even while the smooth scroll runs.
            // From page 0 this jumps to 2, so the following checks for 3 and 1 both fail and no
            // second move happens.
            if (mViewPager.getCurrentItem() == 0) {
                mViewPager.setCurrentItem(getItem(2), true);
            }

            // From page 3, getItem(-1) gives 2; from page 1, getItem(1) gives 2.
            if (mViewPager.getCurrentItem() == 3) {
                mViewPager.setCurrentItem(getItem(-1), true);
            } else if (mViewPager.getCurrentItem() == 1) {
                mViewPager.setCurrentItem(getItem(1), true);
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(gas_station, "scaleX", 1.364f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(gas_station, "scaleY", 1.364f);
            scaleX.setDuration(500);
            scaleY.setDuration(500);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(scaleX).with(scaleY);

            scaleDown.start();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(police, "scaleX", 0.733f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(police, "scaleY", 0.733f);
            scaleX2.setDuration(500);
            scaleY2.setDuration(500);

            ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(hospital, "scaleX", 0.933f);
            ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(hospital, "scaleY", 0.933f);
            scaleX3.setDuration(500);
            scaleY3.setDuration(500);

            ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(drugstore, "scaleX", 0.933f);
            ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(drugstore, "scaleY", 0.933f);
            scaleX4.setDuration(500);
            scaleY4.setDuration(500);
            AnimatorSet scaleDown2 = new AnimatorSet();
            scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

            scaleDown2.start();
            final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

            final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);

            gas_station.startAnimation(fadeIn);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetTabColors();
                    gas_station.setTextColor(Color.parseColor("#E82949"));
                    gas_station.setAlpha(1f);
                    hospital.setAlpha(0.5f);
                    police.setAlpha(0.5f);
                    drugstore.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            police.startAnimation(fadeOut);
            hospital.startAnimation(fadeOut);
            drugstore.startAnimation(fadeOut);
            System.out.println("XXXXXCCCCC " + mViewPager.getCurrentItem());
        });
        // Drugstore tab: the position and type are stored, then the pager moves toward page 3.
        drugstore.setOnClickListener(view -> {
            CardFragment.currentPosition = 3;
            placeAddress.setText("");
            credentialsEditor.putString("selectedPlaceType", "drugstore");
            credentialsEditor.apply();
            placeName.setText(String.format("Loading nearby %s", Constants.credentialsSharedPreferences.getString("selectedPlaceType", "")));
            // From page 0, getItem(3) gives 3; from page 2, getItem(1) gives 3. Already on page 3,
            // no branch runs.
            if (mViewPager.getCurrentItem() == 0) {
                mViewPager.setCurrentItem(getItem(3), true);
            } else if (mViewPager.getCurrentItem() == 2) {
                mViewPager.setCurrentItem(getItem(1), true);
            } else if (mViewPager.getCurrentItem() == 1) {
                mViewPager.setCurrentItem(getItem(3), true);
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(drugstore, "scaleX", 1.364f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(drugstore, "scaleY", 1.364f);
            scaleX.setDuration(500);
            scaleY.setDuration(500);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(scaleX).with(scaleY);

            scaleDown.start();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(police, "scaleX", 0.733f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(police, "scaleY", 0.733f);
            scaleX2.setDuration(500);
            scaleY2.setDuration(500);

            ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(hospital, "scaleX", 0.933f);
            ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(hospital, "scaleY", 0.933f);
            scaleX3.setDuration(500);
            scaleY3.setDuration(500);

            ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(gas_station, "scaleX", 0.933f);
            ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(gas_station, "scaleY", 0.933f);
            scaleX4.setDuration(500);
            scaleY4.setDuration(500);
            AnimatorSet scaleDown2 = new AnimatorSet();
            scaleDown2.play(scaleX2).with(scaleY2).with(scaleX3).with(scaleY3).with(scaleX4).with(scaleY4);

            scaleDown2.start();
            final Animation fadeIn = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_in_half);

            final Animation fadeOut = AnimationUtils.loadAnimation(InfoHubActivity.this, R.anim.fade_out_half);

            drugstore.startAnimation(fadeIn);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetTabColors();
                    drugstore.setTextColor(Color.parseColor("#E82949"));
                    drugstore.setAlpha(1f);
                    hospital.setAlpha(0.5f);
                    police.setAlpha(0.5f);
                    gas_station.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            police.startAnimation(fadeOut);
            hospital.startAnimation(fadeOut);
            gas_station.startAnimation(fadeOut);
            System.out.println("XXXXXCCCCC " + mViewPager.getCurrentItem());
        });
        // The adapter receives a 2 dp elevation converted to pixels and the stored place type,
        // which defaults to "police" when none was saved.
        mFragmentCardAdapter = new CardFragmentPagerAdapter(getSupportFragmentManager(),
                dpToPixels(2, this), Constants.credentialsSharedPreferences.getString("selectedPlaceType", "police"));
        // The transformer needs the pager and the adapter, so it is built after both exist and
        // installed after setAdapter.
        mFragmentCardShadowTransformer = new ShadowTransformer(mViewPager, mFragmentCardAdapter);
        mViewPager.setAdapter(mFragmentCardAdapter);
        mViewPager.setPageTransformer(false, mFragmentCardShadowTransformer);
        // Keeps up to three pages on each side of the current one alive, so swiping among the
        // cards does not destroy and recreate them.
        mViewPager.setOffscreenPageLimit(3);
        mFragmentCardShadowTransformer.enableScaling(true);

    }

    /**
     * Required by TaskLoadedCallback; the values it receives are ignored.
     */
    @Override
    public void onTaskDone(Object... values) {

    }

    /**
     * Resumes the call that the phone button could not place before CALL_PHONE was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_PHONE_CALL is handled; results for other request codes are passed to super
        // and otherwise ignored.
        switch (requestCode) {
            case REQUEST_PHONE_CALL: {
                // Both arrays are empty when the permission request was cancelled
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number is read again here, so it is whatever placePhone shows when the
                    // user answers the permission dialog. If that text is empty, the toast appears
                    // instead.
                    if (!placePhone.getText().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + placePhone.getText()));
                        // A further permission check guards startActivity; if it fails, the method
                        // returns without dialling.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    } else {
                        FBCustomToast fbCustomToast = new FBCustomToast(InfoHubActivity.this);
                        fbCustomToast.setMsg("No contact available");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(InfoHubActivity.this, R.drawable.ic_info));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(InfoHubActivity.this, R.drawable.home_roundedbutton));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(InfoHubActivity.this.getAssets(),
                                "fonts/century-gothic.ttf"));
                        fbCustomToast.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns the current page index plus a signed offset, used by the tab handlers to compute a
     * target page. For example, on page 2, getItem(-1) returns 1. It does not call the adapter's
     * getItem.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    /**
     * Restores the colour state saved in onCreate on all four labels; each highlight step calls it
     * before tinting one label.
     */
    private void resetTabColors() {
        police.setTextColor(defaultTabColors);
        hospital.setTextColor(defaultTabColors);
        gas_station.setTextColor(defaultTabColors);
        drugstore.setTextColor(defaultTabColors);
    }

    /**
     * Multiplies dp by the display density. For example, 2 dp at density 3.0 gives 6.0 px. The
     * result is a float with no rounding.
     */
    public static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * The card registered last. onPageSelected tells the selected page's own card instead, as only
     * that card holds the map of its place type.
     */
    FragmentInterface callback;

    /**
     * Holds a single listener, so each call replaces the previously registered card.
     */
    public void setOnPageSwipeSelectedListener(FragmentInterface callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the pager's cards; onPageSwiped receives the index of the page that was just
     * selected.
     */
    public interface FragmentInterface {
        void onPageSwiped(int position);
    }

    private FragmentInterface youInterfaceObject;

    /**
     * finishAffinity finishes this activity and those below it with the same affinity in the task.
     * Home is then started as a fresh screen with a slide-right transition.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(InfoHubActivity.this, Home.class));
        Animatoo.animateSlideRight(this);
    }
}
