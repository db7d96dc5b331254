// Stand-in for MPAndroidChart's marker view: a layout shown over a highlighted value (the stand-in charts
// keep it but never show it); subclasses fill it in refreshContent.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public void refreshContent(Entry e, Highlight highlight) {
	}

	public int getXOffset() {
		return 0;
	}

	public int getYOffset() {
		return 0;
	}
}
