/*
 * Focusable popup listing strategies, sized to an anchor view's width and to the number of rows.
 * The constructor inflates the list, installs a PopupWindowAdapter with the same row size and sets
 * a translucent background. Callers attach item handling through setOnItemClickListener.
 */
package com.valvozo.wentianji.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.util.ScreenUtils;

import java.util.List;

public class StrategyPopupWindow extends PopupWindow{

	/**
	 * Row and triangle heights in dp, converted to pixels with ScreenUtils.dp2px before use.
	 */
	private int pwItemHeight = 36;//dp
	private int pwTriangleHeight = 27;//dp
	private View contentView;
	private ListView lv;
	
	public StrategyPopupWindow(Context context, List<Strategy> strategies, View v) {
		super(context);
		
		// The anchor's width is read now, so the anchor must already be laid out; before layout,
		// getWidth() returns 0.
		int width = v.getWidth();
		int height = ScreenUtils.dp2px(context, pwItemHeight);
		
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_lv,
				null);
		lv = (ListView) contentView
				.findViewById(R.id.lv_popupwindow);
		lv.setAdapter(new PopupWindowAdapter(context, strategies, width, height));

		this.setWidth(width);
		// Height is rows times the row height, plus one pixel per row, plus the triangle. For
		// example, 3 rows with dp2px giving 72 and 54 make 3×72 + 3 + 54 = 273 px.
		this.setHeight(strategies.size() * height + strategies.size() + ScreenUtils.dp2px(context, pwTriangleHeight));
		this.setFocusable(true);
		this.setContentView(contentView);

        // Translucent black background with alpha 0xb0.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		lv.setOnItemClickListener(listener);
	}

}
