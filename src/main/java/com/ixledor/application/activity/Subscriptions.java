/*
 * Shows subscription packages as a paged, scaled card carousel with a dot indicator, under a
 * header with menu, profile and news buttons that open other screens. onCreate stores the
 * credentials preferences in the shared static Constants field and reads the dark-mode flag from
 * them to choose the theme and system bar colours. It then loads the profile picture, wires the
 * pager, and registers click handlers. The cancel and read-more handlers swap between the packages
 * info panel and the card view through chained fade and scale animations, each reversing the
 * other. Back press clears the task and reopens Home.
 */
package com.ixledor.application.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.PackageFragmentPagerAdapter;

import java.util.Objects;

/**
 * Every view field is looked up in onCreate after setContentView, so none may be touched before
 * onCreate has run.
 */
public class Subscriptions extends AppCompatActivity {

    private ViewPager mViewPager;
    private DotsIndicator dotsIndicator;
    ImageView menu, notificationNews;
    ShadowLayout shadowbutton;
    ImageView cancel_action;
    ImageView profile_pic;
    RelativeLayout packagesInfo;
    RelativeLayout readMore;
    CardView cardView;

    private PackageFragmentPagerAdapter mFragmentCardAdapter;
    private ShadowTransformerPackage mFragmentCardShadowTransformer;
    private Drawable yourDrawable;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences object is written to a static field that other screens also reassign, so
        // whichever screen ran onCreate last owns it; mode 0 is the private mode.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", 0);
        // The theme has to be chosen before setContentView inflates the layout, because views take
        // their styled attributes at inflation time.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_subscriptions);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        // The same dark-mode flag drives the bar colours, but only the dark branch also recolours
        // the navigation bar; the light branch leaves it at the theme default.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
            // version guard around both calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        // Menu opens Home without finishing this activity, so back from Home returns here.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Subscriptions.this, Home.class);
                startActivity(intent);
            }
        });

        // The FROM extra tells MyProfileActivity which screen launched it.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(Subscriptions.this, MyProfileActivity.class);
            intent.putExtra("FROM", "Subscriptions");
            startActivity(intent);
            Animatoo.animateFade(Subscriptions.this);
        });

        // TabbedNewsLogsHome reads this FROM value in its back handler and reopens Subscriptions
        // when the user leaves it.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(Subscriptions.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "Subscriptions");
            startActivity(intent);
            Animatoo.animateSlideLeft(Subscriptions.this);
        });

        // A stored non-empty user_pic is loaded directly; an empty or missing value falls through
        // to the path built from user_id.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            // The fallback path is the user_id followed by ".JPG". A missing user_id leaves an
            // empty id in the path, and Picasso then shows the placeholder or nothing if the load
            // fails.
            Picasso.get().load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }

        mViewPager = findViewById(R.id.viewPager);
        cancel_action = findViewById(R.id.cancel_action);
        dotsIndicator = findViewById(R.id.dots_indicator);
        packagesInfo = findViewById(R.id.packagesInfo);
        cardView = findViewById(R.id.cardView);
        readMore = findViewById(R.id.readMore);

        // The adapter receives a 2 dp length converted to pixels; on a density-3.0 screen that is
        // 6.0f.
        mFragmentCardAdapter = new PackageFragmentPagerAdapter(getSupportFragmentManager(), dpToPixels(2, this));

        // The transformer holds both the pager and the adapter, and scaling is switched on for it
        // once the pager has been wired.
        mFragmentCardShadowTransformer = new ShadowTransformerPackage(mViewPager, mFragmentCardAdapter);

        mViewPager.setAdapter(mFragmentCardAdapter);
        mViewPager.setPageTransformer(false, mFragmentCardShadowTransformer);
        // Keeps three pages on each side of the current one attached rather than destroyed.
        mViewPager.setOffscreenPageLimit(3);
        dotsIndicator.setViewPager(mViewPager);

        mFragmentCardShadowTransformer.enableScaling(true);

        PushDownAnim.setPushDownAnimTo(cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the animation before attaching the listener still works, because a view
                // animation begins on the next draw pass and the listener is in place by then.
                final Animation fadeOut = AnimationUtils.loadAnimation(Subscriptions.this, R.anim.fade_out);
                packagesInfo.startAnimation(fadeOut);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE rather than GONE keeps the panel's layout space, so the card
                        // and read-more views do not shift when it hides.
                        packagesInfo.setVisibility(View.INVISIBLE);
                        // A single fadeIn instance is started on both readMore and cardView; its
                        // end callback makes both visible.
                        final Animation fadeIn = AnimationUtils.loadAnimation(Subscriptions.this, R.anim.fade_in);
                        readMore.startAnimation(fadeIn);
                        cardView.startAnimation(fadeIn);
                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                cardView.setVisibility(View.VISIBLE);
                                readMore.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Scaling back to 1 undoes the 0.5 shrink applied by the read-more
                        // handler, running alongside the fade-in over 500 ms.
                        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(cardView, "scaleX", 1F);
                        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(cardView, "scaleY", 1F);
                        scaleDownX.setDuration(500);
                        scaleDownY.setDuration(500);

                        AnimatorSet scaleDown = new AnimatorSet();
                        scaleDown.play(scaleDownX).with(scaleDownY);
                        scaleDown.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // Reverses the cancel handler: the panel is shown at once, then for 500 ms the card
        // shrinks to half size while the panel grows to 1.1. When that ends, the card fades out
        // and is set INVISIBLE.
        PushDownAnim.setPushDownAnimTo(readMore).setOnClickListener(view -> {
            packagesInfo.setVisibility(View.VISIBLE);

            ObjectAnimator visToInvis = ObjectAnimator.ofFloat(cardView, "scaleX", 0.5F);
            ObjectAnimator visToInvis2 = ObjectAnimator.ofFloat(cardView, "scaleY", 0.5F);
            visToInvis.setDuration(500);
            visToInvis2.setDuration(500);

            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(packagesInfo, "scaleX", 1.1F);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(packagesInfo, "scaleY", 1.1F);
            scaleDownX.setDuration(500);
            scaleDownY.setDuration(500);

            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(visToInvis).with(visToInvis2).with(scaleDownX).with(scaleDownY);
            scaleDown.start();
            // The listener is added after start(); AnimatorSet runs asynchronously, so
            // onAnimationEnd still arrives.
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    final Animation fadeOut = AnimationUtils.loadAnimation(Subscriptions.this, R.anim.fade_out);
                    cardView.startAnimation(fadeOut);

                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cardView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
        });

    }

    /**
     * Offsets the pager's current index by i, for example page 2 with i = 1 gives 3; no bounds
     * check is done.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    /**
     * Multiplies dp by the display density without rounding, for example 2 dp at density 2.625
     * gives 5.25f.
     */
    public static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * finishAffinity closes this activity and those below it in the task before Home is started
     * with a slide-right transition, so back from Home does not lead back into the old stack.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(this, Home.class));
        Animatoo.animateSlideRight(this);
    }

}
