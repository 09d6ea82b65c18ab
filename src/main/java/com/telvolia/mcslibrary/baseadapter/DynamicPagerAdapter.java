package com.telvolia.mcslibrary.baseadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A PagerAdapter whose pages are the views getView returns; a page view still held by an old
 * parent is taken out of it before it is added again.
 */
public abstract class DynamicPagerAdapter extends PagerAdapter {

	/**
	 * Called on every instantiateItem, and the view returned becomes the page object.
	 */
	public abstract View getView(ViewGroup container, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(container, position);
		ViewParent parent = view.getParent();
		// addView throws while a view still has a parent, so a reused page view is detached first.
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's object is its own view, so identity is the match.
		return view == object;
	}
}
