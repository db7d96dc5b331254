/*
 * Gates both touch entry points of the support ViewPager on one canScroll flag, which starts
 * false. While the flag is false neither method reaches the ViewPager implementation, so dragging
 * never pages. setCurrentItem can still change pages from code.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：DisscrollableViewPager 默认不能手动滑动的ViewPager，setCanScroll(true)后才能滑动
 */
public class DisscrollableViewPager extends ViewPager {

	private boolean canScroll = false;

	public DisscrollableViewPager(Context context) {
		super(context);
	}

	public DisscrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// while scrolling is off, touches go to the pages, never to paging
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	/**
	 * Returning false while disabled declines the gesture, so the touch falls back to the views
	 * beneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
