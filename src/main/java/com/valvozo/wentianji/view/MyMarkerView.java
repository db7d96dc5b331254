/*
 * Passes the context and layout resource straight to MPAndroidChart's MarkerView and adds no
 * drawing or content logic of its own.
 */
package com.valvozo.wentianji.view;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * 天机指数折线图的标记视图, 内容取自布局 layoutResource。
 */
public class MyMarkerView extends MarkerView {

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}
}
