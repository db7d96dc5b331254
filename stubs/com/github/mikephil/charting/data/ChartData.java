// Stand-in for MPAndroidChart's chart data base: x labels, data sets and value text settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
	private final List<String> xVals;
	private final List<T> dataSets;
	private ValueFormatter valueFormatter;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	/**
	 * Only kept here, unlike MPAndroidChart, which also hands the formatter to every data set.
	 */
	public void setValueFormatter(ValueFormatter f) {
		valueFormatter = f;
	}

	public void setValueTextSize(float size) {
		for (T set : dataSets) {
			set.setValueTextSize(size);
		}
	}

	public void setValueTextColor(int color) {
		for (T set : dataSets) {
			set.setValueTextColor(color);
		}
	}
}
