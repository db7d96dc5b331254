// Stand-in for MPAndroidChart's easing options (the stand-in charts do not animate).
package com.github.mikephil.charting.animation;

public class Easing {
	public enum EasingOption {
		EaseInOutQuart
	}
}
