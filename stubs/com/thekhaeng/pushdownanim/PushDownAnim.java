// Stand-in for the PushDownAnim library (not served): a press scales the views down, and the click listener is set on them.
package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives views a push-down press effect: while pressed a view is scaled to {@link #PRESSED_SCALE}
 * and it returns to full size on release. The click listener given to
 * {@link #setOnClickListener} is set on every view.
 */
public class PushDownAnim {

    /** The scale a view shrinks to while it is pressed. */
    private static final float PRESSED_SCALE = 0.97f;
    private static final long DURATION_MILLIS = 50;

    private final View[] views;

    private PushDownAnim(View[] views) {
        this.views = views;
    }

    /** Adds the press effect to the views and returns the object that takes their click listener. */
    @SuppressLint("ClickableViewAccessibility")
    public static PushDownAnim setPushDownAnimTo(View... views) {
        for (View view : views) {
            view.setOnTouchListener((pressed, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    pressed.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MILLIS);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    pressed.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MILLIS);
                }
                // The event is not consumed, so the view still handles the click itself.
                return false;
            });
        }
        return new PushDownAnim(views);
    }

    /** Sets the listener as each view's click listener. */
    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
