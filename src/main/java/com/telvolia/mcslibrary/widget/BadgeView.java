/*
 * Puts a small red count label at the top-right of another view by putting both into a new
 * FrameLayout. The FrameLayout takes the target's place in its parent. The constructor does all
 * the wrapping; show and hide only switch visibility. When the target is null or has no ViewGroup
 * parent, the badge is built but not attached anywhere.
 */
package com.telvolia.mcslibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red round counter shown over the top-right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place (and layout params) in the parent. Starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (4 * density);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(pad, 0, pad, 0);
		setMinWidth((int) (16 * density));
		setMinHeight((int) (16 * density));
		setIncludeFontPadding(false);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// Half of the 16dp minimum height, so a one-digit badge is a circle and longer text gets
		// round ends.
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		ViewParent parent = target == null ? null : target.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// The container goes back at this index so sibling order stays the same.
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			group.removeView(target);
			FrameLayout container = new FrameLayout(context);
			// Lets the badge draw past the container's bounds.
			container.setClipChildren(false);
			// A size of 0, as with a weighted child in a LinearLayout, becomes MATCH_PARENT inside
			// the container, while the container keeps the original params and so the weight.
			int width = lp == null || lp.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width;
			int height = lp == null || lp.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height;
			container.addView(target, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
			// Added after the target so it is drawn on top of it.
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			// The target's own layout params move to the container, keeping margins and any
			// parent-specific settings.
			if (lp != null)
				group.addView(container, index, lp);
			else
				group.addView(container, index);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
