/*
 * Builds a pull-to-refresh header from an outer container and a fixed-height content row. The
 * container starts at height zero and bottom-aligns the content row, which holds a spinner, a hint
 * text and a time text. Growing the container's layout height through setVisibleHeight reveals the
 * content from its bottom edge upward. A caller can compare the visible height with
 * getContentHeight and move the header through setState among normal, ready and refreshing.
 * setState swaps the hint and shows the spinner only while refreshing. setTime reveals the time
 * line, which stays hidden until it is first called.
 */
package com.valvozo.wentianji.view.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部：可见高度随下拉变化，内容贴在底部
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private LinearLayout mContent;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;
	private int mContentHeight;

	public XListViewHeader(Context context) {
		super(context);
		// 60dp converted to pixels. At density 2.0 this gives 120 px, and the int cast truncates,
		// so density 1.33 gives 79 rather than 79.8.
		mContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.BOTTOM);
		// The container starts at height 0, so the header is hidden until setVisibleHeight grows
		// it. Its bottom gravity keeps the content pinned to the lower edge while only part of it
		// shows.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mContent = new LinearLayout(context);
		mContent.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		// The spinner is a square half the content height, e.g. 60 px for a 120 px header.
		int size = mContentHeight / 2;
		mContent.addView(mProgressBar, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHintTextView = new TextView(context);
		mHintTextView.setText("下拉刷新");
		mTimeTextView = new TextView(context);
		mTimeTextView.setTextSize(12);
		mTimeTextView.setVisibility(View.GONE);
		texts.addView(mHintTextView);
		texts.addView(mTimeTextView);
		mContent.addView(texts);
		// The content keeps its full height inside the container, so a shorter container clips the
		// top of the content instead of squeezing it.
		mContainer.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
	}

	public void setState(int state) {
		// Repeating the current state does nothing. The first setState(STATE_NORMAL) is a no-op
		// because the constructor already shows the normal hint.
		if (state == mState) {
			return;
		}
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			mHintTextView.setText("正在刷新...");
			break;
		// Any other value, including unknown ints, shows the normal pull hint but is still stored
		// in mState.
		default:
			mHintTextView.setText("下拉刷新");
			break;
		}
		mState = state;
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
		mTimeTextView.setVisibility(View.VISIBLE);
	}

	public void setContentVisibility(int visibility) {
		mContent.setVisibility(visibility);
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	public void setVisibleHeight(int height) {
		// Negative values are clamped to 0, because negative layout heights mean MATCH_PARENT (-1)
		// or WRAP_CONTENT (-2) to Android.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		// Setting the params back is what requests a new layout; changing lp.height alone would
		// not.
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Returns the last height set (0 at first), not the measured height.
		return mContainer.getLayoutParams().height;
	}
}
