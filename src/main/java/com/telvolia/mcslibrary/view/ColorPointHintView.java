/*
 * Draws count dots in one row centred in the view, all of radius 3dp with 6dp between them and
 * around them. initView changes the count, so it asks for a new layout. setCurrent only recolours
 * the dots, so a redraw is enough. A current index outside 0..count-1 leaves every dot in the
 * normal colour.
 */
package com.telvolia.mcslibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One dot per page, the current page's dot in the focus colour.
 */
public class ColorPointHintView extends View {
	private final int focusColor;
	private final int normalColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;
	private int count;
	private int current;

	public ColorPointHintView(Context context, int focusColor, int normalColor) {
		super(context);
		this.focusColor = focusColor;
		this.normalColor = normalColor;
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		gap = 6 * density;
	}

	/** Sets the number of dots and the current page. */
	public void initView(int count, int current) {
		this.count = count;
		this.current = current;
		requestLayout();
		invalidate();
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With count 3 and density 2, the radius is 6 and the gap 12, so the width is 3*12 + 4*12
		// = 84 and the height is 12 + 24 = 36.
		int width = count == 0 ? 0 : (int) Math.ceil(count * 2 * radius + (count + 1) * gap);
		int height = (int) Math.ceil(2 * radius + 2 * gap);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Row width without the outer gaps; with the numbers above it is 60, so in an 84-wide view
		// the centres fall at 18, 42 and 66.
		float total = count * 2 * radius + (count - 1) * gap;
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? focusColor : normalColor);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + gap;
		}
	}
}
