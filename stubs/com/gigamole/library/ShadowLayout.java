// Stand-in for the ShadowLayout library (not served): a FrameLayout that draws a plain shadow shape under each child.
package com.gigamole.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Under each visible child it draws one rounded shape in the shadow colour, moved
 * {@link #SHADOW_OFFSET_DP} dp down. The colour starts as a light translucent black; colour 0
 * (transparent) shows no shadow.
 */
public class ShadowLayout extends FrameLayout {

    private static final int SHADOW_OFFSET_DP = 2;
    private static final int CORNER_RADIUS_DP = 8;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadow = new RectF();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x40000000);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float offset = SHADOW_OFFSET_DP * density;
        float radius = CORNER_RADIUS_DP * density;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && shadowPaint.getColor() != 0) {
                shadow.set(child.getLeft(), child.getTop() + offset, child.getRight(), child.getBottom() + offset);
                canvas.drawRoundRect(shadow, radius, radius, shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
