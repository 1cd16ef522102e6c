package com.ixledor.application.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ixledor.application.adapter.CardAdapter;

/**
 * Raises the info hub's place cards (and, through ShadowTransformerPackage, the package cards) while the pager swipes: the card coming to the centre grows to
 * MAX_ELEVATION_FACTOR times the base elevation (and, with scaling on, to 110% size) while the one
 * leaving shrinks back.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private final ViewPager mViewPager;
    private final CardAdapter mAdapter;
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    /**
     * Turns the size change on or off, growing or shrinking the current card to match. A card
     * whose view is not made yet is left alone.
     */
    public void enableScaling(boolean enable) {
        CardView currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
        if (currentCard != null && mScalingEnabled != enable) {
            float scale = enable ? 1.1f : 1f;
            currentCard.animate().scaleX(scale).scaleY(scale);
        }
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float realOffset;
        // A falling offset means the swipe goes back towards the lower position.
        if (mLastOffset > positionOffset) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            realCurrentPosition = position;
            nextPosition = position + 1;
            realOffset = positionOffset;
        }
        mLastOffset = positionOffset;
        if (nextPosition > mAdapter.getCount() - 1 || realCurrentPosition > mAdapter.getCount() - 1) {
            return;
        }
        raise(mAdapter.getCardViewAt(realCurrentPosition), 1 - realOffset);
        raise(mAdapter.getCardViewAt(nextPosition), realOffset);
    }

    /**
     * share runs from 0 (card at the side) to 1 (card in the centre).
     */
    private void raise(CardView card, float share) {
        if (card == null) {
            return;
        }
        if (mScalingEnabled) {
            card.setScaleX(1 + 0.1f * share);
            card.setScaleY(1 + 0.1f * share);
        }
        float baseElevation = mAdapter.getBaseElevation();
        card.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * share);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
