package com.ixledor.application.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixledor.application.fragments.CardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the four nearby-place cards of the info hub, in the order of its tabs: police,
 * hospital, gas_station, drugstore.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    private final List<CardFragment> mFragments = new ArrayList<>();
    private final float mBaseElevation;

    /**
     * selectedPlaceType is the stored place type; the pages are the same four whatever it is.
     */
    public CardFragmentPagerAdapter(FragmentManager fm, float baseElevation, String selectedPlaceType) {
        super(fm);
        mBaseElevation = baseElevation;
        mFragments.add(CardFragment.newInstance("police"));
        mFragments.add(CardFragment.newInstance("hospital"));
        mFragments.add(CardFragment.newInstance("gas_station"));
        mFragments.add(CardFragment.newInstance("drugstore"));
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    /**
     * Null until the page's fragment has created its view.
     */
    @Override
    public CardView getCardViewAt(int position) {
        return mFragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    /**
     * After a state restore the pager hands back restored fragments, so the list keeps the ones
     * actually shown.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        mFragments.set(position, (CardFragment) fragment);
        return fragment;
    }
}
