/*
 * Wraps a ViewPager and an optional ColorPointHintView in a FrameLayout. All automatic paging goes
 * through startPlay. startPlay cancels any pending turn and posts playTask again only while the
 * delay is positive and there are at least two pages. Adapter data changes, touches, attaching to
 * a window and setter calls all restart the timer. A user's page change updates the hint through
 * the page listener.
 */
package com.telvolia.mcslibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.telvolia.mcslibrary.view.ColorPointHintView;

import java.lang.reflect.Field;

/**
 * A banner: a ViewPager that turns to the next page every play delay while it has more than one
 * page, with a dot hint view along its bottom edge.
 */
public class RollPagerView extends FrameLayout {
	private final ViewPager viewPager;
	/**
	 * Bound to the main looper, so page turns run on the UI thread whatever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ColorPointHintView hintView;
	private PagerAdapter adapter;
	private int playDelay;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A changed page count needs new dots and may start or stop playing.
			updateHint();
			startPlay();
		}
	};
	private final Runnable playTask = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1 && playDelay > 0) {
				// Wraps from the last page to the first: with 3 pages, page 2 goes to (2+1)%3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
				// Reposts itself; once the count drops below 2 or the delay becomes 0 the chain
				// stops.
				handler.postDelayed(this, playDelay);
			}
		}
	};

	public RollPagerView(Context context) {
		this(context, null);
	}

	public RollPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (hintView != null)
					hintView.setCurrent(position);
			}
		});
	}

	/** Milliseconds between automatic page turns; 0 stops playing. */
	public void setPlayDelay(int delay) {
		playDelay = delay;
		startPlay();
	}

	/** Duration in milliseconds of an animated page change. */
	public void setAnimationDurtion(final int duration) {
		try {
			// Replaces ViewPager's private scroller through reflection; if the field cannot be
			// set, the error is printed and the default speed stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					// The duration ViewPager asks for is ignored in favour of the fixed one.
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		viewPager.setAdapter(adapter);
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		updateHint();
		startPlay();
	}

	public void setHintView(ColorPointHintView hintView) {
		if (this.hintView != null)
			removeView(this.hintView);
		this.hintView = hintView;
		if (hintView != null) {
			// Added after the pager, so the dots sit on top of the pages.
			addView(hintView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			updateHint();
		}
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private void updateHint() {
		if (hintView != null)
			hintView.initView(getCount(), viewPager.getCurrentItem());
	}

	private void startPlay() {
		// Removing first keeps at most one turn pending, and each restart waits the full delay.
		handler.removeCallbacks(playTask);
		if (playDelay > 0 && getCount() > 1)
			handler.postDelayed(playTask, playDelay);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A finger down pauses playing; lifting or cancelling waits a full delay before the next
		// turn.
		if (action == MotionEvent.ACTION_DOWN)
			handler.removeCallbacks(playTask);
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			startPlay();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending turn when the view leaves the window; onAttachedToWindow schedules
		// it again.
		handler.removeCallbacks(playTask);
		super.onDetachedFromWindow();
	}
}
