/*
 * Gives cards by position, their base elevation and count, plus a shared elevation factor.
 */
package com.ixledor.application.adapter;

import androidx.cardview.widget.CardView;

public interface PackageAdapter {
    int MAX_ELEVATION_FACTOR = 8;
    CardView getCardViewAt(int position);
    float getBaseElevation();
    int getCount();
}
