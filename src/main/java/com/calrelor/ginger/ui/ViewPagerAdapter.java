/*
 * Pager adapter over a fixed list of prebuilt views, where each page's view is also its key
 * object.
 */
package com.calrelor.ginger.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(View container, int pos) {
        ((ViewPager) container).addView(pages.get(pos), 0);
        // Returning the view itself as the key lets isViewFromObject match by equality.
        return pages.get(pos);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }
}
