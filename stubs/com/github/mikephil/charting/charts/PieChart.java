// Stand-in for MPAndroidChart's pie chart: holds data and settings; draws one slice per entry in the
// data set's colors.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

	private boolean usePercentValues;
	private boolean drawHole = true;
	private float transparentCircleRadius = 55f;
	private boolean drawCenterText = true;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	@Override
	protected void drawData(Canvas canvas, PieData data) {
		PieDataSet set = data.getDataSets().get(0);
		float total = 0;
		for (Entry e : set.getYVals()) {
			total += e.getVal();
		}
		if (total <= 0) {
			return;
		}
		float r = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
		RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		List<Integer> colors = set.getColors();
		float start = rotationAngle;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < set.getYVals().size(); i++) {
			float sweep = 360f * set.getYVals().get(i).getVal() / total;
			paint.setColor(colors.isEmpty() ? 0xff808080 : colors.get(i % colors.size()));
			// Slices only, with no hole, transparent circle, values or center text, unlike
			// MPAndroidChart, which draws the hole by default.
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
