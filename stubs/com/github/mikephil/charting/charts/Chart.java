// Stand-in for MPAndroidChart's chart base: a plain View that holds its data and settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private T data;
	private String description = "";
	private String noDataTextDescription;
	private boolean highlightEnabled = true;
	private float dragDecelerationFrictionCoef = 0.9f;
	private Highlight[] highlighted;
	private MarkerView markerView;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public T getData() {
		return data;
	}

	/**
	 * Stored but never drawn, unlike MPAndroidChart, which draws the description in a corner of
	 * the chart.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void highlightValues(Highlight[] highs) {
		highlighted = highs;
		invalidate();
	}

	public void setDragDecelerationFrictionCoef(float coef) {
		dragDecelerationFrictionCoef = coef;
	}

	public void setMarkerView(MarkerView v) {
		markerView = v;
	}

	/** The stand-in does not animate: the chart shows its final state at once. */
	public void animateY(int durationMillis, Easing.EasingOption option) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data only the set description is drawn, and nothing when it is null, unlike
		// MPAndroidChart, which always shows its no-data text.
		if (data == null) {
			if (noDataTextDescription != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xff808080);
				paint.setTextSize(14 * getResources().getDisplayMetrics().density);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		drawData(canvas, data);
	}

	protected abstract void drawData(Canvas canvas, T data);
}
