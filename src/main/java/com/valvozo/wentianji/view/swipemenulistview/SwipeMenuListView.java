/*
 * Adds a pull-down refresh header and a load-more footer to ListView and reports both through
 * IXListViewListener. It registers itself as its own scroll listener and forwards to the caller's,
 * so scroll state drives load-more and the back-to-top button. The header height follows finger
 * moves at the top, and then a Scroller animates it back in computeScroll. stopRefresh and
 * stopLoadMore must be called when the caller's work ends, or further requests stay blocked.
 */
package com.valvozo.wentianji.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带下拉刷新、加载更多与“回到顶部”按钮通知的 ListView。
 * 头部是第一个 header view，所以点击位置要减去 getHeaderViewsCount()。
 */
public class SwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

	private final static int SCROLL_DURATION = 400;
	/**
	 * Finger travel is divided by this, so a 90px drag opens the header by 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * Last raw y of the gesture, -1 between gestures. It is protected so that the sticky subclass
	 * can keep it in step.
	 */
	protected float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private ShowtoTopFloatButtonListener mFloatButtonListener;
	/**
	 * Last state sent to the float-button listener, so that each change is sent only once.
	 */
	private boolean mFloatButtonShown;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Prevents the footer from being added twice when setAdapter is called again.
	 */
	private boolean mIsFooterReady = false;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		// super is used because this class overrides setOnScrollListener to store the caller's
		// listener instead.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		// The footer starts at zero height; setPullLoadEnable(true) shows it.
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer requests more exactly as reaching the bottom does, with the
				// same guards.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且要在 setAdapter 之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling only hides the header content; the flag is what stops dragging and refreshing.
		mHeaderView.setContentVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears the loading flag and resets the footer to its hint.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	public boolean isPullRefreshEnable() {
		return mEnablePullRefresh;
	}

	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	public boolean isPullLoadEnable() {
		return mEnablePullLoad;
	}

	public boolean isPullLoading() {
		return mPullLoading;
	}

	public XListViewFooter getmFooterView() {
		return mFooterView;
	}

	public void showFooterView() {
		mFooterView.show();
	}

	public void hideFootView() {
		mFooterView.hide();
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// Scrolls the header back to 0, now that mPullRefreshing is false.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(Date date) {
		// Shows hours and minutes only, in the device locale, e.g. 14:05.
		mHeaderView.setTime("最近更新：" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
	}

	/**
	 * 回到顶部，展开头部并开始刷新
	 */
	public void showRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		// Jumps to the first row so the header is on screen, then opens it to its full content
		// height with no animation.
		setSelection(0);
		mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
		startRefresh();
	}

	private void startRefresh() {
		// The flag is set before the callback, so a listener that calls stopRefresh synchronously
		// clears it again.
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load never starts while another load is running or during a refresh.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** 头部当前露出的高度 */
	protected int getHeaderVisibleHeight() {
		return mHeaderView.getVisibleHeight();
	}

	private void updateHeaderHeight(float delta) {
		// Adds the scaled move to the current visible height; an upward move shrinks it.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Past the content height the header shows READY. Example: content 60px and visible
			// 75px give READY.
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to its first row while the header changes size.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// Nothing to animate when the header is already closed.
		if (height == 0) {
			return;
		}
		// 刷新中且露出超过内容高度时，只收回到内容高度
		if (mPullRefreshing && height <= mHeaderView.getContentHeight()) {
			return;
		}
		// Example: while refreshing with content 60 and visible 100, it scrolls by -40 to 60. With
		// no refresh running and visible 100, it scrolls by -100 to 0.
		int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame sets the header height and schedules the next frame.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Handles gestures whose DOWN did not reach this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the first row, a move resizes the header if it is already open or the finger
			// moves down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refresh starts before the reset, so the reset then keeps the header at content
				// height instead of closing it.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		// Header changes never consume the event; the list still scrolls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored for forwarding; the list stays registered as its own scroll listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一项（底部）时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚过一屏后显示“回到顶部”
		boolean show = visibleItemCount > 0 && firstVisibleItem > visibleItemCount;
		// The listener receives only changes. While no listener is set, mFloatButtonShown stays
		// unchanged.
		if (mFloatButtonListener != null && show != mFloatButtonShown) {
			mFloatButtonShown = show;
			if (show) {
				mFloatButtonListener.showFloatButton();
			} else {
				mFloatButtonListener.hideFloatButton();
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setShowtoTopFloatButtonListener(ShowtoTopFloatButtonListener l) {
		mFloatButtonListener = l;
	}

	/** 下拉刷新与加载更多 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** “回到顶部”按钮的显示与隐藏 */
	public interface ShowtoTopFloatButtonListener {
		void showFloatButton();

		void hideFloatButton();
	}

	/** 侧滑菜单项点击，index 为菜单项序号 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
