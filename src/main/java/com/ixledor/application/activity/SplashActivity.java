/*
 * Runs an onboarding sequence over a ViewPager. The first time the window gains focus, an intro
 * shrinks and moves the logo, enlarges the pager and then reveals the first title and paragraph.
 * The next button advances the pager and, for the new page index, slides out the current title and
 * slides in that page's title and paragraph; the left arrow does the reverse. The handlers share
 * the scaleDown set and three flags, and a next press that lands on index 2 after the page-2
 * transition has finished opens LogIn. The shared preferences are published through Constants for
 * the activities that follow.
 */
package com.ixledor.application.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.CustomPagerAdapter;

public class SplashActivity extends AppCompatActivity {

    ImageView leftArrow, mainlogo, next;
    /**
     * Each page has its own title and paragraph pair. Switching pages hides the outgoing pair by
     * making its text color fully transparent rather than changing visibility, so the views keep
     * their place in the layout.
     */
    TextView textView, textView2, textView3, textParagraph, textParagraph2, textParagraph3;
    private ViewPager mViewPager;
    private DotsIndicator dotsIndicator;
    private CustomPagerAdapter mCustomPagerAdapter;
    View root, card;
    /**
     * Every animation step assigns a fresh AnimatorSet here before starting it, so the field
     * refers only to the most recently started set.
     */
    AnimatorSet scaleDown;
    ImageView pagerImage;
    /**
     * hasAnimationStarted keeps the intro to one run per activity instance. isAnimationFinished
     * becomes true when the page-2 transition ends on page 2, and the back arrow clears it.
     * isBackActivated is set by a back press, and after that forward transitions only slide the
     * title.
     */
    boolean hasAnimationStarted, isAnimationFinished, isBackActivated;
    /**
     * Set the first time paragraph 3 is raised, so later forward trips to page 2 do not move it up
     * again.
     */
    boolean isParagraph3Raised;
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mCustomPagerAdapter = new CustomPagerAdapter(SplashActivity.this);
        // Stored in Constants so later activities can read the same CredentialsPrefs store.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        // ViewPager setup
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        card = mCustomPagerAdapter.itemView;
        pagerImage = mCustomPagerAdapter.imageView;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        root = findViewById(R.id.root);
        mainlogo = findViewById(R.id.mainLogo);
        textView = findViewById(R.id.textView);
        textParagraph = findViewById(R.id.textParagraph);
        textParagraph2 = findViewById(R.id.textParagraph2);
        textParagraph3 = findViewById(R.id.textParagraph3);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        leftArrow = findViewById(R.id.leftArrow);

        next = findViewById(R.id.button);
        // The pager advances first and getCurrentItem is read afterwards, so each branch below
        // works on the page just moved to. ViewPager keeps the index within the adapter's range,
        // so a press on the last page leaves the index unchanged.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("Done---"+isAnimationFinished);
                mViewPager.setCurrentItem(getItem(+1), true);
                // The first press that reaches page 2 plays its transition. A later press there,
                // once the flag is set, starts LogIn with a slide-left transition, and the code
                // below still runs afterwards.
                if(isAnimationFinished&&mViewPager.getCurrentItem()==2){
                    System.out.println("Opening Log in");
                    startActivity(new Intent(SplashActivity.this,LogIn.class));
                    Animatoo.animateSlideLeft(SplashActivity.this);
                }

                ObjectAnimator scaleYX;
                ObjectAnimator scaleYY;
                // The arrow is shown from the first forward press on. Both scale animators have
                // only an end value, so they run from the arrow's current scale to 0.1 over 500
                // ms.
                leftArrow.setVisibility(View.VISIBLE);
                scaleYX =
                        ObjectAnimator.ofFloat(leftArrow, "scaleX",
                                .1f);
                scaleYY =
                        ObjectAnimator.ofFloat(leftArrow, "scaleY",
                                .1f);
                scaleYX.setDuration(500);
                scaleYY.setDuration(500);
                scaleDown = new AnimatorSet();
                scaleDown.play(scaleYX).with(scaleYY);
                scaleDown.start();

                // Page 1: the first title slides to x = -100 over 500 ms. Only when that slide
                // ends are the colors swapped and the page-1 title and paragraph animated in.
                if(mViewPager.getCurrentItem()==1){
                    System.out.println("mViewPager.getCurrentItem()"+mViewPager.getCurrentItem());
                    ObjectAnimator fadeOut =
                            ObjectAnimator.ofFloat(textView, "x",
                                    -100);
                    fadeOut.setDuration(500);
                    fadeOut.start();
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textView.setTextColor(Color.parseColor("#00000000"));
                            textView2.setTextColor(Color.parseColor("#000000"));
                            ObjectAnimator titleZoom =
                                    ObjectAnimator.ofFloat(textView2, "x",
                                            0);
                            titleZoom.setDuration(1000);
                            textParagraph.setTextColor(Color.parseColor("#00000000"));
                            textParagraph2.setTextColor(Color.parseColor("#707070"));
                            // The position is captured when the slide-out ends. For example, a
                            // paragraph at y = 400 moves from 400 to 310 over 1000 ms while the
                            // title slides to x = 0.
                            float textY = textParagraph2.getY();
                            ObjectAnimator titlePosition =
                                    ObjectAnimator.ofFloat(textParagraph2, "y",
                                            textY, textY-90);
                            titlePosition.setDuration(1000);
                            scaleDown = new AnimatorSet();
                            // After a back press only the title slides in, and the paragraph keeps
                            // its current y.
                            if(!isBackActivated) {
                                scaleDown.play(titleZoom).with(titlePosition);
                            }else{
                                scaleDown.play(titleZoom);
                            }
                            scaleDown.start();
                        }
                    });

                }else if(mViewPager.getCurrentItem()==2){
                    ObjectAnimator fadeOut =
                            ObjectAnimator.ofFloat(textView2, "x",
                                    -100);
                    fadeOut.setDuration(500);
                    fadeOut.start();
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textView2.setTextColor(Color.parseColor("#00000000"));
                            textView3.setTextColor(Color.parseColor("#000000"));
                            textParagraph2.setTextColor(Color.parseColor("#00000000"));
                            textParagraph3.setTextColor(Color.parseColor("#707070"));
                            ObjectAnimator titleZoom =
                                    ObjectAnimator.ofFloat(textView3, "x",
                                            0);
                            titleZoom.setDuration(1000);
                            float textY = textParagraph3.getY();
                            ObjectAnimator titlePosition =
                                    ObjectAnimator.ofFloat(textParagraph3, "y",
                                            textY, textY-90);
                            titlePosition.setDuration(1000);
                            scaleDown = new AnimatorSet();
                            if (!isBackActivated) {
                                // Once the paragraph has been raised the set stays empty, so
                                // the paragraph is not raised a second time.
                                if (!isAnimationFinished && !isParagraph3Raised) {
                                    isParagraph3Raised = true;
                                    scaleDown.play(titleZoom).with(titlePosition);
                                }
                            }else{
                                scaleDown.play(titleZoom);
                            }
                            scaleDown.start();

                            // The page is re-checked when the set ends. If the user has moved off
                            // page 2 in the meantime, isAnimationFinished stays false and LogIn
                            // cannot open yet.
                            scaleDown.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (mViewPager.getCurrentItem() == 2) {
                                        isAnimationFinished = true;
                                    }
                                    System.out.println("Yaay Finished");
                                }
                            });
                        }
                    });
                }

            }
        });
        // Clearing isAnimationFinished means that reaching page 2 again requires its transition to
        // finish before LogIn can open.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAnimationFinished=false;
                isBackActivated = true;
                mViewPager.setCurrentItem(getItem(-1), true);
                System.out.println("mViewPager.getCurrentItem()Back"+mViewPager.getCurrentItem());
                // Landing on page 1 from page 2: the third title slides out, then the second
                // pair's colors are restored and the second title slides back to x = 0. Paragraphs
                // are not moved on the way back.
                if(mViewPager.getCurrentItem()==1){
                    System.out.println("mViewPager.getCurrentItem()Back"+mViewPager.getCurrentItem());
                    ObjectAnimator fadeOut =
                            ObjectAnimator.ofFloat(textView3, "x",
                                    -100);
                    fadeOut.setDuration(500);
                    fadeOut.start();
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textView3.setTextColor(Color.parseColor("#00000000"));
                            textView2.setTextColor(Color.parseColor("#000000"));
                            textParagraph3.setTextColor(Color.parseColor("#00000000"));
                            textParagraph2.setTextColor(Color.parseColor("#707070"));
                            ObjectAnimator titleZoom =
                                    ObjectAnimator.ofFloat(textView2, "x",
                                            0);
                            titleZoom.setDuration(1000);
                            titleZoom.start();
                        }
                    });

                }else if(mViewPager.getCurrentItem()==0) {
                    System.out.println("mViewPager.getCurrentItem()Back"+mViewPager.getCurrentItem());
                    ObjectAnimator fadeOut =
                            ObjectAnimator.ofFloat(textView2, "x",
                                    -100);
                    fadeOut.setDuration(500);
                    fadeOut.start();
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textView2.setTextColor(Color.parseColor("#00000000"));
                            textView.setTextColor(Color.parseColor("#000000"));
                            textParagraph2.setTextColor(Color.parseColor("#00000000"));
                            textParagraph.setTextColor(Color.parseColor("#707070"));
                            ObjectAnimator titleZoom =
                                    ObjectAnimator.ofFloat(textView, "x",
                                            0);
                            titleZoom.setDuration(1000);
                            titleZoom.start();
                        }
                    });

                }


            }
        });



        // Bound after the pager has its adapter, so the dots follow its page changes. The dots
        // stay hidden until the intro ends.
        dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(mViewPager);

    }

    /**
     * Returns the current index plus an offset with no bounds check, for example 1 + (-1) = 0 or 2
     * + 1 = 3. setCurrentItem keeps the result within range.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }


    /**
     * The intro runs here because on-screen positions are only filled in once the window is laid
     * out. hasAnimationStarted stops later focus changes, such as returning from another screen,
     * from replaying it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus && !hasAnimationStarted) {
            hasAnimationStarted = true;

            // getLocationOnScreen fills loc with x then y, so loc[1] is the logo's top edge in
            // screen pixels.
            int[] loc = {0, 0};
            mainlogo.getLocationOnScreen(loc);  //finds the view's top-left coordinates on screen
            int topOnScreen = loc[1];

            // The logo starts 80 px above its on-screen top. With a top of 500 it goes from 420 to
            // 0, reaches 0 after 500 ms and holds there for the rest of the 1000 ms because of the
            // repeated 0.
            ObjectAnimator moveLogoY =
                    ObjectAnimator.ofFloat(mainlogo, "y",
                            topOnScreen - 80, 0, 0);
            moveLogoY.setDuration(1000);

            ObjectAnimator scaleYX;
            ObjectAnimator scaleYY;
            scaleYX =
                    ObjectAnimator.ofFloat(mainlogo, "scaleX",
                            .5f);
            scaleYY =
                    ObjectAnimator.ofFloat(mainlogo, "scaleY",
                            .5f);
            scaleYX.setDuration(500);
            scaleYY.setDuration(500);
            ObjectAnimator moveLogoX =
                    ObjectAnimator.ofFloat(mainlogo, "x",
                            0);
            moveLogoX.setDuration(1000);
            // Enlarges the pager to 110% in both axes over 1000 ms.
            ObjectAnimator bringCardDown =
                    ObjectAnimator.ofFloat(mViewPager, "scaleX",
                            1.1f);
            ObjectAnimator bringCardDownY =
                    ObjectAnimator.ofFloat(mViewPager, "scaleY",
                            1.1f);
            bringCardDown.setDuration(1000);
            bringCardDownY.setDuration(1000);
            ObjectAnimator nextDown =
                    ObjectAnimator.ofFloat(next, "scaleX",
                            2f);
            ObjectAnimator nextDownY =
                    ObjectAnimator.ofFloat(next, "scaleY",
                            3f);
            nextDown.setDuration(1000);
            nextDownY.setDuration(1000);

            scaleDown = new AnimatorSet();
            // Every with() in this chain refers to scaleYX. So the logo scale, the vertical move
            // and the pager enlargement start together, and before() starts moveLogoX (the logo's
            // slide to x = 0) when the 500 ms scale ends. The whole set begins after a 1500 ms
            // delay.
            scaleDown.play(scaleYX).with(scaleYY).with(moveLogoY).before(moveLogoX).with(bringCardDown).with(bringCardDownY);
            scaleDown.setStartDelay(1500);
            scaleDown.start();
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the whole intro has ended, the next button gets a fixed size of 212 by
                    // 146 pixels.
                    next.requestLayout();
                    next.getLayoutParams().height = 146;
                    next.getLayoutParams().width = 212;
                    // The first page's title and paragraph get their colors and slide into place.
                    // The title goes to x = 0 and the paragraph rises 130 px, for example from y =
                    // 500 to 370, both over 1000 ms.
                    textView.setTextColor(Color.parseColor("#000000"));
                    textParagraph.setTextColor(Color.parseColor("#707070"));
                    ObjectAnimator titleZoom =
                            ObjectAnimator.ofFloat(textView, "x",
                                    0);
                    titleZoom.setDuration(1000);
                    float textY = textParagraph.getY();
                    ObjectAnimator titlePosition =
                            ObjectAnimator.ofFloat(textParagraph, "y",
                                    textY, textY-130);
                    titlePosition.setDuration(1000);
                    scaleDown = new AnimatorSet();
                    scaleDown.play(titleZoom).with(titlePosition);
                    scaleDown.start();
                    dotsIndicator.setVisibility(View.VISIBLE);
                }
            });

        }
    }
}
