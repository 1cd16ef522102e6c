// Stand-in for the RMSwitch library (not served): an on/off switch view that keeps its state and tells its observers.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A switch drawn as one rounded shape, green when checked and grey when not. A tap toggles it.
 * Every change of state, by a tap or by the code, is told to the observers.
 */
public class RMSwitch extends View {

    /** Told of each change of state. */
    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF2E7D32;
    private static final int UNCHECKED_COLOR = 0xFF9E9E9E;

    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(view -> toggle());
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        for (RMSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, checked);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(52 * density), widthMeasureSpec),
                resolveSize(Math.round(30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
    }
}
