// Stand-in for the Animatoo library (not served): activity transitions made with Android's own android.R.anim animations.
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

/**
 * Sets the transition of the activity that was just started or finished, through
 * {@link Activity#overridePendingTransition}; the context must be an Activity. Android's public
 * animations slide only to the right (slide_in_left, slide_out_right), so that is the one slide;
 * the other directions fade.
 */
public class Animatoo {

    private Animatoo() {
    }

    public static void animateFade(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void animateSlideRight(Context context) {
        transition(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void animateSlideLeft(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void animateSlideUp(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void animateSlideDown(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void animateInAndOut(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private static void transition(Context context, int enterAnimation, int exitAnimation) {
        ((Activity) context).overridePendingTransition(enterAnimation, exitAnimation);
    }
}
