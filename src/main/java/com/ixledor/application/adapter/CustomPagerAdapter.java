package com.ixledor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ixledor.application.R;

/**
 * Supplies three splash images to a ViewPager, inflating one pager_item page per position and
 * using the page view itself as the page key. Pages are added to the container in instantiateItem
 * and removed in destroyItem.
 */
public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    int[] mResources = {
            R.drawable.splashone,
            R.drawable.splashtwo,
            R.drawable.splashthree
    };

    /**
     * These fields hold only the most recently instantiated page, and each instantiateItem call
     * overwrites them.
     */
    public View itemView;
    public ImageView imageView;

    public CustomPagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is the page key that instantiateItem returns, so a plain identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        imageView.setImageResource(mResources[position]);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires pager_item's root view to be a LinearLayout; any other root type
        // throws ClassCastException here.
        container.removeView((LinearLayout) object);
    }
}
