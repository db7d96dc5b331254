// Stand-in for MPAndroidChart's axis base: keeps the axis' look settings.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private boolean drawLabels = true;
	private boolean gridDashed;
	private boolean limitLinesBehindData;
	private float axisLineWidth = 1f;
	private int axisLineColor = 0xff808080;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	/**
	 * Stored as given, unlike MPAndroidChart, whose setter converts the width from dp to pixels.
	 */
	public void setAxisLineWidth(float width) {
		axisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return axisLineWidth;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	public void disableGridDashedLine() {
		gridDashed = false;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		limitLinesBehindData = enabled;
	}

	/** The stand-in keeps no limit lines, so there is nothing to remove. */
	public void removeAllLimitLines() {
	}
}
