/*
 * Binds a list of Strategy objects to list rows, showing the name, an unread-count badge, the
 * formatted time of the newest item and a recommended marker. The list passed in is used directly,
 * so the caller's changes show after notifyDataSetChanged. getView recycles rows through a
 * ViewHolder kept in the view tag, and setSize turns the count into a badge image and padded text.
 */
package com.valvozo.wentianji.strategy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.utils.TimeUtils;

import java.util.List;

/************************************************************************
* @description:   策略列表adapter
***********************************************************************/
public class StrategyAdapter extends BaseAdapter{
	
	public static final String TAG = "StrategyAdapter";
	private LayoutInflater mInflater;
	private List<Strategy> strategies;

	public StrategyAdapter(Activity activity,List<Strategy> strategies)
	{
		 mInflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 this.strategies = strategies;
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
		// The item id is the row position, not the strategy id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so the row is inflated and its holder
		// is built once and stored as the tag.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.lv_item_strategy, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_lv_item_strategy_keyword);
			holder.ivSizeBg = (ImageView) convertView.findViewById(R.id.iv_lv_item_strategy_kw_bg);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_lv_item_strategy_size);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_lv_item_strategy_time);
			holder.ivCommend = (ImageView) convertView.findViewById(R.id.iv_lv_item_strategy_recommend);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();		
		
		Strategy strategy = strategies.get(position);
		holder.tvName.setText(strategy.getStrategyName());
		setSize(strategy.getStrategyCount(),holder.tvSize,holder.ivSizeBg);		
		holder.tvTime.setText(TimeUtils.time2String(strategy.getLastNewsTime()));	
		// GONE must be set explicitly, because a recycled row may still show the marker from an
		// earlier strategy.
		if(strategy.getStggreId().equals("2"))	
			holder.ivCommend.setVisibility(View.VISIBLE);
		else
			holder.ivCommend.setVisibility(View.GONE);
		return convertView;
	}		
	
	/**
	 * 设置首页显示(显示数量背景)
	 * @param sizeStr 显示的数量
	 * @param tvSize 显示数量的TextView
	 * @param ivSizeBg 显示数量背景背景
	 * */
	private void setSize(String sizeStr,TextView tvSize,ImageView ivSizeBg)
	{		
		int size = 0;
		String sizeStr2Show = "  0";
		try {
			// A count that is null or not a number throws NumberFormatException, leaves size at 0,
			// and hides the badge.
			size = Integer.parseInt(sizeStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		int id = R.drawable.remind_0;
		
		// Tiers: above 99 shows "99+" on remind_3; 67–99 uses remind_3; 34–66 uses remind_2; 1–33
		// uses remind_1. Single digits get two leading spaces and larger numbers one, e.g. 5
		// becomes "  5" and 42 becomes " 42" on remind_2.
		if(size>99)
		{
			id = R.drawable.remind_3;
			sizeStr2Show = "99+";
		}
		else if(size>66)
		{
			id = R.drawable.remind_3;
			sizeStr2Show = " "+size;
		}
		else if(size>33)
		{
			id = R.drawable.remind_2;
			sizeStr2Show = " "+size;
		}
		else if(size>9)
		{
			id = R.drawable.remind_1;
			sizeStr2Show = " "+size;
		}
		else if(size>0)
		{
			id = R.drawable.remind_1;
			sizeStr2Show = "  "+size;
		}
		
		// Both views are made visible again here, since a recycled row may have hidden them; zero
		// or negative counts hide them.
		if(size>0)
		{
			ivSizeBg.setVisibility(View.VISIBLE);
			tvSize.setVisibility(View.VISIBLE);
			tvSize.setText(sizeStr2Show);
			ivSizeBg.setImageResource(id);
		}
		else
		{
			ivSizeBg.setVisibility(View.GONE);
			tvSize.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView tvName;
		ImageView ivSizeBg;
		TextView tvSize;
		TextView tvTime;
		ImageView ivCommend;
	}

}
