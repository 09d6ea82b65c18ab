// Stand-in for MPAndroidChart's chart base: a View that keeps the settings and data it is given
// (it draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public abstract class Chart<T> extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private String description;
	private String noDataTextDescription;
	private T data;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * In the library this setting is kept and used when drawing; this stub keeps nothing.
	 */
	public void setDrawBorders(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	/**
	 * Does nothing here, whereas the library animates the chart's drawing along the x axis over
	 * the given milliseconds.
	 */
	public void animateX(int durationMillis) {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public String getNoDataTextDescription() {
		return noDataTextDescription;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * This stub only stores the data. The library's chart also recalculates from the new data and
	 * redraws.
	 */
	public void setData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
