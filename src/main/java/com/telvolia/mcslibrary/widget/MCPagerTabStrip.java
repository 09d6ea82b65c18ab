/*
 * Row of tab labels with a sliding underline, driven by a ViewPager. setViewPager creates one
 * TextView per adapter page and one underline view, reading the current colors, text size and line
 * height at that moment, so those setters must be called first. onLayout splits the strip's width
 * evenly among the tabs and places the underline under the current page. The page listener
 * installed on the pager moves the underline, recolors the tabs on each selection and forwards
 * every pager event to the caller's listener. Tapping a tab changes the pager's current page.
 */
package com.telvolia.mcslibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MCPagerTabStrip extends ViewGroup implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView[] textViews;
    private View viewline;
    /**
     * Per-tab width and full strip height as computed in the latest onLayout.
     */
    private int width;
    private int height;
    private PagerAdapter pagerAdapter;
    private static String TAG = "MCPagerTabStrip";
    private int lineColor = Color.RED;
    private int textColor = Color.BLACK;
    private int lineHeight = 5;
    private float textSize = 16f;
    private ViewPager.OnPageChangeListener mlistener;

    public MCPagerTabStrip(Context context) {
        super(context);
    }

    public MCPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colors the underline only if set before setViewPager, but onPageSelected reads it afresh for
     * the selected tab's text.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * Applied only to tabs created by a later setViewPager call.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setViewPager(ViewPager vp, ViewPager.OnPageChangeListener listener) {
        this.mViewPager = vp;
        pagerAdapter = vp.getAdapter();
        mlistener = listener;
        // Without an adapter nothing is built and only an error is logged, so layout and clicks
        // later find no tabs.
        if (pagerAdapter != null) {
            textViews = new TextView[pagerAdapter.getCount()];
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                textViews[i] = new TextView(getContext());
                textViews[i].setLayoutParams(new ViewGroup.LayoutParams(getMeasuredHeight() / pagerAdapter.getCount(), ViewGroup.LayoutParams.MATCH_PARENT));
                textViews[i].setGravity(Gravity.CENTER);
                textViews[i].setSingleLine(true);
                textViews[i].setTextSize(textSize);
                // The selected tab's text uses the underline color; the others use textColor.
                if (i == mViewPager.getCurrentItem()) {
                    textViews[i].setTextColor(lineColor);
                } else {
                    textViews[i].setTextColor(textColor);
                }
                textViews[i].setText(pagerAdapter.getPageTitle(i));
                textViews[i].setOnClickListener(this);
                this.addView(textViews[i]);
            }
            viewline = new View(getContext());
            viewline.setLayoutParams(new ViewGroup.LayoutParams(getMeasuredHeight() / pagerAdapter.getCount(), lineHeight));
            viewline.setBackgroundColor(lineColor);
            this.addView(viewline);
            // This replaces any page listener the pager already had, which is why every event is
            // forwarded to mlistener below.
            mViewPager.setOnPageChangeListener(PageListener);
        } else {
            Log.e(TAG, "ViewPager's Adapter is null!");
        }
    }

    ViewPager.OnPageChangeListener PageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Uses the width and height stored by the last onLayout, so the underline moves
            // correctly only after a layout pass.
            viewline.layout(width * position, height - lineHeight, width * position + width, height);
            // Recolors every tab so only the selected page uses lineColor.
            for (int i = 0; i < textViews.length; i++) {
                if (position == i)
                    textViews[i].setTextColor(lineColor);
                else
                    textViews[i].setTextColor(textColor);
            }
            if (mlistener != null) {
                mlistener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mlistener != null) {
                mlistener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mlistener != null) {
                mlistener.onPageScrollStateChanged(state);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, but its size is overridden by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each dimension takes the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so
        // wrap_content fills the space the parent offers.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        // Children are measured with the strip's own specs, though onLayout places them at fixed
        // positions regardless.
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The page-count check keeps the division below from dividing by zero.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            this.height = getMeasuredHeight();
            // E.g. a 1080-pixel strip with 3 pages gives 360-pixel tabs, tab 1 spanning 360 to
            // 720, with the underline in the bottom lineHeight pixels of the current tab.
            this.width = getMeasuredWidth() / pagerAdapter.getCount();
            for (int i = 0; i < textViews.length; i++) {
                textViews[i].layout(width * i, 0, width * i + width, height);
            }
            viewline.layout(width * mViewPager.getCurrentItem(), height - lineHeight, width * mViewPager.getCurrentItem() + width, height);
        }
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec); // 得到模式
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec); // 得到尺寸
        switch (widthMode) {
            /**
             * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY,
             *
             *
             * MeasureSpec.AT_MOST。
             *
             *
             *
             * MeasureSpec.EXACTLY是精确尺寸，
             * 当我们将控件的layout_width或layout_height指定为具体数值时如andorid
             * :layout_width
             * ="50dip"，或者为FILL_PARENT是都是控件大小已经确定的情况，都是精确尺寸。
             *
             *
             *
             * MeasureSpec.AT_MOST是最大尺寸，
             * 当控件的layout_width或layout_height指定为WRAP_CONTENT时
             * ，控件大小一般随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允许的最大尺寸即可
             * 。因此，此时的mode是AT_MOST，size给出了父控件允许的最大尺寸。
             *
             *
             *
             * MeasureSpec.UNSPECIFIED是未指定尺寸，这种情况不多，一般都是父控件是AdapterView，
             * 通过measure方法传入的模式。
             */
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                result = widthSize;
                break;
        }
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                result = heightSize;
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // A tap on the already selected tab does nothing; otherwise the pager moves to the tapped
        // tab, and its page listener then updates the colors and underline.
        if (textViews[mViewPager.getCurrentItem()] != v) {
            for (int i = 0; i < textViews.length; i++) {
                if (textViews[i] == v)
                    mViewPager.setCurrentItem(i);
            }
        }
    }
}
