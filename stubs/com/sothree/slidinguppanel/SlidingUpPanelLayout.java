// Stand-in for slidinguppanel 3.4.0 (served, but pre-AndroidX and failing under Robolectric): a layout whose last child is a panel that a tap raises or lowers.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child fills the layout; the last child is the panel, at the bottom. Collapsed, the
 * panel shows only its top {@link #COLLAPSED_HEIGHT_DP} dp; expanded, all of it. A tap on the
 * panel (where no child of it takes the tap) switches between the two. Each change of state is
 * told to the listeners, with the slide offset (0 collapsed, 1 expanded) first.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    /** Told when the panel moves and when its state changes. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int COLLAPSED_HEIGHT_DP = 68;

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = getPanel();
        if (panel != null) {
            LayoutParams params = (LayoutParams) panel.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            panel.setLayoutParams(params);
            if (!panel.hasOnClickListeners()) {
                panel.setOnClickListener(view -> setPanelState(
                        panelState == PanelState.COLLAPSED ? PanelState.EXPANDED : PanelState.COLLAPSED));
            }
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setPanelState(PanelState state) {
        if (state == panelState) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        requestLayout();
        View panel = getPanel();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, state == PanelState.EXPANDED ? 1f : 0f);
            listener.onPanelStateChanged(panel, previous, state);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        if (panel != null) {
            int collapsedHeight = Math.round(COLLAPSED_HEIGHT_DP * getResources().getDisplayMetrics().density);
            float hidden = Math.max(0, panel.getHeight() - collapsedHeight);
            panel.setTranslationY(panelState == PanelState.COLLAPSED ? hidden : 0f);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }
}
