// Stand-in for MPAndroidChart's x axis: position and label skipping.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	private XAxisPosition position = XAxisPosition.BOTTOM;
	private int labelsToSkip;

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setLabelsToSkip(int count) {
		labelsToSkip = count;
	}
}
