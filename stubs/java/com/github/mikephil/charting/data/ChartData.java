// Stand-in for MPAndroidChart's ChartData: the x labels and the series drawn over them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
	private final List<String> xVals;
	private final List<T> dataSets;

	public ChartData(List<String> xVals, T dataSet) {
		this(xVals, new ArrayList<>(Collections.singletonList(dataSet)));
	}

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}
}
