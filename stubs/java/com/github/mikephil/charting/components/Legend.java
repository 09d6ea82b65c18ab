// Stand-in for MPAndroidChart's Legend: keeps its form size and text colour.
package com.github.mikephil.charting.components;

public class Legend {
	private float formSize = 8f;
	private int textColor;

	public void setFormSize(float size) {
		formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
