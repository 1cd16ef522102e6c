package com.ixledor.application.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixledor.application.fragments.PackageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the two package cards: "PCEA" (premium) first, then "RUACH" (corporate).
 */
public class PackageFragmentPagerAdapter extends FragmentStatePagerAdapter implements PackageAdapter {

    private final List<PackageFragment> mFragments = new ArrayList<>();
    private final float mBaseElevation;

    public PackageFragmentPagerAdapter(FragmentManager fm, float baseElevation) {
        super(fm);
        mBaseElevation = baseElevation;
        mFragments.add(PackageFragment.newInstance("PCEA"));
        mFragments.add(PackageFragment.newInstance("RUACH"));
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
        mFragments.set(position, (PackageFragment) fragment);
        return fragment;
    }
}
