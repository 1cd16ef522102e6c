// Stand-in for the DecoView library (not served): a view that keeps arc series, applies events to them and draws each visible series as an arc.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its series as arcs on one circle, clockwise from the top, each from its range's start to
 * its position. Each event is applied on the main thread after its delay: a show event shows or
 * hides every series, a move event sets one series' position.
 */
public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Draws in software, so that the series' shadows show on every Android version. */
    public void disableHardwareAccelerationForDecoView() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Adds a series on top of the others and returns its index, for events. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Removes every series; the indexes handed out before no longer count. */
    public void deleteAll() {
        series.clear();
        invalidate();
    }

    public void addEvent(DecoEvent event) {
        mainThread.postDelayed(() -> apply(event), event.getDelay());
    }

    private void apply(DecoEvent event) {
        for (int i = 0; i < series.size(); i++) {
            if (event.getIndex() != -1 && event.getIndex() != i) {
                continue;
            }
            if (event.getEventType() == DecoEvent.EventType.EVENT_SHOW) {
                series.get(i).setVisible(event.getShow());
            } else {
                series.get(i).setPosition(event.getEndPosition());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float widest = 0;
        for (SeriesItem item : series) {
            widest = Math.max(widest, item.getLineWidth());
        }
        float inset = widest / 2f;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        for (SeriesItem item : series) {
            float range = item.getMaximum() - item.getMinimum();
            if (!item.isVisible() || range <= 0) {
                continue;
            }
            float fraction = Math.max(0f, Math.min(1f, (item.getPosition() - item.getMinimum()) / range));
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            if (item.getShadowSize() > 0) {
                paint.setShadowLayer(item.getShadowSize() / 2f, 0, 0, item.getShadowColor());
            } else {
                paint.clearShadowLayer();
            }
            canvas.drawArc(oval, -90f, 360f * fraction, false, paint);
        }
    }
}
