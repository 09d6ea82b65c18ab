/*
 * Draws a row of equal-width cells bound to a ViewPager and keeps their look in step with the
 * current page. setViewPager must come first: it attaches the adapter, builds one text cell per
 * page plus an underline for a PagerTabAdapter, or icon and/or caption cells for a
 * PagerBottomAdapter, then registers PageListener. onLayout splits the measured width into one
 * slice per page. A tap on a cell calls setCurrentItem, and PageListener then recolours the cells,
 * swaps icons, moves the underline and forwards each event to the caller's listener. The colour
 * and size setters only affect cells built after them, so call them before setViewPager.
 */
package com.telvolia.mcslibrary.pagertabstrip;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter.PagerBottomAdapter;
import com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter.PagerTabAdapter;

/**
 * ================================================
 * Description:
 * <br/>
 * 底部: fragment的设置，并获取资源id
 * <br/>
 * 顶部: view ,设置viewpager
 * <br/>
 * ================================================
 */
public class MCPagerStrip extends ViewGroup implements View.OnClickListener {

    /**
     * Null until setViewPager runs; onLayout, onClick and PageListener all read the current page
     * from it.
     */
    private ViewPager mViewPager;
    /**
     * Caller's listener, which may be null; PageListener passes every event on to it after
     * restyling the cells.
     */
    private ViewPager.OnPageChangeListener mlistener;
    //pageradapter
    private PagerAdapter pagerAdapter;
    //底部（资源id）
    private int[] resIds;
    /**
     * Icon for the selected page, indexed by page; when it is shorter than the page count, the
     * extra cells get no image from it.
     */
    private int[] selresIds;
    private String[] description;
    //顶部(字体颜色)
    private int seltextColor = Color.BLACK;
    private int textColor = Color.LTGRAY;
    /**
     * Underline thickness in pixels; it is read at every layout and page change, so changing it
     * takes effect on the next move of the line.
     */
    private int lineHeight = 5;
    //抬头标签栏
    private TextView[] textViews;
    //图标
    private ImageView[] imageViews;
    //划线
    private View viewline;
    //标签栏宽高
    private int height;
    /**
     * Width of one cell slice, set in onLayout and reused by PageListener to place the underline;
     * it is zero until the first layout.
     */
    private int width;
    /**
     * Passed to TextView.setTextSize(float), which treats it as scaled pixels.
     */
    private float textSize = 16;


    public MCPagerStrip(Context context) {
        super(context);
    }

    public MCPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * 设置选中颜色
     */
    public void setselColor(int color) {
        seltextColor = color;
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLineHeight(int height) {
        lineHeight = height;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    /**
     * 绑定ViewPager及适配器，并创建标签
     */
    public void setViewPager(ViewPager viewPager, PagerAdapter adapter, ViewPager.OnPageChangeListener listener) {
        // With a null adapter, nothing is built and no page listener is registered; only the error
        // log is written.
        mViewPager = viewPager;
        mlistener = listener;
        pagerAdapter = adapter;
        if (pagerAdapter != null) {
            viewPager.setAdapter(adapter);
            // Tab mode: each cell shows getPageTitle(i), and the cell at getCurrentItem() starts
            // in the selected colour.
            if (pagerAdapter instanceof PagerTabAdapter) {
                textViews = new TextView[pagerAdapter.getCount()];

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    textViews[i] = new TextView(this.getContext());
                    textViews[i].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    textViews[i].setGravity(Gravity.CENTER);
                    textViews[i].setSingleLine(true);
                    textViews[i].setTextSize(textSize);
                    if (i < textViews.length) {
                        if (i == mViewPager.getCurrentItem()) {
                            textViews[i].setTextColor(seltextColor);
                        } else {
                            textViews[i].setTextColor(textColor);
                        }
                        textViews[i].setText(pagerAdapter.getPageTitle(i));
                    }
                    textViews[i].setOnClickListener(this);
                    addView(textViews[i]);

                    // The underline takes the selected text colour; only tab mode creates it, so
                    // bottom mode has no indicator.
                    viewline = new View(getContext());
                    viewline.setBackgroundColor(seltextColor);
                    addView(viewline);
                }
            }

            // Bottom mode builds icons only when both icon arrays are set, and captions only when
            // descriptions are set; onLayout later picks the arrangement from which arrays are
            // non-null.
            if (pagerAdapter instanceof PagerBottomAdapter) {
                resIds = ((PagerBottomAdapter) pagerAdapter).getResIds();
                selresIds = ((PagerBottomAdapter) pagerAdapter).getSelresIds();
                description = ((PagerBottomAdapter) pagerAdapter).getDescription();

                if (resIds != null && selresIds != null) {
                    imageViews = new ImageView[pagerAdapter.getCount()];
                }
                if (description != null) {
                    textViews = new TextView[pagerAdapter.getCount()];
                }

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (imageViews != null) {
                        imageViews[i] = new ImageView(this.getContext());
                        imageViews[i].setScaleType(ImageView.ScaleType.CENTER);
                        if (i == mViewPager.getCurrentItem()) {
                            // These bounds checks let a short resource array leave the extra cells
                            // without an image instead of throwing.
                            if (i < selresIds.length) {
                                imageViews[i].setImageResource(selresIds[i]);
                            }
                        } else {
                            if (i < resIds.length) {
                                imageViews[i].setImageResource(resIds[i]);
                            }
                        }
                        imageViews[i].setOnClickListener(this);
                        addView(imageViews[i]);
                    }

                    if (textViews != null) {
                        textViews[i] = new TextView(this.getContext());
                        textViews[i].setGravity(Gravity.CENTER);
                        textViews[i].setSingleLine(true);
                        textViews[i].setTextSize(textSize);

                        if (i < description.length) {
                            textViews[i].setText(description[i]);
                        }

                        if (i == mViewPager.getCurrentItem()) {
                            textViews[i].setTextColor(seltextColor);
                        } else {
                            textViews[i].setTextColor(textColor);
                        }
                        textViews[i].setOnClickListener(this);
                        addView(textViews[i]);
                    }
                }

            }

            // The listener is registered after the cells exist, so the first page change can
            // restyle all of them.
            mViewPager.addOnPageChangeListener(PageListener);
        } else {
            Log.e("MCLog", "ViewPager's Adapter is null!");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the specs alone: AT_MOST and EXACTLY take the full spec size, and
        // UNSPECIFIED gives 0. For example, wrap_content inside a 1080 px wide parent arrives as
        // AT_MOST 1080, so the strip is 1080 px wide.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);

        int height = measureHeight(heightMeasureSpec);

        // Children are measured against the strip's own specs, but onLayout places them by slice,
        // so their measured sizes do not decide where they go.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return result;
    }

    /**
     * Uses the same rule as measureWidth, so a strip inside an unspecified-height parent collapses
     * to 0.
     */
    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no adapter or no pages the method returns early, which also avoids dividing by zero
        // below.
        if (null != pagerAdapter && pagerAdapter.getCount() > 0) {

            height = getMeasuredHeight();
            // This is integer division: 1000 px over 3 pages gives 333 px slices covering 0 to
            // 999, so the last pixel column stays empty.
            width = getMeasuredWidth() / pagerAdapter.getCount();
            if (textViews != null && imageViews == null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    textViews[i].layout(width * i, 0, width * i + width, height);
                }
            } else if (textViews == null && imageViews != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    imageViews[i].layout(width * i, 0, width * i + width, height);
                }
            } else if (textViews != null && imageViews != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // The icon takes the top two thirds and the caption the bottom third; with a
                    // height of 150 the icon spans 0 to 100 and the text 100 to 150.
                    imageViews[i].layout(width * i, 0, width * i + width, height * 2 / 3);
                    textViews[i].layout(width * i, height * 2 / 3, width * i + width, height);

                }
            }

            // The underline exists only in tab mode.
            if (viewline != null) {
                // The indicator is a lineHeight pixel bar along the bottom of the current page's slice.
                viewline.layout(width * mViewPager.getCurrentItem(), height - lineHeight, width * mViewPager.getCurrentItem() + width, height);
            }

        }


    }

    /**
     * 点击切换标签
     */
    @Override
    public void onClick(View v) {
        // A tap on the current page's cell does nothing. Otherwise the index of the tapped view is
        // found and the pager moves there, which fires onPageSelected and restyles the strip. The
        // array is indexed by getCurrentItem(), so it must hold one cell per page.
        if (textViews != null && textViews.length > 0) {
            if (textViews[mViewPager.getCurrentItem()] == v) {
                return;
            }
            for (int i = 0; i < textViews.length; i++) {
                if (textViews[i] == v) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }
        // In icon-and-caption mode, a tap on either view of a cell moves to that page.
        if (imageViews != null && imageViews.length > 0) {
            if (imageViews[mViewPager.getCurrentItem()] == v) {
                return;
            }
            for (int i = 0; i < imageViews.length; i++) {
                if (imageViews[i] == v) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Package-visible field that setViewPager registers on the pager; it restyles the strip before
     * forwarding each event.
     */
    ViewPager.OnPageChangeListener PageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (textViews != null && textViews.length > 0) {
                for (int i = 0; i < textViews.length; i++) {
                    // Every cell is reset to full opacity on each selection, whatever alpha it had
                    // before.
                    textViews[i].setAlpha(1f);
                    if (position == i) {
                        textViews[i].setTextColor(seltextColor);
                    } else {
                        textViews[i].setTextColor(textColor);
                    }
                }
            }

            if (imageViews != null && imageViews.length > 0) {
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i].setAlpha(1f);
                    if (position == i) {
                        if (i < selresIds.length) {
                            imageViews[i].setImageResource(selresIds[i]);
                        }
                    } else {
                        if (i < resIds.length) {
                            imageViews[i].setImageResource(resIds[i]);
                        }
                    }
                }
            }

            // The underline is moved with the width and height cached from the last layout,
            // without a layout pass; at position 2 with 270 px slices it spans 540 to 810.
            if (viewline != null) {
                viewline.layout(width * position, height - lineHeight, width * position + width, height);
            }

            // The caller's listener is called after the restyle, so it sees the strip already
            // showing the new page.
            if (null != mlistener)
                mlistener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll-state changes are only forwarded; the strip itself changes only when a page
            // is selected.
            if (null != mlistener)
                mlistener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Drag offsets are only forwarded, so the underline jumps on selection instead of
            // following the finger.
            if (null != mlistener)
                mlistener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
        }
    };

}
