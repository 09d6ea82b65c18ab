// Stand-in for MPAndroidChart's ScatterData: x labels and ScatterDataSets.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {
	public ScatterData(List<String> xVals, ScatterDataSet dataSet) {
		super(xVals, dataSet);
	}

	public ScatterData(List<String> xVals, List<ScatterDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
