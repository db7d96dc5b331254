// Stand-in for MPAndroidChart's line chart: holds data, axes and settings; draws each data set as a
// plain line with its points (and fill) over the y axis' range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	@Override
	protected void drawData(Canvas canvas, LineData data) {
		float pad = 8 * getResources().getDisplayMetrics().density;
		float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
		int count = Math.max(2, data.getXVals().size());
		// Without a set maximum the top is the largest value, with none of the top spacing
		// MPAndroidChart adds by default.
		float min = Float.isNaN(axisLeft.getAxisMinValue()) ? 0f : axisLeft.getAxisMinValue();
		float max = axisLeft.getAxisMaxValue();
		if (Float.isNaN(max)) {
			max = min;
			for (LineDataSet set : data.getDataSets()) {
				for (Entry e : set.getYVals()) {
					max = Math.max(max, e.getVal());
				}
			}
		}
		float range = max > min ? max - min : 1f;
		// Only the x axis line is drawn here, with no labels, grid, grid background, y axes or
		// legend, unlike MPAndroidChart.
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(xAxis.getAxisLineColor());
			paint.setStrokeWidth(xAxis.getAxisLineWidth());
			canvas.drawLine(pad, pad + h, pad + w, pad + h, paint);
		}
		// Every set is scaled by the left axis, unlike MPAndroidChart, which uses each set's axis
		// dependency.
		for (LineDataSet set : data.getDataSets()) {
			Path line = new Path();
			boolean first = true;
			for (Entry e : set.getYVals()) {
				float x = pad + w * e.getXIndex() / (count - 1);
				float y = pad + h - h * (e.getVal() - min) / range;
				if (first) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
				first = false;
			}
			if (first) {
				continue;
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				fill.lineTo(pad + w * set.getYVals().get(set.getYVals().size() - 1).getXIndex() / (count - 1), pad + h);
				fill.lineTo(pad + w * set.getYVals().get(0).getXIndex() / (count - 1), pad + h);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColors().isEmpty() ? 0xff000000 : set.getColors().get(0));
			paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
			canvas.drawPath(line, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getCircleColor());
			for (Entry e : set.getYVals()) {
				canvas.drawCircle(pad + w * e.getXIndex() / (count - 1), pad + h - h * (e.getVal() - min) / range,
						set.getCircleSize() * getResources().getDisplayMetrics().density, paint);
			}
		}
	}
}
