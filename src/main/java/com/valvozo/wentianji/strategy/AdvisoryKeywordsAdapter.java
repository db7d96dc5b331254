/*
 * Adapter for a suggestion list. It keeps the given list of Strategy items by reference, reports
 * its size as the row count and the row position as the id, and shows each item's strategy name in
 * one TextView.
 */
package com.valvozo.wentianji.strategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.strategy.Strategy;

import java.util.List;

/**
 * 自动建议关键字列表: one row per suggested keyword, showing its name.
 */
public class AdvisoryKeywordsAdapter extends BaseAdapter {

	private Context context;
	private List<Strategy> keywords;

	public AdvisoryKeywordsAdapter(Context context, List<Strategy> keywords) {
		this.context = context;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list view offers no recycled row; a reused row just has
		// its text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_advisory_keywords, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_advisory_keyword)).setText(keywords.get(position).getStrategyName());
		return convertView;
	}
}
