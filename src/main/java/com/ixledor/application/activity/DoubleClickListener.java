/*
 * Splits clicks into single and double taps by the time since the previous click.
 */
package com.ixledor.application.activity;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300; //milliseconds

    long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();

        // Each click calls exactly one callback, so a pair fires single then double; clicks at 0,
        // 200 and 350 ms give single, double, double.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
            onDoubleClick(v);
        else
            onSingleClick(v);

        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
