/*
 * Adds a second, collapsible header, supplied through setStikkyHeader, to the pull-to-refresh list
 * and sizes it through its layout params. While the refresh header is hidden, onTouchEvent takes
 * vertical moves from the list until the header reaches its minimum or, at the top of the list,
 * its maximum. setStikkyHeight clamps every size and reports onScrolling. A release, or either
 * scrollStikky method, animates to an end with start and end callbacks. Both heights must be set
 * before any touch.
 */
package com.valvozo.wentianji.view.swipemenulistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上方带可折叠头部的列表：上滑先把头部从最大高度收到最小高度，列表在顶部时下滑先展开头部，
 * 松手后头部停到较近的一端。
 */
public class StikkySwipeMenuListView extends SwipeMenuListView {

	private View mStikkyHeader;
	private int mStikkyMaxHeight;
	private int mStikkyMinHeight;
	private StikkyOnScrollListener mStikkyOnScrollListener;
	/**
	 * -1 marks no gesture in progress.
	 */
	private float mStikkyLastY = -1;
	private boolean mStikkyScrolling;
	/**
	 * Kept so that a new animation can cancel the one still running.
	 */
	private ValueAnimator mAnimator;

	public StikkySwipeMenuListView(Context context) {
		super(context);
	}

	public StikkySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StikkySwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStikkyHeader(View header) {
		mStikkyHeader = header;
	}

	public void setStikkyMaxHeight(int height) {
		mStikkyMaxHeight = height;
	}

	public void setStikkyMinHeight(int height) {
		mStikkyMinHeight = height;
	}

	public void setmStikkyOnScrollListener(StikkyOnScrollListener listener) {
		mStikkyOnScrollListener = listener;
	}

	public void scrollStikkyToMaxHeight() {
		animateStikkyTo(mStikkyMaxHeight);
	}

	public void scrollStikkyToMinHeight() {
		animateStikkyTo(mStikkyMinHeight);
	}

	private int getStikkyHeight() {
		// Reads the layout-params height, not the measured one, so the header needs an explicit
		// pixel height.
		return mStikkyHeader.getLayoutParams().height;
	}

	private void setStikkyHeight(int height) {
		ViewGroup.LayoutParams lp = mStikkyHeader.getLayoutParams();
		// The clamp keeps drag overshoot in range, e.g. min 132, max 600, height 580 plus dy 40
		// gives 600.
		lp.height = Math.max(mStikkyMinHeight, Math.min(mStikkyMaxHeight, height));
		mStikkyHeader.setLayoutParams(lp);
		if (mStikkyOnScrollListener != null) {
			mStikkyOnScrollListener.onScrolling(mStikkyHeader);
		}
	}

	private void animateStikkyTo(int target) {
		if (mStikkyHeader == null) {
			return;
		}
		if (mAnimator != null) {
			// Cancelling a running animator fires its onAnimationEnd, so listeners get the old
			// onEndScroll before the new onStartScroll.
			mAnimator.cancel();
		}
		if (mStikkyOnScrollListener != null) {
			mStikkyOnScrollListener.onStartScroll(mStikkyHeader);
		}
		// Starts from the current layout height, so an interrupted animation carries on from where
		// it stopped.
		mAnimator = ValueAnimator.ofInt(getStikkyHeight(), target);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setStikkyHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mStikkyOnScrollListener != null) {
					mStikkyOnScrollListener.onEndScroll(mStikkyHeader);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mStikkyHeader == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStikkyLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Handles a gesture whose DOWN was not seen here, so the first move yields dy 0
			// instead of a jump.
			if (mStikkyLastY == -1) {
				mStikkyLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mStikkyLastY;
			mStikkyLastY = ev.getRawY();
			int height = getStikkyHeight();
			// The list is at its top when the first row is showing and its top edge is not above
			// the list.
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			// Acts only while the refresh header is fully hidden. An upward move shrinks a header
			// above its minimum, and a downward move at the list top grows one below its maximum.
			// Any other move falls through to the list.
			if (getHeaderVisibleHeight() == 0
					&& ((dy < 0 && height > mStikkyMinHeight) || (dy > 0 && atTop && height < mStikkyMaxHeight))) {
				if (!mStikkyScrolling) {
					mStikkyScrolling = true;
					if (mStikkyOnScrollListener != null) {
						mStikkyOnScrollListener.onStartScroll(mStikkyHeader);
					}
				}
				setStikkyHeight(height + (int) dy);
				// The parent's mLastY is updated too, so its refresh logic sees no stored-up delta
				// on the next move it handles.
				mLastY = ev.getRawY();
				// Returning without calling super keeps the list itself from scrolling during this
				// move.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStikkyLastY = -1;
			if (mStikkyScrolling) {
				mStikkyScrolling = false;
				int h = getStikkyHeight();
				// Snaps to the nearer end. Example: min 132, max 600, h 350 give 218 < 250, so the
				// header collapses. A tie goes to max.
				animateStikkyTo(h - mStikkyMinHeight < mStikkyMaxHeight - h ? mStikkyMinHeight : mStikkyMaxHeight);
				// 拖动头部不算点击列表项
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The copy is sent as CANCEL, so the list drops its pressed state and resets its
				// own drag state. obtain makes a copy, so the original event is untouched and the
				// copy is recycled afterwards.
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 头部折叠的开始、过程与结束 */
	public interface StikkyOnScrollListener {
		void onStartScroll(View headerView);

		void onScrolling(View headerView);

		void onEndScroll(View headerView);
	}
}
