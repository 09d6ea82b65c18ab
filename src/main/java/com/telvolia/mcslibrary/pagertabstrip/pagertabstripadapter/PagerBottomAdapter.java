/*
 * Serves fragments from a fixed array and carries optional icon and caption arrays that
 * MCPagerStrip reads to build bottom-bar cells. setImage and setText must be called before the
 * adapter is passed to setViewPager, because the strip reads the arrays only then.
 */
package com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ================================================
 * Description:
 * <br/>
 * 底部图标栏
 * <br/>
 * ================================================
 */

public class PagerBottomAdapter extends FragmentPagerAdapter {

    /**
     * The page count comes from this array; a null array gives zero pages.
     */
    private Fragment[] fragmentContainter;
    private int[] resIds;
    private int[] selresIds;
    private String[] description;

    public PagerBottomAdapter(Fragment[] fragmentContainter, FragmentManager fm) {
        super(fm);
        this.fragmentContainter = fragmentContainter;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentContainter[position];
    }

    /**
     * Both arrays are indexed by page and must both be set for the strip to show icons.
     */
    public void setImage(int[] resIds, int[] selresIds) {
        this.resIds = resIds;
        this.selresIds = selresIds;
    }

    public void setText(String[] description) {
        this.description = description;
    }

    @Override
    public int getCount() {
        return fragmentContainter != null ? fragmentContainter.length : 0;
    }

    public int[] getResIds() {
        return resIds;
    }

    public int[] getSelresIds() {
        return selresIds;
    }

    public String[] getDescription() {
        return description;
    }
}
