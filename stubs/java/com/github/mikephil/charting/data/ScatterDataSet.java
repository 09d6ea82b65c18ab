// Stand-in for MPAndroidChart's ScatterDataSet: a scatter series.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterDataSet extends DataSet {
	public ScatterDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
