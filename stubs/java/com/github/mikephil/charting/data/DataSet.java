// Stand-in for MPAndroidChart's DataSet: a labelled series of entries and its colours.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet {
	private final List<Entry> yVals;
	private final String label;
	/**
	 * Starts at 0 in this stub, whereas a new library data set already holds a non-zero default
	 * colour.
	 */
	private int color;
	private int highLightColor;

	/**
	 * Only stores the entries and label; the library's constructor also works out their minimum
	 * and maximum values.
	 */
	public DataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}
}
