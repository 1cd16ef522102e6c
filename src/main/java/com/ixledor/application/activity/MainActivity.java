/*
 * Shows a pager of pages from CustomPagerAdapter under a logo, and on the first window focus runs
 * an intro animation after a 1.5 s delay. The logo shrinks to half size and moves up while the
 * pager scales to 1.1 times; once the 500 ms shrink ends, the logo slides to x 0. When the set
 * finishes, the pager height is set to 400 px. Focus is used as the trigger because the logo's
 * screen position is known only after layout.
 */
package com.ixledor.application.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.R;
import com.ixledor.application.adapter.CustomPagerAdapter;

public class MainActivity extends AppCompatActivity {

    private CustomPagerAdapter mCustomPagerAdapter;
    private ViewPager mViewPager;
    private FirebaseAnalytics mFirebaseAnalytics;
    AnimatorSet scaleDown;
    ImageView mainlogo;
    View root;
    /**
     * Starts false and is set once, so the intro plays at most once per activity instance.
     */
    boolean hasAnimationStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        root = findViewById(R.id.root);
        mainlogo = findViewById(R.id.mainLogo);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs close or the user returns to the app, and without the
        // flag the intro would replay each time.
        if (hasFocus) {
            if (!hasAnimationStarted) {
                hasAnimationStarted = true;

                int[] location = new int[]{0, 0};
                mainlogo.getLocationOnScreen(location);
                int top = location[1];

                // The keyframes are spread evenly over 1000 ms, so a logo top of 300 moves from
                // 280 to 0 in the first 500 ms and stays at 0 for the rest.
                ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(mainlogo, "y", top - 20, 0, 0);
                moveUpAnim.setDuration(1000);


                ObjectAnimator scaleDownXNew = ObjectAnimator.ofFloat(mainlogo, "scaleX",  0.5f);
                ObjectAnimator scaleDownYNew = ObjectAnimator.ofFloat(mainlogo, "scaleY", 0.5f);
                scaleDownXNew.setDuration(500);
                scaleDownYNew.setDuration(500);

                ObjectAnimator moveOver = ObjectAnimator.ofFloat(mainlogo, "x", 0);
                moveOver.setDuration(1000);

                ObjectAnimator viewpagerAnimationX = ObjectAnimator.ofFloat(mViewPager, "scaleX", 1.1f);
                ObjectAnimator viewpagerAnimationY = ObjectAnimator.ofFloat(mViewPager, "scaleY", 1.1f);
                viewpagerAnimationX.setDuration(1000);
                viewpagerAnimationY.setDuration(1000);

                // Shrink and lift the logo first, then slide it over while the pager grows
                scaleDown = new AnimatorSet();
                // Every with() and before() on this builder is relative to scaleDownXNew, so the
                // pager scaling starts together with the shrink, and moveOver starts when the 500
                // ms shrink ends, while moveUpAnim is still running.
                scaleDown.play(scaleDownXNew).with(scaleDownYNew).with(moveUpAnim).before(moveOver).with(viewpagerAnimationX).with(viewpagerAnimationY);
                scaleDown.setStartDelay(1500);
                scaleDown.start();

                // The listener is still called even though it is added after start(), because the
                // set runs later on the animation clock after its start delay.
                scaleDown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The layout pass requested here runs after this callback returns, so it
                        // uses the 400 px height set on the next line.
                        mViewPager.requestLayout();
                        mViewPager.getLayoutParams().height = 400;
                    }
                });

            }
        }
    }

}
