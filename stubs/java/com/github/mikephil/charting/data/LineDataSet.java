// Stand-in for MPAndroidChart's LineDataSet: a line series with its width and point circles.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int circleColor;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		// Stored as given; MPAndroidChart clamps the width to 0.2-10 and converts it from dp to
		// pixels.
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}
}
