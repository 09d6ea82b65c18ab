/*
 * ListView that grows to the height of all its rows and ignores touches until setCanClick(true) is
 * called.
 */
package com.telvolia.mcslibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MCChlidListView extends ListView
{

	public MCChlidListView(Context context)
	{
		super(context);
	}

	public MCChlidListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MCChlidListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * False by default, so a new list neither scrolls nor reports item clicks.
	 */
	private boolean canClick = false;

	public void setCanClick(boolean canClick)
	{
		this.canClick = canClick;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{

		return canClick ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return canClick ? super.onTouchEvent(ev) : false;
	}

	// Measure with an unbounded AT_MOST height so every row is laid out
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE shifted right by 2 is the
		// largest size that does not spill into the mode bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
