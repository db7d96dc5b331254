// Stand-in for MPAndroidChart's line data set: keeps the line's look settings.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
	private int circleColor;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private boolean drawCircleHole = true;
	private int fillAlpha = 85;
	private int fillColor;
	private boolean drawFilled;
	private boolean drawHighlightIndicators = true;

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * Stored as given, unlike MPAndroidChart, which clamps the width to 0.2 to 10 and converts it
	 * from dp to pixels.
	 */
	public void setLineWidth(float width) {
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

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setDrawHighlightIndicators(boolean enabled) {
		drawHighlightIndicators = enabled;
	}
}
