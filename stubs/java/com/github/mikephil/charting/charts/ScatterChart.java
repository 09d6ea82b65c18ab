// Stand-in for MPAndroidChart's ScatterChart: keeps its ScatterData and settings (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends Chart<ScatterData> {
	public ScatterChart(Context context) {
		super(context);
	}

	public ScatterChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
