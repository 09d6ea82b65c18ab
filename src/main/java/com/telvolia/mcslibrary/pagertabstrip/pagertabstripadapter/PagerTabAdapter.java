/*
 * Pages through a fixed array of ready-made views, adding each one to the pager when it is
 * instantiated and removing it when it is destroyed. Its titles are what MCPagerStrip shows as tab
 * labels.
 */
package com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * ================================================
 * Description:
 * <br/>
 * 顶部标签栏
 * <br/>
 * ================================================
 */

public class PagerTabAdapter extends PagerAdapter {

    /**
     * Indexed by page; getPageTitle reads it directly, so it must have at least as many entries as
     * the view array.
     */
    private String[] titleContainer;
    private View[] viewContainter;

    public PagerTabAdapter(String[] titleContainer, View[] viewContainter) {
        this.titleContainer = titleContainer;
        this.viewContainter = viewContainter;
    }

    @Override
    public int getCount() {
        // The page count comes from the views, not the titles; a null view array gives zero pages.
        return viewContainter != null ? viewContainter.length : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(viewContainter[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(viewContainter[position]);
        // The view itself is returned as the page key, which is why isViewFromObject only compares
        // the two references.
        return viewContainter[position];
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // This keeps PagerAdapter's default of POSITION_UNCHANGED, so notifyDataSetChanged does
        // not rebuild existing pages.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleContainer[position];
    }


}
