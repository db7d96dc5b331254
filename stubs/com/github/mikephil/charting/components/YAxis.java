// Stand-in for MPAndroidChart's y axis: its range (NaN: taken from the data).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	private float min = Float.NaN;
	private float max = Float.NaN;
	private boolean startAtZero = true;

	public void setAxisMinValue(float min) {
		this.min = min;
	}

	public float getAxisMinValue() {
		return min;
	}

	public void setAxisMaxValue(float max) {
		this.max = max;
	}

	public float getAxisMaxValue() {
		return max;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}
}
