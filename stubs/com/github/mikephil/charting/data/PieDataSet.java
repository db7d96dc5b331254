// Stand-in for MPAndroidChart's pie data set: keeps the slice settings.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {
	private float sliceSpace;
	private float selectionShift = 18f;

	public PieDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}
}
