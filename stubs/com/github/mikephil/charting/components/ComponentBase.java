// Stand-in for MPAndroidChart's component base: enabled flag and text color.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
	private boolean enabled = true;
	private int textColor = 0xff000000;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
