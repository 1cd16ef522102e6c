/*
 * Contract for card pagers: item count, base elevation, and a card view at each position.
 */
package com.ixledor.application.adapter;

import androidx.cardview.widget.CardView;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;

    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
