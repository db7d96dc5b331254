// Stand-in for MPAndroidChart's data set base: entries, label, colors and value text settings.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {
	private final List<Entry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;
	private int valueTextColor;
	private float valueTextSize;

	public DataSet(List<Entry> entries, String label) {
		this.entries = entries == null ? new ArrayList<Entry>() : entries;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return entries;
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	/**
	 * Stored as given, unlike MPAndroidChart, which converts the size from dp to pixels.
	 */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}
}
