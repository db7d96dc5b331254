// Stand-in for MPAndroidChart's legend (never drawn by the stand-in charts).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
