/*
 * List adapter for the strategy popup, where each row shows a strategy name plus a red dot when
 * its count is positive. Rows are recycled through a ViewHolder kept in the view's tag. Every row
 * is forced to the fixed width and height given to the constructor.
 */
package com.valvozo.wentianji.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.strategy.Strategy;

import java.util.List;

public class PopupWindowAdapter extends BaseAdapter{

	public static final String TAG = "PopupWindowAdapter";
	
	private List<Strategy> strategies;
	private LayoutInflater mInflater;
	/**
	 * Row size in pixels, applied to every row in getView; StrategyPopupWindow passes the anchor
	 * view's width and the converted 36dp item height.
	 */
	private int width;
	private int height;
	
	public PopupWindowAdapter(Context context, List<Strategy> strategies, int width, int height) {
		this.strategies = strategies;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width ;
		this.height = height;
	}

	@Override
	public int getCount() {
		return strategies.size();
	}

	@Override
	public Object getItem(int position) {
		return strategies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_popupwindow,
					parent, false);
			holder = new ViewHolder();
			holder.rl4Item = (RelativeLayout) convertView
					.findViewById(R.id.rl_lv_popupwindow);
			holder.vRedDot = (View) convertView
					.findViewById(R.id.v_lv_popupwindow);
			holder.tvStrategy = (TextView) convertView
					.findViewById(R.id.tv_lv_popupwindow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are set on every call, for recycled and new rows alike, so all rows keep
		// the same size.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
		holder.rl4Item.setLayoutParams(params);
		// getStrategyCount() is a string, and a null or non-numeric value is caught and leaves 0,
		// which hides the dot. For example "3" shows the dot, while "0" or "abc" hides it.
		int newsSize = 0;
		try {
			newsSize = Integer.parseInt(strategies.get(position).getStrategyCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both branches set visibility because a recycled row may still show the dot from an
		// earlier strategy.
		if (newsSize > 0) {
			holder.vRedDot.setVisibility(View.VISIBLE);
		}else {
			holder.vRedDot.setVisibility(View.GONE);
		}
		holder.tvStrategy.setText(strategies.get(position).getStrategyName());
		return convertView;
	}
	
	static class ViewHolder {
		RelativeLayout rl4Item;
		View vRedDot;
		TextView tvStrategy;
	}
}
