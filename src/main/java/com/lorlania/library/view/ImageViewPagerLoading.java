/*
 * setImagesByViews sets the scale type on the pages that are ImageViews, then installs an adapter
 * that shows the given views themselves, one per page, in list order.
 */
package com.lorlania.library.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A pager of the given pages; pages that are images are drawn with the given scale type.
 */
public class ImageViewPagerLoading extends ViewPager {

    public ImageViewPagerLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesByViews(final ArrayList<View> views, ImageView.ScaleType scaleType) {
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(scaleType);
            }
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so identity decides which view belongs
                // to which page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have only one parent, so it is added when the page is shown and
                // removed in destroyItem when the pager drops that page.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
