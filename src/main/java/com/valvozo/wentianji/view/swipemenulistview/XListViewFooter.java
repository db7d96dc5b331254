/*
 * Builds its content in code: a centred row holding a small progress bar and a hint text, inside a
 * 50dp-high container. setState swaps which of the two is visible. hide and show collapse the
 * container to zero height or restore 50dp, instead of changing visibility, so the footer row
 * stays in the list.
 */
package com.valvozo.wentianji.view.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * 加载更多的底部：加载时显示进度，其它时候显示提示文字
 */
public class XListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	/**
	 * Any value other than STATE_LOADING shows the hint.
	 */
	public final static int STATE_LOADING = 2;

	private LinearLayout mContent;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private int height;

	public XListViewFooter(Context context) {
		super(context);
		// 50dp in pixels, e.g. 100px at density 2, which gives a 50px progress bar.
		height = (int) (50 * context.getResources().getDisplayMetrics().density);
		mContent = new LinearLayout(context);
		mContent.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		mContent.addView(mProgressBar, new LayoutParams(height / 2, height / 2));
		mHintView = new TextView(context);
		mHintView.setText(R.string.xlistview_footer_hint_normal);
		mContent.addView(mHintView);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	public void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
	}

	public void setHintText(int resId) {
		mHintView.setText(resId);
	}

	public void setHintText(String hint) {
		mHintView.setText(hint);
	}

	/** 隐藏底部内容，不占高度 */
	public void hide() {
		// The cast holds because the constructor added mContent with LinearLayout params.
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.height = 0;
		mContent.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.height = height;
		mContent.setLayoutParams(lp);
	}
}
