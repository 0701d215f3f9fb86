/*
 * Supplies tutorial pages to a ViewPager, one page per drawable id in the array. instantiateItem
 * inflates a page, shows the image at that position, adds the page to the container and returns
 * the view itself as the page key. Because of that, isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.android.eqra.fobeid.R;

public class TutorialViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private int[] mResources;

    public TutorialViewPagerAdapter(Context context, int[] mResources) {
        this.mContext = context;
        this.mResources = mResources;
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast requires the root of the page layout to be a LinearLayoutCompat; any other root
        // type throws ClassCastException here and in destroyItem.
        return view == ((LinearLayoutCompat) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.include_tutorial_pager_item, container, false);

        AppCompatImageView imageView = itemView.findViewById(R.id.image_tutorial_pager_item_include);
        imageView.setImageResource(mResources[position]);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((LinearLayoutCompat) object));
    }
}
