package com.ixledor.application.activity;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ixledor.application.adapter.CardAdapter;
import com.ixledor.application.adapter.PackageAdapter;

/**
 * Raises the package cards while the pager swipes, as ShadowTransformer does the info hub's.
 */
public class ShadowTransformerPackage extends ShadowTransformer {

    public ShadowTransformerPackage(ViewPager viewPager, PackageAdapter adapter) {
        super(viewPager, new CardAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public float getBaseElevation() {
                return adapter.getBaseElevation();
            }

            @Override
            public CardView getCardViewAt(int position) {
                return adapter.getCardViewAt(position);
            }
        });
    }
}
