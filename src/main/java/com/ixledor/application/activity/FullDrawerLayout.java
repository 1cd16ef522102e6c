package com.ixledor.application.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * DrawerLayout whose drawer panel opens across the full width, without the usual margin beside
 * it.
 */
public class FullDrawerLayout extends DrawerLayout {

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures as DrawerLayout does, then measures each drawer panel (a child with a
     * layout_gravity) again to the whole size, less its margins. Layout places drawers by their
     * measured width, so they open full width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.gravity != Gravity.NO_GRAVITY) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(getMeasuredWidth() - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            }
        }
    }
}
