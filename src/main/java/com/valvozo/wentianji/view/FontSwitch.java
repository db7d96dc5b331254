/*
 * Horizontal three-segment picker for small, normal and large font sizes. init builds equal-width
 * segments, each a FrameLayout holding a background ImageView and a label TextView, and gives them
 * fixed ids. onClick maps those ids to indexes 0 to 2, notifies the OnSwitchSelectListener and
 * restyles. changeStyle keeps selectIndex and the appearance in step: the selected segment's image
 * uses level 1 with a white label, and the others use level 0 with dark red labels.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.bizImpl.FontSettingModel;

/**
 * 描述：FontSwitch 字体大小选择组件
 */

public class FontSwitch extends LinearLayout implements View.OnClickListener {
	/**
	 * Segment ids come from resources and are compared in onClick to find which segment was
	 * tapped.
	 */
	private static int RL_LEFT = R.id.rl_left;
	private static int RL_MIDDLE = R.id.rl_middle;
	private static int RL_RIGHT = R.id.rl_right;

	private static int TV_COLOR_NO_FOCUS = R.color.dark_red;
	private static int TV_COLOR_FOCUS = android.R.color.white;

	private int selectIndex = 0;
	private OnSwitchSelectListener listener;

	public FontSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FontSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FontSwitch(Context context) {
		super(context);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < 3; i++) {
			FrameLayout rf = new FrameLayout(context);
			// Width 0 with weight 1 splits the available width equally among the three segments.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 1);
			rf.setClickable(true);

			ImageView ivbackground = new ImageView(context);
			ivbackground.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, Gravity.CENTER));
			ivbackground.setScaleType(ImageView.ScaleType.FIT_CENTER);

			TextView tvName = new TextView(context);
			tvName.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			tvName.setTextSize(FontSettingModel.FONT_SIZE_NORMAL);

			if (i == 0) {
				ivbackground.setImageResource(R.drawable.font_left_selector_level);
				tvName.setText(R.string.font_small);
				rf.setId(RL_LEFT);
			} else if (i == 1) {
				ivbackground.setImageResource(R.drawable.font_middle_selector_level);
				tvName.setText(R.string.font_normal);
				rf.setId(RL_MIDDLE);
			} else if (i == 2) {
				ivbackground.setImageResource(R.drawable.font_right_selector_level);
				tvName.setText(R.string.font_big);
				rf.setId(RL_RIGHT);
			}

			// Order matters: changeStyle and resetStyle read child 0 as the ImageView and child 1
			// as the TextView.
			rf.addView(ivbackground);
			rf.addView(tvName);
			rf.setOnClickListener(this);

			addView(rf, lp);
			// Called on each pass; index 0 is in range once the first segment exists, so init ends
			// with the small segment highlighted and selectIndex 0.
			changeStyle(0);
		}
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == RL_LEFT) {
			if (listener != null) {
				// The listener is told before the style changes, so during onSelect getSelect
				// still returns the previous index.
				listener.onSelect(v, 0);
			}
			changeStyle(0);
		} else if (id == RL_MIDDLE) {
			if (listener != null) {
				listener.onSelect(v, 1);
			}
			changeStyle(1);
		} else if (id == RL_RIGHT) {
			if (listener != null) {
				listener.onSelect(v, 2);
			}
			changeStyle(2);
		}
	}

	/**
	 * Changes only the appearance and selectIndex, without notifying the listener; an out-of-range
	 * index is ignored.
	 */
	public void select(int index) {
		changeStyle(index);
	}

	public int getSelect() {
		return selectIndex;
	}

	private void changeStyle(int index) {
		// Indexes outside 0 to childCount - 1 leave both selectIndex and the styling unchanged.
		if (index < 0 || index > getChildCount() - 1) {
			return;
		}
		selectIndex = index;

		// Every segment is reset first, so exactly one is highlighted afterwards.
		resetStyle();

		ViewGroup rl = (ViewGroup) getChildAt(index);
		ImageView iv = (ImageView) rl.getChildAt(0);
		TextView tv = (TextView) rl.getChildAt(1);
		iv.setImageLevel(1);
		tv.setTextColor(getResources().getColor(TV_COLOR_FOCUS));
	}

	private void resetStyle() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ViewGroup rl = (ViewGroup) getChildAt(i);
			ImageView iv = (ImageView) rl.getChildAt(0);
			TextView tv = (TextView) rl.getChildAt(1);

			iv.setImageLevel(0);
			tv.setTextColor(getResources().getColor(TV_COLOR_NO_FOCUS));

		}

	}

	public void setOnSelectListener(OnSwitchSelectListener l) {
		listener = l;
	}

	/**
	 * <p>
	 * 描述：选择监听接口
	 */
	public static interface OnSwitchSelectListener {
		void onSelect(View view, int which);
	}
}
